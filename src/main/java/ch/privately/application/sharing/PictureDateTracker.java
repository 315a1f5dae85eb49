/*
 * Remembers the highest picture date seen, kept in default SharedPreferences under
 * LastSeenPictureDate; init loads it and must precede update.
 */
package ch.privately.application.sharing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum PictureDateTracker {
	INSTANCE;

	private Context context;

	private int lastSeenDate = 0;
	SharedPreferences preferences;

	public void init(Context context) {
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		lastSeenDate = preferences.getInt("LastSeenPictureDate", 0);
	}

	public synchronized void update(int postDate) {
		// Only a newer date is stored, so the value never decreases; apply writes asynchronously.
		if (postDate > lastSeenDate) {
			lastSeenDate = postDate;
			save();
		}
	}

	private void save() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("LastSeenPictureDate", lastSeenDate);
		editor.apply();
	}

}
