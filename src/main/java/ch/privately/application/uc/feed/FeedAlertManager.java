/*
 * Counts the unread images of the connected networks one at a time: each UnreadCounter callback
 * goes on with the next index and the running total, and after the last network the sum is posted
 * once. The context set by init is used for the counters, the resources and the notification, so a
 * refresh before init has a null context.
 */
package ch.privately.application.uc.feed;

import android.content.Context;
import android.util.Log;

import ch.privately.application.R;
import ch.privately.application.api.UnreadCounter;
import ch.privately.application.events.CountEvent;
import ch.privately.application.notification.Notifications;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.social_network.data.SocialNetwork;

import java.util.List;

/**
 * Counts the images not yet downloaded on every connected network and posts the total as a
 * CountEvent. init must run first.
 */
public enum FeedAlertManager {
    INSTANCE;

    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void refresh() {
        refreshAndNotify(false);
    }

    /**
     * As refresh; with notify, a notification also shows when some images are unread.
     */
    public void refreshAndNotify(boolean notify) {
        // Starts at index 0 with a total of 0; with no connected network, 0 is posted at once and
        // no notification shows.
        countNetworks(SocialNetworkManager.INSTANCE.getConnectedNetworks(), 0, 0, notify);
    }

    /**
     * Networks are counted one after another; a network that fails adds nothing.
     */
    private void countNetworks(final List<SocialNetwork> networks, final int index, final int total, final boolean notify) {
        // Example: counts of 2, a failure and 3 give a total of 5, posted once at the end.
        if (index >= networks.size()) {
            CountEvent.post(this, total);
            if (notify && total > 0) {
                // getQuantityString picks the plural form by total and fills total into it, so 1
                // and 5 get their own wording.
                Notifications.showNotification(context,
                        context.getResources().getQuantityString(R.plurals.notification_unread_message, total, total));
            }
            return;
        }
        final SocialNetwork network = networks.get(index);
        new UnreadCounter(context, network).loadUnreadCount(network, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // The next network is asked only after this one answers, so the counts never run
                // in parallel.
                countNetworks(networks, index + 1, total + count, notify);
            }

            @Override
            public void onError(Exception error) {
                Log.w("FeedAlertManager", "Cannot count unread images of " + network + ": " + error);
                countNetworks(networks, index + 1, total, notify);
            }
        });
    }
}
