/*
 * Runs ImagesLoader.getImages on AsyncTask's background thread. The result or error is forwarded
 * only while the loader's generation snapshot still matches the static counter.
 */
package ch.privately.application.api;

import android.os.AsyncTask;

import ch.privately.application.dpod_app_request.ImagesResponse;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.dpod.error.DPodException;

class ImagesFetchTask extends AsyncTask<Void, Void, Void> {

    final ImagesLoader owner;
    final String params;
    /**
     * Passed to getImages as its since value, so 0 requests the full listing.
     */
    final int page;
    final ResultCallback callback;


    ImagesFetchTask(ImagesLoader owner, String params, int page, ResultCallback callback) {
        this.owner = owner;
        this.params = params;
        this.page = page;
        this.callback = callback;
    }


    @Override
    protected Void doInBackground(Void... unused) {
        try {
            final ImagesResponse response = owner.getImages(params, page);
            // If bumpGeneration ran after the loader was created, both success and error are
            // dropped and the callback is never invoked.
            if (owner.snapshotGeneration == ImagesLoader.generation) {
                callback.onSuccess(response.images);
            }
        } catch (DPodException e) {
            if (owner.snapshotGeneration == ImagesLoader.generation) {
                callback.onError(e);
            }
        }
        return null;
    }
}
