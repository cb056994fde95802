/*
 * Mutable record for one queued ad fetch: its size, type, fetch id, creation date, session id,
 * priority, list of ADs and pre-download state. QueuedADUpdateTask reads the state and ADs of each
 * entry and moves the state forward. The setters accept any value, with no checks.
 */
package com.htc.ad.adcontroller;

import java.util.ArrayList;

public class QueuedAD {
    private int width;
    private int height;
    private String adType;
    private int fetchId;
    private String createDate;
    private String sessionId;
    private int priority;
    /**
     * getAds returns this same list, so callers that add to or clear it change this entry
     * directly.
     */
    private ArrayList<AD> ads = new ArrayList<AD>();
    /**
     * New entries start in NONE, which makes them candidates for download in QueuedADUpdateTask
     * once the queue has room.
     */
    private AdPredownloadState state = AdPredownloadState.AD_PREDOWNLOAD_NONE;

    public ArrayList<AD> getAds() {
        return this.ads;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void addAd(AD ad) {
        this.ads.add(ad);
    }

    public void setState(AdPredownloadState state) {
        this.state = state;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void clearAds() {
        this.ads.clear();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * The argument is discarded; priority changes only through setPriority.
     */
    public void setPriorityHint(int priorityHint) {
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getHeight() {
        return this.height;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setFetchId(int fetchId) {
        this.fetchId = fetchId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public AdPredownloadState getState() {
        return this.state;
    }

    public int getPriority() {
        return this.priority;
    }

    /**
     * The update task also uses this id in the paths of the cached and downloaded assets.
     */
    public int getFetchId() {
        return this.fetchId;
    }

    public String getAdType() {
        return this.adType;
    }
}
