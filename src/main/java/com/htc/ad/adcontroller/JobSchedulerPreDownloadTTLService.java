/*
 * Handles scheduled jobs for the predownload TTL work. Each started job becomes a message with
 * what 1 and the JobParameters as its object, handled by PreDownloadMessageCallback through
 * mHandler.
 */
package com.htc.ad.adcontroller;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;

import com.htc.ad.common.Logger;

public class JobSchedulerPreDownloadTTLService extends JobService {

    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that constructs
     * the service.
     */
    private Handler mHandler = new Handler(new PreDownloadMessageCallback(this));

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "get onStartJob :" + params.getJobId());
        mHandler.sendMessage(Message.obtain(mHandler, 1, params));
        // Returning true tells JobScheduler the work continues after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        mHandler.removeMessages(1);
        // Drops any still-pending job messages; returning false asks JobScheduler not to
        // reschedule the job.
        return false;
    }

}
