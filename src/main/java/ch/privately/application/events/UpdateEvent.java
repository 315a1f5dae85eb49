/*
 * Payload-free update event; its public constructor also allows building it directly.
 */
package ch.privately.application.events;

public class UpdateEvent extends BaseEvent {

    public UpdateEvent(Object sender) {
        super(sender);
    }

    public static void post(Object sender) {
        post(new UpdateEvent(sender));
    }
}
