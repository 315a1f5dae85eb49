/*
 * A settings screen that shows the debug preference XML. Leaving it always goes through a reminder
 * dialog, and when it is destroyed it clears every cache and restarts the app.
 */
package ch.privately.application.uc.settings;

import ch.privately.application.R;
import ch.privately.application.feed.CacheManager;
import ch.privately.application.ui.activity.OnPositiveClickListener;

public class SettingsDebugActivity extends SettingsActivity {

    @Override
    public int getPreferenceResource() {
        return R.xml.preferences_debug;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the screen directly; it finishes only when the dialog's positive
        // button is pressed.
        showAlertDialog(0, "If you changed of server, please remember to logout and re-login from Facebook.", null, android.R.drawable.ic_dialog_info, null, new OnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
            SettingsDebugActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is cleared before restarting, so the restarted app rebuilds its data under the
        // newly chosen settings.
        CacheManager.INSTANCE.clearAll();
        restartApp();
    }

}
