/*
 * ADTracker with an action string that starts empty; setAction ignores null, so getAction never
 * returns null.
 */
package com.htc.ad.adcontroller;

public class VideoADActionTracker extends ADTracker {
    private String action = "";

    void setAction(final String action) {
        if (action != null) {
            this.action = action;
        }
    }

    /**
     * Gets action.
     *
     * @return the action
     */
    public String getAction() {
        return action;
    }
}
