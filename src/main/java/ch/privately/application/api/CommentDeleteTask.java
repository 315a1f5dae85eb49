/*
 * Runs CommentDeleter.deleteComment on AsyncTask's background thread and reports the outcome to
 * the callback on that same thread.
 */
package ch.privately.application.api;

import android.os.AsyncTask;

import ch.privately.dpod.async.ResultCallback;
import ch.privately.dpod.error.DPodException;

class CommentDeleteTask extends AsyncTask<Void, Void, Void> {

    final CommentDeleter owner;
    final String imageId;
    final String commentId;
    final ResultCallback callback;


    CommentDeleteTask(CommentDeleter owner, String imageId, String commentId, ResultCallback callback) {
        this.owner = owner;
        this.imageId = imageId;
        this.commentId = commentId;
        this.callback = callback;
    }


    @Override
    protected Void doInBackground(Void... params) {
        try {
            final boolean result = owner.deleteComment(imageId, commentId);
            // deleteComment either returns true or throws, so onSuccess always receives true here.
            callback.onSuccess(result);
        } catch (DPodException e) {
            // Only DPodException is caught; it is handed to the callback in place of a result.
            callback.onError(e);
        }
        return null;
    }
}
