/*
 * Inflates the host activity's preference XML. It records the usage-statistics setting in onCreate
 * and compares it again in onDestroy. If the value changed and a SettingsActivity was handed in,
 * it asks that activity to restart the app.
 */
package ch.privately.application.uc.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Set by SettingsActivity before commit, and kept by this fragment only. A fragment that the
     * saved state restores has none, and restarts nothing.
     */
    private SettingsActivity settingsActivity;
    /**
     * The field is static, so the snapshot is shared across fragment instances; each onCreate
     * overwrites it.
     */
    private static boolean usageStatisticsEnabled;

    public void setSettingsActivity(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usageStatisticsEnabled = isUsageStatisticsPreferenceEnabled();
        // The cast requires the host to be a SettingsActivity or a subclass of it.
        addPreferencesFromResource(((SettingsActivity) getActivity()).getPreferenceResource());
    }

    private boolean isUsageStatisticsPreferenceEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // A missing key counts as enabled.
        return prefs.getBoolean("ConfigUsageStatistics", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // For example, a value of true at onCreate and false at onDestroy triggers a restart.
        // Leaving the value unchanged, or having no activity reference, does nothing.
        if ((isUsageStatisticsPreferenceEnabled() != usageStatisticsEnabled) && (settingsActivity != null)) {
            settingsActivity.restartApp();
        }
    }

}
