/*
 * The callback pair for loadFriends; onError carries a readable message rather than an exception.
 */
package ch.privately.social_network.facebook;

import ch.privately.social_network.data.SocialContact;

import java.util.List;

/**
 * Outcome of FacebookHelper.loadFriends, on the UI thread.
 */
public interface FriendsListener {
	void onFriendsLoaded(List<SocialContact> friends);
	void onError(String message);
}
