/*
 * Gives the disk caches one AES cipher whose key is made on first use and kept, Base64-encoded, in
 * a private preferences file, so cached data stays readable across restarts. The cipher is built
 * lazily under the instance lock. clear drops both the cipher in memory and the stored key, so the
 * next encrypt or decrypt makes a fresh key.
 */
package ch.privately.application.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import ch.privately.dpod.crypto.AesCipher;

/**
 * Encrypts the disk caches with a key of this install, kept in the app's preferences. clear
 * forgets the key, so entries written before can no longer be read.
 */
public final class CacheCipher {

    /**
     * One shared instance, replaced when a different application context is passed in.
     */
    private static CacheCipher instance;

    private final Context context;
    private final SharedPreferences preferences;
    private AesCipher cipher;

    private CacheCipher(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("cache_cipher", Context.MODE_PRIVATE);
    }

    public static synchronized CacheCipher getInstance(Context context) {
        // Compared by identity with the application context, so calls passing different activities
        // still share one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CacheCipher(context.getApplicationContext());
        }
        return instance;
    }

    private synchronized AesCipher getCipher() {
        if (cipher == null) {
            final String storedKey = preferences.getString("key", null);
            // No stored key yet: the new cipher makes one, and commit writes it synchronously
            // before any data is encrypted with it.
            if (storedKey == null) {
                cipher = new AesCipher();
                preferences.edit().putString("key", Base64.encodeToString(cipher.getKey(), Base64.NO_WRAP)).commit();
            } else {
                cipher = new AesCipher(Base64.decode(storedKey, Base64.NO_WRAP));
            }
        }
        return cipher;
    }

    public byte[] encrypt(byte[] data) {
        return getCipher().encrypt(data);
    }

    /**
     * Null when the data was not encrypted with the current key.
     */
    public byte[] decrypt(byte[] data) {
        try {
            // Any exception, not just a key mismatch, becomes null, so callers can treat it like a
            // cache miss.
            return getCipher().decrypt(data);
        } catch (Exception e) {
            Log.w("CacheCipher", "Cannot decrypt: " + e);
            return null;
        }
    }

    public synchronized void clear() {
        cipher = null;
        preferences.edit().remove("key").commit();
    }
}
