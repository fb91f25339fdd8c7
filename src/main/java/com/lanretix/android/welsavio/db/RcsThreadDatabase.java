/*
 * Keeps a local copy of per-thread summaries, each with a selection flag, and answers id lists and
 * size totals over all rows or only selected ones. One shared instance holds the helper and a
 * writable handle, and every public method is synchronized on it, so reads, flag updates and
 * rebuilds run one at a time. Rebuilds delete all rows, then copy rows from a caller's cursor
 * inside a transaction, optionally setting the flag for chosen ids. Selection is stored as 1 in
 * the flag column and read back by matching "1".
 */
package com.lanretix.android.welsavio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanretix.android.welsavio.commons.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class RcsThreadDatabase {
    private static final String TAG = "m";
    private static RcsThreadDatabase instance;
    private RcsDatabaseHelper m_helper = null;
    private SQLiteDatabase m_database = null;

    /**
     * Opens the writable database eagerly, which runs the helper's onCreate the first time the
     * file is created.
     */
    private RcsThreadDatabase(Context context) {
        m_helper = new RcsDatabaseHelper(context);
        m_database = m_helper.getWritableDatabase();
    }

    /**
     * Lazily creates the single instance; the context only matters on the first call and later
     * calls ignore it.
     */
    public static synchronized RcsThreadDatabase getInstance(Context context) {
        if (null == instance) {
            instance = new RcsThreadDatabase(context);
        }
        return instance;
    }

    private Cursor querySelected() {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            // Bound as the string "1", which SQLite converts by the column's INTEGER affinity
            // before comparing, so rows written with 1 or true match and rows left at the default
            // 0 do not.
            final String whereClause =
                    RcsDatabaseHelper.RcsThreadColumns.THREAD_SELECT + "=?";
            final String[] whereArgs = new String[] {
                    "1"
            };

            cursor = db
                    .query(RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE,
                            RcsDatabaseHelper.RcsThreadColumns.columnsWithSelect,
                            whereClause, whereArgs, null, null, null, null);
        }
        return cursor;

    }

    /**
     * Collects the thread_id of every flagged row in table order; a thread_id stored twice appears
     * twice, and an empty table gives an empty list.
     */
    public synchronized ArrayList getSelectedIds() {
        ArrayList ids = new ArrayList();
        Cursor cursor = querySelected();
        if (cursor.moveToFirst()) {
            do {
                int idxId = cursor
                        .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_ID);
                String id = cursor.getString(idxId);
                ids.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    public synchronized long getSelectedThreadSize() {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            final String whereClause =
                    RcsDatabaseHelper.RcsThreadColumns.THREAD_SELECT + "=?";
            final String[] whereArgs = new String[] {
                    "1"
            };
            // SUM returns a single row even when no row matches, holding NULL then; with flagged
            // sizes 100 and 250 it holds 350.
            String[] columns = {
                    "SUM(" + RcsDatabaseHelper.RcsThreadColumns.THREAD_ESTIMATED_SIZE + ")"
            };
            try {
                cursor = db
                        .query(RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE,
                                columns,
                                whereClause, whereArgs, null, null, null, null);
            } catch (Exception e) {
                DebugLog.exception(TAG, "getSelectedThreadSize: ", e);
            }
        }
        // Zero is returned when no handle was available or the query threw and was logged.
        if (cursor == null) {
            return 0;
        }
        long size = 0;
        if (cursor.moveToFirst()) {
            size = cursor.getLong(0);
        }
        cursor.close();
        return size;
    }

    /**
     * Same walk as getSelectedIds but over every row regardless of the flag.
     */
    public synchronized ArrayList getAllIds() {
        ArrayList ids = new ArrayList();
        Cursor cursor = queryAll();
        if (cursor.moveToFirst()) {
            do {
                int idxId = cursor
                        .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_ID);
                String id = cursor.getString(idxId);
                ids.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    private synchronized Cursor queryAll() {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            cursor = db
                    .query(RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE,
                            RcsDatabaseHelper.RcsThreadColumns.columnsWithSelect,
                            null,
                            null, null, null, null, null);
        }
        return cursor;
    }

    /**
     * Newest first by the timestamp column, which is TEXT, so ordering is by string comparison:
     * "9" sorts above "10" unless values share a fixed width. The caller owns and must close the
     * cursor.
     */
    public synchronized Cursor queryAllOrderedByTimestamp() {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            cursor = db
                    .query(RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE,
                            RcsDatabaseHelper.RcsThreadColumns.columnsWithSelect,
                            null,
                            null, null, null, RcsDatabaseHelper.RcsThreadColumns.THREAD_LAST_TIMESTAMP + " DESC", null);
        }
        return cursor;
    }

    /**
     * Sums estimated sizes over all rows with the same single-row SUM query as
     * getSelectedThreadSize, returning 0 if the query could not run.
     */
    public synchronized long getTotalThreadSize() {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            String[] columns = {
                    "SUM(" + RcsDatabaseHelper.RcsThreadColumns.THREAD_ESTIMATED_SIZE + ")"
            };
            try {
                cursor = db
                        .query(RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE,
                                columns, null, null, null, null, null,
                                null);
            } catch (Exception e) {
                DebugLog.exception(TAG, "getSelectedThreadSize: ", e);
            }
        }
        if (cursor == null) {
            return 0;
        }
        long size = 0;
        if (cursor.moveToFirst()) {
            size = cursor.getLong(0);
        }
        cursor.close();
        return size;
    }

    /**
     * Sets the flag of each row whose thread_id is a key in the map to that key's value; rows
     * whose ids are absent keep their flag. With map {a=1, b=0} and rows a, b, c, row a becomes 1,
     * b becomes 0 and c is untouched. Values must be Integer, since the cast from Object unboxes
     * and anything else throws.
     */
    public synchronized void updateSelection(HashMap selectedIds) {
        if (m_database == null) {
            return;
        }

        SQLiteDatabase db = m_helper.getReadableDatabase();
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        // All updates share one transaction; any exception is logged and ends it without success,
        // rolling back every update from this call.
        m_database.beginTransaction();
        try {
            cursor = queryAll();
            if (cursor.moveToFirst()) {
                do {
                    String threadId = cursor.getString(cursor
                            .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_ID));
                    if (selectedIds.containsKey(threadId)) {
                        int select = (int) selectedIds.get(threadId);
                        // Rebuilds the full row from the current cursor position, so the update
                        // rewrites every data column with its present value plus the new flag.
                        ContentValues values = toContentValues(cursor);
                        values.put(RcsDatabaseHelper.RcsThreadColumns.THREAD_SELECT, select);
                        final String whereClause =
                                RcsDatabaseHelper.RcsThreadColumns.THREAD_ID + "=?";
                        final String[] whereArgs = new String[] {
                                threadId + ""
                        };

                        Cursor c = db.query(
                                RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE,
                                RcsDatabaseHelper.RcsThreadColumns.columnsWithSelect,
                                whereClause, whereArgs, null, null,
                                null, null);
                        m_database
                                .update(RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE,
                                        values,
                                        whereClause, whereArgs);
                        if (c != null) {
                            c.close();
                        }
                    }
                } while (cursor.moveToNext());
                // Only reached when the table has at least one row; with none, the transaction
                // ends with nothing to commit.
                m_database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "Exception : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            m_database.endTransaction();
        }
    }

    /**
     * Clears the table outside any transaction; a failure is logged and the old rows remain.
     */
    public synchronized void deleteAll() {
        if (m_database == null) {
            return;
        }
        try {
            m_database.delete(
                    RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE, null,
                    null);
        } catch (Exception e) {
            DebugLog.error(TAG, e.toString());
        }
    }

    /**
     * The delete commits before the inserts start, so if copying fails or the cursor is empty, the
     * table is left empty.
     */
    public synchronized void replaceAll(Cursor cursor) {
        deleteAll();
        insertRows(cursor);
    }

    /**
     * Selected ids are read before the delete, so rows in the new cursor with a previously
     * selected thread_id are flagged again; selected ids absent from the new cursor are dropped.
     */
    public synchronized void replaceKeepingSelection(Cursor cursor) {
        ArrayList selectedIds = getSelectedIds();
        deleteAll();
        insertRowsWithSelection(cursor, selectedIds);
    }

    public synchronized void replaceWithSelection(Cursor cursor, Set selectedIds) {

        // Copied to a list because insertRowsWithSelection checks membership with
        // ArrayList.contains.
        ArrayList selectedThreadIds = new ArrayList(selectedIds);

        deleteAll();

        insertRowsWithSelection(cursor, selectedThreadIds);
    }

    /**
     * Copies each cursor row from its first row on; the flag is not copied so it takes its default
     * 0, and _id is left to autoincrement.
     */
    private void insertRows(Cursor cursor) {
        if (m_database == null) {
            return;
        }

        m_database.beginTransaction();

        try {
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values;

                    values = toContentValues(cursor);
                    m_database.insert(
                            RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE,
                            null, values);

                } while (cursor.moveToNext());
                m_database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "Exception : " + e.toString());
        } finally {
            m_database.endTransaction();
        }
    }

    /**
     * Copies rows like insertRows, adding the flag for rows whose thread_id is in the list; others
     * keep the default 0. With list [b] and rows a, b, only b is stored as selected.
     */
    private void insertRowsWithSelection(Cursor cursor, ArrayList insertSelectedIds) {
        if (m_database == null) {
            return;
        }

        SQLiteDatabase db = m_helper.getReadableDatabase();
        if (db == null) {
            return;
        }
        m_database.beginTransaction();

        try {
            if (cursor.moveToFirst()) {
                do {
                    String threadId = cursor.getString(cursor
                            .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_ID));
                    ContentValues values = toContentValues(cursor);

                    if (insertSelectedIds.contains(threadId)) {
                        // The Boolean true is bound as 1, which the "1" filter in the selection
                        // queries matches.
                        values.put(RcsDatabaseHelper.RcsThreadColumns.THREAD_SELECT, true);
                        m_database.insert(
                                RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE,
                                null, values);

                    } else {
                        m_database.insert(
                                RcsDatabaseHelper.RcsThreadColumns.RCS_THREAD_TABLE,
                                null, values);
                    }

                } while (cursor.moveToNext());

                m_database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // A failed row, including a missing column in the source cursor, rolls back every
            // insert of this call.
            DebugLog.error(TAG, "Exception : " + e.toString());
        } finally {
            m_database.endTransaction();
        }

    }

    /**
     * Reads the seven data columns by name, so the source cursor may order them freely but must
     * contain all; a missing one makes getColumnIndexOrThrow throw IllegalArgumentException. _id
     * and the flag are left out.
     */
    private ContentValues toContentValues(Cursor cursor) {
        String threadId = cursor.getString(cursor
                .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_ID));
        long threadSize = cursor.getLong(cursor
                .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_ESTIMATED_SIZE));
        String threadTitle = cursor.getString(cursor
                .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_TITLE));
        long totalMessages = cursor.getLong(cursor
                .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_TOTAL_MESSAGES));
        long totalFiles = cursor.getLong(cursor
                .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_TOTAL_FILES));
        long totalCalls = cursor.getLong(cursor
                .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_TOTAL_CALLS));
        String lastTimestamp = cursor.getString(cursor
                .getColumnIndexOrThrow(RcsDatabaseHelper.RcsThreadColumns.THREAD_LAST_TIMESTAMP));

        ContentValues values = new ContentValues();

        values.put(RcsDatabaseHelper.RcsThreadColumns.THREAD_ID, threadId);
        values.put(RcsDatabaseHelper.RcsThreadColumns.THREAD_ESTIMATED_SIZE, threadSize);
        values.put(RcsDatabaseHelper.RcsThreadColumns.THREAD_TITLE, threadTitle);
        values.put(RcsDatabaseHelper.RcsThreadColumns.THREAD_TOTAL_MESSAGES, totalMessages);
        values.put(RcsDatabaseHelper.RcsThreadColumns.THREAD_TOTAL_FILES, totalFiles);
        values.put(RcsDatabaseHelper.RcsThreadColumns.THREAD_TOTAL_CALLS, totalCalls);
        values.put(RcsDatabaseHelper.RcsThreadColumns.THREAD_LAST_TIMESTAMP, lastTimestamp);

        return values;
    }

}
