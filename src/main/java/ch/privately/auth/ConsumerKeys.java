/*
 * Stores the application context from init in a static field, and each new instance reads the
 * Twitter consumer key and secret from string resources into the fields of ConsumerCredentials; an
 * instance made before init has a null context to read from.
 */
package ch.privately.auth;

import android.content.Context;

import ch.privately.application.R;
import ch.privately.social_network.twitter.ConsumerCredentials;

/**
 * The app's Twitter consumer key and secret, filled from its settings (string resources) on
 * construction. init must run first.
 */
public class ConsumerKeys extends ConsumerCredentials {

	private static Context context;

	public static void init(Context context) {
		// The application context is kept, so the static field never holds on to an activity.
		ConsumerKeys.context = context.getApplicationContext();
	}

	public ConsumerKeys() {
		consumerKey = context.getString(R.string.twitter_consumer_key);
		consumerSecret = context.getString(R.string.twitter_consumer_secret);
	}
}
