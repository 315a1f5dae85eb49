/*
 * Static wrappers over the Facebook SDK's current AccessToken and Profile; each getter first
 * checks that a token exists and returns null or an empty name when none does. Login requests the
 * permissions in readPermissions, and both permission checks compare the token's granted set
 * against that list. loadFriends runs a Graph friends request asynchronously and fills the
 * caller's lists from the response.
 */
package ch.privately.social_network.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ch.privately.application.R;
import ch.privately.social_network.data.SocialContact;
import ch.privately.social_network.data.SocialNetwork;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Access to the Facebook session of the SDK: login state, permissions and the friends list.
 */
public final class FacebookHelper {

	/**
	 * Used by both logIn and hasReadPermissions, so adding a permission here both requests it and
	 * requires it.
	 */
	public static final List<String> readPermissions = Arrays.asList("public_profile", "user_friends");

	public static boolean isLoggedIn() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	public static String getUserId() {
		return isLoggedIn() ? AccessToken.getCurrentAccessToken().getUserId() : null;
	}

	public static String getToken() {
		return isLoggedIn() ? AccessToken.getCurrentAccessToken().getToken() : null;
	}

	public static String getDisplayName() {
		final Profile profile = Profile.getCurrentProfile();
		// Gives an empty string rather than null when the SDK has no profile loaded.
		return profile == null ? "" : profile.getName();
	}

	public static void logIn(Activity activity) {
		LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
	}

	public static boolean hasReadPermissions() {
		// containsAll accepts extra grants: public_profile, user_friends and email together pass,
		// while public_profile alone fails.
		return isLoggedIn() && AccessToken.getCurrentAccessToken().getPermissions().containsAll(readPermissions);
	}

	/**
	 * Posts go through the app's own server, so sharing needs no more than the read permissions of
	 * an open session; without a Facebook session there is nothing to grant.
	 */
	public static boolean hasPublishPermissions() {
		return !isLoggedIn() || hasReadPermissions();
	}

	public static void showReadPermissionsDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.fbpermissionsdialog_title)
				.setMessage(R.string.fbpermissionsdialog_message)
				.setNegativeButton(R.string.generic_cancel_button, null)
				.setPositiveButton(R.string.generic_continue_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logging in again asks the SDK for readPermissions with the current
						// session.
						logIn(activity);
					}
				})
				.show();
	}

	/**
	 * Adds every friend to displayList as a FACEBOOK_FRIEND contact, selected when it is in
	 * shareList, and hands displayList to the listener.
	 */
	public static void loadFriends(Activity activity, final List<SocialContact> displayList,
			final List<SocialContact> shareList, final FriendsListener listener) {
		// Failing through the listener gives callers one error path for both a missing login and a
		// Graph error.
		if (!isLoggedIn()) {
			listener.onError("Not logged in to Facebook");
			return;
		}
		GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray friends, GraphResponse response) {
				if (response.getError() != null) {
					listener.onError(response.getError().getErrorMessage());
					return;
				}
				// Each friend's picture URL comes from the nested picture.data.url object of the
				// Graph JSON.
				for (int i = 0; i < friends.length(); i++) {
					final JSONObject friend = friends.optJSONObject(i);
					final SocialContact contact = new SocialContact(SocialContact.Type.FACEBOOK_FRIEND,
							SocialNetwork.FACEBOOK, friend.optString("name"), friend.optString("id"),
							friend.optJSONObject("picture").optJSONObject("data").optString("url"));
					// Selection is copied from shareList before the contact is added, so friends
					// chosen earlier show as selected.
					contact.setSelectedState(shareList);
					// Contacts are appended without clearing displayList, so a second call on the
					// same list adds every friend again.
					displayList.add(contact);
				}
				listener.onFriendsLoaded(displayList);
			}
		}).executeAsync();
	}
}
