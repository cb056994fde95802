/*
 * Runnable started by fetchVideo that builds the loading video sample, with its cover, and
 * delivers it as AD_TYPE_VIDEO.
 */
package com.htc.ad.adcontroller;

class VideoFetchTask implements Runnable {
    final LocalADFetcher fetcher;

    VideoFetchTask(LocalADFetcher localADFetcher) {
        this.fetcher = localADFetcher;
    }

    @Override
    public void run() {
        this.fetcher.notifyListener(this.fetcher.buildLoadingResponse(), ADType.AD_TYPE_VIDEO);
    }
}
