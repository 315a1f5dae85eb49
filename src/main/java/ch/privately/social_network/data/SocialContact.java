/*
 * Represents one selectable contact on a social network, or a pseudo-contact that stands for all
 * friends or all followers. Equality and hashing rest on the network, the type and the
 * network-side id. Sorting goes by display name. The selected flag is mutable, and
 * setSelectedState derives it from a list by equals, so list membership decides it rather than
 * object identity. The two factory methods build the pseudo-contacts with a null id and a photo
 * URI that points at a drawable inside the app.
 */
package ch.privately.social_network.data;

import android.content.Context;

import ch.privately.application.R;

import java.util.List;

public class SocialContact implements Comparable<SocialContact> {
	
	public enum Type {
		FACEBOOK_FRIEND, 
		FACEBOOK_ALL,
		TWITTER_ALL
	}
	
	@Override
	public int compareTo(SocialContact another) {
		// Orders by display name only, so two different contacts with the same name compare as 0.
		// A null display name on this side throws.
		return displayName.compareTo(another.displayName);
	}

	public SocialContact(Type type, 
				  SocialNetwork network,
				  String displayName, 
				  String userSnId, 
				  String photoUrl) {
		this.type = type;
		this.network = network;
		this.displayName = displayName;
		this.userSnId = userSnId;
		this.photoUrl = photoUrl;
	}
	@Override
	public String toString() {
		return String.format("SocialContact(%s,%s,%s)", type, displayName, userSnId);
	}
	public Type getType() {
		return type;
	}
	public SocialNetwork getNetwork() {
		return network;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getSocialNetworkId() {
		return userSnId;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setSelectedState(List<SocialContact> selectedContacts) {
		// A null list leaves the contact unselected. Membership uses equals, so any other instance
		// with the same network, type and id also counts as selected.
		setSelected(selectedContacts!=null && selectedContacts.contains(this));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the id. Equal contacts always share an id, so this agrees with equals even
		// though equals also checks network and type. Both pseudo-contacts have a null id and hash
		// to 0.
		result = prime * result + ((userSnId == null) ? 0 : userSnId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SocialContact other = (SocialContact) obj;
		if (network!=other.network)
			return false;
		if (type!=other.type)
			return false;
		// If exactly one id is null, the contacts are unequal. If both ids are null, they count as
		// equal, so two pseudo-contacts of the same type and network match.
		if ((userSnId == null)!=(other.userSnId == null))
			return false;
		if (userSnId != null && other.userSnId != null)
			if (!userSnId.equals(other.userSnId))
				return false;
		return true;
	}
	
	public static SocialContact makeAllFbFriends(Context context) {
		// The android.resource scheme with this app's package name resolves to one of the app's
		// own drawables.
		String photoUrl = 
    			"android.resource://" + 
    			context.getPackageName() + 
    			"/drawable/icon_camera";
		SocialContact contact = 
				new SocialContact(SocialContact.Type.FACEBOOK_ALL, 
						SocialNetwork.FACEBOOK, 
						context.getString(R.string.contacts_facebbok_all_friends_name), 
						null, 
						photoUrl);
		return contact;
	}
	public static SocialContact makeAllTwitterFollowers(Context context) {
		String photoUrl = 
    			"android.resource://" + 
    			context.getPackageName() + 
    			"/drawable/icon_camera";
		SocialContact contact = 
				new SocialContact(SocialContact.Type.TWITTER_ALL, 
						SocialNetwork.TWITTER, 
						context.getString(R.string.contacts_twitter_followers_name), 
						null, 
						photoUrl);
		return contact;
	}
	
	private final Type type;
	private final SocialNetwork network;
	private final String displayName;
	private final String userSnId;
	/**
	 * These are the only mutable fields, and neither takes part in equals or hashCode.
	 */
	private String photoUrl;
	private boolean selected;
}
