/*
 * Opens an image picker over internal image content and sends the chosen content URI, as a string,
 * to the share screen.
 */
package ch.privately.application.uc.photo;

import android.content.Intent;
import android.provider.MediaStore;

import ch.privately.application.sharing.FlurryManager;
import ch.privately.application.uc.share.ShareState;
import ch.privately.application.ui.activity.BaseActivity;

public class GalleryFragment extends PhotoFragment {
    public void pickImage() {
        if (!this.launched) {
            this.launched = true;
            ShareState.INSTANCE.setActive(true);
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // Passing false means startCapture applies no ActivityNotFoundException handling for
            // this launch.
            startCapture(intent, 1, false, (BaseActivity) getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                this.launched = false;
                // Proceeds only when resultCode is -1 (RESULT_OK) and the result carries a URI. A
                // cancel or an empty result just clears launched.
                if (!(resultCode != -1 || data == null || data.getData() == null)) {
                    sharePhoto(data.getData().toString());
                    FlurryManager.logChoosePhoto();
                }
                break;
            default:
                break;
        }
    }
}
