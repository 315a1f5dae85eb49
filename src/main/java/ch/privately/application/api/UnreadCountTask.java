/*
 * Runs UnreadCounter.fetchUnreadCount on AsyncTask's background thread. It passes the count or the
 * DPodException to the callback on that same thread.
 */
package ch.privately.application.api;

import android.os.AsyncTask;

import ch.privately.dpod.async.ResultCallback;
import ch.privately.dpod.error.DPodException;
import ch.privately.social_network.data.SocialNetwork;

class UnreadCountTask extends AsyncTask<Void, Void, Void> {

    final UnreadCounter owner;
    final SocialNetwork network;
    final ResultCallback callback;


    UnreadCountTask(UnreadCounter owner, SocialNetwork network, ResultCallback callback) {
        this.owner = owner;
        this.network = network;
        this.callback = callback;
    }


    @Override
    protected Void doInBackground(Void... unused) {
        try {
            final int count = owner.fetchUnreadCount(network);
            // The int is autoboxed to Integer for the callback.
            callback.onSuccess(count);
        } catch (DPodException e) {
            callback.onError(e);
        }
        return null;
    }
}
