/*
 * Mutable holder for the consumer key and secret passed when starting an OAuth login.
 */
package ch.privately.social_network.twitter;

public class ConsumerCredentials {
	public String consumerKey;
	public String consumerSecret;
}
