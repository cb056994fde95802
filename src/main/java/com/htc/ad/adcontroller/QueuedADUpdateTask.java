/*
 * Moves each entry of the shared queue forward in its pre-download state, as an AsyncTask. The
 * background step first makes sure dataDir/ADData exists. A first pass marks DOWNLOADING entries
 * COMPLETE once every AD is cached and counts all completed entries. A second pass counts the
 * entries still downloading, and a third starts downloads for START entries and for NONE entries
 * while capacity remains. onPostExecute then hands the queue back to the helper, and init must be
 * called before execute.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.htc.ad.common.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

class QueuedADUpdateTask extends AsyncTask {
    private Context context = null;
    private PreDownloadHelper helper = null;
    /**
     * A CopyOnWriteArrayList, so each loop below iterates over a snapshot, and entries added by
     * other threads during the run are seen only on a later run.
     */
    private CopyOnWriteArrayList<QueuedAD> queue = null;

    protected Void updateQueue(Void... params) {
        if (this.queue != null) {
            try {
                File file = new File(this.context.getApplicationInfo().dataDir + "/ADData/");
                if (!file.exists()) {
                    file.mkdir();
                }
            } catch (Exception e) {
                Logger.getInstance().e(PreDownloadHelper.LOG_TAG, e.toString());
                e.printStackTrace();
            }
            Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "UpdateQueuedADList doInBackground mADList size: " + this.queue.size());
            int completeCount = 0;
            for (QueuedAD qAD : this.queue) {
                // Entries with a null AD list are skipped in this pass and never count as
                // complete.
                if (qAD.getAds() != null) {
                    if (qAD.getState() == AdPredownloadState.AD_PREDOWNLOAD_DOWNLOADING) {
                        ArrayList<AD> ads = qAD.getAds();
                        boolean isComplete = true;
                        // The fetch id names the cached files. It must match the id passed to
                        // downloadAdAssets below.
                        int fetchId = qAD.getFetchId();
                        // An empty AD list leaves isComplete true, so such an entry becomes
                        // COMPLETE immediately.
                        for (AD ad : ads) {
                            if (!this.helper.isAdCached(fetchId, ad)) {
                                isComplete = false;
                            }
                        }
                        if (isComplete) {
                            Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "qAD: " + qAD.getFetchId() + " all download complete");
                            qAD.setState(AdPredownloadState.AD_PREDOWNLOAD_COMPLETE);
                            completeCount++;
                        }
                    } else if (qAD.getState() == AdPredownloadState.AD_PREDOWNLOAD_COMPLETE) {
                        completeCount++;
                    }
                }
            }
            // Capacity counts both downloading and completed entries. For example, with a capacity
            // of 3, one entry downloading and one complete, only one NONE entry may start.
            // Downloading entries are counted before any starts, wherever they stand in the queue.
            int downloadingCount = 0;
            for (QueuedAD qAD : this.queue) {
                if (qAD.getState() == AdPredownloadState.AD_PREDOWNLOAD_DOWNLOADING) {
                    downloadingCount++;
                }
            }
            for (QueuedAD qAD : this.queue) {
                int fetchId = qAD.getFetchId();
                // Served entries are only logged, and they do not count against the queue
                // capacity.
                if (qAD.getState() == AdPredownloadState.AD_REPDOWNLOAD_SERVERED) {
                    Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "FetchID: " + qAD.getFetchId() + " is serverd");
                } else if (qAD.getState() == AdPredownloadState.AD_PREDOWNLOAD_START || (qAD.getState() == AdPredownloadState.AD_PREDOWNLOAD_NONE && PreDownloadHelper.queueCapacity > downloadingCount + completeCount)) {
                    // Started entries always download; new ones only while the queue has room
                    downloadingCount++;
                    // If the entry has no ADs, this loop body never runs and the state is never
                    // set to DOWNLOADING, even though downloadingCount was already raised for this
                    // pass.
                    for (AD ad : qAD.getAds()) {
                        this.helper.downloadAdAssets(fetchId, ad);
                        qAD.setState(AdPredownloadState.AD_PREDOWNLOAD_DOWNLOADING);
                    }
                }
            }
        }
        return null;
    }

    public void init(Context context, PreDownloadHelper helper, CopyOnWriteArrayList<QueuedAD> queue) {
        Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "UpdateQueuedADList Init");
        this.context = context;
        this.helper = helper;
        this.queue = queue;
    }

    /**
     * Runs on the UI thread after the background pass and gives the updated queue back to the
     * helper.
     */
    protected void onUpdateDone(Void result) {
        this.helper.setAdQueue(this.queue);
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return updateQueue();
    }

    @Override
    protected void onPostExecute(Object obj) {
        onUpdateDone((Void) obj);
    }
}
