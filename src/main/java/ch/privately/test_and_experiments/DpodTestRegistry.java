/*
 * Registers this singleton with the JSON-RPC dispatcher under the name dpod_test, after storing
 * the context. Any earlier registration is removed first, so repeated calls leave only one
 * registration.
 */
package ch.privately.test_and_experiments;

import android.content.Context;

import jsonrpc.JsonRpcDispatcher;

public enum DpodTestRegistry {
	INSTANCE;
	
	public void register(Context context) {
		this.context = context;
		unregister();
		JsonRpcDispatcher.register("dpod_test", this);
		registered = this;
	}
	
	private void unregister() {
		if (registered != null) {
			JsonRpcDispatcher.unregisterObject(registered);
			registered = null;
		}
	}

	private static DpodTestRegistry registered = null;
	private Context context = null;
		
}
