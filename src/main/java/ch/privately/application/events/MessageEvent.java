/*
 * Carries a text message. The message has no getter, so only subclasses, the package and the log
 * line can read it.
 */
package ch.privately.application.events;

public class MessageEvent extends BaseEvent {

    protected final String message;

    public MessageEvent(Object sender, String message) {
        super(sender);
        this.message = message;
    }

    public static void post(Object object, String message) {
        post(new MessageEvent(object, message));
    }

    @Override
    public String toString() {
        return super.toString() + " = " + message;
    }
}
