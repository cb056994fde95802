/*
 * Deletes pre-downloaded ad data older than a configured number of days, as an AsyncTask. In the
 * background, cleanExpired turns the configured days into ttlMillis, and deleteExpiredData then
 * removes stale files under dataDir/ADData. It next removes stale rows of the ADData table,
 * deleting each row's assets before the row itself. On the UI thread, onCleanupDone can then start
 * a LoadQueuedTasksTask. init must be called before execute, because the background step reads
 * context.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.htc.ad.common.Logger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

class PredownloadCleanupTask extends AsyncTask {
    /**
     * 24 × 60 × 60 × 1000 ms; for example, a TTL of 7 days gives ttlMillis = 604,800,000.
     */
    private static final long MILLIS_PER_DAY = 86400000;
    private Context context;
    private PreDownloadHelper helper;
    /**
     * Stays 0 until cleanExpired runs; with 0, anything even 1 ms older than now counts as
     * expired.
     */
    private long ttlMillis = 0;
    private boolean startDownload = false;

    private void deleteExpiredData(Context context) {
        Date createDate;
        Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "PredownloadTTLHandler begin");
        // Taken once, so the file pass and the row pass measure age against the same moment.
        final Date nowDate = Calendar.getInstance().getTime();
        try {
            File file = new File(context.getApplicationInfo().dataDir + "/ADData/");
            if (file != null) {
                File[] fs = file.listFiles();
                if (fs != null) {
                    for (File f : fs) {
                        Date d = new Date(f.lastModified());
                        // The comparison is strict, so a file exactly ttlMillis old is kept.
                        if (nowDate.getTime() - d.getTime() > this.ttlMillis) {
                            Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "Delete file name:" + f.getName() + ", create date: " + d);
                            if (!f.delete()) {
                                Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "Failed to Delete file name:" + f.getName() + ", create date: " + d);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ADPredownloadDbHelper dbHelper = new ADPredownloadDbHelper(context);
        SQLiteDatabase readableDb = dbHelper.getReadableDatabase();
        // Reads every row with no filter, because createdate is stored as text and its age is
        // tested in Java below.
        Cursor cursor = readableDb.query("ADData", new String[]{"_id", "ADJSON", "ADDataid", "createdate"}, null, null, null, null, null);
        // A null or empty cursor ends the method here, without opening a writable database.
        if (cursor == null) {
            readableDb.close();
        } else if (cursor.getCount() <= 0) {
            cursor.close();
            readableDb.close();
        } else {
            cursor.moveToFirst();
            ADJsonTranslator translator = new ADJsonTranslator(context);
            Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "Now Date " + nowDate);
            ArrayList<Integer> idList = new ArrayList<>();
            do {
                String dateStr = cursor.getString(cursor.getColumnIndex("createdate"));
                Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "Create Date " + dateStr);
                // Parses in the device's default time zone. With a 7-day TTL, a row created 8 days
                // before now gives dateDiff = 691,200,000 > 604,800,000, so it is expired.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "Now Date " + nowDate);
                try {
                    createDate = format.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparsable date is treated as now, so dateDiff is 0 and the row is kept
                    // unless ttlMillis is negative.
                    createDate = nowDate;
                }
                long dateDiff = nowDate.getTime() - createDate.getTime();
                Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "dateDiff " + dateDiff);
                Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "TTLMillis " + this.ttlMillis);
                if (dateDiff > this.ttlMillis) {
                    int id = 0;
                    try {
                        id = cursor.getInt(cursor.getColumnIndex("ADDataid"));
                        Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "try to delete : " + id + ", create on " + dateStr);
                        // The stored JSON is parsed back into ADs so that each AD's assets can be
                        // deleted under this row's ADDataid.
                        JsonTranslateResult translateResult = translator.parseResponse(cursor.getString(cursor.getColumnIndex("ADJSON")));
                        if (translateResult.getAdCount() > 0) {
                            for (AD ad : translateResult.getAds()) {
                                PreDownloadHelper.deleteExpiredAssets(context, id, ad);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The row is removed even when its assets could not be cleaned up
                        idList.add(id);
                    }
                }
            } while (cursor.moveToNext());
            // The read cursor and readable database are closed before the writable database is
            // opened.
            cursor.close();
            readableDb.close();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                // All deletes run in one transaction: if any of them throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back every delete.
                db.beginTransaction();
                for (Integer integer : idList) {
                    db.delete("ADData", "ADDataid=" + integer, null);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    protected Void cleanExpired(Void... params) {
        // Runs on the background thread; the configured day count is multiplied by MILLIS_PER_DAY
        // here.
        this.ttlMillis = ADConfigManager.getInstance(this.context).getPredownloadTtl() * MILLIS_PER_DAY;
        deleteExpiredData(this.context);
        return null;
    }

    public void init(Context context, boolean doActionAfterCleanup, PreDownloadHelper helper) {
        this.context = context;
        this.startDownload = doActionAfterCleanup;
        this.helper = helper;
    }

    /**
     * Runs on the UI thread after cleanup, and chains the queued-task load only when init asked
     * for it and supplied a helper.
     */
    protected void onCleanupDone(Void result) {
        if (this.startDownload && this.helper != null) {
            LoadQueuedTasksTask task = new LoadQueuedTasksTask();
            task.init(this.context, this.helper);
            task.execute();
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return cleanExpired();
    }

    @Override
    protected void onPostExecute(Object obj) {
        onCleanupDone((Void) obj);
    }
}
