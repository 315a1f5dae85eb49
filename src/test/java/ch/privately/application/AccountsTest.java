/*
 * Robolectric tests that drive the account screens through their real views and dialogs. The
 * StandIns rule supplies launched activities, sign-in helpers and a server whose stored GCM tokens
 * can be queried. Each test clicks widgets, polls with waitFor until the asynchronous work lands,
 * and then asserts on SocialNetworkManager state, view visibility, recorded analytics events or
 * server records. Two helpers open the sliding menu and find the first ListView inside a dialog.
 */
package ch.privately.application;

import static ch.privately.application.StandIns.signInFacebook;
import static ch.privately.application.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.privately.application.api.ImagesLoader;
import ch.privately.application.api.UnreadCounter;
import ch.privately.application.dpod_app_request.ImagesResponse;
import ch.privately.application.feed.CacheManager;
import ch.privately.application.preferences.SharingPreferences;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.application.uc.walkthrough.Walkthrough2Activity;
import ch.privately.application.ui.activity.MainActivity;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.social_network.twitter.ConsumerCredentials;
import ch.privately.social_network.twitter.TwitterSession;
import ch.privately.social_network.data.SocialNetwork;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Facebook and Twitter connect and disconnect, the walkthrough and the invite, through the app's
 * own widgets and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Robolectric's application, which gives access to the same preferences and resources the
     * activities under test use.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void facebookSignInFromTheWalkthroughConnectsAndSendsTheGcmIdentity() throws Exception {
        final Walkthrough2Activity walkthrough = standIns.launch(Walkthrough2Activity.class, null);
        walkthrough.findViewById(R.id.login_button).performClick();
        // Item 0 of the latest dialog is taken as the Facebook choice, so the test depends on that
        // order.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The walkthrough finishes itself after a successful connect, which is the signal that
        // sign-in has completed.
        waitFor(walkthrough::isFinishing);

        assertTrue(SocialNetworkManager.INSTANCE.isFacebookConnected());
        assertEquals("Alice Example", ((TextView) walkthrough.findViewById(R.id.fb_connected_as)).getText().toString());
        assertTrue(FlurryAgent.EVENTS.contains("wt2_connect_facebook"));
        // The identity upload is asynchronous, so the test waits until the server holds a token
        // for user 100001 before checking its prefix.
        waitFor(() -> standIns.server.gcmToken("facebook", "100001") != null);
        assertTrue(standIns.server.gcmToken("facebook", "100001").startsWith("stand-in-"));
    }

    @Test
    public void facebookSignOutDisconnectsClearsTheCachesAndTheFriends() throws Exception {
        // Signing in before launch makes the menu start in the connected state.
        signInFacebook("100001");
        // A stored friend gives the sign-out something to clear.
        SharingPreferences.setFriends(app, Collections.singletonList(StandIns.friend("100002")));
        final MainActivity feed = openMenu(standIns.launch(MainActivity.class, null));
        // Waiting here means the later wait for removal checks a real deletion rather than an
        // upload that never happened.
        waitFor(() -> standIns.server.gcmToken("facebook", "100001") != null);
        // A bitmap cached under a known key, which must be gone after sign-out.
        CacheManager.INSTANCE.putBitmap("cached", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Detached and attached again, the widget still follows the sign-out.
        final View connect = feed.findViewById(R.id.fb_connect);
        final ViewGroup menu = (ViewGroup) connect.getParent();
        final int at = menu.indexOfChild(connect);
        menu.removeView(connect);
        menu.addView(connect, at);

        // On a connected account the login button asks for confirmation, and the positive button
        // confirms the sign-out.
        feed.findViewById(R.id.login_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !SocialNetworkManager.INSTANCE.isFacebookConnected());

        assertNull(CacheManager.INSTANCE.getBitmap("cached"));
        assertTrue(SharingPreferences.getFriends(app).isEmpty());
        assertFalse(feed.findViewById(R.id.fb_connected_as).isShown());
        // Sign-out also removes the user's GCM token from the server, asynchronously.
        waitFor(() -> standIns.server.gcmToken("facebook", "100001") == null);
    }

    @Test
    public void twitterConnectShowsTheScreenNameAndPictureAndLogsOut() throws Exception {
        final MainActivity feed = openMenu(standIns.launch(MainActivity.class, null));
        feed.findViewById(R.id.connect_with_twitter_btn).performClick();
        // The connect dialog shows a list, and clicking its first row completes the Twitter
        // sign-in.
        final ListView users = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        users.performItemClick(users.getChildAt(0), 0, 0);

        assertTrue(SocialNetworkManager.INSTANCE.isTwitterConnected());
        final TextView name = feed.findViewById(R.id.twitter_connected_as);
        // The screen name and the picture load asynchronously, so each is polled until it appears.
        waitFor(name::isShown);
        assertEquals("dana_example", name.getText().toString());
        final ImageView picture = feed.findViewById(R.id.twitter_profile_picture);
        waitFor(() -> picture.getDrawable() != null);

        // Clicking connect again while connected asks to log out.
        feed.findViewById(R.id.connect_with_twitter_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper tasks so the logout's view updates are applied before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SocialNetworkManager.INSTANCE.isTwitterConnected());
        assertFalse(name.isShown());
    }

    @Test
    public void aTwitterTokenErrorShowsItsDialog() throws Exception {
        final ConsumerCredentials revoked = new ConsumerCredentials();
        revoked.consumerKey = "revoked-key";
        revoked.consumerSecret = "revoked-secret";
        // Replacing the consumer credentials makes the token request fail, which is the path that
        // shows the error dialog.
        TwitterSession.INSTANCE.setCredentials(app, revoked);
        final MainActivity feed = openMenu(standIns.launch(MainActivity.class, null));
        feed.findViewById(R.id.connect_with_twitter_btn).performClick();
        // The error arrives asynchronously, so the test waits until the latest dialog is an
        // AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertEquals(app.getString(R.string.twitter_error_dialog_text),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(SocialNetworkManager.INSTANCE.isTwitterConnected());
    }

    @Test
    public void theWalkthroughTellsWhenOffline() throws Exception {
        // A null active network is what NetworkUtils treats as offline, so the walkthrough shows
        // the no-internet dialog and stays open.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        final Walkthrough2Activity walkthrough = standIns.launch(Walkthrough2Activity.class, null);
        assertFalse(walkthrough.isFinishing());
        assertEquals(app.getString(R.string.genericdialog_no_internet_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void theInviteButtonShowsWhileSignedInToFacebookAndOpensTheInvite() throws Exception {
        MainActivity feed = openMenu(standIns.launch(MainActivity.class, null));
        // Launched signed out, the invite button is hidden.
        assertFalse(feed.findViewById(R.id.fb_invite_button).isShown());

        signInFacebook("100001");
        // A fresh activity is launched after sign-in, so the menu is built with the signed-in
        // state.
        feed = openMenu(standIns.launch(MainActivity.class, null));
        final View invite = feed.findViewById(R.id.fb_invite_button);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        assertEquals("Invite friends", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aSignedOutAccountSendsNoRequest() throws Exception {
        final AtomicReference<Object> unread = new AtomicReference<>();
        // The assertion follows the call with no waiting, so for a signed-out account the callback
        // must run synchronously with 0.
        new UnreadCounter(app, SocialNetwork.TWITTER).loadUnreadCount(SocialNetwork.TWITTER, (ResultCallback) StandIns.callback(unread));
        assertEquals(0, unread.get());
        final AtomicReference<Object> images = new AtomicReference<>();
        // The same holds for images: with no Facebook sign-in, an empty array arrives at once.
        new ImagesLoader(app, SocialNetwork.FACEBOOK).loadImages(null, (ResultCallback) StandIns.callback(images));
        assertEquals(0, ((ImagesResponse.Image[]) images.get()).length);
    }

    /** The sliding menu, opened with the home button, holds the account widgets. */
    private static MainActivity openMenu(MainActivity feed) {
        shadowOf(feed).clickMenuItem(android.R.id.home);
        return feed;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof check in the loop condition stops the search at leaf views, so a plain
        // View without a list gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
