/*
 * Keeps the push registration id in a private preferences file, together with the app version code
 * it was saved under. An id saved under another version is treated as absent. register hands the
 * network work to RegistrationTask, which writes the new id back into this object and calls
 * storeRegistrationId. The registrationId field is seeded from the default preferences file, while
 * getRegistrationId reads only the GcmCredentials file.
 */
package ch.privately.application.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.atomic.AtomicInteger;

public class GcmRegistration {
    private AtomicInteger asyncCounter = new AtomicInteger();
    /**
     * These fields are package-private so RegistrationTask can read the context and replace the
     * client and id.
     */
    Context context;
    GoogleCloudMessaging gcmClient;
    String registrationId;

    private GcmRegistration(Context context, String registrationId) {
        this.registrationId = registrationId;
        this.context = context;
        this.gcmClient = GoogleCloudMessaging.getInstance(context);
    }

    public static GcmRegistration fromContext(Context ctx) {
        String registrationId = PreferenceManager.getDefaultSharedPreferences(ctx).getString("registration_id", null);
        return new GcmRegistration(ctx, registrationId);
    }

    // A stored id is only valid for the app version it was registered with.
    public String getRegistrationId() {
        // Example: an id saved under version 5 while the app now reports version 6 returns "".
        // GcmManager.registerIfNeeded then registers again.
        SharedPreferences prefs = getPreferences(this.context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("GCMCredentials", "Registration not found.");
            return "";
        } else if (prefs.getInt("appVersion", Integer.MIN_VALUE) == getAppVersion(this.context)) {
            return registrationId;
        } else {
            Log.i("GCMCredentials", "App version changed.");
            return "";
        }
    }

    private SharedPreferences getPreferences(Context context) {
        // Uses the instance context; the argument is not read.
        return this.context.getSharedPreferences("GcmCredentials", Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception in an unchecked one, so callers need no handler.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void register() {
        new RegistrationTask(this).execute();
    }

    final void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GCMCredentials", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously. That is acceptable here because RegistrationTask calls this
        // from its background thread.
        editor.commit();
    }
}
