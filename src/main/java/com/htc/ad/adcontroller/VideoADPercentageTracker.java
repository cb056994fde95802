/*
 * ADTracker with a percentage that stays -1 until setPercentage gets a value from 0 to 100; other
 * values are ignored.
 */
package com.htc.ad.adcontroller;

public class VideoADPercentageTracker extends ADTracker {
    private int percentage = -1;

    void setPercentage(final int percentage) {
        if (percentage >= 0 && percentage <= 100) {
            this.percentage = percentage;
        }
    }

    /**
     * Gets percentage.
     *
     * @return the percentage
     */
    public int getPercentage() {
        return percentage;
    }
}
