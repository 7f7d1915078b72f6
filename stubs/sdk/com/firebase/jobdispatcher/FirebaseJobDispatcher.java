// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher.
package com.firebase.jobdispatcher;

/**
 * Builds jobs and hands them to its driver to run.
 */
public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(Job job) {
        driver.schedule(job);
    }
}
