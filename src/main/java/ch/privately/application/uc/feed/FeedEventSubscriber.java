/*
 * Turns bus events into calls on the feed activity, whose package-private fields it writes
 * directly. The activity registers it on the default EventBus, which calls the onEventMainThread
 * method matching each event type on the main thread. List and error events end the loading state;
 * the others rebind, refresh or update the badge.
 */
package ch.privately.application.uc.feed;

import android.view.View;

import ch.privately.application.events.CountEvent;
import ch.privately.application.events.FileEvent;
import ch.privately.application.events.ItemListEvent;
import ch.privately.application.events.NetworkErrorsEvent;
import ch.privately.application.events.NetworkEvent;
import ch.privately.application.events.SignalEvent;
import ch.privately.application.events.StateEvent;
import ch.privately.application.events.ToggleEvent;
import ch.privately.application.events.UpdateEvent;

import de.greenrobot.event.EventBus;

/**
 * Turns the bus events into calls of the feed screen, on the main thread.
 */
public class FeedEventSubscriber {

    private final FeedActivity activity;

    FeedEventSubscriber(FeedActivity activity) {
        this.activity = activity;
    }

    void register() {
        EventBus.getDefault().register(this);
    }

    void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared by the list and the error events, so the spinner stops whether the load succeeded or
     * failed.
     */
    private void endLoading() {
        activity.loading = false;
        activity.swipeRefresh.setRefreshing(false);
    }

    public void onEventMainThread(ItemListEvent event) {
        // The event is given this subscriber before the screen is updated.
        event.onReceive(this);
        endLoading();
        activity.adapter.setPostIds(event.getItems());
        // An empty list shows the empty indicator; any post hides it.
        activity.emptyIndicator.setVisibility(event.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(NetworkErrorsEvent event) {
        event.onReceive(this);
        endLoading();
        activity.showErrors(event.getErrors());
    }

    public void onEventMainThread(CountEvent event) {
        // The count is the unread total that FeedAlertManager posts.
        activity.updateNewPostBadge(event.getCount());
    }

    /**
     * A post got its comments or recipients: the visible rows are bound again.
     */
    public void onEventMainThread(FileEvent event) {
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * An upload ended.
     */
    public void onEventMainThread(StateEvent event) {
        // A disabled state brings no refresh.
        if (event.isEnabled()) {
            activity.refresh();
        }
    }

    /**
     * An account changed: the feed is reloaded once it is visible.
     */
    public void onEventMainThread(NetworkEvent event) {
        // Reloading waits until the screen is visible, so a hidden feed does not load for each
        // change.
        activity.refreshWhenVisible();
    }

    public void onEventMainThread(ToggleEvent event) {
        activity.refreshWhenVisible();
    }

    public void onEventMainThread(SignalEvent event) {
        activity.refreshWhenVisible();
    }

    /**
     * A notification was followed.
     */
    public void onEventMainThread(UpdateEvent event) {
        activity.refresh();
    }
}
