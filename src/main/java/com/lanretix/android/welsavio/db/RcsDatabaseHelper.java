/*
 * Defines the SQLite schema for one table of per-thread summary rows and creates it when the
 * database file is first opened. The nested column holder supplies the table name, column names
 * and two projections, which the thread store uses for every query and insert, so the SQL here and
 * there stays in step.
 */
package com.lanretix.android.welsavio.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanretix.android.welsavio.commons.DebugLog;

public class RcsDatabaseHelper extends SQLiteOpenHelper {	
	private final static String TAG = "n";
	public RcsDatabaseHelper(Context context) {
		// Opens or creates rcs.db at schema version 1; onUpgrade runs only when this number is
		// raised above the version stored in the file.
		super(context, "rcs.db", null, 1);
	}
	 
	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.debug(TAG, "onCreate");
		// A failure to create the table is logged and swallowed, so the helper still opens the
		// database but later queries on the table will fail.
		try {
			db.execSQL("CREATE TABLE "+RcsThreadColumns.RCS_THREAD_TABLE
					+ "("
					+ RcsThreadColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ RcsThreadColumns.THREAD_ID
					+ " TEXT,"
					+ RcsThreadColumns.THREAD_ESTIMATED_SIZE
					+ " INTEGER,"
					+ RcsThreadColumns.THREAD_TITLE
					+ " TEXT,"
					+ RcsThreadColumns.THREAD_TOTAL_MESSAGES
					+ " INTEGER,"
					+ RcsThreadColumns.THREAD_TOTAL_FILES
					+ " INTEGER,"
					+ RcsThreadColumns.THREAD_TOTAL_CALLS
					+ " INTEGER,"
					+ RcsThreadColumns.THREAD_LAST_TIMESTAMP
					+ " TEXT,"
					+ RcsThreadColumns.THREAD_SELECT + " INTEGER"
					+ " DEFAULT 0" + ");");
			
		} catch (SQLException e) {
			DebugLog.error(TAG, e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.debug(TAG, "onUpgrade oldVersion = " + oldVersion + " newVersion = " + newVersion);
	}
	
	public abstract static class RcsThreadColumns{ 
		static final String THREAD_ID = "thread_id";
		static final String THREAD_ESTIMATED_SIZE = "thread_estimated_size";
		static final String THREAD_TITLE = "thread_title";
		static final String THREAD_TOTAL_MESSAGES = "thread_total_messages";
		static final String THREAD_TOTAL_FILES = "thread_total_files";
		static final String THREAD_TOTAL_CALLS = "thread_total_calls";
		static final String THREAD_LAST_TIMESTAMP = "thread_last_timestamp";
		static final String THREAD_SELECT = "thread_select";
		
		static final String RCS_THREAD_TABLE = "RcsThreadData";
		static final String _ID = "_id";
		
		/**
		 * Same as columnsWithSelect minus the selection flag column.
		 */
		public static String[] baseColumns = {
			_ID,
			THREAD_ID,
			THREAD_ESTIMATED_SIZE,
			THREAD_TITLE,
			THREAD_TOTAL_MESSAGES,
			THREAD_TOTAL_FILES,
			THREAD_TOTAL_CALLS,
			THREAD_LAST_TIMESTAMP
		};
		
		public static String[] columnsWithSelect = {
			_ID,
			THREAD_ID,
			THREAD_ESTIMATED_SIZE,
			THREAD_TITLE,
			THREAD_TOTAL_MESSAGES,
			THREAD_TOTAL_FILES,
			THREAD_TOTAL_CALLS,
			THREAD_LAST_TIMESTAMP,
			THREAD_SELECT
		};		
	}
}
