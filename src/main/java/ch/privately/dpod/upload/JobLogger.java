package ch.privately.dpod.upload;

import android.util.Log;

class JobLogger implements com.c.a.a.e.a_2 {

    final UploadManager owner;
    private final String tag;

    public JobLogger(UploadManager uploadManager, String tag) {
        owner = uploadManager;
        this.tag = tag;
    }
    
    @Override
    public boolean a() {
        return true;
    }

    @Override
    public void a(String text, Object... args) {
        Log.d(tag, String.format(text, args));
    }

    @Override
    public void a(Throwable t, String text, Object... args) {
        Log.e(tag, String.format(text, args), t);
    }

    @Override
    public void b(String text, Object... args) {
        Log.e(tag, String.format(text, args));
    }
}
