/*
 * Creates and versions the SQLite database that holds pre-downloaded ad records, building one
 * table from the names in ADDataColumns. SQLiteOpenHelper calls onCreate on the first open and
 * onUpgrade when DATABASE_VERSION rises. The upgrade drops the table, losing all stored rows, and
 * then recreates it empty.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// A helper class to mange database Creation and Version Management.

public class ADPredownloadDbHelper extends SQLiteOpenHelper {
    // If you change the database schema,you must increment the database
    // version.

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "ADPredownload.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * Each column is followed by its type suffix and a comma, but the last column closes the
     * parenthesis instead, so a new column added after createdate needs its own comma.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + ADDataColumns.TABLE_NAME + " (" +
                   ADDataColumns._ID + " INTEGER PRIMARY KEY," +
    			   ADDataColumns.COLUMN_AD_ID + INTEGER_TYPE + COMMA_SEP + 
                   ADDataColumns.COLUMN_JSON + TEXT_TYPE + COMMA_SEP + 
    			   ADDataColumns.COLUMN_WIDTH + INTEGER_TYPE + COMMA_SEP + 
                   ADDataColumns.COLUMN_HEIGHT + INTEGER_TYPE + COMMA_SEP + 
    			   ADDataColumns.COLUMN_AD_TYPE + TEXT_TYPE + COMMA_SEP + 
    			   ADDataColumns.COLUMN_STATES + INTEGER_TYPE + COMMA_SEP + 
                   ADDataColumns.COLUMN_CREATE_DATE + TEXT_TYPE + " )";
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + ADDataColumns.TABLE_NAME;

    public ADPredownloadDbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);

    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // To simplify,We just discard the data of the database and start over.
        db.execSQL(SQL_DELETE_TABLE);
        // The drop must come first, because CREATE TABLE fails while a table with the same name
        // still exists.
        onCreate(db);
    }
}
