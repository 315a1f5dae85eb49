/*
 * Adds a comment through the inherited two-argument addComment call and reports the created
 * Comment or the error to a ResultCallback. The network call runs on an AsyncTask background
 * thread.
 */
package ch.privately.application.api;

import android.content.Context;
import android.os.AsyncTask;

import ch.privately.application.dpod_app_request.Comment;
import ch.privately.application.dpod_app_request.CommentAddRequest;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.dpod.error.DPodException;
import ch.privately.social_network.data.SocialNetwork;

public class CommentAddPrimitive extends ApiClient {

    public CommentAddPrimitive(Context ctx, SocialNetwork network) {
        super(ctx, network);
    }

    public void addComment(final CommentAddRequest request, final String commentUuid, final ResultCallback<Comment> callback) {
        // When there is no connection, the error is reported at once on the calling thread and no
        // task is started.
        if (isConnected()) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Comment result = addComment(request, commentUuid);
                        // Both onSuccess and onError run on the AsyncTask background thread, so a
                        // callback that touches views must switch to the main thread itself.
                        callback.onSuccess(result);
                    } catch (DPodException e) {
                        callback.onError(e);
                    }
                    return null;
                }
            };
            task.execute();
        } else {
            callback.onError(new DPodException("Invalid connection"));
        }
    }

}
