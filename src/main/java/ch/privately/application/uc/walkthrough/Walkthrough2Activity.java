/*
 * Shows the walkthrough step where the user connects Facebook or Twitter, and closes itself as
 * soon as either network is connected. The check runs once on creation and again after each signal
 * or toggle event, and only the event-driven checks log which network was connected.
 */
package ch.privately.application.uc.walkthrough;

import android.os.Bundle;

import ch.privately.application.R;
import ch.privately.application.events.SignalEvent;
import ch.privately.application.events.ToggleEvent;
import ch.privately.application.sharing.FlurryManager;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.application.ui.activity.BaseActivity;
import ch.privately.application.ui.widget.FacebookConnectWidget;
import ch.privately.application.ui.widget.TwitterConnectWidget;
import ch.privately.util.NetworkUtils;

public class Walkthrough2Activity extends BaseActivity {

    private FacebookConnectWidget facebookWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walkthrough2);

        this.facebookWidget = (FacebookConnectWidget) findViewById(R.id.fb_connect);
        this.facebookWidget.connect(null, this, "wt");
        TwitterConnectWidget twitterWidget = (TwitterConnectWidget) findViewById(R.id.twitter_connect);
        twitterWidget.setup(this, "wt");
        // False here so a user already connected when the screen opens is sent on without a
        // connect event being logged.
        this.finishIfConnected(false);
    }

    @Override
    public void onBackPressed() {

        FlurryManager.logWt2Back();

        super.onBackPressed();
    }

    public void onEventMainThread(SignalEvent event) {

        event.onReceive(this);
        this.finishIfConnected(true);
    }

    public void onEventMainThread(ToggleEvent event) {

        event.onReceive(this);
        this.finishIfConnected(true);
    }

    private void finishIfConnected(boolean explicitClick) {

        boolean isTwitterConnected = SocialNetworkManager.INSTANCE.isTwitterConnected();
        boolean isFacebookConnected= SocialNetworkManager.INSTANCE.isFacebookConnected();
        // Twitter is tested first, so when both networks are connected only the Twitter connect is
        // logged.
        if (isTwitterConnected) {
            if (explicitClick) {
                FlurryManager.logWt2ConnectTwitter();
            }
            finish();
        } else if (isFacebookConnected) {
            if (explicitClick) {
                FlurryManager.logWt2ConnectFacebook();
            }
            finish();
        } else {

            // With no network connected the activity stays open, and an offline device also gets
            // an error dialog; this repeats on every check.
            if (!NetworkUtils.isOnline(this)) {
                showAlertDialogRes(R.string.genericdialog_network_error_title, R.string.genericdialog_no_internet_message, null, android.R.drawable.ic_dialog_alert, null);
            }
        }

    }
}
