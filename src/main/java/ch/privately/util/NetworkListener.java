package ch.privately.util;

/**
 * Defines the network generic events listener interface;
 * this interface is called if the network is up and running
 * (but the network may offer only restricted features)
 */
public interface NetworkListener {

	/**
	 * Callback to be implemented by the listener
	 */
	public void onNetworkAvailable();
	
}
