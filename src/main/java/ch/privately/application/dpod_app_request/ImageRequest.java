/*
 * Builds the request for posting an image: the image content and caption, plus a usage rule naming
 * the owner, the target board, an encryption key and an expiry. buildImageRequest assembles the
 * whole object graph in one call, and setBoardUuid later changes the board uuid inside that graph.
 */
package ch.privately.application.dpod_app_request;

import ch.privately.dpod.request.DPodRequest;
import ch.privately.social_network.SocialNetworkAccount;

public class ImageRequest extends DPodRequest {
	public Image image;
	
	
	
	public ImageRequest(Image image) {
		this.image= image;
	}
	
	
	
	/**
	 * Reaches through image.usage_rule.board, so it only works once all three are non-null; an
	 * object made by buildImageRequest always has them.
	 */
	public void setBoardUuid(String uuid) {
		image.usage_rule.board.uuid= uuid;
	}

	
	
	/**
	 * The owner's id field is chosen by the account's network (see MemberId), so an account on
	 * another network fails there before any image is built. The Image constructor takes caption
	 * first and data second, the reverse of this method's own parameter order, so the arguments
	 * are reordered on purpose.
	 */
	public static ImageRequest buildImageRequest(String data, String mediaEnvelope, String co, String encryptionKey,  String caption, Boolean postOnFacebook, SocialNetworkAccount socialNetworkAccount, String boardUuid, int expireAt) {
		MemberId owner= new MemberId(socialNetworkAccount);
		Image.Board board= new Image.Board(boardUuid);
		Image.UsageRule usageRule= new Image.UsageRule(owner, board, encryptionKey, expireAt); 

		Image image= new Image(caption, data, co, mediaEnvelope, postOnFacebook, usageRule);
		ImageRequest request= new ImageRequest(image);
		
		return request;
	}
	
	
	
	public static class Image {
		public String data;
		public String caption;
		public String co;
		public String media_envelope;
		public Boolean post_on_facebook;
		public UsageRule usage_rule;
		
		
		public Image(String caption, String data, String co, String media_envelope, Boolean post_on_facebook, UsageRule usage_rule) {
			this.caption= caption;
			this.data= data;
			this.co= co;
			this.media_envelope= media_envelope;
			this.post_on_facebook= post_on_facebook;
			this.usage_rule= usage_rule;
		}
		

		public static class UsageRule {
			public MemberId owner;
			public String facebook_id;
			public String twitter_id;
			public Board board;
			public String co_encryption_key;
			public int expire_at;
			
			
			/**
			 * facebook_id and twitter_id are not set here and stay null; the owner is carried by
			 * the MemberId instead.
			 */
			public UsageRule(MemberId owner, Board board, String encryptionKey, int expireAt) {
				this.owner= owner;
				this.board= board;
				this.co_encryption_key= encryptionKey;
				this.expire_at= expireAt;
			}
		}
		
		

		public static class Board {
			public String uuid;
			
			public Board(String uuid) {
				this.uuid = uuid;
			}
		}
	}
}
