/*
 * HttpException fixed to status 401, carrying the reply body.
 */
package ch.privately.util;

import org.apache.http.HttpStatus;

@SuppressWarnings("serial")
public class UnauthorizedException extends HttpException {

	public UnauthorizedException(String body) {
		super(HttpStatus.SC_UNAUTHORIZED, body);
	}

}
