/*
 * Completion callback for predownloader setup that marks the ADController valid only if its
 * initialized flag is still set, then clears that flag, so a repeated completion changes nothing.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

class PredownloaderInitHandler implements ADCompletionCallback {
    final ADController adController;

    PredownloaderInitHandler(ADController adController) {
        this.adController = adController;
    }

    @Override
    public void onComplete() {
        if (adController.mInitialized) {
            Logger.getInstance().i("htcAD.ADController", "predownloader init completed");
            adController.mIsValid = true;
        }
        adController.mInitialized = false;
    }
}
