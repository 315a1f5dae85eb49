/*
 * Logs each broadcast it receives, whatever its action, and does nothing else; it does not
 * schedule AlarmService.
 */
package ch.privately.application.gcm.cgm_replacement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootCompletedReceiver", "Received notification of boot completed");
    }
}
