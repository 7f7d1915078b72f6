// Stand-in for com.firebase.jobdispatcher.JobParameters.
package com.firebase.jobdispatcher;

public interface JobParameters {

    /**
     * Returns a class here, unlike the library, which returns the class name as a String.
     */
    Class<? extends JobService> getService();

    String getTag();
}
