/*
 * Plain field holders with no getters. Subclasses add the body fields, and setSignature fills
 * signed_request once the body is built; the envelope classes carry the social identity that goes
 * inside the signature.
 */
package ch.privately.dpod.request;

/**
 * Base of the JSON bodies sent to the server; DPodConnector stores the signed request in it.
 */
public class DPodRequest {
	/**
	 * Package-private with no getter, so outside this package it is read only through
	 * serialization.
	 */
	String signed_request;

	public void setSignature(String signature) {
		signed_request = signature;
	}

	/**
	 * Identity of a Facebook user, serialized into the signed envelope.
	 */
	public static class EnvelopeForFacebookUser {
		final String facebook_id;
		final String access_token;

		public EnvelopeForFacebookUser(String userId, String accessToken) {
			facebook_id = userId;
			access_token = accessToken;
		}
	}

	/**
	 * Identity of a Twitter user, serialized into the signed envelope.
	 */
	public static class EnvelopeForTwitterUser {
		final String twitter_id;
		final String oauth_token;
		final String oauth_token_secret;

		public EnvelopeForTwitterUser(String userId, String token, String tokenSecret) {
			twitter_id = userId;
			oauth_token = token;
			oauth_token_secret = tokenSecret;
		}
	}
}
