/*
 * Base checked exception for this package's network, crypto and message failures, built from a
 * cause or a message.
 */
package ch.privately.dpod.error;

public class DPodException extends Exception {
    private static final long serialVersionUID = 1L;

    public DPodException(Exception e) {
        super(e);
    }

    public DPodException(String detailMessage) {
        super(detailMessage);
    }
}
