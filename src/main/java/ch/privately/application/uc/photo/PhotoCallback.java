/*
 * Receives the image URI found by ShareIntentParser, with a flag telling whether it came from the
 * app's own PHOTO_PATH extra.
 */
package ch.privately.application.uc.photo;

import android.net.Uri;

public interface PhotoCallback {
    void onPhotoReceived(Uri uri, boolean fromPhotoPath);
}
