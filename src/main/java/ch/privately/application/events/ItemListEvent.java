/*
 * Carries a list of strings, and the log line reports the list's size.
 */
package ch.privately.application.events;

import java.util.List;

public class ItemListEvent extends BaseEvent {

    private final List<String> items;

    public ItemListEvent(Object sender, List<String> code) {
        super(sender);
        this.items = code;
    }

    public static void post(Object sender, List<String> files) {
        post(new ItemListEvent(sender, files));
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // post logs this before sending, so posting a null list throws NullPointerException here.
        return super.toString() + " = " + items.size();
    }
}
