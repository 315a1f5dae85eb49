/*
 * On process start, initializes the app-wide singletons in a fixed order, each given the
 * application as its context, then the image loader, push registration and, in debug builds only,
 * a test registry. The same object is the DPodConfig handed to DPodConnector, so the connector
 * gets the server host and secret from string resources through it. The host follows the staging
 * switch of AppSettings at every call.
 */
package ch.privately.application;

import android.app.Application;
import android.preference.PreferenceManager;

import ch.privately.application.envelope.EnvelopeRenderer;
import ch.privately.application.feed.CacheManager;
import ch.privately.application.feed.PostsManager;
import ch.privately.application.gcm.GcmManager;
import ch.privately.application.sharing.FlurryManager;
import ch.privately.application.sharing.PictureDateTracker;
import ch.privately.application.sharing.SocialNetworkManager;
import ch.privately.application.uc.feed.FeedAlertManager;
import ch.privately.application.uc.settings.AppSettings;
import ch.privately.application.uc.walkthrough.WalkthroughNavigator;
import ch.privately.auth.ConsumerKeys;
import ch.privately.config.BuildFlags;
import ch.privately.dpod.connector.DPodConfig;
import ch.privately.dpod.connector.DPodConnector;
import ch.privately.dpod.upload.UploadManager;
import ch.privately.social_network.twitter.TwitterSession;
import ch.privately.test_and_experiments.DpodTestRegistry;
import ch.privately.util.AppDirectories;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up, once per process, every part that nothing else starts. It also gives
 * the server's host and secret from its settings.
 */
public class TheApplication extends Application implements DPodConfig {

    /**
     * True for a build without Google services: the feed is then polled instead of pushed.
     */
    static boolean nonGoogleBuild = false;

    public static boolean isNonGoogleBuild() {
        return nonGoogleBuild;
    }

    /**
     * Fixed at build time by BuildFlags; it decides whether onCreate registers the test registry.
     */
    public static boolean isDebug() {
        return BuildFlags.DEBUG;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppSettings is set up before this object is handed to DPodConnector on the next line, so
        // a getHost call from the connector already finds the staging switch readable.
        AppSettings.INSTANCE.init(this);
        DPodConnector.setConfig(this);
        AppDirectories.init(this);
        // Must come before the ConsumerKeys constructed two lines down, which reads its strings
        // through the context stored here.
        ConsumerKeys.init(this);
        SocialNetworkManager.INSTANCE.init(this);
        TwitterSession.INSTANCE.setCredentials(this, new ConsumerKeys());
        CacheManager.INSTANCE.init(this);
        PostsManager.INSTANCE.setContext(this);
        PictureDateTracker.INSTANCE.init(this);
        UploadManager.INSTANCE.init(this);
        EnvelopeRenderer.INSTANCE.init(this);
        WalkthroughNavigator.INSTANCE.setContext(this);
        FeedAlertManager.INSTANCE.init(this);
        // Usage statistics stay on unless the user turned off the "ConfigUsageStatistics"
        // preference; the default when it was never set is true.
        FlurryManager.init(this, PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ConfigUsageStatistics", true));
        // The image loader is a process-wide singleton, so it is only configured if nothing has
        // configured it yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        GcmManager.INSTANCE.init(this);
        // Registration comes after init, which gives the manager its context.
        GcmManager.INSTANCE.registerIfNeeded();
        if (isDebug()) {
            DpodTestRegistry.INSTANCE.register(this);
        }
    }

    @Override
    public String getHost() {
        // Chosen on each call, so turning staging on or off in the settings switches servers
        // without restarting the process.
        return getString(AppSettings.INSTANCE.isStagingEnabled() ? R.string.dpod_staging_host : R.string.dpod_host);
    }

    @Override
    public String getSecret() {
        return getString(R.string.dpod_secret);
    }
}
