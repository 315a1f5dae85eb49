/*
 * Shows and cancels a single app notification under the fixed id 1, so each new message replaces
 * the previous one instead of stacking. Tapping it opens NotificationFollowedActivity. Sound and
 * vibration follow two user preferences that both default to on.
 */
package ch.privately.application.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import ch.privately.application.R;

public class Notifications {
    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService("notification")).cancel(1);
    }

    public static void showNotification(Context context, String contents) {
        int defaults;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        Intent startUpdateIntent = new Intent(context, NotificationFollowedActivity.class);
        startUpdateIntent.setAction("android.intent.action.MAIN");
        startUpdateIntent.addCategory("android.intent.category.LAUNCHER");
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and refreshes its intent
        // rather than creating another.
        PendingIntent intent = PendingIntent.getActivity(context, 0, startUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useSound = prefs.getBoolean("ConfigNotificationSound", true);
        boolean useVibrate = prefs.getBoolean("ConfigNotificationVibration", true);
        int defaultSettings = 0;
        if (useSound) {
            defaultSettings = Notification.DEFAULT_SOUND;
        }
        // -1 sets every default bit, so having both sound and vibration on also enables the
        // default lights.
        if (useSound && useVibrate) {
            defaults = -1;
        } else {
            // Example: sound off and vibrate on gives 0 | DEFAULT_VIBRATE. Both off gives 0,
            // meaning no defaults at all.
            defaults = defaultSettings;
            if (useVibrate) {
                defaults = defaultSettings | Notification.DEFAULT_VIBRATE;
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_privately_notification).setContentTitle("Hushbox").setContentText(contents).setAutoCancel(true);
        builder.setDefaults(defaults);
        builder.setContentIntent(intent);
        // Id 1 matches cancelNotification, which removes this same notification.
        notificationManager.notify(1, builder.build());
    }
}
