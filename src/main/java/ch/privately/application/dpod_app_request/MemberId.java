/*
 * Identifies a member by exactly one network id, Facebook or Twitter, filled from a
 * SocialNetworkAccount. The getters read back whichever id is set, and a JUnit Assert.fail throws
 * AssertionFailedError when neither id is set.
 */
package ch.privately.application.dpod_app_request;

import ch.privately.social_network.SocialNetworkAccount;
import ch.privately.social_network.data.SocialNetwork;

import junit.framework.Assert;

public class MemberId {
	protected String facebook_id;
	protected String twitter_id;
	
	
	
	public MemberId() {}
	
	
	
	/**
	 * Sets one id and clears the other, so a member built here never has both ids. Any network
	 * other than FACEBOOK or TWITTER reaches Assert.fail, which throws.
	 */
	public MemberId(SocialNetworkAccount socialNetworkAccount) {
		switch (socialNetworkAccount.getNetwork()) {
		case FACEBOOK:
			facebook_id = socialNetworkAccount.getUserId();
			twitter_id = null;
			break;
		case TWITTER:
			facebook_id = null;
			twitter_id = socialNetworkAccount.getUserId();
			break;
		default:
			Assert.fail();
		}
	}

	
	
	/**
	 * Twitter is checked first. With neither id set, Assert.fail throws before the null can be
	 * returned.
	 */
	public SocialNetwork getNetwork() {
		SocialNetwork socialNetwork;

		if (twitter_id != null) {
			socialNetwork = SocialNetwork.TWITTER;
		} else if (facebook_id != null) {
			 socialNetwork = SocialNetwork.FACEBOOK;
		} else {
			socialNetwork = null;
			Assert.fail();
		}
		
		return socialNetwork;
	}


	
	/**
	 * Uses the same order as getNetwork, so the id it returns always belongs to the network that
	 * getNetwork reports.
	 */
	public String getId() {
		String id;

		if (twitter_id != null) {
			id= twitter_id;
		} else if (facebook_id != null) {
			id= facebook_id;
		} else {
			id= null;
			Assert.fail();
		}
		
		return id;
	}
}
