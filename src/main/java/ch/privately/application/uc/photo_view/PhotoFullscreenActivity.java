/*
 * Shows the Bitmap from BitmapHolder in a borderless fullscreen window and lets the user
 * pinch-zoom and pan it through PhotoViewAttacher.
 */
package ch.privately.application.uc.photo_view;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import ch.privately.application.R;
import ch.privately.application.ui.activity.BaseActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFullscreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the window flag is in place before any content is
        // drawn.
        applySecureFlag();
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        setContentView(R.layout.activity_photo_fullscreen);


        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageBitmap(BitmapHolder.INSTANCE.getBitmap());
        // The attacher is not kept in a field; it is created only for its effect on this view.
        new PhotoViewAttacher(mImageView);

    }



}
