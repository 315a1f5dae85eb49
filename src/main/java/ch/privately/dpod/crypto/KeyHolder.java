/*
 * Enum singleton whose constructor runs CryptoInitializer.initialize once, when INSTANCE is
 * created.
 */
package ch.privately.dpod.crypto;

enum KeyHolder {
	INSTANCE;
	
	private KeyHolder() {
		CryptoInitializer.initialize();
	}
}
