package ch.privately.application.uc.comment;

/**
 * Clears the comment field, hides the screen, then updates
 * the post that received the comment.
 * Runs on the ui thread.
 */
class CommentClearTask implements Runnable {
    final CommentCallback callback;

    CommentClearTask(CommentCallback callback) {
        this.callback = callback;
    }

    /**
     * Edits views, so it must run on the UI thread. CommentCallback posts it there with
     * runOnUiThread.
     */
    @Override
    public void run() {
        callback.activity.commentInput.setText("");
        callback.activity.setCurrentState(CommentState.INVISIBLE);
        callback.activity.postsManager.refreshPost(callback.activity.post, callback.activity, true, false);
    }
}
