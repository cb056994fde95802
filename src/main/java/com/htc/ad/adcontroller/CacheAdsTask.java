/*
 * Deletes expired assets on an AsyncTask background thread, calling
 * PreDownloadHelper.deleteExpiredAssets for each ad in one queued fetch.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.os.AsyncTask;

class CacheAdsTask extends AsyncTask<Void, Void, Void> {
    private Context context = null;
    private QueuedAD task = null;
    final PreDownloadHelper owner;

    CacheAdsTask(final PreDownloadHelper owner) {
        super();
        this.owner = owner;
    };

    protected Void cacheAds(Void... args) {
        if (this.context != null && this.task != null) {
            for (AD ad : this.task.getAds()) {
                PreDownloadHelper.deleteExpiredAssets(this.context, this.task.getFetchId(), ad);
            }
        }
        return null;
    }

    /**
     * Must be called before execute; without both a context and a queue entry, cacheAds does
     * nothing and returns null.
     */
    public void prepare(final Context context, final QueuedAD task) {
        this.context = context;
        this.task = task;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return cacheAds(args);
    }
}
