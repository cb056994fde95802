/*
 * A background task that writes queued predownload ad records to the ADData table, then deletes
 * rows in the served and failed states. init must give it a context and a list before it runs;
 * otherwise it returns without touching the database. The first transaction updates each record by
 * its fetch id, or inserts it when no row matched. The second transaction removes finished rows,
 * so a record written with a served or failed state is removed by the same run.
 */
package com.htc.ad.adcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.htc.ad.common.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

class WritebackDatabaseTask extends AsyncTask {
    /**
     * Iterating a CopyOnWriteArrayList sees a snapshot, so items added by other threads during the
     * run are not written.
     */
    private CopyOnWriteArrayList items;
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return writeBack();
    }

    protected Void writeBack(Void... params) {
        if (items == null || context == null)
            return null;

        ADPredownloadDbHelper  writebackDbHelper = new ADPredownloadDbHelper(context);
        SQLiteDatabase writableDb = writebackDbHelper.getWritableDatabase();

        writableDb.beginTransaction();
        try {
            // One ContentValues is reused for every record; each record sets all seven columns, so
            // no value from a previous record carries over.
            ContentValues contentValues = new ContentValues();
            for (Object obj : items) {
                QueuedAD qad = (QueuedAD)obj;
                // A record without a session id is skipped and logged, since the session id is
                // what fills the ADJSON column.
                if (qad.getSessionId() == null) {
                    Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "FetchID: " + qad.getFetchId() + " json is null");
                    continue;
                }

                contentValues.put("ADDataid", qad.getFetchId());
                contentValues.put("ADJSON", qad.getSessionId());
                contentValues.put("ADType", qad.getAdType());
                contentValues.put("createdate", qad.getCreateDate());
                contentValues.put("height", qad.getHeight());
                contentValues.put("width", qad.getWidth());
                contentValues.put("States", qad.getState().getValue());
                //update
                if(writableDb.update("ADData", contentValues, "ADDataid = " + qad.getFetchId(), null) > 0) {
                    Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "WritebackDatabaseTask update data for id: " + qad.getFetchId());
                }
                else {
                    //insert
                    writableDb.insert("ADData", null, contentValues);
                    Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "WritebackDatabaseTask insert data for id: " + qad.getFetchId());
                }
            }

            // Marked successful only after the loop finishes; an exception rolls back every update
            // and insert in this run.
            writableDb.setTransactionSuccessful();

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            writableDb.endTransaction();
            // The handle is closed here, so the delete step fetches a new one from the helper.
            writableDb.close();
        }

        SQLiteDatabase deleteableDb = writebackDbHelper.getWritableDatabase();

        //delete servered and failed ad records
        try {
            deleteableDb.beginTransaction();
            // Runs even when the write transaction rolled back, so finished rows already in the
            // table are still cleared.
            int servereradRecords = deleteableDb.delete("ADData", "States = " + AdPredownloadState.AD_REPDOWNLOAD_SERVERED.getValue(), null);

            Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "WritebackDatabaseTask delete servered data record: " + servereradRecords);

            int failedPreDownloadRecords = deleteableDb.delete("ADData", "States = " + AdPredownloadState.AD_PREDOWNLOAD_FAILED.getValue(), null);
            Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "WritebackDatabaseTask delete failed data record: " + failedPreDownloadRecords);
            deleteableDb.setTransactionSuccessful();

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            deleteableDb.endTransaction();
            deleteableDb.close();
        }

        return null;
    }

    /**
     * Holds the given list by reference; it is read only when the task runs.
     */
    public void init(Context _context, CopyOnWriteArrayList _items) {
        Logger.getInstance().d(PreDownloadHelper.LOG_TAG, "WritebackDatabaseTask init");

        this.context = _context;
        this.items = _items;
    }
}
