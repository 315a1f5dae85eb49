/*
 * Enumerates the two networks, Facebook and Twitter, that contacts can reference.
 */
package ch.privately.social_network.data;

public enum SocialNetwork {
	FACEBOOK,
	TWITTER
}
