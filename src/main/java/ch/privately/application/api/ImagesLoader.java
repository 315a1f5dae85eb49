/*
 * Fetches image listings off the main thread and lets callers invalidate in-flight requests. Each
 * loader records the static generation when it is constructed, and ImagesFetchTask compares that
 * value with the current one before delivering. For example, a loader created at generation 3
 * whose task finishes after one bumpGeneration call sees 4 and discards its result.
 */
package ch.privately.application.api;

import android.content.Context;

import ch.privately.application.dpod_app_request.ImagesResponse;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.social_network.data.SocialNetwork;

public class ImagesLoader extends ApiClient {

    // Tasks started before the last bumpGeneration() call drop their results.
    static volatile int generation = 0;
    /**
     * Fixed at construction, so it covers every task the loader starts, including tasks started
     * after a later bump.
     */
    int snapshotGeneration;


    public static void bumpGeneration() {
        generation++;
    }


    public ImagesLoader(Context context, SocialNetwork socialNetwork) {
        super(context, socialNetwork);
        snapshotGeneration = generation;
    }


    public void loadImages(String eq, ResultCallback<ImagesResponse.Image[]> callback, int since) {
        // When the user is not signed in, the callback gets an empty array synchronously, without
        // the generation check.
        if (!isSigned()) {
            callback.onSuccess(new ImagesResponse.Image[0]);
            return;
        }
        final ImagesFetchTask task = new ImagesFetchTask(
                this,
                eq,
                since,
                callback);
        task.execute();
    }


    public void loadImages(String eq, ResultCallback<ImagesResponse.Image[]> callback) {
        // Passing since = 0 makes getImages request the full "images" listing.
        loadImages(eq, callback, 0);
    }
}
