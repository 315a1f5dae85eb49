/*
 * Holds the feed screen's adapter and activity, set by init, so other code can reach them through
 * the singleton. notifyAdapter rebinds the list, and updateComment sends a delete request for a
 * comment of a post. Both fields stay set until the next init.
 */
package ch.privately.application.uc.feed;

import android.app.Activity;

import ch.privately.application.api.CommentDeleter;
import ch.privately.application.feed.Post;
import ch.privately.dpod.async.ResultCallback;

/**
 * Comment actions of the feed screen. init must run before the other methods.
 */
public enum FeedCommentManager {
    INSTANCE;

    private FeedPostsAdapter adapter;
    private Activity activity;

    public void init(FeedPostsAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the comment of the post on the server; the callback gets the outcome.
     */
    public void updateComment(Post post, String commentUuid, ResultCallback<Boolean> callback) {
        // The request goes to the post's network with the post's uuid; the result, true or false,
        // or an error reaches the callback.
        new CommentDeleter(activity, post.getSocialNetwork()).deleteCommentAsync(post.getUuid(), commentUuid, callback);
    }
}
