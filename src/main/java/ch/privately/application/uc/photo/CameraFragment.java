/*
 * Launches a camera app to capture into a file prepared beforehand, and on success sends that file
 * path to the share screen. The launched flag blocks a second launch while one is pending.
 * photoPath is kept between launch and result, and across recreation through PhotoFragment's saved
 * state, because the camera writes into the given file rather than returning the image.
 */
package ch.privately.application.uc.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ch.privately.application.R;
import ch.privately.application.sharing.FlurryManager;
import ch.privately.application.uc.share.ShareState;
import ch.privately.application.ui.activity.BaseActivity;
import ch.privately.util.AppDirectories;

import java.io.File;
import java.io.IOException;

public class CameraFragment extends PhotoFragment {
    public void takePhoto() {
        // Calls made while a capture is pending are ignored.
        if (!this.launched) {
            try {
                File imageFile;
                // A path left from a cancelled capture or restored state is reused. Otherwise a
                // new file is created, and null there means no usable storage.
                if (this.photoPath == null) {
                    imageFile = AppDirectories.createImageFile();
                    if (imageFile == null) {
                        ((BaseActivity) getActivity()).showAlertDialogRes(R.string.cameraerrordialog_title, R.string.cameraerror_storage_message, null, android.R.drawable.ic_dialog_alert, null);
                        // Returns before launched is set, so the next tap can try again.
                        return;
                    }
                    this.photoPath = imageFile.getAbsolutePath();
                } else {
                    imageFile = new File(this.photoPath);
                }
                // Set before startCapture, which clears it again if no camera activity exists on a
                // non-Google build.
                this.launched = true;
                ShareState.INSTANCE.setActive(true);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // "output" is the capture intent's output-location extra, telling the camera app
                // where to write the full image.
                intent.putExtra("output", Uri.fromFile(imageFile));
                startCapture(intent, 1, true, (BaseActivity) getActivity());
            } catch (IOException e) {
                e.printStackTrace();
                ((BaseActivity) getActivity()).showAlertDialogRes(R.string.cameraerrordialog_title, R.string.cameraerror_storage_message, null, android.R.drawable.ic_dialog_alert, null);
                // Clearing both the path and the flag lets the next attempt create a fresh file
                // and launch again.
                this.photoPath = null;
                this.launched = false;
            }
        }
    }

    /**
     * launched resets on any result; photoPath is cleared only after sharing, so a cancelled
     * capture reuses the same file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                this.launched = false;
                if (resultCode == Activity.RESULT_OK && this.photoPath != null) {
                    sharePhoto(this.photoPath);
                    this.photoPath = null;
                    FlurryManager.logShootPhoto();
                }
                break;
            default:
                break;
        }
    }
}
