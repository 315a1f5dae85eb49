/*
 * Broadcast receiver that, on every connectivity change, asks the connectivity service for the
 * active network. It notifies each registered listener only if that network is connected.
 */
package ch.privately.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NetworkStateReceiver", "Network connectivity change");
        boolean anyConnected = false;
        // A broadcast without extras is treated as not connected, so no listener is notified.
        if (intent.getExtras() != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            anyConnected = (ni != null) && (ni.getState() == NetworkInfo.State.CONNECTED);
        }
        if (anyConnected) { 
        	// Get a temporary copy of listeners to minimize impact on concurrency...
			NetworkListener[] ts = listeners.toArray(new NetworkListener[0]);
			for (NetworkListener networkListener : ts) {
	            networkListener.onNetworkAvailable();
			}
        }
    }
	
	/**
	 * The set is static, so every receiver instance shares it, and adding the same listener twice
	 * keeps a single entry.
	 */
	private static Set<NetworkListener> listeners = new HashSet<NetworkListener>();
	
}
