/*
 * Holds the one post being composed and sends it to Facebook or Twitter. A caller sets the post
 * with setCurrentPost, then one share call sends it through sendPost. sendPost logs analytics,
 * hands the picture, thumbnail, lifetime and message to PostImagePrimitive, and clears the post.
 * Reading, setting, sending and clearing all synchronize on the enum instance.
 */
package ch.privately.application.sharing;

import android.content.Context;
import android.graphics.Bitmap;

import ch.privately.application.api.PostImagePrimitive;
import ch.privately.application.data.OutgoingPost;
import ch.privately.application.data.SharingParameters;
import ch.privately.dpod.async.ObservableResult;
import ch.privately.social_network.data.SocialContact;
import ch.privately.social_network.data.SocialNetwork;

import java.util.ArrayList;
import java.util.List;

public enum OutgoingPostManager {
	INSTANCE;

	private OutgoingPost currentPost = null;

	// Local post
	public synchronized OutgoingPost getCurrentPost() {
		return currentPost;
	}

	/**
	 * Refuses to replace a pending post; clearCurrentPost or a send must come first.
	 */
	public synchronized void setCurrentPost(OutgoingPost currentPost) {
		if (this.currentPost != null) {
			throw new IllegalStateException("There is a current post");
		}
		this.currentPost = currentPost;
	}

	// Sending.
	public void shareToFacebook(Context context, SharingParameters sharingParameters,
								Bitmap thumbnail, ObservableResult<Void, Void> promise) {
		sendPost(context, sharingParameters.getContactsCopy(),
				sharingParameters, thumbnail, SocialNetwork.FACEBOOK, promise);
	}

	public void shareToFacebookFriends(Context context, SharingParameters sharingParameters,
									   Bitmap thumbnail, ObservableResult<Void, Void> promise) {
		List<SocialContact> contacts = new ArrayList<>();
		// The contact list is one SocialContact built by makeAllFbFriends rather than the listed
		// contacts.
		contacts.add(SocialContact.makeAllFbFriends(context));
		sendPost(context, contacts,
				sharingParameters, thumbnail, SocialNetwork.FACEBOOK, promise);
	}

	public void shareToTwitter(Context context, SharingParameters sharingParameters,
							   Bitmap thumbnail, ObservableResult<Void, Void> promise) {
		List<SocialContact> contacts = new ArrayList<>();
		contacts.add(SocialContact.makeAllTwitterFollowers(context));
		sendPost(context, contacts,
				sharingParameters, thumbnail, SocialNetwork.TWITTER, promise);
	}

	private synchronized void sendPost(Context context, List<SocialContact> contacts,
									   SharingParameters sharingParams, Bitmap thumbnail,
									   SocialNetwork socialNetwork, ObservableResult<Void, Void> promise) {
		// Because the post is cleared after each send, a second share call throws until a new post
		// is set.
		if (currentPost == null) {
			throw new IllegalStateException("No current post");
		}
		FlurryManager.logPostEnvelope(sharingParams.getContentEnvelope().name());
		// Lifetime seconds divided down to whole days, truncating: 172800 s logs post_duration_2d,
		// and less than a day logs 0d.
		FlurryManager.logPostDuration(sharingParams.getLifetime().getSeconds() / 60 / 60 / 24);
		PostImagePrimitive.postImage(context, socialNetwork, contacts, currentPost.getPicture(), thumbnail,
				sharingParams.getLifetime().getSeconds(), currentPost.getMessageText(), promise);
		// The post is dropped once it is queued for upload.
		currentPost = null;
	}

	public synchronized void clearCurrentPost() {
		currentPost = null;
	}

}
