/*
 * Single-instance wrapper that forwards each level call to android.util.Log with the caller's tag.
 * The one-argument warning overload uses the class's own TAG instead.
 */
package com.htc.ad.common;

import android.util.Log;

/**
 * The ad SDK's log: one instance over android.util.Log.
 */
public final class Logger {
    private static final String TAG = "htcAD";
    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void i(String tag, String message) {
        Log.i(tag, message);
    }

    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    public void w(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * For callers that have no tag of their own.
     */
    public void w(String message) {
        Log.w(TAG, message);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}
