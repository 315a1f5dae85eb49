/*
 * Pairs the badge view with a pending flag: showCount sets the flag and shows the label, hide
 * clears both, and refreshVisibility shows the view only while a count is pending. A badge hidden
 * by scrolling can thus come back without a new count. A tap hides it before the activity scrolls
 * to the top and refreshes.
 */
package ch.privately.application.uc.feed;

import android.view.View;
import android.widget.TextView;

import ch.privately.application.R;

/**
 * The new-post badge of the feed. It shows while a count is pending and the list is not scrolled
 * away; a tap scrolls to the top and refreshes.
 */
class UnreadBadge {

    private final TextView view;
    private boolean pending = false;

    UnreadBadge(final FeedActivity activity) {
        view = (TextView) activity.findViewById(R.id.new_post_badge);
        view.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                activity.scrollToTopAndRefresh(true);
            }
        });
    }

    /**
     * Example: pending with visible false hides the badge; a later call with visible true shows it
     * again.
     */
    void refreshVisibility(boolean visible) {
        view.setVisibility(visible && pending ? View.VISIBLE : View.GONE);
    }

    /**
     * labelRes is a string resource id for the label, not the count itself.
     */
    void showCount(int labelRes) {
        pending = true;
        view.setText(labelRes);
        view.setVisibility(View.VISIBLE);
    }

    void hide() {
        pending = false;
        view.setVisibility(View.GONE);
    }
}
