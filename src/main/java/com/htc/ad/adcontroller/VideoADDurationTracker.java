package com.htc.ad.adcontroller;

/**
 * Duration tracker whose times and interval are never negative. Negative input is dropped and the
 * old value is kept.
 */
public class VideoADDurationTracker extends ADTracker {
    private float startTime;
    private float endTime;
    private float interval;
    private boolean repeated;

    void setStartTime(final float startTime) {
        // Written as !(x < 0) rather than x >= 0, so NaN passes this check and is stored.
        if (!(startTime < 0)) {
            this.startTime = startTime;
        }
    }

    void setRepeated(final boolean repeated) {
        this.repeated = repeated;
    }

    void setEndTime(final float endTime) {
        if (!(endTime < 0)) {
            this.endTime = endTime;
        }
    }

    void setInterval(final float interval) {
        if (!(interval < 0)) {
            this.interval = interval;
        }
    }

    /**
     * Gets end time.
     *
     * @return the end time
     */
    public float getEndTime() {
        return endTime;
    }

    /**
     * Gets interval.
     *
     * @return the interval
     */
    public float getInterval() {
        return interval;
    }

    /**
     * Gets start time.
     *
     * @return the start time
     */
    public float getStartTime() {
        return startTime;
    }

    /**
     * Is repeated boolean.
     *
     * @return the boolean
     */
    public boolean isRepeated() {
        return repeated;
    }
}
