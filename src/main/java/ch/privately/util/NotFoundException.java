/*
 * HttpException fixed to status 404, carrying the reply body.
 */
package ch.privately.util;

import org.apache.http.HttpStatus;

@SuppressWarnings("serial")
public class NotFoundException extends HttpException {

	public NotFoundException(String body) {
		super(HttpStatus.SC_NOT_FOUND, body);
	}

}
