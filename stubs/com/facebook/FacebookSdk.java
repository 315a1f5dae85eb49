package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point: it keeps the application context and loads the
 * session that the stand-in stored last.
 */
public final class FacebookSdk {

	private static Context context;

	public static synchronized void sdkInitialize(Context context) {
		final Context application = context.getApplicationContext();
		if (FacebookSdk.context != application) {
			FacebookSdk.context = application;
			AccessToken.load(application);
		}
	}

	static Context getApplicationContext() {
		return context;
	}
}
