/*
 * Runnable that sends one ADRequest, letting AdFetcherImpl perform the network call on a separate
 * thread.
 */
package com.htc.ad.adcontroller;

class FetchTask implements Runnable {
    final AdFetcherImpl fetcher;
    final ADRequest request;

    FetchTask(AdFetcherImpl fetcher, ADRequest request) {
        this.fetcher = fetcher;
        this.request = request;
    }

    @Override
    public void run() {
        this.request.send();
    }
}
