package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.AdInfoFetcher;

/**
 * Runs the ad info fetch on the thread started by ClientIDHelper.fetchClientId.
 */
final class ClientIDFetchTask implements Runnable {
    final Context context;

    /**
     * Instantiates a new Client id fetch task.
     *
     * @param context the context
     */
    ClientIDFetchTask(final Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AdInfoFetcher.getInstance().fetchAdInfo(context, ClientIDHelper.callback);
    }
}
