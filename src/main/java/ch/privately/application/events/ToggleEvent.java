/*
 * Carries an active flag with the same shape as StateEvent, but as a separate sibling type, so
 * ToggleEvent subscribers do not receive StateEvents.
 */
package ch.privately.application.events;

public class ToggleEvent extends BaseEvent {

    protected final boolean active;

    public ToggleEvent(Object sender, boolean active) {
        super(sender);
        this.active = active;
    }

    public static void post(Object object, boolean active) {
        post(new ToggleEvent(object, active));
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return super.toString() + " = " + active;
    }
}
