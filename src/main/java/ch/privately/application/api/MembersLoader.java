/*
 * Loads a board's member list as an AsyncOperation on the download queue. When signed in, execute
 * returns the array cached in CacheManager under cacheKey, or fetches the board by boardId and
 * takes its members. The cache key and the board id are passed separately, so the cache lookup
 * does not depend on the board id. Instances are only created through loadMembers, because the
 * constructor is private.
 */
package ch.privately.application.api;

import android.content.Context;

import ch.privately.application.dpod_app_request.Member;
import ch.privately.application.feed.CacheManager;
import ch.privately.dpod.async.AsyncOperation;
import ch.privately.dpod.async.ObservableResult;
import ch.privately.dpod.error.DPodException;
import ch.privately.dpod.upload.UploadJob;
import ch.privately.dpod.upload.UploadManager;
import ch.privately.social_network.data.SocialNetwork;

public class MembersLoader extends ApiClient implements AsyncOperation<Void,Member[]> {

    private final String cacheKey;
    private final String boardId;
    private Member[] members;


    private MembersLoader(Context context, SocialNetwork socialNetwork, String cacheKey, String boardId) {
        super(context, socialNetwork);
        this.cacheKey = cacheKey;
        this.boardId = boardId;
    }


    @Override
    public void execute(ObservableResult<Void,Member[]> result) throws DPodException {
        // The sign-in check comes before the cache lookup, so a signed-out user gets an empty
        // array even when members are cached.
        if (!isSigned()) {
            members = new Member[0];
            return;
        }
        members = CacheManager.INSTANCE.getRecipients(cacheKey);
        if (members == null) {
            // getBoard guarantees board is non-null, but it does not check members, so the result
            // can be null when the reply has none.
            members = getBoard(boardId).board.members;
        }
    }


    @Override
    public void cancel() {
    }


    @Override
    public Member[] getResult() {
        return getMembers();
    }


    public Member[] getMembers() {
        return members;
    }


    public static void loadMembers(
            Context context,
            SocialNetwork socialNetwork,
            String cacheKey,
            String boardId,
            ObservableResult<Void,Member[]> result) {

        // The operation is paired with the observer in an UploadJob and added to the shared
        // download queue.
        final MembersLoader operation = new MembersLoader(context, socialNetwork, cacheKey, boardId);
        final UploadJob job = new UploadJob(
                context,
                operation,
                result
                );
        UploadManager.INSTANCE.getDownloadQueue().addJob(1, job);
    }
}
