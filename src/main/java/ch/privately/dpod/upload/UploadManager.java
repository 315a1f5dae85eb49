package ch.privately.dpod.upload;

import android.content.Context;

import b.a.a.c_2;

import ch.privately.application.events.NetworkEvent;

import com.c.a.a.d_2;

/**
 * Manages two job queues:
 * One is for Uploads, the other for downloads. 
 */
public enum UploadManager {
    INSTANCE;


    private static d_2 uploadQueue = null;
    private static d_2 downloadQueue = null;

    
    public void init(Context context) {
        if (uploadQueue == null || downloadQueue == null) {

            c_2.a().a(this);

            uploadQueue = new d_2(context, new com.c.a.a.b.b_2(context)
                    .a(new JobLogger(this, "JOBS-UP"))
                    .c(1)
                    .b(3)
                    .d(3)
                    .a(120)
                    .a());
            
            downloadQueue = new d_2(context, new  com.c.a.a.b.b_2(context)
            .a(new JobLogger(this, "JOBS-DN"))
            .c(1)
            .b(3)
            .d(3)
            .a(120)
            .a());              
        }
    }
    
    
    public d_2 getUploadQueue() {
        return uploadQueue;
    }
    
    public d_2 getDownloadQueue() {
        return downloadQueue;
    }
    
    
    public void cancelDownloads(){
        downloadQueue.b();
    }
    
    public void onEventMainThread(NetworkEvent ev) {
        ev.post(this);
        cancelDownloads();
    }
}
