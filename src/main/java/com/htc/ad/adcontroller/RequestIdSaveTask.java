package com.htc.ad.adcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Writes the current request id in the background. The name and key must match ADRequestIdHelper's
 * PREFS_NAME and ID_KEY.
 */
class RequestIdSaveTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public RequestIdSaveTask(final Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(final Void... params) {

        SharedPreferences sp = context.getSharedPreferences("ADREQUESTID", Context.MODE_PRIVATE);

        // add the id for the specific preference to the store
        SharedPreferences.Editor editor = sp.edit();
        // Reads the counter when the task runs, not when it was created, so it may store a later
        // value.
        editor.putInt("id", ADRequestIdHelper.requestId.get());

        // commit the store to the preference
        editor.commit();
        return null;
    }
}
