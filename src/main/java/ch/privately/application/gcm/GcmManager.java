/*
 * Singleton that chooses how feed updates arrive. On non-Google builds, init schedules a recurring
 * polling alarm. On other builds, it loads the stored push registration. The other methods do
 * nothing on non-Google builds. On Google builds they depend on init having run first, because
 * they use the context and registration it stores.
 */
package ch.privately.application.gcm;

import android.content.Context;

import ch.privately.application.TheApplication;
import ch.privately.application.api.GcmRegIdSyncPrimitive;
import ch.privately.application.dpod_app_request.MeRequest;
import ch.privately.application.gcm.cgm_replacement.AlarmService;
import ch.privately.social_network.data.SocialNetwork;

import com.google.android.gms.common.GooglePlayServicesUtil;

public enum GcmManager {
    INSTANCE;
    
    private Context context;
    private GcmRegistration registration;

    public void init(Context ctx) {
        this.context = ctx;
        // Without push messaging the feed is polled through a recurring alarm.
        if (TheApplication.isNonGoogleBuild()) {
            AlarmService.scheduleAlarm(ctx);
        } else {
            this.registration = GcmRegistration.fromContext(this.context);
        }
    }

    public void sendStoredIdentity() {
        if (!TheApplication.isNonGoogleBuild()) {
            String registrationId = this.registration.getRegistrationId();
            // An empty id means none is stored, or it was stored under another app version (see
            // GcmRegistration.getRegistrationId), so nothing is sent.
            if (!registrationId.isEmpty()) {
                new GcmRegIdSyncPrimitive(this.context, SocialNetwork.FACEBOOK).syncToken(new MeRequest(registrationId), null);
            }
        }
    }

    public void requestMe() {
        if (!TheApplication.isNonGoogleBuild()) {
            // Unlike sendStoredIdentity, this sends a MeRequest with a null id and does not
            // consult the stored registration.
            new GcmRegIdSyncPrimitive(this.context, SocialNetwork.FACEBOOK).syncToken(new MeRequest(null), null);
        }
    }

    public void registerIfNeeded() {
        // Registration starts only on Google builds with Play services usable and no valid stored
        // id, so repeated calls do not re-register.
        if (!TheApplication.isNonGoogleBuild() && isPlayServicesAvailable() && this.registration.getRegistrationId().isEmpty()) {
            this.registration.register();
        }
    }

    private boolean isPlayServicesAvailable() {
        // A result of 0 is the Play services success code. Any other status counts as unavailable.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context) == 0;
    }
}
