/*
 * Redirects each incoming push intent to GcmIntentService and starts that service under a wake
 * lock, so the device stays awake until the service completes the wakeful intent; RESULT_OK marks
 * the ordered broadcast as handled.
 */
package ch.privately.application.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands them to GcmIntentService while holding a wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Setting the component makes the intent explicit, so it reaches only this app's service.
        final ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        setResultCode(Activity.RESULT_OK);
    }
}
