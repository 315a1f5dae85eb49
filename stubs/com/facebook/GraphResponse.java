package com.facebook;

/**
 * Stand-in: the outcome of a GraphRequest.
 */
public final class GraphResponse {

	private final FacebookRequestError error;

	GraphResponse(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
