/*
 * Payload-free event; its private constructor means it can only be sent through post.
 */
package ch.privately.application.events;

public class SignalEvent extends BaseEvent {

    private SignalEvent(Object sender) {
        super(sender);
    }

    public static void post(Object sender) {
        post(new SignalEvent(sender));
    }
}
