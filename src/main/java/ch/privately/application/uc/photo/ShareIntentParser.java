/*
 * Turns an intent reaching the share screen into one image URI for the callback, or throws
 * ImageLoadException. It checks, in order: the app's own PHOTO_PATH extra, a single SEND with an
 * image type, and then SEND_MULTIPLE.
 */
package ch.privately.application.uc.photo;

import android.content.Intent;
import android.net.Uri;

import ch.privately.application.image.ImageErrorType;
import ch.privately.application.image.ImageLoadException;

import java.io.File;

public enum ShareIntentParser {
    INSTANCE;

    public void handleIncoming(Intent intent, PhotoCallback callback) throws ImageLoadException {
        String action = intent.getAction();
        String type = intent.getType();
        String photoPath = intent.getStringExtra("PHOTO_PATH");
        if (photoPath != null) {
            Uri photoUri;
            // A leading "/" marks an absolute file path from CameraFragment, which becomes a file
            // URI. Anything else is parsed as a URI string, as GalleryFragment supplies.
            if (photoPath.startsWith("/")) {
                photoUri = Uri.fromFile(new File(photoPath));
            } else {
                photoUri = Uri.parse(photoPath);
            }
            if (photoUri == null) {
                throw new ImageLoadException(ImageErrorType.MISSING_URI);
            }
            callback.onPhotoReceived(photoUri, true);
        } else if ("android.intent.action.SEND".equals(action) && type != null) {
            // A SEND whose type is text/plain or not an image falls through with neither a
            // callback nor an exception.
            if (!"text/plain".equals(type) && type.startsWith("image/")) {
                Uri photoUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                if (photoUri == null) {
                    throw new ImageLoadException(ImageErrorType.MISSING_URI);
                }
                callback.onPhotoReceived(photoUri, false);
            }
        } else if (!"android.intent.action.SEND_MULTIPLE".equals(action) || type == null) {
            throw new ImageLoadException(ImageErrorType.UNKNOWN_INTENT_ACTION, action);
        } else if (type.startsWith("image/")) {
            throw new ImageLoadException(ImageErrorType.MULTIPLE_NOT_SUPPORTED);
        }
    }
}
