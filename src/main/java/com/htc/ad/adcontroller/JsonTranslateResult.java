/*
 * Holds the outcome of translating a response: an error type, which stays UNKNOWN until set, and
 * the list of parsed ads.
 */
package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

import java.util.ArrayList;

class JsonTranslateResult {
    private static final String TAG = "htcAD.ADJsonTranslateResult";
    private ADFetcherErrorType errorType = ADFetcherErrorType.ADFETCHER_ERROR_TYPE_UNKNOWN;
    private ArrayList<AD> ads;

    public JsonTranslateResult() {
        Logger.getInstance().i(TAG, "ADJsonTranslateResult");
        this.ads = new ArrayList<>();
    }

    public ADFetcherErrorType getErrorType() {
        return this.errorType;
    }

    /**
     * Null ads are skipped, so getAdCount counts only real entries.
     */
    void addAd(AD ad) {
        if (ad != null) {
            this.ads.add(ad);
        }
    }

    void setErrorType(ADFetcherErrorType errorType) {
        this.errorType = errorType;
    }

    public int getAdCount() {
        return this.ads.size();
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this result.
     */
    public ArrayList<AD> getAds() {
        return this.ads;
    }
}
