/*
 * Names a single social network. Posting logs the network's string form after the sender, and
 * subclasses and the package can read the field.
 */
package ch.privately.application.events;

import ch.privately.social_network.data.SocialNetwork;

public class NetworkEvent extends BaseEvent {

    protected final SocialNetwork network;

    public NetworkEvent(Object sender, SocialNetwork network) {
        super(sender);
        this.network = network;
    }

    public static void post(Object object, SocialNetwork network) {
        post(new NetworkEvent(object, network));
    }

    @Override
    public String toString() {
        return super.toString() + " = " + network;
    }
}
