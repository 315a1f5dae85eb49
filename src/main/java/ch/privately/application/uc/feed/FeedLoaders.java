/*
 * Builds three result callbacks tied to one post, for its bitmap, its members and its comments,
 * each stored on the post when it arrives. They share Loaded, where an error is only logged and
 * the post keeps what it had, and which reports itself as active at all times.
 */
package ch.privately.application.uc.feed;

import android.graphics.Bitmap;
import android.util.Log;

import ch.privately.application.data.CommentInfo;
import ch.privately.application.dpod_app_request.Member;
import ch.privately.application.feed.Post;
import ch.privately.dpod.async.ObservableResult;

import java.util.List;

/**
 * Hands what the loaders fetch for one post to that post. Nothing is handed on when nothing was
 * loaded, so an empty result does not start the same load again.
 */
public class FeedLoaders {

    public final ObservableResult<Void, Bitmap> bitmapLoader;
    public final ObservableResult<Void, Member[]> membersLoader;
    public final ObservableResult<Void, List<CommentInfo>> commentsLoader;

    public FeedLoaders(final Post post) {
        bitmapLoader = new Loaded<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A null bitmap leaves whatever bitmap the post already has.
                if (bitmap != null) {
                    post.setBitmap(bitmap);
                }
            }
        };
        membersLoader = new Loaded<Member[]>() {
            @Override
            public void onSuccess(Member[] members) {
                // A null array leaves the recipients as they were; an empty array is stored.
                if (members != null) {
                    post.setRecipients(members);
                }
            }
        };
        commentsLoader = new Loaded<List<CommentInfo>>() {
            @Override
            public void onSuccess(List<CommentInfo> comments) {
                // A null list leaves the comments as they were; an empty list is stored.
                if (comments != null) {
                    post.setComments(comments);
                }
            }
        };
    }

    private abstract static class Loaded<T> implements ObservableResult<Void, T> {
        @Override
        public void onError(Exception error) {
            Log.w("FeedLoaders", "Loading failed: " + error);
        }

        @Override
        public boolean getActive() {
            // Always true, for as long as the callback is kept.
            return true;
        }
    }
}
