/*
 * Service that replaces push delivery with polling. Each start schedules the next wake-up 600
 * seconds (ten minutes) ahead, then refreshes the feed with notifications enabled. The chain
 * begins when GcmManager.init calls scheduleAlarm and continues because every run schedules the
 * next one.
 */
package ch.privately.application.gcm.cgm_replacement;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import ch.privately.application.uc.feed.FeedAlertManager;

import java.util.Calendar;

public class AlarmService extends Service {
    public static void scheduleAlarm(Context context) {
        Log.i("Hushbox AlarmService", "trigger");
        // The same request code 0 and intent give the same PendingIntent each time, so a new set
        // replaces any alarm still pending rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, AlarmService.class), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, 600);
        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Hushbox AlarmService", "onStartCommand");
        // Rescheduling happens before the refresh, so the next alarm is already set even if the
        // refresh fails.
        scheduleAlarm(this);
        FeedAlertManager.INSTANCE.refreshAndNotify(true);
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("Hushbox AlarmService", "onBind");
        return null;
    }
}
