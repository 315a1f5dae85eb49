/*
 * AsyncTask that registers with the push service off the main thread and stores the new id through
 * GcmRegistration. It then hands a status text to onResult on the main thread. onResult is empty,
 * so only an overriding subclass sees the text.
 */
package ch.privately.application.gcm;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class RegistrationTask extends AsyncTask<Void, Void, String> {
    final GcmRegistration registration;

    @Override
    protected String doInBackground(Void... params) {
        return registerInBackground(params);
    }

    @Override
    protected void onPostExecute(String msg) {
        onResult(msg);
    }

    RegistrationTask(GcmRegistration registration) {
        this.registration = registration;
    }

    protected String registerInBackground(Void... params) {
        try {
            // Recreates the client if it was cleared, so register below always has a client.
            if (this.registration.gcmClient == null) {
                this.registration.gcmClient = GoogleCloudMessaging.getInstance(this.registration.context);
            }
            // register does blocking network work, which is why it runs in doInBackground. On
            // IOException the id is not stored.
            this.registration.registrationId = this.registration.gcmClient.register("YOUR_GCM_SENDER_ID");
            String msg = "Device registered, registration ID=" + this.registration.registrationId;
            this.registration.storeRegistrationId(this.registration.context, this.registration.registrationId);
            return msg;
        } catch (IOException ex) {
            // Failures come back as text rather than as thrown exceptions, so onPostExecute still
            // runs.
            return "Error :" + ex.getMessage();
        }
    }

    protected void onResult(String msg) {
    }
}
