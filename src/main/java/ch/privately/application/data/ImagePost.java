/*
 * Plain mutable holder for an image post: its owner, source network, dates, comments, recipients,
 * caption and decoded bitmap. Only owner is initialised; every other field stays null until
 * assigned. The nested enum gives each selectable network a grey icon drawable.
 */
package ch.privately.application.data;

import android.graphics.Bitmap;

import ch.privately.application.R;
import ch.privately.application.dpod_app_request.Member;
import ch.privately.social_network.data.SocialNetwork;

import java.util.Date;
import java.util.List;

public class ImagePost {

	public enum AvailableNetworks {
		FACEBOOK (R.drawable.icon_facebook_grey),
		TWITTER (R.drawable.icon_twitter_grey);

		int iconResource;

		AvailableNetworks(int iconResource){
			this.iconResource = iconResource;
		}

		public int getIcon(){
			return iconResource;
		}
	}

	public Member owner = new Member();

	// Network
	public SocialNetwork fromNetwork;
	/**
	 * Boxed Boolean, null until set, so unboxing it before assignment throws NullPointerException.
	 */
	public Boolean isFromMe;
	public AvailableNetworks network;

	// Info du header de l'image
	public String uuid;
	public Date expirationDate;
	public Date publicationDate;
	public Date modificationDate;
	public List<CommentInfo> comments;
	public Member recipients[];

	// Data
	public String caption;
	public Bitmap clearImage;

}
