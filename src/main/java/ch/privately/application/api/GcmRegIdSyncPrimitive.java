/*
 * Pushes the profile update carried by a MeRequest to the server on an AsyncTask background
 * thread. Failures are only logged, and nothing runs when there is no connection.
 */
package ch.privately.application.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ch.privately.application.dpod_app_request.MeRequest;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.dpod.error.DPodException;
import ch.privately.social_network.data.SocialNetwork;

public class GcmRegIdSyncPrimitive extends ApiClient {

    public GcmRegIdSyncPrimitive(Context ctx, SocialNetwork network) {
        super(ctx, network);
    }

    public void syncToken(final MeRequest request, final ResultCallback<Boolean> callback) {
        if (isConnected()) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // A DPodException stops here: it is logged under a fixed tag and not
                        // rethrown, and the task result is null on both paths.
                        updateMe(request);
                    } catch (DPodException e) {
                        Log.e("DpodSyncGcmRegId", "Cannot sync the gcm token");
                    }
                    return null;
                }
            };
            task.execute();
        }
    }

}
