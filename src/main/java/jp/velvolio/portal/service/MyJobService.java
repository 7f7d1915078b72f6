/*
 * Serves as the target of the scheduled job and only logs when started. Returning false from both
 * callbacks reports the work as finished and asks for no reschedule.
 */
package jp.velvolio.portal.service;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import jp.velvolio.portal.utils.LogUtils;

public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters job) {
        LogUtils.d(TAG, "Performing long running task in scheduled job");

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
