/*
 * Holds two process-wide job queues, one for uploads and one for downloads, and clears every
 * pending download whenever a NetworkEvent arrives on the EventBus. init must run before the
 * getters or cancelDownloads are used.
 */
package ch.privately.dpod.upload;

import android.content.Context;

import de.greenrobot.event.EventBus;

import ch.privately.application.events.NetworkEvent;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

/**
 * Manages two job queues:
 * One is for Uploads, the other for downloads. 
 */
public enum UploadManager {
    INSTANCE;


    private static JobManager uploadQueue = null;
    private static JobManager downloadQueue = null;

    
    public void init(Context context) {
        // Later calls find both queues set and do nothing, so EventBus registration and queue
        // creation happen once.
        if (uploadQueue == null || downloadQueue == null) {

            EventBus.getDefault().register(this);

            // Both queues keep one to three consumers; loadFactor 3 adds a consumer when pending
            // jobs per consumer exceed three, so 7 jobs on 2 consumers start a third, and idle
            // extra consumers stop after 120 seconds.
            uploadQueue = new JobManager(context, new Configuration.Builder(context)
                    .customLogger(new JobLogger(this, "JOBS-UP"))
                    .minConsumerCount(1)
                    .maxConsumerCount(3)
                    .loadFactor(3)
                    .consumerKeepAlive(120)
                    .build());
            
            downloadQueue = new JobManager(context, new Configuration.Builder(context)
            .customLogger(new JobLogger(this, "JOBS-DN"))
            .minConsumerCount(1)
            .maxConsumerCount(3)
            .loadFactor(3)
            .consumerKeepAlive(120)
            .build());              
        }
    }
    
    
    public JobManager getUploadQueue() {
        return uploadQueue;
    }
    
    public JobManager getDownloadQueue() {
        return downloadQueue;
    }
    
    
    public void cancelDownloads(){
        downloadQueue.clear();
    }
    
    /**
     * Runs on the main thread for each NetworkEvent: the event first receives this manager through
     * onReceive, then all pending downloads are dropped.
     */
    public void onEventMainThread(NetworkEvent ev) {
        ev.onReceive(this);
        cancelDownloads();
    }
}
