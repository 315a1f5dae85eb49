/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, under a key generated
 * by KeyUtils or supplied by the caller. Each call builds a fresh Cipher from the stored key and a
 * fixed IV, so a ciphertext carries no IV and decrypting needs only the same key.
 */
package ch.privately.dpod.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class AesCipher {
    private byte[] key;
    
    public AesCipher() {
        key = KeyUtils.generateKey();
    }
    
    public AesCipher(byte[] key) {
        this.key = key;
    }
    
    public byte[] getKey() {
        // Returns the stored array itself, so changing it changes the key later calls use.
        return key;
    }
    
    @SneakyThrows
    public byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            // Padding always adds 1 to 16 bytes: 20 input bytes give 32, and 16 also give 32.
            byte[] encryptedData = cipher.doFinal(data);
            return encryptedData;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    @SneakyThrows
    public byte[] decrypt(byte[] encryptedData) {
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            // A wrong key or altered data usually fails the padding check here, surfacing as
            // CryptoException.
            byte[] data = cipher.doFinal(encryptedData);
            return data;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }
    
    private Cipher createCipher(int mode) throws CryptoException {
        // The key must be 16, 24 or 32 bytes, or init throws.
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        // TODO: does IV need to be secret?
        IvParameterSpec iv = new IvParameterSpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secretKey, iv);
            return cipher;
        }
        catch (Exception e) {
            throw new CryptoException(e);
        }
    }
}
