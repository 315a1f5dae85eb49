/*
 * Carries a bitmap with a caption and a description. Receivers read the bitmap and caption through
 * getters, and the log line shows the caption.
 */
package ch.privately.application.events;

import android.graphics.Bitmap;

public class ImageEvent extends BaseEvent {

    /**
     * The fields are package-private, so code in the events package can read the description
     * directly even though it has no getter.
     */
    final Bitmap bitmap;
    final String caption;
    final String description;

    public ImageEvent(Object sender, String caption, Bitmap bitmap, String description) {
        super(sender);
        this.bitmap = bitmap;
        this.caption = caption;
        this.description = description;
    }

    public static void post(Object sender, String caption, Bitmap bitmap, String description) {
        post(new ImageEvent(sender, caption, bitmap, description));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public String toString() {
        return super.toString() + " = " + caption;
    }
}
