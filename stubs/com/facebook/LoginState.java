package com.facebook;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Stand-in: changes the session of the SDK stand-in; the login screens call it.
 */
public final class LoginState {

	public static void signIn(JSONObject user, Collection<String> permissions) {
		AccessToken.setCurrentAccessToken(new AccessToken(user.optString("token"), user.optString("id"),
				user.optString("name"), permissions));
	}

	public static void signOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
