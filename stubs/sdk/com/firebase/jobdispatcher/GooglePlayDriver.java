// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver. Instead of the Play services scheduler,
// it runs the job's service at once on the main looper.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    /**
     * Creates the job's service and calls its onStartJob on the main thread.
     */
    void schedule(final Job job) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    job.getService().getDeclaredConstructor().newInstance().start(context, job);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + job.getService(), e);
                }
            }
        });
    }
}
