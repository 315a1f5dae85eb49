package ch.privately.social_network.b;

import com.neovisionaries.android.twitter.b_2;

/**
 * Outcome of TwitterSession.login. onLoggedIn can run synchronously inside login itself.
 */
public interface LoginCallback {
	
	void onLoggedIn();
	void onLoginError(b_2 loginError);

}
