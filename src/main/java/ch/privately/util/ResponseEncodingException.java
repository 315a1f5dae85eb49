/*
 * HttpException with status code 0, raised when a reply body cannot be decoded.
 */
package ch.privately.util;

@SuppressWarnings("serial")
public class ResponseEncodingException extends HttpException {

	/**
	 * @param body not available
	 */
	public ResponseEncodingException(String body) {
		super(0, body);
	}

}
