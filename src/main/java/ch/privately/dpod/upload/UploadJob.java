/*
 * Wraps an AsyncOperation as a jobqueue job and reports its outcome to an optional
 * ObservableResult. onRun executes the operation and, on success, hands its result to the
 * callback; a thrown exception is recorded, and shouldReRunOnThrowable decides whether the queue
 * runs the job again or cancels it, in which case onCancel cancels the operation and passes the
 * recorded error to the callback.
 */
package ch.privately.dpod.upload;

import android.content.Context;
import android.util.Log;

import ch.privately.dpod.async.AsyncOperation;
import ch.privately.dpod.async.ObservableResult;
import ch.privately.dpod.error.DPodException;
import ch.privately.dpod.error.DPodMessageException;

/**
 * Job responsible for executing actions from an external source.
 * Those action may be done several times if necessary
 * 
 * <p/>
 * Certain exceptions will indicate not retry and others will allow for retry
 */
public class UploadJob<INTERMEDIATE_TYPE, FINAL_TYPE> extends com.path.android.jobqueue.BaseJob {
    private static final long serialVersionUID = 1L;

    private final Context context;
    private Exception lastError = null;
    private final AsyncOperation<INTERMEDIATE_TYPE, FINAL_TYPE> primitive;
    private final ObservableResult<INTERMEDIATE_TYPE, FINAL_TYPE> callback;
    
    

    public UploadJob(Context context,
                     AsyncOperation<INTERMEDIATE_TYPE, FINAL_TYPE> primitive,
                     ObservableResult<INTERMEDIATE_TYPE, FINAL_TYPE> callback) {
        // Marks the job as needing network and not persistent, in the upload_job group.
        super(true, false, "upload_job");

        this.primitive = primitive;
        this.callback = callback;
        this.context = context;
        
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws DPodException {
        // Cleared on each attempt so onCancel reports only the latest failure; if the job is
        // cancelled without a failed run, onError receives null.
        lastError = null;
        try {
            Log.i("UploadJob", "About to run() primitive: " + primitive);
            primitive.execute(callback);
        } catch (Exception e) {
            Log.i("UploadJob", "Primitive execution error (" + primitive + "): " + e);
            lastError = e;
            throw e;
        }

        Log.i("UploadJob", "Primitive run() completed: " + primitive);

        FINAL_TYPE result = primitive.getResult();
        
        // An inactive callback gets neither success nor error.
        if (callback != null && callback.getActive()) {
            callback.onSuccess(result);
        }

        Log.i("UploadJob", "Primitive done: " + primitive);
    }



    @Override
    protected void onCancel() {
        Log.i("UploadJob", "Primitive about to cancel: " + primitive);
        primitive.cancel();
        Log.i("UploadJob", "Primitive cancelled: " + primitive);
        if (callback != null && callback.getActive()) {
            callback.onError(lastError);
        }
    }
    

    @Override
    protected boolean shouldReRunOnThrowable(Throwable err) {
        return (err instanceof DPodMessageException);
    }


}
