/*
 * Only the first fetchClientId call starts a background fetch of the ad info. The readiness flag
 * and hashed client ID are exposed under one shared lock that the callback also uses when it
 * writes them.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.AdInfoFetchCallback;

public final class ClientIDHelper {

    private static final String logTag = "htcAD.ClientIDHelper";
    static Object lock = new Object();
    private static boolean fetchStarted = false;
    static boolean ready = false;
    static String clientId = "";
    static AdInfoFetchCallback callback = new ClientIDCallback();

    public static void fetchClientId(final Context context) {
        synchronized (lock) {
            if (!fetchStarted) {
                fetchStarted = true;
                new Thread(new ClientIDFetchTask(context)).start();
            }
        }
    }

    public static boolean isReady() {
        synchronized (lock) {
            return ready;
        }
    }

    public static String getClientId() {
        synchronized (lock) {
            // Stays an empty string until a fetch with non-null info completes.
            return clientId;
        }
    }
}
