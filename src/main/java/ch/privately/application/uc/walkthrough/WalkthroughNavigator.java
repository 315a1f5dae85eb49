package ch.privately.application.uc.walkthrough;

import android.content.Context;
import android.content.Intent;

import ch.privately.application.sharing.SocialNetworkManager;

/**
 * Navigator to the walkthrough process
 */
public enum WalkthroughNavigator {
    INSTANCE;

    private Context context;

    /**
     * Must be called before startWalkthroughIfNeeded, which starts the activity from this context.
     */
    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Shows the walkthrough only when neither Twitter nor Facebook is connected.
     */
    public void startWalkthroughIfNeeded() {
        // is the user connected with a social network?
        boolean twitterConnected = SocialNetworkManager.INSTANCE.isTwitterConnected();
        boolean facebookConnected = SocialNetworkManager.INSTANCE.isFacebookConnected();
        if (facebookConnected || twitterConnected) {
            // if connected, do nothing
            return;
        }

        // if not, we need to start the walkthrough
        this.startWalkthrough();
    }

    private void startWalkthrough() {
        Intent intent = new Intent(this.context, Walkthrough2Activity.class);
        // NEW_TASK lets the start work from a non-Activity context, and SINGLE_TOP reuses the
        // walkthrough if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
