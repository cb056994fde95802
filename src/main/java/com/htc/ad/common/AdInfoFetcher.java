package com.htc.ad.common;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device's ANDROID_ID and hands it to the callback on the calling thread.
 */
public final class AdInfoFetcher {
    private static final AdInfoFetcher INSTANCE = new AdInfoFetcher();

    private AdInfoFetcher() {
    }

    public static AdInfoFetcher getInstance() {
        return INSTANCE;
    }

    public void fetchAdInfo(Context context, AdInfoFetchCallback callback) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id and an empty id both become null, so callers never get an AdInfo whose id
        // is empty.
        callback.onFetchAdInfoCompleted(id == null || id.isEmpty() ? null : new AdInfo(id));
    }
}
