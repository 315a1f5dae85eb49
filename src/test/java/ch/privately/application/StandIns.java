/*
 * Provides a JUnit rule and static helpers that the Robolectric tests share. before starts a
 * ServerStandIn on the port taken from the app's host string and resets the process-wide event and
 * share state. launch records every activity controller so that recreate and returnTo can find it,
 * and so that after can close it before stopping the server. The sign-in helpers set the Facebook
 * login state or the accounts held by SocialNetworkManager, and post, uuidOf and
 * postFromAnotherDevice reach the server as the current account. waitFor is the common way to let
 * main-looper work and background replies settle.
 */
package ch.privately.application;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.privately.application.api.ApiClient;
import ch.privately.application.api.PostImagePrimitive;
import ch.privately.application.dpod_app_request.BoardRequest;
import ch.privately.application.dpod_app_request.ImageRequest;
import ch.privately.application.dpod_app_request.ImagesResponse;
import ch.privately.application.events.SignalEvent;
import ch.privately.application.image.Picture;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.application.uc.share.ShareController;
import ch.privately.application.ui.activity.MainActivity;
import ch.privately.dpod.async.ResultCallback;
import ch.privately.dpod.async.ObservableResult;
import ch.privately.social_network.FacebookAccount;
import ch.privately.social_network.TwitterAccount;
import ch.privately.social_network.data.SocialContact;
import ch.privately.social_network.data.SocialNetwork;
import ch.privately.social_network.facebook.FacebookHelper;

import com.facebook.FacebookSdk;
import com.facebook.LoginState;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServerStandIn;
import standin.TestUsers;

/**
 * Test rule: runs the stand-in server on the port and secret of the app's own settings for one
 * test, and signs in test users as the sign-in screens do.
 */
public class StandIns extends ExternalResource {

    /**
     * Replaced on each before; public so that a test can stop it to go offline.
     */
    public ServerStandIn server;
    /**
     * Kept in reverse launch order because launch inserts at the front, so after closes the newest
     * activity first.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        // EventBus keeps one main-thread poster per process, and Robolectric empties the main
        // looper between tests, which may drop the poster's pending wake-up and leave it waiting.
        final Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        // mainThreadPoster is private, hence setAccessible. The empty message sent to its handler
        // gives the poster a fresh wake-up.
        poster.setAccessible(true);
        final Handler handler = (Handler) poster.get(EventBus.getDefault());
        handler.sendMessage(handler.obtainMessage());
        // Each test starts as a new process would, with no share in progress.
        ShareController.INSTANCE.resetPost();
        startServer();
    }

    /**
     * The port is whatever follows the first colon of dpod_host, so a host such as name:8443 gives
     * 8443. Without a colon, indexOf returns -1 and the whole string is parsed, which throws
     * NumberFormatException. The keystore path comes from the test.tls.keystore system property.
     */
    public void startServer() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final String host = app.getString(R.string.dpod_host);
        server = ServerStandIn.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)),
                app.getString(R.string.dpod_secret), System.getProperty("test.tls.keystore"), "changeit");
    }

    @Override
    protected void after() {
        // Activities are closed before the server stops.
        for (ActivityController<?> activity : started) {
            activity.close();
        }
        server.stop();
    }

    /** Starts an activity as the system does; it is closed after the test. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Touch mode is set before each launch, so views behave as after a touch rather than as
        // under key navigation.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup runs create, start, postCreate, resume and the first visibility, as a launch by
        // the system would.
        final ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(0, controller);
        return controller.get();
    }

    /** Recreates a launched activity from its saved state, as a rotation does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreate(T activity) {
        // controller.recreate replaces the activity held by the controller, so later lookups by
        // the new instance still find it. An activity that was not launched here gives
        // IllegalArgumentException.
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                return (T) controller.recreate().get();
            }
        }
        throw new IllegalArgumentException("Not launched: " + activity);
    }

    /** Signs in to the Facebook stand-in; the token change reaches SocialNetworkManager. */
    public static void signInFacebook(String id) throws Exception {
        // Looks up the stored token for the id; getString throws JSONException if the entry has
        // none.
        signInFacebook(id, TestUsers.find(TestUsers.facebookUsers(), "id", id).getString("token"));
    }

    public static void signInFacebook(String id, String token) throws Exception {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // The entry is copied through its text form, so putting the token changes only the copy
        // and not what TestUsers returned.
        final JSONObject user = new JSONObject(TestUsers.find(TestUsers.facebookUsers(), "id", id).toString());
        LoginState.signIn(user.put("token", token), FacebookHelper.readPermissions);
        SignalEvent.post(new Object());
    }

    /**
     * Builds a TwitterAccount from the screen name, id, token and secret of the matching Twitter
     * test user and sets it in SocialNetworkManager directly.
     */
    public static void signInTwitter(long id) throws Exception {
        final JSONObject user = TestUsers.find(TestUsers.twitterUsers(), "id", String.valueOf(id));
        SocialNetworkManager.INSTANCE.setTwitter(new TwitterAccount(user.getString("screen_name"), id,
                user.getString("token"), user.getString("secret")));
    }

    /** Starts the feed as the app does and waits until its first refresh has ended. */
    public MainActivity openFeed() throws Exception {
        final MainActivity feed = launch(MainActivity.class, null);
        final SwipeRefreshLayout swipe = feed.findViewById(R.id.feed_swipe);
        // Idles once so the first refresh can begin, then waits until the refresh indicator is
        // off.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !swipe.isRefreshing());
        return feed;
    }

    /** A callback that keeps the result, or the error, of an API call. */
    public static ResultCallback<Object> callback(AtomicReference<Object> outcome) {
        // The outcome ends up holding either the result or the Exception, so a caller tells them
        // apart with instanceof.
        return new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                outcome.set(result);
            }

            @Override
            public void onError(Exception error) {
                outcome.set(error);
            }
        };
    }

    /** Pauses and resumes a launched activity, as when a screen that it opened closes. */
    public void returnTo(Activity activity) {
        // Every controller for that activity is paused and resumed, so its onPause and onResume
        // run again.
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
    }

    /** Does the work as another Facebook user, as on another device; the app's own account stays. */
    public static void asFacebookUser(String id, Work work) throws Exception {
        // The current account is read first and restored in finally, even if the work fails.
        final FacebookAccount own = (FacebookAccount) SocialNetworkManager.INSTANCE.getAccount(SocialNetwork.FACEBOOK);
        SocialNetworkManager.INSTANCE.setFacebook(new FacebookAccount(id,
                TestUsers.find(TestUsers.facebookUsers(), "id", id).getString("token")));
        try {
            work.run();
        } finally {
            SocialNetworkManager.INSTANCE.setFacebook(own);
        }
    }

    /** Posts straight through the server API, so that this app is not told of the upload. */
    public static void postFromAnotherDevice(String caption, BoardRequest.Board.BoardMember to) throws Exception {
        // Creates a board with the caption and the one member. It then uploads an image request to
        // that board with an expiry one hour after now, in epoch seconds; the remaining arguments
        // are fixed strings.
        final ApiClient client = new ApiClient(RuntimeEnvironment.getApplication(), SocialNetwork.FACEBOOK);
        final String board = client.createBoard(new BoardRequest(
                new BoardRequest.Board(caption, new BoardRequest.Board.BoardMember[] {to}))).board.uuid;
        client.uploadImage(ImageRequest.buildImageRequest("data", "thumbnail", null, "key", caption, true,
                client.getAccount(), board, (int) (System.currentTimeMillis() / 1000) + 3600), board);
    }

    /**
     * Like Runnable, but may throw checked exceptions.
     */
    public interface Work {
        void run() throws Exception;
    }

    /** The uuid of the post with this caption that the signed-in Facebook user sees. */
    public static String uuidOf(String caption) throws Exception {
        // Returns the first post whose caption equals the given one, in the order that getImages
        // lists them.
        for (ImagesResponse.Image image : new ApiClient(RuntimeEnvironment.getApplication(), SocialNetwork.FACEBOOK)
                .getImages(null, 0).images) {
            if (image.caption.equals(caption)) {
                return image.uuid;
            }
        }
        throw new AssertionError("No post " + caption);
    }

    /** The texts shown in a view, in order. */
    public static List<String> texts(View view) {
        // Walks the tree depth first, parent before children, adding the text of each shown
        // TextView whose text is not empty. Non-breaking spaces become spaces and the ends are
        // trimmed. isShown is false under a hidden ancestor, so nothing inside a hidden group is
        // added.
        final List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\u00a0', ' ').trim());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition, then idles the main looper and sleeps 20 ms between checks. The
        // check made when wait reaches 750 is the 751st, and if it fails the test fails; by then
        // 750 sleeps of 20 ms make the 15 seconds.
        for (int wait = 0; !condition.call(); wait++, Thread.sleep(20)) {
            if (wait == 750) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Passes the id in both string positions and null as the last argument.
     */
    public static SocialContact friend(String id) {
        return new SocialContact(SocialContact.Type.FACEBOOK_FRIEND, SocialNetwork.FACEBOOK, id, id, null);
    }

    /** Posts through PostImagePrimitive, as the share screen does, and waits for the upload. */
    public static void post(String caption, int seconds, SocialContact... to) throws Exception {
        // An empty 8 by 8 bitmap serves as the picture.
        post(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), caption, seconds, to);
    }

    public static void post(Bitmap picture, String caption, int seconds, SocialContact... to) throws Exception {
        // The one-element array gives the callback a flag that the lambda below can read.
        final boolean[] done = {false};
        // The network comes from the first contact, so at least one contact is required. The same
        // bitmap is passed both wrapped in a Picture and as it is, and the lifetime is in seconds.
        PostImagePrimitive.postImage(RuntimeEnvironment.getApplication(), to[0].getNetwork(), Arrays.asList(to),
                new Picture(picture), picture, seconds, caption, new Result<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        done[0] = true;
                    }
                });
        // waitFor idles the main looper, where the callback can run. An upload error fails the
        // test through Result.onError.
        waitFor(() -> done[0]);
    }

    /**
     * A callback base whose onError throws AssertionError in whatever thread reports the error,
     * and whose getActive is always true.
     */
    public abstract static class Result<T> implements ObservableResult<Void, T> {
        @Override
        public void onError(Exception error) {
            throw new AssertionError(error);
        }

        @Override
        public boolean getActive() {
            return true;
        }
    }
}
