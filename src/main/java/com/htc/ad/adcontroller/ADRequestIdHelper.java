/*
 * Keeps a process-wide request counter that is read once from shared preferences and hands out
 * increasing ids, saving each new value in the background.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class ADRequestIdHelper {
    private static AtomicBoolean firstLoad = new AtomicBoolean(true);

    private static final String ID_KEY = "id";
    private static final String PREFS_NAME = "ADREQUESTID";
    static AtomicInteger requestId = new AtomicInteger();

    public static int getRequestId() {
        return requestId.get();
    }

    public static void loadRequestId(final Context context) {
        // Only the first call reads storage; if that first load comes after nextRequestId, it
        // replaces the counter with the stored value.
        if (firstLoad.getAndSet(false)) {
            final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            final int id = sp.getInt(ID_KEY, 0);
            requestId.set(id);
        }
    }

    public static int nextRequestId(final Context context) {
        // The counter is incremented before use, so with no stored id the first id is 1; the save
        // task writes whatever the counter holds when it runs.
        int rc = requestId.incrementAndGet();
        saveRequestId(context);
        return rc;
    }

    private static void saveRequestId(final Context context) {
        new RequestIdSaveTask(context).execute();
    }


}
