/*
 * Builds one BI log per request under its own category with five string fields. It passes the log
 * through BIReporter.send, which appends the package name and app key before sending.
 */
package com.htc.ad.common;

import android.content.Context;

import com.htc.vr.bilog.BiLogger;

/**
 * Reports the outcome of each ad SDK request (id, response code, duration, message, path) as a BI
 * log.
 */
public final class RequestReporter {
    private static final String CATEGORY = "htcAD.request";
    private static RequestReporter instance;
    private final BIReporter reporter;

    private RequestReporter(BIReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * Creates the single instance lazily. The context matters only on the first call, when it is
     * passed to BIReporter.getInstance; contexts passed on later calls are ignored.
     */
    public static synchronized RequestReporter getInstance(Context context) {
        if (instance == null) {
            instance = new RequestReporter(BIReporter.getInstance(context));
        }
        return instance;
    }

    public void reportRequest(String id, String responseCode, String millis, String message, String path) {
        reporter.send(BiLogger.log(CATEGORY)
                .addData("id", id)
                .addData("response_code", responseCode)
                .addData("millis", millis)
                .addData("message", message)
                .addData("path", path));
    }
}
