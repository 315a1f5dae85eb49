/*
 * Message-only DPodException; UploadJob reruns a job only when this type is thrown.
 */
package ch.privately.dpod.error;

public class DPodMessageException extends DPodException {
    private static final long serialVersionUID = 1L;

    public DPodMessageException(String detailMessage) {
        super(detailMessage);
    }

}
