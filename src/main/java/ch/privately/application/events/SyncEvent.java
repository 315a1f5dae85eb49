/*
 * Payload-free sync event; unlike RefreshEvent, its constructor is public.
 */
package ch.privately.application.events;

public class SyncEvent extends BaseEvent {

    public SyncEvent(Object object) {
        super(object);
    }

    public static void post(Object object) {
        post(new SyncEvent(object));
    }
}
