/*
 * A singleton enum that sends a Graph notification linking to the post's image to each
 * FACEBOOK_FRIEND member and skips all other contact types. Nothing is sent without a live session
 * or when the member list is null.
 */
package ch.privately.social_network.facebook;

import android.util.Log;

import ch.privately.application.api.PostImagePrimitive;
import ch.privately.social_network.data.SocialContact;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the chosen Facebook friends of an uploaded post that something waits for them.
 */
public enum FacebookNotificationManager {
	INSTANCE;

	public void notifyFriends(PostImagePrimitive post) {
		if (!FacebookHelper.isLoggedIn() || post.getMembers() == null) {
			return;
		}
		for (SocialContact member : post.getMembers()) {
			if (member.getType() != SocialContact.Type.FACEBOOK_FRIEND) {
				continue;
			}
			try {
				final JSONObject notification = new JSONObject();
				// The @[id] mention is filled with the sender's own Facebook id.
				notification.put("template", "@[" + FacebookHelper.getUserId() + "] shared a photo with you");
				notification.put("href", "images/" + post.getImageId());
				GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(),
						member.getSocialNetworkId() + "/notifications", notification, null).executeAsync();
			} catch (JSONException e) {
				Log.e("FacebookNotification", "Cannot build the notification", e);
			}
		}
	}
}
