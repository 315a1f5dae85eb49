/*
 * Carries an on/off flag, and the flag ends its log line. PostImagePrimitive posts true from start
 * and false from cancel.
 */
package ch.privately.application.events;

public class StateEvent extends BaseEvent {

    protected final boolean enabled;

    public StateEvent(Object sender, boolean enabled) {
        super(sender);
        this.enabled = enabled;
    }

    public static void post(Object object, boolean enabled) {
        post(new StateEvent(object, enabled));
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return super.toString() + " = " + enabled;
    }
}
