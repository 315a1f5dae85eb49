/*
 * Receives the outcome of a login: either success or a failure result.
 */
package ch.privately.social_network.twitter;

import com.neovisionaries.android.twitter.TwitterOAuthView;

public interface LoginCallback {
	
	void onLoggedIn();
	void onLoginError(TwitterOAuthView.Result loginError);

}
