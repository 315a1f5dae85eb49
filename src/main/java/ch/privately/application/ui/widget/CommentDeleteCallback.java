/*
 * Handles the result of a comment deletion. The success and error message resource ids go to the
 * ActionTask superclass. When the result is true, it blanks the comment's text, rebinds the owning
 * CommentsWidget on the UI thread, saves the widget's feed item through PostsManager and posts a
 * "remCmt" FileEvent for that item.
 */
package ch.privately.application.ui.widget;

import ch.privately.application.R;
import ch.privately.application.events.FileEvent;
import ch.privately.application.data.CommentInfo;
import ch.privately.application.feed.PostsManager;
import ch.privately.application.ui.activity.BaseActivity;
import ch.privately.application.uc.feed.ActionTask;

class CommentDeleteCallback extends ActionTask {

    final CommentsWidget widget;
    final CommentInfo comment;
    final BaseActivity activity;

    public CommentDeleteCallback(CommentsWidget widget, BaseActivity activity,
                                 CommentInfo comment) {
        super(activity, R.string.feedcomment_delete_success_message,
                R.string.feedcomment_delete_error_message);
        this.widget = widget;
        this.comment = comment;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Boolean result) {
        super.onSuccess(result);

        if (result) {
            // The comment is not removed from the feed item; emptying its text is the only change
            // made to it here.
            comment.text = "";

            // The rebind is queued on the UI thread, while the save and event posting below run on
            // the calling thread without waiting for it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    widget.bindFeedItem(widget.feedItem, activity, false, widget.expanded);
                }
            });

            PostsManager.INSTANCE.savePost(widget.feedItem);

            FileEvent.post(this, widget.feedItem, "remCmt");
        }
    }
}
