package com.facebook;

/**
 * Stand-in: why a GraphRequest failed.
 */
public final class FacebookRequestError {

	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
