package com.htc.ad.common;

import android.content.Context;

import com.htc.vr.bilog.BiLogger;

/**
 * Sends the ad SDK's reports as BI logs. The first non-null context initialises BiLogger; later
 * callers may pass null.
 */
public final class BIReporter {
    private static final String TAG = "htcAD.BIReporter";
    private static final int LOG_VERSION = 1;
    private static final String CATEGORY = "htcAD";
    private static BIReporter instance;
    private static String packageName = "";
    private static String appKey = "";
    private boolean initialized;

    private BIReporter() {
    }

    public static synchronized BIReporter getInstance(Context context) {
        if (instance == null) {
            instance = new BIReporter();
        }
        // Only the first call with a non-null context initialises BiLogger. Calls with null still
        // return the instance, initialised or not.
        if (context != null && !instance.initialized) {
            BiLogger.init(context, LOG_VERSION, true);
            instance.initialized = true;
        }
        return instance;
    }

    public static synchronized void setAppInfo(String packageName, String appKey) {
        BIReporter.packageName = packageName;
        BIReporter.appKey = appKey;
    }

    public void reportError(String dataType, String error) {
        send(BiLogger.log(CATEGORY).addData("data_type", dataType).addData("error", error));
    }

    /**
     * Adds the app info that setAppInfo remembered and hands the log to BiLogger.
     */
    void send(BiLogger log) {
        // Locks the same class monitor as setAppInfo, so packageName and appKey are read as one
        // matching pair.
        synchronized (BIReporter.class) {
            log.addData("package_name", packageName).addData("app_key", appKey);
        }
        Logger.getInstance().d(TAG, "send report");
        log.send();
    }
}
