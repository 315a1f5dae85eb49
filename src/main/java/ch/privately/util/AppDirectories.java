/*
 * Keeps the application context in a static field so that later calls can find the external cache
 * folder and create unique, timestamped camera files in it.
 */
package ch.privately.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Folders of the app on shared storage, where the camera app can write. init must run first.
 */
public final class AppDirectories {

	private static Context context;

	public static void init(Context context) {
		// The application context is kept instead of the one passed in, so the static field never
		// holds an Activity.
		AppDirectories.context = context.getApplicationContext();
	}

	/**
	 * The app's cache folder on shared storage, or null when there is none.
	 */
	public static File getCacheDir() {
		return context.getExternalCacheDir();
	}

	/**
	 * A new empty JPEG file for the camera, or null when there is no storage.
	 */
	public static File createImageFile() throws IOException {
		final File dir = getCacheDir();
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			return null;
		}
		final String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// createTempFile adds its own unique part, so two files created in the same second still
		// get different names.
		return File.createTempFile("IMG_" + stamp + "_", ".jpg", dir);
	}
}
