/*
 * Delivers GCM push messages the way the system does, from a broadcast through the manifest
 * receiver into GcmIntentService. It then checks the single notification, id 1, and the feed
 * badge. Further tests cover registration and the alarm-driven poll used without Google services.
 * The poll's completion is detected through CountEvent, delivered by EventBus to onEvent, which
 * bumps a shared counter that runTheAlarm compares against a snapshot taken before the service
 * runs. Following a notification runs its saved intent through NotificationFollowedActivity.
 */
package ch.privately.application;

import static ch.privately.application.StandIns.asFacebookUser;
import static ch.privately.application.StandIns.signInFacebook;
import static ch.privately.application.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import ch.privately.application.dpod_app_request.BoardRequest;
import ch.privately.application.events.CountEvent;
import ch.privately.application.gcm.GcmIntentService;
import ch.privately.application.gcm.GcmManager;
import ch.privately.application.gcm.GcmRegistration;
import ch.privately.application.gcm.cgm_replacement.AlarmService;
import ch.privately.application.notification.NotificationFollowedActivity;
import ch.privately.application.ui.activity.MainActivity;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Push messages, the alarm poll and following a notification, started as the system starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class NotificationsTest {

    @Rule
    public final StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * volatile so that waitFor's checks see increments made on the thread that posts the event.
     */
    private volatile int counts;

    /**
     * EventBus finds this handler by its onEvent name once the test registers the object.
     */
    public void onEvent(CountEvent event) {
        counts++;
    }

    @Test
    public void aPushMessageRefreshesTheBadgeAndShowsItsNotification() throws Exception {
        signInFacebook("100001");
        final MainActivity feed = standIns.openFeed();
        asFacebookUser("100002", () -> StandIns.postFromAnotherDevice("for you", new BoardRequest.Board.FbFriend("100001")));
        // With sound switched off, the notification's defaults hold vibration alone.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ConfigNotificationSound", false).commit();

        // Every message reuses notification id 1, so later pushes replace its content.
        push(new Intent().putExtra("message", "Bruno shared a photo"));
        waitFor(() -> feed.findViewById(R.id.new_post_badge).isShown() && shadowOf(notifications).getNotification(1) != null);
        final Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("New message: Bruno shared a photo", shadowOf(shown).getContentText().toString());
        assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults);

        // A send_error message shows as "Send error: unknown".
        push(new Intent().putExtra("message_type", "send_error").putExtra("other", "x"));
        waitFor(() -> shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString()
                .equals("Send error: unknown"));
        // A deleted_messages message shows its count, here 3.
        push(new Intent().putExtra("message_type", "deleted_messages").putExtra("message", "3"));
        waitFor(() -> shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString()
                .equals("Messages deleted: 3"));
    }

    @Test
    public void registrationHappensOncePerAppVersionAndTheNewIdReachesTheServerAtTheNextStart() throws Exception {
        signInFacebook("100001");
        final GcmRegistration registration = GcmRegistration.fromContext(app);
        // Registration runs after sign-in off the main thread, so the test waits until an id is
        // stored.
        waitFor(() -> !registration.getRegistrationId().isEmpty());
        final String first = registration.getRegistrationId();
        assertTrue(first.startsWith("stand-in-"));

        // Registering again under the same app version keeps the stored id.
        GcmManager.INSTANCE.registerIfNeeded();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, registration.getRegistrationId());

        // Storing -1 as the app version makes the stored version mismatch, which forces a new
        // registration and a new id.
        app.getSharedPreferences("GcmCredentials", Context.MODE_PRIVATE).edit().putInt("appVersion", -1).commit();
        GcmManager.INSTANCE.registerIfNeeded();
        waitFor(() -> !registration.getRegistrationId().isEmpty());
        assertNotEquals(first, registration.getRegistrationId());

        // The next process loads the stored Facebook session when its first screen starts.
        final Field sdkContext = FacebookSdk.class.getDeclaredField("context");
        sdkContext.setAccessible(true);
        // The field is static, so setting it on null clears the SDK's context and the next screen
        // initialises the SDK again.
        sdkContext.set(null, null);
        standIns.openFeed();
        // The server must end up with the new id stored as the token of Facebook user 100001.
        waitFor(() -> registration.getRegistrationId().equals(standIns.server.gcmToken("facebook", "100001")));
    }

    @Test
    public void withoutGoogleServicesTheAlarmPollsAndNotifiesUnreadPhotos() throws Exception {
        signInFacebook("100001");
        // The flag is static, so the finally block restores it and the event registration for the
        // tests that follow.
        TheApplication.nonGoogleBuild = true;
        EventBus.getDefault().register(this);
        try {
            GcmManager.INSTANCE.init(app);
            // With nothing unread, the first poll shows no notification.
            runTheAlarm();
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

            asFacebookUser("100002", () -> StandIns.postFromAnotherDevice("for you", new BoardRequest.Board.FbFriend("100001")));
            runTheAlarm();
            waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
            // One unread photo is reported as "1 new photo for you".
            assertEquals("1 new photo for you", shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());
        } finally {
            EventBus.getDefault().unregister(this);
            TheApplication.nonGoogleBuild = false;
        }
    }

    @Test
    public void followingTheNotificationRefreshesTheFeed() throws Exception {
        signInFacebook("100001");
        final MainActivity feed = standIns.openFeed();
        asFacebookUser("100002", () -> StandIns.postFromAnotherDevice("for you", new BoardRequest.Board.FbFriend("100001")));
        push(new Intent().putExtra("message", "Bruno shared a photo"));
        waitFor(() -> shadowOf(notifications).getNotification(1) != null);

        final Intent followed = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(NotificationFollowedActivity.class.getName(), followed.getComponent().getClassName());
        // The activity finishes at once and refreshes the feed, which then lists the new post and
        // its footer.
        assertTrue(standIns.launch(NotificationFollowedActivity.class, followed).isFinishing());
        assertTrue(FlurryAgent.EVENTS.contains("followed_notification"));
        final ListView list = feed.findViewById(R.id.feed_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The manifest registers a receiver for boot completion.
        assertFalse(app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0).isEmpty());
    }

    /** Delivers a push message as the system does: the manifest's receiver, then its service. */
    private void push(Intent message) throws Exception {
        // The action and the package category match the manifest receiver's filter.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts the service, which Robolectric records instead of running. The
        // service is therefore built and started by hand.
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
    }

    /** Fires the scheduled alarm, whose service schedules the next one. */
    private void runTheAlarm() throws Exception {
        final AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The intent saved in the next scheduled alarm's PendingIntent must target AlarmService.
        final Intent service = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // Taking a snapshot of the counter first means a later CountEvent marks this run's poll as
        // finished.
        final int counted = counts;
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        // Running the service schedules the next alarm, so the poll keeps repeating.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        waitFor(() -> counts > counted);
    }
}
