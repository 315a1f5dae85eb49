/*
 * Handles the reply to a comment upload. On success it adds the returned comment to the activity's
 * post, then posts a CommentClearTask to the UI thread to do the view work. On error it shows an
 * alert with the exception text and sets the comment screen back to VISIBLE.
 */
package ch.privately.application.uc.comment;

import ch.privately.application.R;
import ch.privately.application.data.CommentInfo;
import ch.privately.application.dpod_app_request.Comment;
import ch.privately.dpod.async.ResultCallback;

/**
 * Handles DPOD response.
 */
class CommentCallback extends ResultCallback<Comment> {
    final CommentActivity activity;

    public CommentCallback(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Comment reply) {
        activity.post.addComment(new CommentInfo(reply));

        //onSuccess may be invoked on a background thread
        activity.runOnUiThread(new CommentClearTask(this));
    }

    @Override
    public void onError(Exception e) {
        //showAlertDialog may be called on a background thread
        activity.showAlertDialogRes(R.string.commenterrordialog_title,
                R.string.commenterrordialog_message,
                e.toString(),
                android.R.drawable.ic_dialog_alert,
                null);
        // The failure path leaves the screen VISIBLE, while the success path sets INVISIBLE
        // through CommentClearTask.
        activity.setCurrentState(CommentState.VISIBLE);
    }
}
