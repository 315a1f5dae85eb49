/*
 * Refresh signal with no payload; its private constructor forces creation through post.
 */
package ch.privately.application.events;

public class RefreshEvent extends BaseEvent {

    private RefreshEvent(Object sender) {
        super(sender);
    }

    public static void post(Object sender) {
        post(new RefreshEvent(sender));
    }
}
