package com.htc.ad.common;

/**
 * Receives the result of AdInfoFetcher.fetchAdInfo; adInfo is null when the device has no id.
 */
public interface AdInfoFetchCallback {
    /**
     * fetchAdInfo calls this directly, so it runs before fetchAdInfo returns.
     */
    void onFetchAdInfoCompleted(AdInfo adInfo);
}
