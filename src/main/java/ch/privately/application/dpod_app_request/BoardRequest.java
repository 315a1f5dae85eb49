/*
 * Builds a board to send: a name plus an array of members, each member wrapping a Source made of a
 * type string and an id. The three member subclasses differ only in the type string their
 * constructor puts into the inherited source field.
 */
package ch.privately.application.dpod_app_request;

import ch.privately.dpod.request.DPodRequest;

public class BoardRequest extends DPodRequest {
	Board board;
	
	
	
	public BoardRequest(Board board) {
		this.board= board;
	}



	public static class Board {
		String name;
		BoardMember[] members;

		public Board(String name, BoardMember[] members) {
			this.name= name;
			this.members= members;
		}


		/**
		 * Only the subclass constructors set source, so a plain BoardMember made with the default
		 * constructor keeps a null source.
		 */
		public static class BoardMember {
			Source source;
		}


		public static class Source {
			String type;
			String id;
			
			public Source(String type, String id) {
				this.type= type;
				this.id= id;
			}
		}


		public static class FbFriendList extends BoardMember {
			public FbFriendList(String id) {
				super.source= new Source("facebook_friend_list", id);
			}
		}


		public static class FbFriend extends BoardMember {
			public FbFriend(String id) {
				super.source= new Source("facebook_friend", id);
			}
		}


		/**
		 * The source type is "facebook_all_friends" and its id is left null.
		 */
		public static class FbAllFriends extends BoardMember {
			public FbAllFriends() {
				super.source= new Source("facebook_all_friends", null);
			}
		}
	}
}
