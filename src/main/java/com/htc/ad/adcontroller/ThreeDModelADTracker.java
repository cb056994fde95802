/*
 * Holds one tracker for each event kind of a 3D model ad, with duration kept in its own tracker
 * type. Every field starts as an empty tracker and each setter ignores null, so the getters never
 * return null and callers can use the result without checks.
 */
package com.htc.ad.adcontroller;

public class ThreeDModelADTracker {
    private ADTracker startedTracker = null;
    private ADTracker completedTracker = null;
    private ADTracker skipTracker = null;
    private ThreeDModelADDurationTracker durationTracker = null;
    private ADTracker engagementTracker = null;
    private ADTracker focusTracker = null;

    /**
     * Each default is a fresh, separate instance.
     */
    public ThreeDModelADTracker() {
        this.startedTracker = new ADTracker();
        this.completedTracker = new ADTracker();
        this.skipTracker = new ADTracker();
        this.durationTracker = new ThreeDModelADDurationTracker();
        this.engagementTracker = new ADTracker();
        this.focusTracker = new ADTracker();
    }

    /**
     * Replaces the default; a later call replaces it again, so only the last non-null tracker is
     * kept.
     */
    void setStartedTracker(final ADTracker tracker) {
        if (tracker != null) {
            this.startedTracker = tracker;
        }
    }

    /**
     * Takes ThreeDModelADDurationTracker rather than ADTracker, so duration data keeps its own
     * type.
     */
    void setDurationTracker(final ThreeDModelADDurationTracker tracker) {
        if (tracker != null) {
            this.durationTracker = tracker;
        }
    }

    void setCompletedTracker(final ADTracker tracker) {
        if (tracker != null) {
            this.completedTracker = tracker;
        }
    }

    void setSkipTracker(final ADTracker tracker) {
        if (tracker != null) {
            this.skipTracker = tracker;
        }
    }

    void setEngagementTracker(final ADTracker tracker) {
        if (tracker != null) {
            this.engagementTracker = tracker;
        }
    }

    void setFocusTracker(final ADTracker tracker) {
        if (tracker != null) {
            this.focusTracker = tracker;
        }
    }

    /**
     * Getters return the held object itself, so changes made through it are seen by every holder.
     */
    public ADTracker getCompletedTracker() {
        return completedTracker;
    }

    /**
     * Gets duration tracker.
     *
     * @return the duration tracker
     */
    public ThreeDModelADDurationTracker getDurationTracker() {
        return durationTracker;
    }

    public ADTracker getEngagementTracker() {
        return engagementTracker;
    }

    public ADTracker getFocusTracker() {
        return focusTracker;
    }

    /**
     * Gets skip tracker.
     *
     * @return the skip tracker
     */
    public ADTracker getSkipTracker() {
        return skipTracker;
    }

    /**
     * Gets started tracker.
     *
     * @return the started tracker
     */
    public ADTracker getStartedTracker() {
        return startedTracker;
    }
}
