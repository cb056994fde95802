/*
 * Rebuilds the pre-download queue from the ADData table on a background thread. Rows that were
 * served or failed are skipped, and every other row's JSON is parsed into a QueuedAD. Assets that
 * are not yet cached are queued for download while capacity allows. The finished list goes to
 * PreDownloadHelper.setAdQueue on the main thread. init must run before execute, since both phases
 * read the fields it sets.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.htc.ad.common.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

class LoadQueuedTasksTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    private PreDownloadHelper listener;

    private CopyOnWriteArrayList<QueuedAD> loadedAds;


    @Override
    protected Void doInBackground(final Void... params) {

        ADPredownloadDbHelper dbHelper = new ADPredownloadDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("ADData", new String[]{"_id", "ADJSON", "width", "height",
                        "ADType", "ADDataid", "States", "createdate"},
                null, null, null, null, null);
        // A null cursor ends the task with the list still empty, so setAdQueue receives an empty
        // queue.
        if (cursor == null) {
            db.close();
            return null;
        }
        if (cursor.getCount() > 0) {
            Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "LoadQueuedTaskAsync get " +
                    "cursor size = " + cursor.getCount());
            cursor.moveToFirst();
            Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "LoadQueuedTaskAsync try to " +
                    "check complete/not fetched AD");
            ADJsonTranslator translator = new ADJsonTranslator(context);
            int downloadingCount = 0;
            int completeCount = 0;
            do {
                int adState = cursor.getInt(cursor.getColumnIndex("States"));
                // In a do-while, continue jumps to the moveToNext check, so these rows are skipped
                // without ending the loop.
                if (adState == AdPredownloadState.AD_REPDOWNLOAD_SERVERED.getValue()) {
                    continue;
                } else if (adState == AdPredownloadState.AD_PREDOWNLOAD_FAILED.getValue()) {
                    continue;
                } else {
                    try {
                        QueuedAD ad = new QueuedAD();
                        ad.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
                        ad.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
                        ad.setAdType(cursor.getString(cursor.getColumnIndex("ADType")));
                        ad.setFetchId(cursor.getInt(cursor.getColumnIndex("ADDataid")));
                        ad.setCreateDate(cursor.getString(cursor.getColumnIndex("createdate")));
                        // The stored state is used as an index into getAll(); an out-of-range
                        // value throws, and the catch below drops the row.
                        ad.setState(AdPredownloadState.getAll()[cursor.getInt(cursor
                                .getColumnIndex("States"))]);
                        int localID = cursor.getInt(cursor.getColumnIndex("ADDataid"));
                        String adJson = cursor.getString(cursor.getColumnIndex("ADJSON"));
                        // Rows with null or empty JSON, and JSON that holds no ads, never reach
                        // loadedAds.
                        if (adJson != null && !adJson.isEmpty()) {
                            ad.setSessionId(adJson);
                            JsonTranslateResult result = translator.parseResponse(adJson);
                            boolean isFinished = true;
                            if (result.getAdCount() > 0) {
                                for (AD thisAd : result.getAds()) {
                                    ad.addAd(thisAd);
                                    // Assets already in the cache do not keep the row from
                                    // counting as finished.
                                    if (listener.isAdCached(localID, thisAd)) {
                                        continue;
                                    }
                                    isFinished = false;
                                    // A row saved as downloading always resumes; other rows start
                                    // downloads only while queueCapacity exceeds the rows counted
                                    // so far. Example: capacity 3 with two complete rows and one
                                    // downloading row gives 3 > 3, which is false, so the next
                                    // pending row is queued without starting downloads.
                                    if (ad.getState() == AdPredownloadState
                                            .AD_PREDOWNLOAD_DOWNLOADING || PreDownloadHelper
                                            .queueCapacity > completeCount + downloadingCount) {
                                        listener.downloadAdAssets(localID, thisAd);
                                        ad.setState(AdPredownloadState.AD_PREDOWNLOAD_DOWNLOADING);
                                    }
                                }
                                // A row whose assets are all cached becomes complete, even if it
                                // was stored as downloading, and counts toward capacity.
                                if (isFinished) {
                                    ad.setState(AdPredownloadState.AD_PREDOWNLOAD_COMPLETE);
                                    Logger.getInstance().d(PreDownloadHelper.LOG_TAG,
                                            "LoadQueuedTaskAsync get Complete in ID: " + ad
                                                    .getFetchId());
                                    completeCount++;
                                }
                                // Counts change only after a whole row is processed, so a row that
                                // passes the capacity check starts downloads for all of its
                                // uncached assets.
                                if (ad.getState() == AdPredownloadState.AD_PREDOWNLOAD_DOWNLOADING)
                                    downloadingCount++;
                                loadedAds.add(ad);
                            }
                        }
                    } catch (Exception e) {
                        // A parse or column failure skips only this row; the loop carries on with
                        // the next one.
                        Logger.getInstance().e(PreDownloadHelper.LOG_TAG, "Translate " +
                                "JSON Failed in LoadQueuedTask Exception is " + e.toString());
                        e.printStackTrace();
                        continue;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * Initializes the task.
     *
     * @param context  the context
     * @param listener the listener
     */
    public void init(final Context context, final PreDownloadHelper listener) {
        this.context = context;
        this.listener = listener;
        loadedAds = new CopyOnWriteArrayList<>();
    }

    @Override
    protected void onPostExecute(final Void v) {
        // Runs on the main thread after doInBackground and replaces the helper's queue with the
        // loaded list.
        listener.setAdQueue(loadedAds);
    }
}
