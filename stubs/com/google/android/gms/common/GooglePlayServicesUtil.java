package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in: Google Play services count as present (0, SUCCESS).
 */
public final class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here; the real check looks at the device.
		return 0;
	}
}
