/*
 * Player actions for video ads, each tied to a fixed integer code, from -1 for unknown to 6 for
 * skip. fromName needs the exact constant name and otherwise throws IllegalArgumentException.
 * copyValues returns a new array on each call.
 */
package com.htc.ad.adcontroller;

public enum VideoAdActionType {
    VIDEO_AD_ACTION_TYPE_UNKNOWN(-1),
    VIDEO_AD_ACTION_TYPE_MUTE(0),
    VIDEO_AD_ACTION_TYPE_UNMUTE(1),
    VIDEO_AD_ACTION_TYPE_ACCEPTINVITATIONLINEAR(2),
    VIDEO_AD_ACTION_TYPE_PAUSE(3),
    VIDEO_AD_ACTION_TYPE_RESUME(4),
    VIDEO_AD_ACTION_TYPE_REWIND(5),
    VIDEO_AD_ACTION_TYPE_SKIP(6);

    private int code;
    private VideoAdActionType(int c) {code = c;}

    static public VideoAdActionType fromName(String name) {
        return Enum.valueOf(VideoAdActionType.class, name);
    }

    public static VideoAdActionType[] copyValues() {
        return values().clone();
    }

    public int getCode() {
        return code;
    }
}
