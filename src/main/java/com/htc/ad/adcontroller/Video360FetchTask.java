/*
 * Runnable started by fetch360Video that builds the 360-degree video sample and delivers it to the
 * fetcher's listener.
 */
package com.htc.ad.adcontroller;

class Video360FetchTask implements Runnable {
    final LocalADFetcher fetcher;

    Video360FetchTask(LocalADFetcher localADFetcher) {
        this.fetcher = localADFetcher;
    }

    @Override
    public void run() {
        this.fetcher.notifyListener(this.fetcher.build360VideoResponse(), ADType.AD_TYPE_360VIDEO);
    }
}
