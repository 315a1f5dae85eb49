/*
 * A network error that carries the HTTP status code and the reply body.
 */
package ch.privately.util;

@SuppressWarnings("serial")
public class HttpException extends NetworkException {
	
	public int statusCode;
	public String body;
	
	public HttpException(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

}
