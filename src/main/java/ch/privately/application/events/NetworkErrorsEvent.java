/*
 * Carries one exception per social network, keyed by network. It keeps BaseEvent's toString, so
 * its log line shows only the class and the sender.
 */
package ch.privately.application.events;

import ch.privately.social_network.data.SocialNetwork;

import java.util.Map;

public class NetworkErrorsEvent extends BaseEvent {

    private final Map<SocialNetwork, Exception> errors;

    public NetworkErrorsEvent(Object sender, Map<SocialNetwork, Exception> errors) {
        super(sender);
        this.errors = errors;
    }

    public static void post(Object sender, Map<SocialNetwork, Exception> errors) {
        post(new NetworkErrorsEvent(sender, errors));
    }

    public Map<SocialNetwork, Exception> getErrors() {
        return errors;
    }
}
