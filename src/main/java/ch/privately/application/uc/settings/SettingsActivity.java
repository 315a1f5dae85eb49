/*
 * Hosts a SettingsFragment that fills the whole screen. It picks the preference XML through
 * getPreferenceResource, which subclasses override.
 */
package ch.privately.application.uc.settings;

import android.os.Bundle;
import android.view.MenuItem;

import ch.privately.application.R;
import ch.privately.application.ui.activity.BaseActionBarActivity;

public class SettingsActivity extends BaseActionBarActivity {

    /**
     * SettingsFragment calls this in its onCreate to decide which preference XML to inflate.
     */
    public int getPreferenceResource() {
        return R.xml.preferences;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsFragment settingsFragment = new SettingsFragment();
        // The fragment restarts the app through this activity when the usage statistics setting
        // changed.
        settingsFragment.setSettingsActivity(this);
        // Replacing into android.R.id.content makes the fragment the whole window, without a
        // layout file of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.prefscreen_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only home finishes the screen, but the method returns true for every item, so it
        // consumes all menu selections.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

}
