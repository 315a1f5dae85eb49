/*
 * Both checks read the ConnectivityManager's active network and treat having none as offline. One
 * requires a connected or connecting state; the other requires only that the network is available.
 */
package ch.privately.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

	/**
	 * True while a network is connected or connecting.
	 */
	public static boolean isOnline(Context context) {
		final NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * True while a network exists that may be connected, even if it is not yet.
	 */
	public static boolean isNetworkAvailable(Context context) {
		final NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isAvailable();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		// Returns null when there is no default network, and both callers map that to false.
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
