/*
 * Adds a uuid, name and registered flag to the network ids in MemberId. Its getters look at
 * facebook_id first and return null when neither id is set. MemberId's getters look at twitter_id
 * first and fail in that case.
 */
package ch.privately.application.dpod_app_request;

import ch.privately.social_network.SocialNetworkAccount;
import ch.privately.social_network.data.SocialNetwork;

public class Member extends MemberId {
	public String uuid;
	public String name;
	public boolean registered;
	
	
	
	public Member() {}
	
	
	
	/**
	 * Copies all five fields, including the protected ids inherited from MemberId.
	 */
	public Member(Member member) {
		uuid = member.uuid;
		name = member.name;
		registered = member.registered;
		facebook_id = member.facebook_id;
		twitter_id = member.twitter_id;
	}
	
	
	
	/**
	 * The superclass sets the id field for the account's network first, then the name comes from
	 * the account's display name.
	 */
	public Member(SocialNetworkAccount socialNetworkAccount) {
		super(socialNetworkAccount);
		name= socialNetworkAccount.getDisplayName();
	}



	/**
	 * If both ids are set this returns FACEBOOK, while MemberId.getNetwork returns TWITTER for the
	 * same object.
	 */
	public SocialNetwork getSocialNetwork() {
		SocialNetwork socialNetwork;
		
		if (facebook_id != null) {
			socialNetwork= SocialNetwork.FACEBOOK;
		} else if(twitter_id != null) {
			socialNetwork= SocialNetwork.TWITTER;
		} else {
			socialNetwork= null;
		}
		
		return socialNetwork;
	}



	public String getSocialId() {
		String id;
		
		if (facebook_id != null) {
			id= facebook_id;
		} else if(twitter_id != null) {
			id= twitter_id;
		} else {
			id= null;
		}
		
		return id;
	}
}
