package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the SDK's access token: the token of the signed-in test user, stored across starts.
 * Changing it, or loading a stored one, tells every AccessTokenTracker, and the profile follows it.
 */
public final class AccessToken {

	private static AccessToken current;
	static final List<AccessTokenTracker> trackers = new ArrayList<>();

	private final String token;
	private final String userId;
	private final String userName;
	private final Set<String> permissions;

	AccessToken(String token, String userId, String userName, Collection<String> permissions) {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
		this.permissions = new HashSet<>(permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	static void load(Context context) {
		final SharedPreferences prefs = preferences(context);
		final String token = prefs.getString("token", null);
		current = token == null ? null : new AccessToken(token, prefs.getString("user_id", null),
				prefs.getString("name", null), prefs.getStringSet("permissions", new HashSet<String>()));
		Profile.current = current == null ? null : new Profile(current.userId, current.userName);
		if (current != null) {
			// As the SDK does, loading a stored token is a change from none to that token.
			tellTrackers(null, current, null);
		}
	}

	/**
	 * Package-private in this stub, while the SDK's setCurrentAccessToken is public; here the
	 * profile is also replaced at once from the token's own user fields.
	 */
	static void setCurrentAccessToken(final AccessToken token) {
		final AccessToken old = current;
		current = token;
		final Profile oldProfile = Profile.current;
		Profile.current = token == null ? null : new Profile(token.userId, token.userName);
		final SharedPreferences.Editor editor = preferences(FacebookSdk.getApplicationContext()).edit().clear();
		if (token != null) {
			editor.putString("token", token.token).putString("user_id", token.userId)
					.putString("name", token.userName).putStringSet("permissions", token.permissions);
		}
		editor.commit();
		tellTrackers(old, token, oldProfile);
	}

	private static void tellTrackers(final AccessToken old, final AccessToken token, final Profile oldProfile) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AccessTokenTracker tracker : new ArrayList<>(trackers)) {
					tracker.onCurrentAccessTokenChanged(old, token);
				}
				for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.trackers)) {
					tracker.onCurrentProfileChanged(oldProfile, Profile.current);
				}
			}
		});
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("facebook_stand_in_session", Context.MODE_PRIVATE);
	}

	@Override
	public String toString() {
		return "AccessToken(" + userId + ")";
	}
}
