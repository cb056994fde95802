package com.htc.ad.adcontroller;

import java.util.ArrayList;

/**
 * One fetched batch of ads waiting for predownload, together with its state in the download queue.
 */
public class QueuedAD {
    private int errorCode;
    private int fetchNumber;
    private String placementId;
    private int adCount;
    private String fetchUrl;
    private String sessionId;
    private int priority;
    private ArrayList<AD> ads = new ArrayList<AD>();
    /**
     * Starts in AD_PREDOWNLOAD_NONE. The update task moves it to DOWNLOADING and then COMPLETE.
     */
    private AdPredownloadState state = AdPredownloadState.AD_PREDOWNLOAD_NONE;

    /**
     * Returns the live list itself, so callers that modify it change this entry.
     */
    public ArrayList<AD> getAds() {
        return this.ads;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void addAd(AD ad) {
        this.ads.add(ad);
    }

    public void setState(AdPredownloadState state) {
        this.state = state;
    }

    public void setFetchUrl(String fetchUrl) {
        this.fetchUrl = fetchUrl;
    }

    public void clearAds() {
        this.ads.clear();
    }

    public void setFetchNumber(int fetchNumber) {
        this.fetchNumber = fetchNumber;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * The hint is discarded; only setPriority affects getPriority.
     */
    public void setPriorityHint(int priorityHint) {
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getFetchNumber() {
        return this.fetchNumber;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getFetchUrl() {
        return this.fetchUrl;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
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
     * The update task also uses this value as the fetch id when it caches and downloads assets.
     */
    public int getAdCount() {
        return this.adCount;
    }

    public String getPlacementId() {
        return this.placementId;
    }
}
