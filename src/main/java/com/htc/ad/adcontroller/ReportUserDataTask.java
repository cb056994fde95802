/*
 * Runnable that sends one UserDataRequest so AdFetcherImpl.reportUserData can return without
 * waiting for the network call.
 */
package com.htc.ad.adcontroller;

class ReportUserDataTask implements Runnable {
    final AdFetcherImpl fetcher;
    final UserDataRequest request;

    ReportUserDataTask(AdFetcherImpl fetcher, UserDataRequest request) {
        this.fetcher = fetcher;
        this.request = request;
    }

    @Override
    public void run() {
        this.request.send();
    }
}
