/*
 * A comment's owner starts as an empty Member, so a new instance never has a null owner.
 */
package ch.privately.application.dpod_app_request;

public class Comment {
	public Member owner= new Member();
	public String text;
	public String uuid;
	public int created_at;
}
