/*
 * Checked DPodException that wraps failures from the AES and key-generation code.
 */
package ch.privately.dpod.crypto;

import ch.privately.dpod.error.DPodException;

public class CryptoException extends DPodException {
    private static final long serialVersionUID = 1L;

    public CryptoException(Exception e) {
        super(e);
    }

}
