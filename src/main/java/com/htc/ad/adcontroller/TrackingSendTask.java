/*
 * Runnable that performs a tracking request's send on whatever thread executes it.
 */
package com.htc.ad.adcontroller;

class TrackingSendTask implements Runnable {
    final AD ad;
    final ADTrackingRequest request;

    TrackingSendTask(final AD ad, ADTrackingRequest request) {
        this.ad = ad;
        this.request = request;
    }

    @Override
    public void run() {
        request.send();
    }
}
