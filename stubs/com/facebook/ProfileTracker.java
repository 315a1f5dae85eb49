package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: tells its subclass of every change of the current profile, on the main thread, from
 * construction until stopTracking.
 */
public abstract class ProfileTracker {

	static final List<ProfileTracker> trackers = new ArrayList<>();

	public ProfileTracker() {
		trackers.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
		trackers.remove(this);
	}
}
