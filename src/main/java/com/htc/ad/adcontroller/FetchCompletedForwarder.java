/*
 * Receives fetch results and, after logging the error type under the controller's log tag, passes
 * each one with its ad type to the owning ADController's queue.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

class FetchCompletedForwarder implements ADFetchCallback {
    final ADController adController;

    FetchCompletedForwarder(ADController adController) {
        this.adController = adController;
    }

    @Override
    public void onFetched(ADType adType, ADFetcherResponse response) {
        Logger.getInstance().i("htcAD.ADController",
                "onFetchADCompleted, " + adType + ", " + response.getError());
        adController.enqueueResponse(adType, response);
    }
}
