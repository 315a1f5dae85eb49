/*
 * Reads the staging, German-locale and DT switches from the default SharedPreferences once, in
 * init, and keeps them in static fields. The getters return those snapshots, so init must run
 * first. A preference changed later is not seen until init runs again.
 */
package ch.privately.application.uc.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.privately.config.BuildFlags;

public enum AppSettings {

    INSTANCE;

    private static boolean stagingEnabled;
    private static boolean germanLocale;
    private static boolean dtEnabled;
    private Context context;

    public void init(Context context) {
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Staging counts as enabled only when the build allows it and the user turned it on;
        // either one being false keeps it off.
        stagingEnabled = BuildFlags.stagingSupported && prefs.getBoolean("ConfigUseStaging", false);
        germanLocale = prefs.getBoolean("ConfigGermanLocale", false);
        dtEnabled = prefs.getBoolean("ConfigDtEnabled", false);
    }

    /**
     * This returns a constant and does not read BuildFlags.
     */
    public boolean isStagingSupported() {
        return false;
    }

    public boolean isStagingEnabled() {
        return stagingEnabled;
    }

    public boolean isGermanLocale() {
        return germanLocale;
    }

    /**
     * Envelopes carry the DT seals instead of the app's own.
     */
    public boolean isDtEnabled() {
        return dtEnabled;
    }


}
