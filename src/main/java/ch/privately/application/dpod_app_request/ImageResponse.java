/*
 * Holds a received image with its board, owner and usage rule; times such as expire_at, updated_at
 * and published_at are ints.
 */
package ch.privately.application.dpod_app_request;

import ch.privately.dpod.request.DPodRequest;

public class ImageResponse extends DPodRequest {
	public Image image;
	
	
	public static class Image {
		public String uuid;
		public Board board;
		public String data;
		public String caption;
		public Member owner;
		public int expire_at;
		public UsageRule usage_rule;
		public int updated_at;
		
		public int published_at;
	}

	
	
	public static class UsageRule {
		public String co_encryption_key;
		public int expire_at;
		public int luring_level;
		public int luring_type;
		public Member owner;
		/**
		 * The field is named uuid but holds a Board object, which has both uuid and name.
		 */
		public Board uuid;
	}
	
	
	
	public static class Board {
		public String uuid;
		public String name;
	}
}
