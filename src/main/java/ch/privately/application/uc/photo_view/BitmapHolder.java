/*
 * A process-wide enum singleton that holds one Bitmap. PhotoFullscreenActivity reads it when it is
 * created, so a caller has to set it before starting that screen.
 */
package ch.privately.application.uc.photo_view;

import android.graphics.Bitmap;

public enum BitmapHolder {

    INSTANCE;

    Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
