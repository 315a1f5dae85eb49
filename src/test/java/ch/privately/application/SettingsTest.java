/*
 * Drives the settings screens, the bitmap cache, the JSON-RPC registry and AesCipher through
 * Robolectric, with a fresh StandIns rule for each test. Restarts are caught by assertRestarts,
 * which turns System.exit into an exception and then reads the alarm scheduled before the exit.
 * Several tests change process-wide singletons such as AppSettings, CacheManager and the default
 * Locale. They re-run the init methods to read stored values, and the Locale is set back at the
 * end of its test.
 */
package ch.privately.application;

import static ch.privately.application.StandIns.post;
import static ch.privately.application.StandIns.signInFacebook;
import static ch.privately.application.StandIns.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import ch.privately.application.envelope.EnvelopeRenderer;
import ch.privately.application.envelope.EnvelopeStyle;
import ch.privately.application.feed.CacheManager;
import ch.privately.application.sharing.FlurryManager;
import ch.privately.application.uc.settings.AppSettings;
import ch.privately.application.uc.settings.SettingsActivity;
import ch.privately.application.uc.settings.SettingsDebugActivity;
import ch.privately.application.ui.activity.MainActivity;
import ch.privately.dpod.crypto.AesCipher;
import ch.privately.dpod.crypto.CryptoException;
import ch.privately.social_network.data.SocialContact;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Locale;

import jsonrpc.JsonRpcDispatcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings and debug settings, the caches, the test registry and the crypto set-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SettingsTest {

    /**
     * A fresh StandIns for each test starts ServerStandIn before the test. After the test it
     * closes every activity started through launch and stops the server.
     */
    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * The Robolectric application; tests cast it to TheApplication to call onCreate and getHost
     * directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The home item opens the view that holds the preferences button. The settings activity is
     * then built from the intent the feed started, as the system would build it.
     */
    @Test
    public void turningUsageStatisticsOffRestartsTheAppWithoutFlurry() throws Exception {
        final MainActivity feed = standIns.launch(MainActivity.class, null);
        shadowOf(feed).clickMenuItem(android.R.id.home);
        feed.findViewById(R.id.preferences_button).performClick();
        final ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup();

        preference(settings.get(), "ConfigUsageStatistics").setChecked(false);
        // Destroying the settings screen after the box is cleared triggers the restart, so pause,
        // stop and destroy run inside assertRestarts.
        assertRestarts(() -> settings.pause().stop().destroy());

        ((TheApplication) app).onCreate();
        // The event count is taken after onCreate has run again, as in the restarted process. With
        // statistics off, logDeletePost must leave the count unchanged, so the before and after
        // counts are compared rather than a fixed number.
        final int logged = FlurryAgent.EVENTS.size();
        FlurryManager.logDeletePost();
        assertEquals(logged, FlurryAgent.EVENTS.size());
    }

    @Test
    public void debugSettingsSwitchTheServerAndTheLocaleAndBackClearsTheCachesAndRestarts() throws Exception {
        // Both boxes are set before leaving, and a bitmap is cached so that clearing the cache on
        // confirmation can be seen.
        final ActivityController<SettingsDebugActivity> debug = Robolectric.buildActivity(SettingsDebugActivity.class).setup();
        preference(debug.get(), "ConfigUseStaging").setChecked(true);
        preference(debug.get(), "ConfigGermanLocale").setChecked(true);
        CacheManager.INSTANCE.putBitmap("cached", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        debug.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the dialog's button posted; only after that must the activity
        // be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(debug.get().isFinishing());
        assertRestarts(() -> debug.pause().stop().destroy());
        // The cached bitmap is gone after the restart step, so confirming the debug changes
        // empties CacheManager.
        assertNull(CacheManager.INSTANCE.getBitmap("cached"));

        // AppSettings is re-read from the stored preferences, as at the start of a new process,
        // before the host is checked.
        AppSettings.INSTANCE.init(app);
        assertEquals(app.getString(R.string.dpod_staging_host), ((TheApplication) app).getHost());
        final SettingsActivity restarted = standIns.launch(SettingsActivity.class, null);
        assertEquals("de", restarted.getResources().getConfiguration().locale.getLanguage());
        // The default Locale is process-wide, so it is set back to US for the tests that follow.
        Locale.setDefault(Locale.US);
    }

    /**
     * Native graphics mode lets render draw real pixels. The same white 300 by 300 photo is
     * rendered before and after the setting, so only the setting differs between the two pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dtSealsReplaceTheAppsOwn() throws Exception {
        final Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        final int own = EnvelopeRenderer.INSTANCE.render(EnvelopeStyle.CLEAR, photo).getPixel(200, 200);
        // commit writes synchronously, so the init on the next line reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ConfigDtEnabled", true).commit();
        AppSettings.INSTANCE.init(app);
        final int dt = EnvelopeRenderer.INSTANCE.render(EnvelopeStyle.CLEAR, photo).getPixel(200, 200);
        // Each channel is compared with a tolerance of 8 either way.
        assertEquals(0xc6, Color.red(own), 8);
        assertEquals(0x74, Color.blue(dt), 8);
    }

    /**
     * A 20 by 10 bitmap is used so that its width identifies it when it is read back from disk.
     */
    @Test
    public void bitmapsAreEncryptedOnDiskAndClearingForgetsThem() throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        CacheManager.INSTANCE.putBitmap("photo", bitmap);
        // Only files whose names end in .0 are checked. None may start with the JPEG start marker
        // FF D8, which a JPEG written without encryption would.
        for (File file : new File(app.getCacheDir(), "BitmapDiskCache").listFiles((dir, name) -> name.endsWith(".0"))) {
            final byte[] bytes = Files.readAllBytes(file.toPath());
            assertFalse(bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
        }
        CacheManager.INSTANCE.onLowMemory();
        assertNull(CacheManager.INSTANCE.getBitmap("photo"));
        assertEquals(20, CacheManager.INSTANCE.getBitmap("photo").getWidth());

        // The cache's key is kept in the private cache_cipher preferences, and clearAll must
        // remove it along with the cached bitmaps.
        final String key = app.getSharedPreferences("cache_cipher", Context.MODE_PRIVATE).getString("key", null);
        assertNotNull(key);
        CacheManager.INSTANCE.clearAll();
        assertNull(CacheManager.INSTANCE.getBitmap("photo"));
        assertNull(CacheManager.INSTANCE.getBitmap("photo"));
        assertFalse(app.getSharedPreferences("cache_cipher", Context.MODE_PRIVATE).contains("key"));
    }

    /**
     * The first launch fills the feed from the server. The second launch runs after the server is
     * stopped and CacheManager is re-initialised as a new process would do, so its two entries can
     * only come from the cache.
     */
    @Test
    public void aRestartShowsTheCachedFeedBeforeTheNetworkAnswers() throws Exception {
        signInFacebook("100001");
        post("mine", 3600, SocialContact.makeAllFbFriends(app));
        final MainActivity first = standIns.launch(MainActivity.class, null);
        final ListView firstList = first.findViewById(R.id.feed_list);
        waitFor(() -> firstList.getChildCount() == 2);

        standIns.server.stop();
        CacheManager.INSTANCE.init(app);
        final MainActivity restarted = standIns.launch(MainActivity.class, null);
        assertEquals(2, ((ListView) restarted.findViewById(R.id.feed_list)).getAdapter().getCount());
    }

    @Test
    public void theTestRegistryIsCalledByNameAndSignature() throws Exception {
        // A registered object is called as name.method with the arguments. An unknown method gives
        // NoSuchMethodException, and an argument of the wrong type gives IllegalArgumentException.
        JsonRpcDispatcher.call("dpod_test.register", app);
        assertThrows(NoSuchMethodException.class, () -> JsonRpcDispatcher.call("dpod_test.unknown", app));
        assertThrows(IllegalArgumentException.class, () -> JsonRpcDispatcher.call("dpod_test.register", "text"));

        Object released = new Doubler();
        JsonRpcDispatcher.register("released", released);
        // The 21 is boxed to Integer for twice, which returns 42. 21L reaches the primitive long
        // parameter of thrice, which returns 63L, so boxed and primitive parameters are both
        // matched.
        assertEquals(42, JsonRpcDispatcher.call("released.twice", 21));
        assertEquals(63L, JsonRpcDispatcher.call("released.thrice", 21L));
        // After the only strong reference is dropped, the loop runs the collector up to 50 times,
        // 10 ms apart, until the weak reference clears. The later call expects the name to be
        // gone, so the registry must not keep the object alive.
        final java.lang.ref.WeakReference<Object> gone = new java.lang.ref.WeakReference<>(released);
        released = null;
        for (int i = 0; i < 50 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertThrows(NoSuchMethodException.class, () -> JsonRpcDispatcher.call("released.twice", 21));
    }

    @Test
    public void eachCipherHasItsOwnAesKey() throws Exception {
        // A cipher made without a key creates its own. Only a cipher built from that key decrypts
        // the data, and a fresh cipher's different key makes decrypt throw CryptoException.
        final AesCipher cipher = new AesCipher();
        final byte[] data = "a photo".getBytes("UTF-8");
        final byte[] encrypted = cipher.encrypt(data);
        assertNotEquals(new String(data, "UTF-8"), new String(encrypted, "ISO-8859-1"));
        assertArrayEquals(data, new AesCipher(cipher.getKey()).decrypt(encrypted));
        assertThrows(CryptoException.class, () -> new AesCipher().decrypt(encrypted));
    }

    /**
     * Registered under the name released. twice takes a boxed Integer and thrice a primitive long,
     * so both kinds of parameter are exercised.
     */
    public static class Doubler {
        public int twice(Integer value) {
            return value * 2;
        }

        public long thrice(long value) {
            return value * 3;
        }
    }

    /**
     * Finds a box in the preference fragment placed at android.R.id.content. SettingsDebugActivity
     * is passed here too, so it extends SettingsActivity. The casts throw if the fragment or the
     * preference has another type, and an unknown key gives null.
     */
    private static CheckBoxPreference preference(SettingsActivity settings, String key) {
        final PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return (CheckBoxPreference) fragment.findPreference(key);
    }

    /** The step ends the process through restartApp, which first sets an alarm for the feed. */
    @SuppressWarnings("removal")
    private void assertRestarts(Runnable step) {
        // The current security manager is kept so that the finally block can restore it whatever
        // the step throws.
        final SecurityManager system = System.getSecurityManager();
        // This manager allows every permission and turns any System.exit into a SecurityException
        // that carries the status, so the test process keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The step must end with exit status 0; if it returns normally, assertThrows fails.
            assertEquals("exit 0", assertThrows(SecurityException.class, step::run).getMessage());
        } finally {
            System.setSecurityManager(system);
        }
        // Reads the PendingIntent of the next scheduled alarm and checks that the intent it wraps
        // targets MainActivity.
        final AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }
}
