/*
 * Enumerates ad playback and tracking events, each paired with a fixed integer code from -1 to 7
 * that getValue returns.
 */
package com.htc.ad.adcontroller;

public enum AdEventType {
    AD_EVENT_TYPE_UNKNOWN(-1),
    AD_EVENT_TYPE_START(0),
    AD_EVENT_TYPE_END(1),
    AD_EVENT_TYPE_COMPLETE(2),
    AD_EVENT_TYPE_FIRST(3),
    AD_EVENT_TYPE_MID(4),
    AD_EVENT_TYPE_THIRD(5),
    AD_EVENT_TYPE_DURATION(6),
    AD_EVENT_TYPE_PERCENTAGE(7);
    
    private int value;

    AdEventType(int i) {
        this.value = i;
    }

    /**
     * Looks up a constant by its exact name, such as "AD_EVENT_TYPE_MID"; Enum.valueOf throws for
     * an unknown name.
     */
    public static AdEventType forName(String name) {
        return (AdEventType) Enum.valueOf(AdEventType.class, name);
    }

    public int getValue() {
        return this.value;
    }

    public static AdEventType[] getAll() {
        return (AdEventType[]) values().clone();
    }
}
