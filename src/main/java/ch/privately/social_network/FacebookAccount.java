/*
 * Persists one Facebook user id and token in private SharedPreferences and combines that pair with
 * the SDK's live session to answer login checks. load reads both keys with null defaults, so a
 * fresh install gives an invalid account rather than an exception; save writes them back, and
 * clear wipes the whole file. The fields are final, so an instance still holds its old values
 * after clear until load is called again.
 */
package ch.privately.social_network;

import android.content.Context;
import android.content.SharedPreferences;

import ch.privately.social_network.data.SocialNetwork;
import ch.privately.social_network.facebook.FacebookHelper;

/**
 * The stored Facebook login. It is valid while an id and a token are stored, and logged in while
 * the Facebook session is open too.
 */
public class FacebookAccount implements SocialNetworkAccount {

	private final String userId;
	private final String token;

	public FacebookAccount(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public static FacebookAccount load(Context context) {
		SharedPreferences prefs = getPreferences(context);
		return new FacebookAccount(prefs.getString("user_id", null), prefs.getString("access_token", null));
	}

	public void save(Context context) {
		// commit writes synchronously, so the values are on disk when save returns.
		getPreferences(context).edit().putString("user_id", userId).putString("access_token", token).commit();
	}

	public void clear(Context context) {
		getPreferences(context).edit().clear().commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("facebook_account", Context.MODE_PRIVATE);
	}

	public boolean isValid() {
		return userId != null && token != null;
	}

	public boolean isLoggedIn() {
		return isValid() && FacebookHelper.isLoggedIn();
	}

	public String getStoredUserId() {
		return userId;
	}

	public String getAccessToken() {
		return token;
	}

	@Override
	public SocialNetwork getNetwork() {
		return SocialNetwork.FACEBOOK;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getDisplayName() {
		// Read from the SDK's current profile rather than from the stored pair, so it follows
		// whoever is signed in to the SDK.
		return FacebookHelper.getDisplayName();
	}
}
