package ch.privately.application;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ch.privately.application.events.SignalEvent;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.social_network.TwitterAccount;
import ch.privately.social_network.facebook.FacebookHelper;

import com.facebook.FacebookSdk;
import com.facebook.LoginState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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

    public ServerStandIn server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final String host = app.getString(R.string.dpod_host);
        server = ServerStandIn.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)),
                app.getString(R.string.dpod_secret), System.getProperty("test.tls.keystore"), "changeit");
    }

    @Override
    protected void after() {
        for (ActivityController<?> activity : started) {
            activity.close();
        }
        server.stop();
    }

    /** Starts an activity as the system does; it is closed after the test. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        final ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(0, controller);
        return controller.get();
    }

    /** Signs in to the Facebook stand-in; the token change reaches SocialNetworkManager. */
    public static void signInFacebook(String id) throws Exception {
        signInFacebook(id, TestUsers.find(TestUsers.facebookUsers(), "id", id).getString("token"));
    }

    public static void signInFacebook(String id, String token) throws Exception {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        final JSONObject user = new JSONObject(TestUsers.find(TestUsers.facebookUsers(), "id", id).toString());
        LoginState.signIn(user.put("token", token), FacebookHelper.readPermissions);
        SignalEvent.post(new Object());
    }

    public static void signInTwitter(long id) throws Exception {
        final JSONObject user = TestUsers.find(TestUsers.twitterUsers(), "id", String.valueOf(id));
        SocialNetworkManager.INSTANCE.setTwitter(new TwitterAccount(user.getString("screen_name"), id,
                user.getString("token"), user.getString("secret")));
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int wait = 0; !condition.call(); wait++, Thread.sleep(20)) {
            if (wait == 750) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
