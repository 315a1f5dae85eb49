/*
 * Serves as the base for events posted on the default greenrobot EventBus. Each event holds a
 * string naming its sender and is logged when posted and, if a receiver calls onReceive or
 * onReceiveFrom, when received.
 */
package ch.privately.application.events;

import android.util.Log;

import de.greenrobot.event.EventBus;

public class BaseEvent {

    public final String sender;

    protected BaseEvent(Object object) {
        // The sender is stored as "SimpleName@hashCode", for example "MainActivity@12345"; a null
        // sender throws NullPointerException.
        this.sender = describe(object);
    }

    public static void post(BaseEvent event) {
        Log.d("EVENT", event.toString() + " ==> snd");
        EventBus.getDefault().post(event);
    }

    public void onReceive(Object object) {
        Log.d("EVENT", toString() + " rcv ==> " + describe(object));
    }

    public void onReceiveFrom(Object object, String from) {
        Log.d("EVENT", toString() + " rcv ==> " + describe(object) + ":" + from);
    }

    protected String describe(Object object) {
        return object.getClass().getSimpleName() + "@" + object.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(from=" + sender + ')';
    }


}
