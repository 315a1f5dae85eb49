/*
 * Static wrapper around FlurryAgent that sends named usage events and logs each result to logcat.
 * init records whether tracking is on and only then initialises the agent; every public method
 * checks that flag first. Simple events go through logEvent, while counts and error messages go
 * through calls with a parameter map.
 */
package ch.privately.application.sharing;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager {
    static private final String TAG = "FlurryManager";
    static private final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    static private Context context;
    /**
     * Starts true, so any log call made before init reaches FlurryAgent before it is initialised.
     */
    static private boolean enabled = true;

    /**
     * With enabled false nothing is sent, and the agent stays uninitialised.
     */
    static public void init(Context context, boolean enabled) {
        FlurryManager.enabled = enabled;
        FlurryManager.context = context;
        if (enabled) {
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.init(context, FLURRY_API_KEY);
        }
    }

    static public void logShootPhoto() {
        if (enabled) {
            logEvent("shoot_photo");
        }
    }

    static public void logChoosePhoto() {
        if (enabled) {
            logEvent("choose_photo");
        }
    }

    static public void logPostPhoto() {
        if (enabled) {
            logEvent("post_photo");
        }
    }

    static public void logReceivedPosts(int nbReceivedPosts) {
        if (enabled) {
            logEventWithCount("received_posts", nbReceivedPosts);
        }
    }

    static public void logFollowedNotification() {
        if (enabled) {
            logEvent("followed_notification");
        }
    }

    /**
     * Each post-to-network method also logs post_photo first, so one share produces two events.
     */
    static public void logPostToFacebookTimeline() {
        if (enabled) {
            logPostPhoto();
            logEvent("post_to_facebook_timeline");
        }
    }

    static public void logPostToFacebookFriends() {
        if (enabled) {
            logPostPhoto();
            logEvent("post_to_facebook_friends");
        }
    }

    static public void logPostToTwitter() {
        if (enabled) {
            logPostPhoto();
            logEvent("post_to_twitter");
        }
    }

    /**
     * The event name embeds its argument, e.g. BLURRED gives post_envelope_BLURRED.
     */
    static public void logPostEnvelope(String contentEnvelope) {
        if (enabled) {
            logEvent("post_envelope_" + contentEnvelope);
        }
    }

    /**
     * E.g. 7 days gives the event post_duration_7d.
     */
    static public void logPostDuration(int days) {
        if (enabled) {
            logEvent("post_duration_" + days + "d");
        }
    }

    static public void logDeletePost() {
        if (enabled) {
            logEvent("delete_post");
        }
    }

    static public void logWt2Back() {
        if (enabled) {
            logEvent("wt2_back");
        }
    }

    static public void logWt2ConnectFacebook() {
        if (enabled) {
            logEvent("wt2_connect_facebook");
        }
    }

    static public void logWt2ConnectTwitter() {
        if (enabled) {
            logEvent("wt2_connect_twitter");
        }
    }

    static public void logError(final String message) {
        if (enabled) {
            // The message is sent as parameter message of a single error event.
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("message", message);
            String status = FlurryAgent.logEvent("error", eventParams);
            Log.d(TAG, String.format("%s(%s) ==> %s", "error", eventParams, status));
        }
    }

    static private void logEventWithCount(String eventName, int nbPhotos) {
        // The parameter map holds strings, so the count is stored as text under key nb.
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("nb", "" + nbPhotos);
        String status = FlurryAgent.logEvent(eventName, eventParams);
        Log.d(TAG, String.format("%s(%s) ==> %s", eventName, eventParams, status));
    }

    static private void logEvent(String eventName) {
        String status = FlurryAgent.logEvent(eventName);
        Log.d(TAG, eventName + " ==> " + status);
    }

}
