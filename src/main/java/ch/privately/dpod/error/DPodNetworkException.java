/*
 * Thrown by DPodConnector.getWithParams when HttpsClient reports an UnauthorizedException.
 */
package ch.privately.dpod.error;

public class DPodNetworkException extends DPodException {
    private static final long serialVersionUID = 1L;

    public DPodNetworkException(Exception e) {
        super(e);
    }

}
