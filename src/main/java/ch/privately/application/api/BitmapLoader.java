/*
 * Loads one image's bitmap as an AsyncOperation that runs on the download queue. execute first
 * asks CacheManager for the bitmap. On a miss, and only when signed in, it fetches the image
 * through getImage, Base64-decodes the data and the usage rule's co_encryption_key, AES-decrypts
 * the data and decodes it into a bitmap scaled to the screen width. The result is then stored in
 * CacheManager and announced with an ImageEvent. getResult exposes the bitmap field, which stays
 * null when the user is not signed in or decryption fails.
 */
package ch.privately.application.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import ch.privately.application.dpod_app_request.ImageResponse;
import ch.privately.application.events.ImageEvent;
import ch.privately.application.feed.CacheManager;
import ch.privately.application.ui.activity.BaseActivity;
import ch.privately.dpod.async.AsyncOperation;
import ch.privately.dpod.async.ObservableResult;
import ch.privately.dpod.crypto.AesCipher;
import ch.privately.dpod.crypto.CryptoException;
import ch.privately.dpod.error.DPodException;
import ch.privately.dpod.upload.UploadJob;
import ch.privately.dpod.upload.UploadManager;
import ch.privately.social_network.data.SocialNetwork;
import ch.privately.util.MediaException;
import ch.privately.util.MediaUtils;

public class BitmapLoader extends ApiClient implements AsyncOperation {

    private final String imageId;
    /**
     * Written by execute and read through getBitmap and getResult once execute has run.
     */
    private Bitmap bitmap;


    public BitmapLoader(Context context, SocialNetwork socialNetwork, String imageId) {
        super(context, socialNetwork);
        this.imageId = imageId;
    }


    @Override
    public void execute(ObservableResult result) throws DPodException {
        // On a cache hit the method ends here, with no network request and no ImageEvent posted.
        bitmap = CacheManager.INSTANCE.getBitmap(imageId);
        if (bitmap == null) {
            if (!isSigned()) {
                cancel();
                return;
            }
            final ImageResponse imageResponse = getImage(imageId);
            try {
                decodeImage(imageResponse);
            } catch (CryptoException e) {
                cancel();
                return;
            }
            CacheManager.INSTANCE.putBitmap(imageId, bitmap);
            // Only the network path posts an event, tagged "frmNet".
            ImageEvent.post(this, imageId, bitmap, "frmNet");
        }
    }


    @Override
    public void cancel() {
    }


    @Override
    public Object getResult() {
        return getBitmap();
    }


    private void decodeImage(ImageResponse imageResponse) throws CryptoException {
        // getImage has already rejected a missing image or usage_rule, so both fields can be
        // dereferenced here.
        final byte[] co_key = Base64.decode(imageResponse.image.usage_rule.co_encryption_key, Base64.DEFAULT);
        final byte[] image = Base64.decode(imageResponse.image.data, Base64.DEFAULT);
        final AesCipher aes = new AesCipher(co_key);
        final byte[] decoded = aes.decrypt(image);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, options);
        // The size is computed from the decrypted byte count divided by 1000, e.g. 250000 bytes
        // logs as 250 kbyte.
        Log.d("IMAGE_IN", String.format("Image %dx%d [%d kbyte]",
                bitmap.getWidth(),
                bitmap.getHeight(),
                decoded.length / 1000
        ));
        try {
            // Scales to the screen width reported by BaseActivity. If scaling throws
            // MediaException, the unscaled bitmap is kept.
            bitmap = MediaUtils.scale(bitmap, BaseActivity.getScreenWidth(), false);
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }


    public Bitmap getBitmap() {
        return bitmap;
    }


    public static void loadBitmap(
            Context context,
            SocialNetwork socialNetwork,
            String imageId,
            ObservableResult<Void,Bitmap> result) {

        // The operation is wrapped in an UploadJob together with the observer, then added to the
        // shared download queue.
        final BitmapLoader operation = new BitmapLoader(context, socialNetwork, imageId);
        final UploadJob job = new UploadJob(
                context,
                operation,
                result);
        UploadManager.INSTANCE.getDownloadQueue().addJob(1, job);
    }
}
