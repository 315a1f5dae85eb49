/*
 * Holds a list of received images, each with its board, owner, comments and int timestamps.
 */
package ch.privately.application.dpod_app_request;

import ch.privately.dpod.request.DPodRequest;
import ch.privately.social_network.data.SocialNetwork;

public class ImagesResponse extends DPodRequest {
	public Image[] images;

	
	public static class Image {
		public String uuid;
		public Board board;
		public String caption;
		public int published_at;
		public int expire_at;
		public Comment[] comments;
		public int updated_at;
		public Member owner;
		
		
		/**
		 * Returns null when there is no owner; otherwise it uses Member.getSocialNetwork, which
		 * checks the Facebook id before the Twitter id.
		 */
		public SocialNetwork getSocialNetwork() {
			return (owner == null) ? null : owner.getSocialNetwork();			
		}
	}

	
	
	public static class Board {
		public String name;
		public String uuid;
	}
}
