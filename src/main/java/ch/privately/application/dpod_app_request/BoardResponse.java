/*
 * Holds a received board: uuid, name, members, owner, image counters and activation flag.
 */
package ch.privately.application.dpod_app_request;

public class BoardResponse {
	public Board board;
	
	
	
	public static class Board {
		public String uuid;
		public String name;
		public Member[] members;
		public Member owner;
		public int images_count;
		public int images_not_downloaded;
		public boolean activated;
	}
}
