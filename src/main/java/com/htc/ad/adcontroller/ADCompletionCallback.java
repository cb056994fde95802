package com.htc.ad.adcontroller;

/**
 * Callback invoked when an AD request completes.
 */
public interface ADCompletionCallback {
    /**
     * Called when the request is completed.
     */
    void onComplete();
}
