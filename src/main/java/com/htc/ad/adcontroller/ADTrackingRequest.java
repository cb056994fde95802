/*
 * Sends one tracking URL as a plain GET and reports the result to RequestReporter: the status
 * code, status message, elapsed milliseconds and the URL. Failures of any kind are caught and
 * logged, so callers get no signal of success or failure.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;
import com.htc.ad.common.RequestReporter;

import java.net.HttpURLConnection;
import java.net.URL;

class ADTrackingRequest {
    private static final String logTag = "htcAD.ADTrackingRequest";
    private Context context = null;
    private String url = "";

    /**
     * Instantiates a new Ad tracking request.
     *
     * @param context    the context
     * @param requestUrl the request url
     */
    public ADTrackingRequest(final Context context, final String requestUrl) {
        Logger.getInstance().i(logTag, "ADTrackingRequest");
        this.context = context;
        this.url = requestUrl;
        Logger.getInstance().d(logTag, this.url);
    }

    /**
     * Send.
     */
    void send() {
        Logger.getInstance().i(logTag, "send");
        try {
            // With no network the request is dropped silently and not retried or logged to
            // RequestReporter.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Logger.getInstance().i(logTag, "connection is not available");
                return;
            }
            // openConnection does not contact the server; the request goes out when
            // getResponseCode is called below.
            HttpURLConnection conn = (HttpURLConnection) new URL(this.url)
                    .openConnection();
            int responseCode = 0;
            String responseMessage = "";
            conn.setRequestMethod("GET");
            // Connect and read each wait at most 5000 ms, so a stalled server ends in a caught
            // timeout instead of blocking the calling thread indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Timing starts after setup, so taskTime covers the connect and the wait for the
            // status line.
            long startTime = System.currentTimeMillis();
            responseCode = conn.getResponseCode();
            responseMessage = conn.getResponseMessage();
            Logger.getInstance().d(logTag,
                    "ResponseCode:" + Integer.toString(responseCode));
            Logger.getInstance().d(logTag, "ResponseMessage:" + responseMessage);
            long taskTime = System.currentTimeMillis() - startTime;

            RequestReporter sc = RequestReporter.getInstance(context);
            // The first field is passed as an empty string for tracking calls.
            sc.reportRequest("", Integer.toString(responseCode), Long.toString(taskTime), responseMessage, url);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().e(logTag, e.toString());
        }
    }
}
