/*
 * Handles incoming push message intents. It asks the Google Cloud Messaging client for the message
 * type and turns send errors, deleted-message notices and regular messages into a single
 * user-visible notification. Regular messages also refresh the feed alerts. Every intent, whether
 * handled or ignored, ends at GcmBroadcastReceiver.completeWakefulIntent.
 */
package ch.privately.application.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import ch.privately.application.R;
import ch.privately.application.notification.Notifications;
import ch.privately.application.uc.feed.FeedAlertManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
        // An intent with null or empty extras skips all branches but still reaches the completion
        // call at the end.
        if (!(extras == null || extras.isEmpty())) {
            if ("send_error".equals(messageType)) {
                Notifications.showNotification(this, buildMessage(R.string.notification_send_error_label, extras));
            } else if ("deleted_messages".equals(messageType)) {
                Notifications.showNotification(this, buildMessage(R.string.notification_deleted_label, extras));
            } else if ("gcm".equals(messageType)) {
                // The feed refresh runs for every "gcm" message. A notification follows only when
                // a "message" extra is present.
                FeedAlertManager.INSTANCE.refresh();
                if (extras.getString("message") != null) {
                    Notifications.showNotification(this, buildMessage(R.string.notification_received_label, extras));
                    Log.i("GcmIntentService", "Received: " + extras.toString());
                }
            }
        }
        // Sits outside every branch, so the wakeful start is completed on all paths, including
        // unknown message types.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private String buildMessage(int typeLabel, Bundle messageData) {
        Resources resources = getResources();
        // Falls back to the unknown-label text when no "message" extra exists, so the result
        // always reads "<type label>: <contents>".
        String contents = messageData.getString("message", resources.getString(R.string.notification_unknown_label));
        return resources.getString(typeLabel) + ": " + contents;
    }
}
