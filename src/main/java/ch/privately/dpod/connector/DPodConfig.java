/*
 * Supplies the secret that signs requests and the server host name.
 */
package ch.privately.dpod.connector;

public interface DPodConfig {
    String getSecret();
    String getHost();
}
