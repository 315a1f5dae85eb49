/*
 * Probes the JCA provider for AES in CBC mode with PKCS5 padding at most once per process, and
 * turns a missing cipher into an unchecked exception.
 */
package ch.privately.dpod.crypto;

import javax.crypto.Cipher;

/**
 * Checks once that the platform offers the cipher that AesCipher uses, before any key is made.
 */
final class CryptoInitializer {

	private static boolean initialized = false;

	static synchronized void initialize() {
		if (initialized) {
			return;
		}
		try {
			Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (Exception e) {
			throw new IllegalStateException("AES is not available", e);
		}
		// The flag is set only after the probe succeeds, so a failed check runs again on the next
		// call.
		initialized = true;
	}
}
