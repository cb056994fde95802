/*
 * Keeps log records in a local SQLite database named VrBiLog with two tables, bi_logs and
 * twitter_event, each held to about 10000 rows by a trigger that deletes the oldest-timestamp rows
 * after inserts. onCreate builds the schema for a new database, and onUpgrade and onDowngrade step
 * between versions one at a time. Callers add rows with insertInto, read them by passing an
 * IQueryHelper visitor to inquireBy, count with rowCountOf and remove rows by _ID with delete.
 * Each of these methods opens its own database handle and closes it before returning.
 */
package com.htc.vr.bilog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

class BiLogDBHandler extends SQLiteOpenHelper {
	private static final String TAG = "[VrBi 23][DB]";
	static final String DATABASE_NAME = "VrBiLog";
	static final int DATABASE_VERSION = 3;
	private static final String CREATE_TABLE = "CREATE TABLE bi_logs(_ID INTEGER PRIMARY KEY,timestamp INT,environment TEXT,content TEXT)";

	/**
	 * Runs after every insert; once the count passes 10000, for example on reaching 10001, it
	 * deletes every row that shares the smallest timestamp, which brings the table back to 10000
	 * rows or fewer.
	 */
	private static final String DELETE_TRIGGER = "CREATE TRIGGER DeleteOneRecordOnOverflow AFTER INSERT ON bi_logs " +
		"FOR EACH ROW WHEN (SELECT COUNT(*) FROM bi_logs ) > 10000  " +
		"BEGIN DELETE FROM bi_logs WHERE timestamp = " +
		"(SELECT MIN(timestamp) FROM bi_logs); " +
		"END;";

	private static final String DROP_TRIGGER = "DROP TRIGGER DeleteOneRecordOnOverflow";

	private static final String CREATE_TABLE_TWITTER = "CREATE TABLE "+BiLogDBHandler.TABLE_TWITTER+"(_ID INTEGER PRIMARY KEY,timestamp INT,content TEXT)";
	private static final String DELETE_TRIGGER_TWITTER = "CREATE TRIGGER DeleteOneRecordOnOverflow_twitter AFTER INSERT ON "+BiLogDBHandler.TABLE_TWITTER+" "+
			"FOR EACH ROW WHEN (SELECT COUNT(*) FROM "+BiLogDBHandler.TABLE_TWITTER+" ) > 10000  " +
			"BEGIN DELETE FROM "+BiLogDBHandler.TABLE_TWITTER+" WHERE timestamp = " +
			"(SELECT MIN(timestamp) FROM "+BiLogDBHandler.TABLE_TWITTER+"); " +
			"END;";
	private static final String DROP_TABLE_TWITTER = "DROP TABLE "+BiLogDBHandler.TABLE_TWITTER;

	static final String TABLE_TRANS = "bi_logs";
	static final String COLUMN_ROWID = "_ID";
	static final String COLUMN_TIMESTAMP = "timestamp";
	static final String COLUMN_ENVIRONMENT = "environment";
	static final String COLUMN_CONTENT = "content";
	static final String TABLE_TWITTER = "twitter_event";

	public BiLogDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(DELETE_TRIGGER);
		db.execSQL(CREATE_TABLE_TWITTER);
		db.execSQL(DELETE_TRIGGER_TWITTER);
	}

	// Upgrade database version.
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies one step per old version: going from 1 to 3 runs case 1, which adds the bi_logs
		// trigger, then case 2, which adds the twitter table and its trigger; a version with no
		// case changes nothing.
		int version = oldVersion;
		while (version < newVersion) {
			switch(version) {
				case 1:
					db.execSQL(DELETE_TRIGGER);
					break;
				case 2:
					db.execSQL(CREATE_TABLE_TWITTER);
					db.execSQL(DELETE_TRIGGER_TWITTER);
					break;
			}
			version++;
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Walks down from oldVersion undoing each step; going from 3 to 2 drops the twitter table,
		// with its trigger, and going from 2 to 1 drops the bi_logs trigger.
		int version = oldVersion;
		while ( version > newVersion ) {
			switch (version) {
				case 2:
					db.execSQL(DROP_TRIGGER);
					break;
				case 3:
					db.execSQL(DROP_TABLE_TWITTER);
					break;
				default:
					break;
			}
			version--;
		}
	}

	/**
	 * Returns the row ID from SQLiteDatabase.insert, or -1 on failure, logs either outcome and
	 * closes the writable handle before returning.
	 */
	public long insertInto( String tableName, String columnHack, ContentValues values ) throws SQLException {
		SQLiteDatabase db = getWritableDatabase();

		long rows = db.insert(tableName, columnHack, values);
		if ( rows == -1 ) {
			DebugLog.d(TAG, "Insert into table \"" + tableName + "\" failed");
		}
		else {
			DebugLog.d(TAG, "Insert into table \"" + tableName + "\" with row ID: " + rows);
		}

		db.close();

		return rows;
	}

	public long insertInto( String tableName, ContentValues values ) throws SQLException {
		return insertInto(tableName, null, values);
	}

	/**
	 * Callbacks that inquireBy drives: beforeVisitRows can stop the loop before it starts,
	 * onVisitRow runs once per row until it returns false, and afterVisitRows runs only after a
	 * loop has run, while the database is still open.
	 */
	public interface IQueryHelper<T> {
		public boolean beforeVisitRows(Cursor cursor, T owner);
		/**
		 * <p>To visit each row in one SQL query loop.</p>
		 * @param cursor The cursor that contains the query result. The cursor should never be <code>null</code>.
		 * @param owner The owner of this query helper, which should be given when calling {@link BiLogDBHandler.inquireBy(String, String[], String, String[], String, BiLogDBHandler.IQueryHelper, Object) BiLogDBHandler.inquireBy}.
		 * @return <code>true</code> to visit more rows if any, or be <code>false</code> to terminate the query loop.
		 */
		public boolean onVisitRow(Cursor cursor, T owner);
		public void afterVisitRows(SQLiteDatabase db, T owner);
	}

	public static abstract class AbstractQueryHelper<T> implements IQueryHelper<T> {
		public boolean beforeVisitRows(Cursor cursor, T owner) {
			return true;
		}

		public abstract boolean onVisitRow(Cursor cursor, T owner);

		public void afterVisitRows(SQLiteDatabase db, T owner) {
		}
	}

	/**
	 * When rows are not visited this returns the total row count; otherwise it returns the number
	 * of rows passed to onVisitRow, counting the row that stopped the loop.
	 */
	public <T> int inquireBy(boolean distinct, String tableName, String[] projection, String selection, String[] selectionArgs, String orderBy, IQueryHelper<T> visitor, T owner) throws SQLException {
		int counter = 0;

		try (SQLiteDatabase db = getReadableDatabase()) {
			try (Cursor cursor = db.query(distinct, tableName, projection, selection, selectionArgs, null, null, orderBy, null)) {
				if (visitor == null || !visitor.beforeVisitRows(cursor, owner) || cursor == null || cursor.getCount() <= 0) {
					// Reached when there is no visitor, the visitor declined, or the result is
					// empty; the full count is still reported.
					counter = cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
					DebugLog.d(TAG, "Found " + counter + " row(s), but not visited");
				} else {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						// Incremented before the call, so with 5 rows and onVisitRow returning
						// false on the second row, the method returns 2.
						++counter;
						if (!visitor.onVisitRow(cursor, owner)) {
							break;
						}
					}

					DebugLog.d(TAG, "" + counter + " row(s) have been visited");
					// Called inside the try block so the visitor can still use db before it is
					// closed.
					visitor.afterVisitRows(db, owner);
				}
			}
		}

		return counter;
	}

	public <T> int inquireBy(String tableName, String[] fields, String comparisonType, String[] formatArgs, String orderMethod, IQueryHelper<T> visitor, T id) throws SQLException {
		return inquireBy(false, tableName, fields, comparisonType, formatArgs, orderMethod, visitor, id);
	}

	/**
	 * Reads an int from the first column of the first row, so the statement should return a single
	 * value, such as a SELECT COUNT(*).
	 */
	public int rowCountOf(String statement, String[] selectionArgs) throws SQLException {
		int counts = 0;

		try (SQLiteDatabase db = getReadableDatabase()) {
			try (Cursor cursor = db.rawQuery(statement, selectionArgs)) {
				if (cursor != null) {
					cursor.moveToFirst();
					counts = cursor.getInt(0);
				}
			}
		}

		return counts;
	}

	/**
	 * Joins the IDs into one IN clause, for example [3, 7, 9] gives _ID IN (3,7,9), and returns
	 * the number of rows deleted.
	 */
	public int delete( String tableName, List<Long> rows ) throws SQLException {
		StringBuilder idList = new StringBuilder();
		for ( Long idx : rows ) {
			if ( idList.length() > 0 ) {
				idList.append(",");
			}
			idList.append(idx);
		}

		try (SQLiteDatabase db = getWritableDatabase()) {
			return db.delete(tableName, COLUMN_ROWID + " IN (" + idList + ")", null);
		}
	}

}
