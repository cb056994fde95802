/*
 * Collects a video ad's trackers: one started and one completed tracker, plus ordered lists of
 * percentage, action and duration trackers. The single trackers start as empty instances and their
 * setters ignore null. The list getters take an index and return null instead of throwing when it
 * is out of range, so callers loop from zero up to the matching count.
 */
package com.htc.ad.adcontroller;

import java.util.ArrayList;

public class VideoADTracker {
    private ADTracker startedTracker = null;
    private ADTracker completedTracker = null;
    /**
     * Raw lists: each is filled only by its own add method, which keeps the casts in the indexed
     * getters valid.
     */
    private ArrayList percentageTrackers = null;
    private ArrayList actionTrackers = null;
    private ArrayList durationTrackers = null;

    public VideoADTracker() {
        this.startedTracker = new ADTracker();
        this.completedTracker = new ADTracker();
        this.percentageTrackers = new ArrayList();
        this.actionTrackers = new ArrayList();
        this.durationTrackers = new ArrayList();
    }

    /**
     * Replaces the default; a null argument keeps the current tracker.
     */
    void setStartedTracker(final ADTracker tracker) {
        if (tracker != null) {
            this.startedTracker = tracker;
        }
    }

    /**
     * Appends in call order without checking for duplicates, so indexes follow the order in which
     * trackers were added.
     */
    void addActionTracker(final VideoADActionTracker tracker) {
        if (tracker != null) {
            this.actionTrackers.add(tracker);
        }
    }

    void addDurationTracker(final VideoADDurationTracker tracker) {
        if (tracker != null) {
            this.durationTrackers.add(tracker);
        }
    }

    void addPercentageTracker(final VideoADPercentageTracker tracker) {
        if (tracker != null) {
            this.percentageTrackers.add(tracker);
        }
    }

    void setCompletedTracker(final ADTracker tracker) {
        if (tracker != null) {
            this.completedTracker = tracker;
        }
    }

    /**
     * Gets action tracker.
     *
     * @param index the index
     * @return the action tracker
     */
    public VideoADActionTracker getActionTracker(final int index) {
        VideoADActionTracker tracker = null;
        // Example: with two action trackers, index 2 or -1 returns null, while 0 and 1 return the
        // stored trackers.
        if (index < 0 || index >= actionTrackers.size()) {
            return tracker;
        }
        tracker = (VideoADActionTracker) actionTrackers.get(index);
        return tracker;
    }

    /**
     * Number of trackers added so far; valid indexes run from 0 to this value minus one.
     */
    public int getActionTrackerCount() {
        return actionTrackers.size();
    }

    /**
     * Gets completed tracker.
     *
     * @return the completed tracker
     */
    public ADTracker getCompletedTracker() {
        return completedTracker;
    }

    /**
     * Gets duration tracker.
     *
     * @param index the index
     * @return the duration tracker
     */
    public VideoADDurationTracker getDurationTracker(final int index) {
        VideoADDurationTracker tracker = null;
        if (index < 0 || index >= durationTrackers.size()) {
            return tracker;
        }
        tracker = (VideoADDurationTracker) durationTrackers.get(index);
        return tracker;
    }

    public int getDurationTrackerCount() {
        return durationTrackers.size();
    }

    /**
     * Gets percentage tracker.
     *
     * @param index the index
     * @return the percentage tracker
     */
    public VideoADPercentageTracker getPercentageTracker(final int index) {
        VideoADPercentageTracker tracker = null;
        if (index < 0 || index >= percentageTrackers.size()) {
            return tracker;
        }
        tracker = (VideoADPercentageTracker) percentageTrackers.get(index);
        return tracker;
    }

    public int getPercentageTrackerCount() {
        return percentageTrackers.size();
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
