/*
 * Target of notification taps. It logs the followed notification for analytics, posts an
 * UpdateEvent, and finishes during onCreate.
 */
package ch.privately.application.notification;

import android.os.Bundle;

import ch.privately.application.events.UpdateEvent;
import ch.privately.application.sharing.FlurryManager;
import ch.privately.application.ui.activity.BaseActivity;

public class NotificationFollowedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryManager.logFollowedNotification();
        UpdateEvent.post(this);
        finish();
    }
}
