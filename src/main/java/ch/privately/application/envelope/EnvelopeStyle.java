/*
 * Declaration order fixes the ordinals used to index views and caches.
 */
package ch.privately.application.envelope;

public enum EnvelopeStyle {
	CLEAR,
	BLURRED,
	COVER;
}
