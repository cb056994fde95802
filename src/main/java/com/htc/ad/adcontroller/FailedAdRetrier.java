/*
 * Runs as a background loop that sleeps retryIntervalMs, then walks the helper's ad queue and asks
 * the helper to download the assets of each queued ad whose priority is above zero and whose state
 * is not AD_PREDOWNLOAD_FAILED. The loop reads the static keepRetrying flag, so clearing it stops
 * every retrier after its current sleep and pass. An interrupt during the sleep is printed and the
 * loop goes on.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

class FailedAdRetrier implements Runnable {
    final PreDownloadHelper helper;


    FailedAdRetrier(PreDownloadHelper ctrl) {
        helper = ctrl;
    }

    @Override
    public void run() {
        while (PreDownloadHelper.keepRetrying) {
            try {
                Logger.getInstance().d(PreDownloadHelper.LOG_TAG,
                        "Try to download the failed AD");
                Thread.sleep(PreDownloadHelper.retryIntervalMs);

                if (helper.adQueue != null) {
                    for (QueuedAD ad : helper.adQueue) {
                        if ((ad.getPriority() > 0)
                                && (ad.getState() != AdPredownloadState.AD_PREDOWNLOAD_FAILED)) {
                            for (AD v : ad.getAds()) {
                                helper.downloadAdAssets(
                                        ad.getFetchId(),
                                        v);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
