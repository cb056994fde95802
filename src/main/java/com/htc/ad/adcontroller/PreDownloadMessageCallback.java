/*
 * Handler callback that runs a pre-download cleanup pass, then finishes the job whose
 * JobParameters arrive in msg.obj.
 */
package com.htc.ad.adcontroller;

import android.app.job.JobParameters;
import android.os.Handler;
import android.os.Message;

class PreDownloadMessageCallback implements Handler.Callback {
    final JobSchedulerPreDownloadTTLService service;

    PreDownloadMessageCallback(final JobSchedulerPreDownloadTTLService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        PreDownloadHelper.scheduleCleanup(service.getApplicationContext(), false);
        // Passing true asks the job scheduler to reschedule this job.
        service.jobFinished((JobParameters) msg.obj, true);
        return true;
    }
}
