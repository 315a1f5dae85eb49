package com.facebook;

/**
 * Stand-in: tells its subclass of every change of the current access token, on the main thread,
 * from construction until stopTracking.
 */
public abstract class AccessTokenTracker {

	public AccessTokenTracker() {
		AccessToken.trackers.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking() {
		AccessToken.trackers.remove(this);
	}
}
