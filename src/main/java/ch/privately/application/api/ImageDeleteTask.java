/*
 * Runs ImageDeleter.deleteImage on AsyncTask's background thread. On success it drops the image
 * from CacheManager before calling back, so the listener sees the cache already cleared.
 */
package ch.privately.application.api;

import android.os.AsyncTask;

import ch.privately.application.feed.CacheManager;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.dpod.error.DPodException;

class ImageDeleteTask extends AsyncTask<Void, Void, Void> {

    final ImageDeleter client;
    final String imageId;
    final ResultCallback callback;


    ImageDeleteTask(ImageDeleter client, String imageId, ResultCallback callback) {
        this.client = client;
        this.imageId = imageId;
        this.callback = callback;
    }


    @Override
    protected Void doInBackground(Void... params) {
        try {
            final boolean result = client.deleteImage(imageId);
            // Reached only when deleteImage did not throw, so a failed deletion leaves the cached
            // copy in place.
            CacheManager.INSTANCE.remove(imageId);
            callback.onSuccess(result);
        } catch (DPodException e) {
            callback.onError(e);
        }
        return null;
    }
}
