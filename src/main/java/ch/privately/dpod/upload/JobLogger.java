/*
 * Routes the job queue's log output to android Log under a fixed tag, formatting each message with
 * String.format.
 */
package ch.privately.dpod.upload;

import android.util.Log;

class JobLogger implements com.path.android.jobqueue.log.CustomLogger {

    final UploadManager owner;
    private final String tag;

    public JobLogger(UploadManager uploadManager, String tag) {
        owner = uploadManager;
        this.tag = tag;
    }
    
    @Override
    public boolean isDebugEnabled() {
        // Always true, so the job queue sends every debug message here.
        return true;
    }

    @Override
    public void d(String text, Object... args) {
        Log.d(tag, String.format(text, args));
    }

    @Override
    public void e(Throwable t, String text, Object... args) {
        Log.e(tag, String.format(text, args), t);
    }

    @Override
    public void e(String text, Object... args) {
        Log.e(tag, String.format(text, args));
    }
}
