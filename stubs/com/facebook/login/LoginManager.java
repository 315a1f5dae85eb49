package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.AccessToken;

import org.json.JSONArray;

import java.util.Collection;

import standin.TestUsers;

/**
 * Stand-in for the SDK's login: a dialog lists the test users, and the one chosen is signed in
 * with the permissions asked for.
 */
public final class LoginManager {

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * Shows a list of test users instead of the SDK's login screen and signs the chosen one in
	 * directly, so no activity result reaches a CallbackManager.
	 */
	public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
		final JSONArray users = TestUsers.facebookUsers();
		final String[] names = new String[users.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = users.optJSONObject(i).optString("name");
		}
		new AlertDialog.Builder(activity)
				.setTitle("Log in with Facebook")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						com.facebook.LoginState.signIn(users.optJSONObject(which), permissions);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void logOut() {
		com.facebook.LoginState.signOut();
	}
}
