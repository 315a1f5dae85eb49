/*
 * Stores a Twitter screen name, numeric id, token and secret in private SharedPreferences.
 * Validity depends only on the token pair, and both id getters return null while the account is
 * invalid; a cleared or never-saved account therefore reports no id, even though userId keeps its
 * last value. load defaults a missing id to 0 and missing strings to null.
 */
package ch.privately.social_network;

import android.content.Context;
import android.content.SharedPreferences;

import ch.privately.social_network.data.SocialNetwork;

/**
 * The stored Twitter login; valid while a token and its secret are stored.
 */
public class TwitterAccount implements SocialNetworkAccount {

	private final String screenName;
	private final long userId;
	private String token;
	private String tokenSecret;

	public TwitterAccount(String screenName, long userId, String token, String tokenSecret) {
		this.screenName = screenName;
		this.userId = userId;
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public static TwitterAccount load(Context context) {
		SharedPreferences prefs = getPreferences(context);
		return new TwitterAccount(prefs.getString("screen_name", null), prefs.getLong("user_id", 0),
				prefs.getString("token", null), prefs.getString("token_secret", null));
	}

	public void save(Context context) {
		getPreferences(context).edit().putString("screen_name", screenName).putLong("user_id", userId)
				.putString("token", token).putString("token_secret", tokenSecret).commit();
	}

	/**
	 * Forgets the stored login and leaves this account invalid; TwitterSession keeps the same
	 * instance and asks it whether it is still logged in.
	 */
	public void clear(Context context) {
		getPreferences(context).edit().clear().commit();
		// Nulling the pair after wiping storage makes isValid false on this same object, which
		// FacebookAccount cannot do because its fields are final.
		token = null;
		tokenSecret = null;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("twitter_account", Context.MODE_PRIVATE);
	}

	public boolean isValid() {
		return token != null && tokenSecret != null;
	}

	public String getScreenName() {
		return screenName;
	}

	/**
	 * Null while no account is stored.
	 */
	public String getUserIdString() {
		return isValid() ? String.valueOf(userId) : null;
	}

	public Long getTwitterUserId() {
		// Autoboxes userId: a valid account with id 2001 returns 2001L and an invalid one returns
		// null, so callers must check for null before unboxing.
		return isValid() ? userId : null;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	@Override
	public SocialNetwork getNetwork() {
		return SocialNetwork.TWITTER;
	}

	@Override
	public String getUserId() {
		return getUserIdString();
	}

	@Override
	public String getDisplayName() {
		return screenName;
	}
}
