package ch.privately.social_network;

import ch.privately.social_network.data.SocialNetwork;

/**
 * A signed-in account of one social network.
 */
public interface SocialNetworkAccount {
	SocialNetwork getNetwork();
	String getUserId();
	String getDisplayName();
}
