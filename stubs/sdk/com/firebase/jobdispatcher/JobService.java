// Stand-in for com.firebase.jobdispatcher.JobService.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a job's service; the driver attaches it to the app's context and calls onStartJob.
 */
public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    void start(Context context, JobParameters job) {
        attachBaseContext(context);
        onStartJob(job);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
