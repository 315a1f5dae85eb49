/*
 * Plain data holder with a single public, mutable success flag and nothing else.
 */
package ch.privately.social_network.data;

public class FacebookStatusResponse {
	public boolean success;
}
