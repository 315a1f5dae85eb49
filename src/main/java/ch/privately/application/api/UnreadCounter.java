/*
 * Reports the number of images the current user has not yet downloaded, using the
 * images_not_downloaded field of the users/me reply. The request runs in UnreadCountTask. When the
 * user is not signed in, 0 is reported at once on the caller's thread.
 */
package ch.privately.application.api;

import android.content.Context;
import android.util.Log;

import ch.privately.application.dpod_app_request.MeResponse;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.dpod.error.DPodException;
import ch.privately.social_network.data.SocialNetwork;

public class UnreadCounter extends ApiClient {

    public UnreadCounter(Context context, SocialNetwork socialNetwork) {
        super(context, socialNetwork);
    }


    public void loadUnreadCount(SocialNetwork socialNetwork, ResultCallback<Integer> callback) {
        if (!isSigned()) {
            // A signed-out user sees 0, which callers cannot tell apart from a real count of zero.
            callback.onSuccess(0);
            return;
        }
        final UnreadCountTask task = new UnreadCountTask(
                this,
                socialNetwork,
                callback);
        task.execute();
    }


    int fetchUnreadCount(SocialNetwork socialNetwork) throws DPodException {
        // getMe has already thrown if user is missing, so reading the count here cannot hit a null
        // user.
        final MeResponse meResponse = getMe();
        final int count = meResponse.user.images_not_downloaded;
        Log.d("DpodGetNbUnread", "images not downloaded: " + count);
        return count;
    }

}
