/*
 * Loads an image's comments as an AsyncOperation on the download queue and exposes them as
 * CommentInfo objects. execute uses the list held in CacheManager when there is one. Otherwise, if
 * signed in, it fetches the comments through getImageComments and wraps each one, keeping that
 * method's oldest-first order. Instances are only created through loadComments, because the
 * constructor is private.
 */
package ch.privately.application.api;

import android.content.Context;

import ch.privately.application.data.CommentInfo;
import ch.privately.application.dpod_app_request.Comment;
import ch.privately.application.dpod_app_request.CommentsResponse;
import ch.privately.application.feed.CacheManager;
import ch.privately.dpod.async.AsyncOperation;
import ch.privately.dpod.async.ObservableResult;
import ch.privately.dpod.error.DPodException;
import ch.privately.dpod.upload.UploadJob;
import ch.privately.dpod.upload.UploadManager;
import ch.privately.social_network.data.SocialNetwork;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentsLoader extends ApiClient implements AsyncOperation {

    private final String imageId;
    private final Date date;
    /**
     * Stays null until execute runs. After it runs it is never null: it holds either the cached
     * list, an empty list, or the fetched comments.
     */
    private List<CommentInfo> comments;


    private CommentsLoader(Context context, SocialNetwork socialNetwork, String imageId, Date date) {
        super(context, socialNetwork);
        this.imageId = imageId;
        this.date = date;
    }


    @Override
    public void execute(ObservableResult result) throws DPodException {
        // The cached list is returned as is, with no network call. This method only reads from
        // CacheManager and never writes to it.
        comments = CacheManager.INSTANCE.getComments(imageId);
        if (comments == null) {
            if (!isSigned()) {
                // When the user is not signed in, the result is an empty list rather than null, so
                // observers can iterate it directly.
                comments = new ArrayList<>();
                return;
            }
            // Throws DPodException on a bad reply, in which case comments stays null.
            final CommentsResponse response = getImageComments(imageId);
            comments = new ArrayList<>();
            if (response.comments != null) {
                for (Comment comment : response.comments) {
                    comments.add(new CommentInfo(comment));
                }
            }
        }
    }


    @Override
    public void cancel() {
    }


    @Override
    public Object getResult() {
        return getComments();
    }


    public List<CommentInfo> getComments() {
        return comments;
    }


    public static void loadComments(
            Context context,
            SocialNetwork socialNetwork,
            String imageId,
            Date date,
            ObservableResult<Void,List<CommentInfo>> result
    ) {
        final CommentsLoader operation = new CommentsLoader(
                context,
                socialNetwork,
                imageId,
                date);
        final UploadJob job = new UploadJob(
                context,
                operation,
                result);
        UploadManager.INSTANCE.getDownloadQueue().addJob(1, job);
    }
}
