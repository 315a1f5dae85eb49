/*
 * Starts an asynchronous comment deletion under this client's account. When the user is not signed
 * in, the callback gets false at once on the caller's thread and no request is made.
 */
package ch.privately.application.api;

import android.content.Context;

import ch.privately.dpod.async.ResultCallback;
import ch.privately.social_network.data.SocialNetwork;

public class CommentDeleter extends ApiClient {

    public CommentDeleter(Context context, SocialNetwork socialNetwork) {
        super(context, socialNetwork);
    }


    public void deleteCommentAsync(String imageId, String commentId, ResultCallback<Boolean> callback) {
        if (!isSigned()) {
            // A false result here means no deletion was attempted, as opposed to an error.
            callback.onSuccess(Boolean.valueOf(false));
            return;
        }
        final CommentDeleteTask task = new CommentDeleteTask(
                this,
                imageId,
                commentId,
                callback
        );
        task.execute();
    }
}
