/*
 * Opens the Facebook app invite dialog with a fixed app link, but only when the SDK reports that
 * the dialog can be shown.
 */
package ch.privately.application.uc.invite;

import android.app.Activity;

import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.social_network.data.SocialNetwork;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

public class AppInviteHelper {
    public static void showInviteDialog(Activity context) {
        SocialNetworkManager.INSTANCE.getAccountId(SocialNetwork.FACEBOOK);
        // When canShow returns false, the method returns without showing anything or telling the
        // user.
        if (AppInviteDialog.canShow()) {
            AppInviteDialog.show(context, new AppInviteContent.Builder().setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID").build());
        }
    }
}
