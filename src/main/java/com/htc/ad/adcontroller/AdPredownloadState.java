/*
 * Lists the lifecycle states of a pre-downloaded ad, each paired with an integer code from -1 to 4
 * that getValue returns.
 */
package com.htc.ad.adcontroller;

public enum AdPredownloadState {
    AD_PREDOWNLOAD_NONE(-1),
    AD_PREDOWNLOAD_START(0),
    AD_PREDOWNLOAD_DOWNLOADING(1),
    AD_PREDOWNLOAD_COMPLETE(2),
    AD_REPDOWNLOAD_SERVERED(3),
    AD_PREDOWNLOAD_FAILED(4);

    private int value;

    private AdPredownloadState(int value) {
        this.value = value;
    }

    /**
     * Matches the exact constant name and throws IllegalArgumentException for an unknown name.
     */
    public static AdPredownloadState fromName(String name) {
        return Enum.valueOf(AdPredownloadState.class, name);
    }

    public static AdPredownloadState[] getAll() {
        return values().clone();
    }

    public int getValue() {
        return value;
    }

}
