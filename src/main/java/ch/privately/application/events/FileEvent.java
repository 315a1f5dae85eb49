/*
 * Carries a feed Post and a name from a sender. The log line shows the post's UUID.
 */
package ch.privately.application.events;

import ch.privately.application.feed.Post;

public class FileEvent extends BaseEvent {

    final Post file;
    private String name;

    public FileEvent(Object sender, Post file, String name) {
        super(sender);
        this.file = file;
        this.name = name;
    }

    public static void post(Object sender, Post file, String name) {
        post(new FileEvent(sender, file, name));
    }

    public Post getFile() {
        return file;
    }

    @Override
    public String toString() {
        // post logs toString before sending, so posting with a null file throws
        // NullPointerException.
        return super.toString() + " = " + file.getUuid();
    }
}
