/*
 * Creates random 256-bit AES keys, returned as 32 raw bytes, and makes KeyHolder initialize when
 * the class loads, before any key is generated.
 */
package ch.privately.dpod.crypto;

import android.annotation.SuppressLint;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import lombok.SneakyThrows;

public class KeyUtils {

    @SneakyThrows
    @SuppressLint("TrulyRandom")
    public static byte[] generateKey() {
        try {
            // A missing AES provider is wrapped in CryptoException, which SneakyThrows lets escape
            // without a throws clause.
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(256);
            SecretKey secretKey = kgen.generateKey();
            return secretKey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        }
  }

    // Referencing the holder runs its one-time initialization when this class loads
    @SuppressWarnings({ "rawtypes", "unused", "unchecked" })
    private static final KeyHolder holder = KeyHolder.INSTANCE;
}
