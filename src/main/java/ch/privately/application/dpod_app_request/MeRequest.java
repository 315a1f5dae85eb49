/*
 * Sends the user's gcm_token inside a nested User created when the field is initialised.
 */
package ch.privately.application.dpod_app_request;

import ch.privately.dpod.request.DPodRequest;

public class MeRequest extends DPodRequest {
	public User user= new User();
	
	
	
	public MeRequest(String gcmToken) {
		user.gcm_token= gcmToken;
	}

	
	
	public static class User {
		public String gcm_token;
	}
}
