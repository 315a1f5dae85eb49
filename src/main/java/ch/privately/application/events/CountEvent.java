/*
 * Carries an integer count along with its sender. post builds and sends the event, and its log
 * line ends with the count.
 */
package ch.privately.application.events;

public class CountEvent extends BaseEvent {

    protected final int count;

    public CountEvent(Object sender, int count) {
        super(sender);
        this.count = count;
    }

    public static void post(Object sender, int count) {
        post(new CountEvent(sender, count));
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return super.toString() + " = " + count;
    }
}
