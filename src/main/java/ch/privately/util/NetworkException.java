/*
 * Checked base type for network failures, optionally wrapping the underlying cause.
 */
package ch.privately.util;

public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public NetworkException(Exception cause) {
		super(cause);
	}

	public NetworkException() {
	}
	
}
