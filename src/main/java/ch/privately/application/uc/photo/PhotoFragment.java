/*
 * Base for the camera and gallery fragments. It holds the pending-launch flag and the photo path,
 * and saves and restores both across recreation. It starts the picker or camera for a result and
 * forwards the resulting path or URI to PhotoShareActivity. Subclasses set launched before calling
 * startCapture and clear it in onActivityResult.
 */
package ch.privately.application.uc.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ch.privately.application.R;
import ch.privately.application.TheApplication;
import ch.privately.application.uc.share.PhotoShareActivity;
import ch.privately.application.uc.share.ShareState;
import ch.privately.application.ui.activity.BaseActivity;

public abstract class PhotoFragment extends Fragment {
    protected boolean launched = false;
    protected String photoPath = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is null on first creation, so the field defaults stay.
        if (savedInstanceState != null) {
            this.photoPath = savedInstanceState.getString("STATE_CURRENT_PHOTO_PATH");
            this.launched = savedInstanceState.getBoolean("STATE_CALLED");
        }
        // Shared share state is reset whenever the activity is created. Subclasses set it back to
        // true just before launching.
        ShareState.INSTANCE.setActive(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("STATE_CURRENT_PHOTO_PATH", this.photoPath);
        outState.putBoolean("STATE_CALLED", this.launched);
        super.onSaveInstanceState(outState);
    }

    protected void sharePhoto(String photoPath) {
        Activity activity = getActivity();
        Intent photoShareIntent = new Intent(activity, PhotoShareActivity.class);
        // ShareIntentParser reads PHOTO_PATH back; it holds either a file path or a URI string.
        photoShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        photoShareIntent.putExtra("PHOTO_PATH", photoPath);
        activity.startActivity(photoShareIntent);
    }

    protected void startCapture(Intent intent, int requestCode, boolean willInvokeExternalApplication, BaseActivity watchdog) {
        // Only non-Google builds launching an external app catch a missing activity. In every
        // other case the exception propagates to the caller.
        if (TheApplication.isNonGoogleBuild() && willInvokeExternalApplication) {
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                this.photoPath = null;
                this.launched = false;
                // Clearing the path and flag here lets the user retry after the alert.
                watchdog.showAlertDialogRes(0, R.string.cameraerror_intent_message, null, 0, null);
            }
        } else {
            startActivityForResult(intent, requestCode);
        }
    }
}
