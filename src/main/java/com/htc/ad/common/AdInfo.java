package com.htc.ad.common;

/**
 * The device's advertising identity: its Settings.Secure.ANDROID_ID.
 */
public final class AdInfo {
    private final String id;

    /**
     * Package-private, so only code in com.htc.ad.common, such as AdInfoFetcher, creates
     * instances.
     */
    AdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
