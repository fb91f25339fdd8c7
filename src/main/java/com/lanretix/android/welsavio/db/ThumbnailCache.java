/*
 * Stores thumbnail image bytes in SQLite, one row per media id, size name and orientation flag,
 * and evicts rows per size by least recent access. A single instance, created from the first
 * Context passed, serializes every public call on itself. getThumbnail refreshes last_access on
 * each hit so recently viewed entries survive trimming, and saveThumbnail calls trimToLimit after
 * writing to keep each size under its cap. After close the helper is null, and every method
 * returns at once with null, false or nothing.
 */
package com.lanretix.android.welsavio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;

public class ThumbnailCache {
    private static final String TAG = CloudMediaCache.class.getSimpleName();
    private ThumbnailDbHelper dbHelper = null;
    private static ThumbnailCache instance = null;

    private ThumbnailCache(Context context) {
        dbHelper = new ThumbnailDbHelper(context);
    }

    /**
     * Later calls return the same instance and ignore their Context; after close this instance
     * remains but does nothing.
     */
    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache(context);
        }
        return instance;
    }

    /**
     * The UNIQUE(media_id, size, oriented) key makes a duplicate insert replace the existing row;
     * a full store can make the insert fail, leaving added false. After each attempt trimToLimit
     * runs. If it deletes nothing, or the
     * insert succeeded, the loop stops. Only a failed insert that freed rows gets one more
     * attempt.
     */
    public synchronized void saveThumbnail(String mediaId, String size, byte[] imageData, boolean exifOriented, String mediaKind) {

        if (dbHelper == null) {
            return;
        }

        boolean added = false;
        ContentValues values;
        values = new ContentValues();
        values.put("media_id", mediaId);
        values.put("size", size);
        values.put("data", imageData);
        values.put("oriented", exifOriented ? 1 : 0);
        // Stamped with the current time so a freshly saved thumbnail ranks as most recent and is
        // kept by trimming.
        values.put("last_access", System.currentTimeMillis());
        values.put("media_kind", mediaKind);

        int retry = 2;
        do {
            retry--;
            try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
                // insertWithOnConflict returns -1 on failure. With CONFLICT_REPLACE an existing
                // row for the same key is deleted and a new row with a new _id is inserted, and an
                // exception also leaves added false.
                added = db.insertWithOnConflict(ThumbnailDbHelper.Tables.THUMBNAIL, null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
                DebugLog.log("added=" + added);
            } catch (Throwable tr) {
                DebugLog.logThrowable(tr);
            }
            if (!trimToLimit(size, added)) {
                // 削除対象のデータが無ければ何もしない
                break;
            }
            if (added) {
                break;
            }
        } while (retry > 0);
    }

    public synchronized void close() {

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Returns null when closed, when nothing matches or on any database error. The UNIQUE key
     * allows at most one matching row, so the _ID order and limit 1 simply pick it.
     */
    public synchronized byte[] getThumbnail(String mediaId, String size, boolean exifOrientationRequired) {

        if (dbHelper == null) {
            return null;
        }

        byte[] bytes = null;

        String WHERE_FOR_VALUES = ThumbnailDbHelper.ThumbnailColumns.MEDIA_ID + "=?"
                + " AND " + ThumbnailDbHelper.ThumbnailColumns.SIZE + "=?"
                + " AND " + ThumbnailDbHelper.ThumbnailColumns.ORIENTED + "=?";
        String[] WHERE_VALUES_FOR_VALUES = new String[]{
                mediaId,
                size,
                String.valueOf(exifOrientationRequired ? 1 : 0),
        };
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            try (Cursor c = db.query(ThumbnailDbHelper.Tables.THUMBNAIL, ThumbnailDbHelper.ThumbnailColumns.PROJECTION, WHERE_FOR_VALUES, WHERE_VALUES_FOR_VALUES, null, null, ThumbnailDbHelper.ThumbnailColumns._ID + " ASC", "1")) {
                if (c != null && c.moveToFirst()) {
                    bytes = c.getBlob(c.getColumnIndexOrThrow(ThumbnailDbHelper.ThumbnailColumns.DATA));
                    int id = c.getInt(c.getColumnIndexOrThrow(ThumbnailDbHelper.ThumbnailColumns._ID));
                    // Refreshing last_access on each read is what makes trimming evict the least
                    // recently viewed entries.
                    updateLastAccess(id);
                }
            }
        } catch (Throwable th) {
            DebugLog.logThrowable(th);
        }
        return bytes;
    }

    /**
     * Projects only _id so the image blob is not loaded; unlike getThumbnail, database exceptions
     * are not caught here and reach the caller.
     */
    public synchronized boolean exists(String mediaId, String size, boolean exifOrientationRequired) {

        if (dbHelper == null) {
            return false;
        }

        boolean ret = false;
        String[] PROJECTION = new String[]{
                ThumbnailDbHelper.ThumbnailColumns._ID,
        };

        String WHERE_FOR_VALUES = ThumbnailDbHelper.ThumbnailColumns.MEDIA_ID + "=?"
                + " AND " + ThumbnailDbHelper.ThumbnailColumns.SIZE + "=?"
                + " AND " + ThumbnailDbHelper.ThumbnailColumns.ORIENTED + "=?";
        String[] WHERE_VALUES_FOR_VALUES = new String[]{
                mediaId,
                size,
                String.valueOf(exifOrientationRequired ? 1 : 0)
        };
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            try (Cursor c = db.query(ThumbnailDbHelper.Tables.THUMBNAIL, PROJECTION, WHERE_FOR_VALUES, WHERE_VALUES_FOR_VALUES, null, null, null, "1")) {
                if (c != null) {
                    ret = c.getCount() > 0;
                }
            }
        }
        return ret;
    }

    /**
     * The WHERE has one placeholder, so params holds one media id, and rows of every size and
     * orientation for that id are removed. Exceptions reach the caller.
     */
    public synchronized void deleteByMediaId(String[] params) {

        if (dbHelper == null) {
            return;
        }

        String WHERE = ThumbnailDbHelper.ThumbnailColumns.MEDIA_ID + "=?";
        String[] PARAMS = params;
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            db.delete(ThumbnailDbHelper.Tables.THUMBNAIL, WHERE, PARAMS);
        }
    }

    /**
     * Returns true only when the delete statement ran without error, which tells saveThumbnail
     * that space was freed.
     */
    private boolean trimToLimit(@NonNull String size, boolean added) {

        if (dbHelper == null) {
            return false;
        }

        final String WHERE_FOR_SIZE = ThumbnailDbHelper.ThumbnailColumns.SIZE + "=?";
        final String[] WHERE_VALUES_FOR_SIZE = new String[]{
                size
        };

        // Counts only rows of this size, so each size is held to its own limit.
        int count;
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            try (Cursor c = db.query(ThumbnailDbHelper.Tables.THUMBNAIL, ThumbnailDbHelper.ThumbnailColumns.PROJECTION, WHERE_FOR_SIZE,
                    WHERE_VALUES_FOR_SIZE, null, null, null, null)) {
                if (c == null) {
                    return false;
                }
                count = c.getCount();
            }
        } catch (Throwable th) {
            DebugLog.logThrowable(th);
            return false;
        }

        DebugLog.debug(TAG, "size: " + size + " count:" + count);

        // Each threshold sits above its keep count so deletion happens in batches rather than on
        // every save. Example: 601 large rows exceed 600, so all but the 500 most recently
        // accessed are deleted, which is 101 rows; the next deletion waits until the count passes
        // 600 again.
        int OVER_THRESHOLD;
        int IN_LIMIT_COUNT;
        if (MediaExifOrientatedDownloadRequest.ThumbSize.LARGE.getParam().equals(size)) {
            // 大サムネの上限値
            OVER_THRESHOLD = 501 + 99;
            IN_LIMIT_COUNT = 500;
        } else if (MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM.getParam().equals(size)) {
            // 中サムネの上限値
            OVER_THRESHOLD = 10001 + 999;
            IN_LIMIT_COUNT = 10000;
        } else {
            // （小サムネを含む）サムネの上限値
            OVER_THRESHOLD = 5001 + 999;
            IN_LIMIT_COUNT = 5000;
        }

        // After a failed insert both limits become count - 5, so the 5 least recently accessed
        // rows of this size are deleted whatever the normal threshold is. Example: 40 rows give a
        // keep count and threshold of 35, and 40 > 35. With 5 rows or fewer nothing is deleted,
        // and the false result stops the retry.
        if (!added) {
            DebugLog.log("added=false count=" + count);
            final int underCount = 5;
            if (count > underCount) {
                IN_LIMIT_COUNT = count - 5;
                OVER_THRESHOLD = IN_LIMIT_COUNT;
            } else {
                DebugLog.info("cache delete under limit...");
                return false;
            }
        }

        // 閾値(OVER_THRESHOLD)をこえていたら、最新のIN_LIMIT_COUNT件を残してあとは削除する
        if (count > OVER_THRESHOLD) {
            DebugLog.log("size: " + size + " count:" + count + " is over threshold:" + OVER_THRESHOLD);
            // The size is bound twice: once for the outer delete and once for the subquery that
            // selects the ids to keep, newest last_access first.
            String sql = "delete from " + ThumbnailDbHelper.Tables.THUMBNAIL
                    + " where " + ThumbnailDbHelper.ThumbnailColumns.SIZE + "=?"
                    + " AND " + ThumbnailDbHelper.ThumbnailColumns._ID + " not in("
                    + "select " + ThumbnailDbHelper.ThumbnailColumns._ID
                    + " from " + ThumbnailDbHelper.Tables.THUMBNAIL
                    + " where " + ThumbnailDbHelper.ThumbnailColumns.SIZE + "=?"
                    + " order by " + ThumbnailDbHelper.ThumbnailColumns.LAST_ACCESS + " DESC limit " + IN_LIMIT_COUNT + ");";

            try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
                db.execSQL(sql, new Object[]{size, size});
            } catch (Throwable th) {
                DebugLog.logThrowable(th);
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Errors are logged rather than thrown, so a failed timestamp update never fails the read that
     * triggered it.
     */
    private void updateLastAccess(int id) {

        if (dbHelper == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(ThumbnailDbHelper.ThumbnailColumns.LAST_ACCESS, System.currentTimeMillis());
        String WHERE = ThumbnailDbHelper.ThumbnailColumns._ID + " = ?";
        String[] PARAMS = new String[]{id + ""};
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            int result = db.update(ThumbnailDbHelper.Tables.THUMBNAIL, values, WHERE, PARAMS);
            DebugLog.log("result=" + (result > 0));
        } catch (Throwable th) {
            DebugLog.logThrowable(th);
        }
    }
}
