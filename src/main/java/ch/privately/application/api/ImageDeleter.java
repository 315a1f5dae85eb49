/*
 * Starts an asynchronous image deletion through ImageDeleteTask. When the user is not signed in,
 * the callback gets false at once on the caller's thread and nothing is sent.
 */
package ch.privately.application.api;

import android.content.Context;

import ch.privately.dpod.async.ResultCallback;
import ch.privately.social_network.data.SocialNetwork;

public class ImageDeleter extends ApiClient {

    public ImageDeleter(Context context, SocialNetwork socialNetwork) {
        super(context, socialNetwork);
    }


    public void deleteImageAsync(String imageId, ResultCallback<Boolean> callback) {
        if (!isSigned()) {
            callback.onSuccess(Boolean.valueOf(false));
            return;
        }
        final ImageDeleteTask task = new ImageDeleteTask(
                this,
                imageId,
                callback
        );
        task.execute();
    }
}
