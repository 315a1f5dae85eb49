package ch.privately.util;

/**
 * Errors listener interface to observe application errors.
 */
public interface ErrorListener {
	/**
	 * Callback to be implemented by observing objects 
	 * @param tag Tag associated with the originating log output
	 * @param title Log message
	 * @param exception Related handled exception or null
	 */
	void onError(String tag, String title, Exception exception);
}
