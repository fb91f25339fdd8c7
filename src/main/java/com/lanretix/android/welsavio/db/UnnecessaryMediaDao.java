/*
 * Caches lists of media from a backup response in a local SQLite database and tracks which media
 * IDs the user has selected. One shared instance owns a single UnnecessaryMediaDbHelper. The save
 * methods write one table per category (out-of-focus photos, similar-photo groups and their
 * members, short movies) and mark items in SelectedMediaTable as they go, while saveResponse fills
 * a separate flat table mixing all three categories. Because media_id is unique in every table,
 * saving an ID that is already stored keeps the old row, and the clear methods each empty one
 * table. The query methods return open cursors.
 */
package com.lanretix.android.welsavio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.contacts.StorageUtils;
import app.unnecessary.media.MediaType;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.UnnecessaryMediaListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Almost every method is synchronized on this instance. One method can call another, as
 * toggleSelected and the save methods do, because Java monitors are reentrant.
 */
public class UnnecessaryMediaDao {

    private static final String TAG = "o";

    /**
     * Created lazily by getInstance and never reset, so every caller shares one helper and one
     * database file.
     */
    private static UnnecessaryMediaDao instance;

    private UnnecessaryMediaDbHelper dbHelper;

    private UnnecessaryMediaDao(Context context) {
        dbHelper = new UnnecessaryMediaDbHelper(context);
    }

    /**
     * The Context from the first call is the one the helper is built with; contexts passed on
     * later calls are ignored. The static synchronized lock stops two threads from each building
     * an instance.
     */
    public synchronized static UnnecessaryMediaDao getInstance(Context context) {
        if (instance == null) {
            instance = new UnnecessaryMediaDao(context);
        }
        return instance;
    }

    /**
     * Fills UnnecessaryAllMediaTable with the three categories in order (out-of-focus, similar,
     * short movies) inside one transaction. Each row is tagged with its MediaType value in
     * del_type. A null or empty list for a category just skips that category.
     */
    public synchronized void saveResponse(UnnecessaryMediaListResponse.Response response) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                // 画像データ (焦点の合っていない写真) を挿入
                List<UnnecessaryMediaListResponse.Response.OutOfFocusMedia> outOfFocusMediaList =
                        response.getOutOfFocusMediaList();

                // media_count stores the count reported by the response, not the list size, so
                // every out-of-focus row carries the same total.
                int outOfFocusMediaListCount = response.getOutOfFocusMediaListCount();

                if (outOfFocusMediaList != null && outOfFocusMediaList.size() > 0) {
                    for (UnnecessaryMediaListResponse.Response.OutOfFocusMedia outOfFocusMedia : outOfFocusMediaList) {

                        int type = MediaType.OUT_OF_FOCUS.getType();
                        long mediaId = outOfFocusMedia.getMediaId();
                        String shootTime = outOfFocusMedia.getShootDTimeString();
                        long fileSize = outOfFocusMedia.getSize();

                        insertUnnecessaryMedia(db, type, mediaId, shootTime, fileSize, outOfFocusMediaListCount);
                    }
                }

                // 画像データ (似ている写真) を挿入
                List<UnnecessaryMediaListResponse.Response.SimilarMediaInfo> similarMediaInfoList =
                        response.getSimilarMediaInfoList();

                int similarMediaListCount = response.getSimilarMediaListCount();

                if (similarMediaInfoList != null && similarMediaInfoList.size() > 0) {
                    // Counts down across all similar groups together, not per group. For example,
                    // groups of 3 and 2 members store all 3 of the first group (4 to 1), then the
                    // first member of the second (1 to 0), then stop.
                    int insertCount = 4; // 画像データ挿入数は4固定
                    for (UnnecessaryMediaListResponse.Response.SimilarMediaInfo info : similarMediaInfoList) {
                        List<UnnecessaryMediaListResponse.Response.SimilarMediaInfo.Media> mediaList =
                                info.getMediaList();

                        for (UnnecessaryMediaListResponse.Response.SimilarMediaInfo.Media media : mediaList) {

                            int type = MediaType.SIMILAR.getType();
                            long mediaId = media.getMediaId();
                            String shootTime = media.getShootDTimeString();
                            long fileSize = media.getSize();

                            insertUnnecessaryMedia(db, type, mediaId, shootTime, fileSize, similarMediaListCount);

                            insertCount--;
                            if (insertCount <= 0) {
                                break;
                            }
                        }

                        // The inner break only ends the current group; this second check is what
                        // stops the loop from moving on to the next group once the cap is used up.
                        if (insertCount <= 0) {
                            break;
                        }
                    }
                }

                // 動画データを挿入
                List<UnnecessaryMediaListResponse.Response.ShortMovie> shortMovieList = response.getShortMovieList();

                int shortMovieMediaListCount = response.getShortMovieMediaListCount();

                if (shortMovieList != null && shortMovieList.size() > 0) {
                    for (UnnecessaryMediaListResponse.Response.ShortMovie shortMovie : shortMovieList) {

                        int type = MediaType.SHORT_MOVIE.getType();
                        long mediaId = shortMovie.getMediaId();
                        String shootTime = shortMovie.getShootDTimeString();
                        long fileSize = shortMovie.getSize();

                        insertUnnecessaryMedia(db, type, mediaId, shootTime, fileSize, shortMovieMediaListCount);
                    }
                }

                // Reached only if no step threw. endTransaction in the finally block then commits;
                // otherwise it rolls back every insert from all three categories, and the
                // exception is only logged.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * SQLiteDatabase.insert returns -1 on a constraint conflict instead of throwing. A media_id
     * already in the table is therefore skipped without breaking the caller's transaction. The
     * long mediaId is stored in a TEXT column.
     */
    private synchronized void insertUnnecessaryMedia(SQLiteDatabase db, int type, long mediaId,
            String shootTime, long fileSize, int mediaListCount) {
        ContentValues values = new ContentValues();
        values.put("del_type", type);
        values.put("media_id", mediaId);
        values.put("shoot_dtime", shootTime);
        values.put("file_size", fileSize);
        values.put("media_count", mediaListCount);
        db.insert("UnnecessaryAllMediaTable", null, values);
    }

    /**
     * Stores one page of out-of-focus photos with its page number in a single transaction. Each
     * photo is also marked as selected, so a newly loaded out-of-focus photo starts out selected.
     * A null list throws inside the try, and that error is only logged.
     */
    public synchronized void saveOutOfFocusMedia(List<UnnecessaryMediaListResponse.Response.OutOfFocusMedia> mediaList, int page) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                for (UnnecessaryMediaListResponse.Response.OutOfFocusMedia outOfFocusMedia : mediaList) {
                    ContentValues values = new ContentValues();
                    values.put("media_id", outOfFocusMedia.getMediaId());
                    values.put("shoot_dtime", outOfFocusMedia.getShootDTimeString());
                    values.put("shoot_dtime_month_year", outOfFocusMedia.getShootDTimeYearMonthValue());
                    values.put("file_size", outOfFocusMedia.getSize());
                    values.put("page", page);

                    db.insert("OutOfFocusMediaTable", null, values);

                    // The selection table is keyed by the string form of the ID, while the row
                    // above stores getMediaId().
                    insertSelectedMedia(outOfFocusMedia.getMediaIdString());
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Marks one ID as selected. Because media_id is UNIQUE in SelectedMediaTable, marking an ID
     * that is already selected inserts nothing and leaves one row. The save methods and
     * toggleSelected call this from inside their own transactions.
     */
    public synchronized void insertSelectedMedia(String mediaId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("media_id", mediaId);

                db.insert("SelectedMediaTable", null, values);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Same pattern as saveOutOfFocusMedia for short movies: each movie is stored with the page
     * number and marked as selected.
     */
    public synchronized void saveShortMovies(List<UnnecessaryMediaListResponse.Response.ShortMovie> mediaList, int page) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                for (UnnecessaryMediaListResponse.Response.ShortMovie shortMovie : mediaList) {
                    ContentValues values = new ContentValues();
                    values.put("media_id", shortMovie.getMediaId());
                    values.put("shoot_dtime", shortMovie.getShootDTimeString());
                    values.put("shoot_dtime_month_year", shortMovie.getShootDTimeYearMonthValue());
                    values.put("file_size", shortMovie.getSize());
                    values.put("page", page);

                    db.insert("ShortMovieTable", null, values);

                    insertSelectedMedia(shortMovie.getMediaIdString());
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Writes one SimilarGroupTable row per group, which has no page column. It then passes that
     * group's members, with the page, to saveSimilarMedia, so a group and its members commit or
     * roll back together.
     */
    public synchronized void saveSimilarGroups(List<UnnecessaryMediaListResponse.Response.SimilarMediaInfo> similarMediaInfoList, int page) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                for (UnnecessaryMediaListResponse.Response.SimilarMediaInfo similarMediaInfo : similarMediaInfoList) {
                    ContentValues values = new ContentValues();
                    values.put("grouping_media_id", similarMediaInfo.getGroupingMediaId());
                    values.put("typical_shoot_dtime", similarMediaInfo.getTypicalShootDTimeString());
                    values.put("shoot_dtime_month_year", similarMediaInfo.getTypicalShootDTimeYearMonthValue());

                    db.insert("SimilarGroupTable", null, values);

                    saveSimilarMedia(similarMediaInfo.getGroupingMediaIdString(), similarMediaInfo.getMediaList(), page);
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Links each member to its group through grouping_media_id and marks every member except the
     * first one in list order. For example, a group of 3 leaves 2 IDs selected. An empty list
     * writes nothing.
     */
    public synchronized void saveSimilarMedia(String groupMediaId, List<UnnecessaryMediaListResponse.Response.SimilarMediaInfo.Media> mediaList, int page) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                boolean isFirst = true;
                for (UnnecessaryMediaListResponse.Response.SimilarMediaInfo.Media media : mediaList) {
                    ContentValues values = new ContentValues();
                    values.put("grouping_media_id", groupMediaId);
                    values.put("media_id", media.getMediaId());
                    values.put("shoot_dtime", media.getShootDTimeString());
                    values.put("shoot_dtime_month_year", media.getShootDTimeYearMonthValue());
                    values.put("file_size", media.getSize());
                    values.put("page", page);

                    db.insert("SimilarMediaTable", null, values);

                    // 先頭の画像は選択状態にしない
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        insertSelectedMedia(media.getMediaIdString());
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Reads every media_id string from SelectedMediaTable. It returns an empty list when nothing
     * is selected or no database is available. Unlike most methods here, it is not synchronized.
     * The cursor is closed here before returning.
     */
    public ArrayList<String> getSelectedMediaIds() {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.query("SelectedMediaTable",
                    null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow("media_id");
                do {
                    list.add(cursor.getString(columnIndex));
                } while (cursor.moveToNext());
            }

            StorageUtils.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns every row of UnnecessaryAllMediaTable. The caller must close the cursor, and must
     * handle null, which is returned when no database is available.
     */
    public synchronized Cursor queryAllMedia() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            cursor = db.query("UnnecessaryAllMediaTable",
                    null, null, null, null, null, null);
        }
        return cursor;
    }

    /**
     * Same contract as queryAllMedia, for OutOfFocusMediaTable.
     */
    public synchronized Cursor queryOutOfFocusMedia() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            cursor = db.query("OutOfFocusMediaTable",
                    null, null, null, null, null, null);
        }
        return cursor;
    }

    /**
     * Gives the number of selected IDs, or 0 when no database is available. It is not
     * synchronized.
     */
    public long countSelectedMedia() {
        long count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            count = DatabaseUtils.queryNumEntries(db, "SelectedMediaTable");
        }
        return count;
    }

    /**
     * Same contract as queryAllMedia, for ShortMovieTable.
     */
    public synchronized Cursor queryShortMovies() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            cursor = db.query("ShortMovieTable",
                    null, null, null, null, null, null);
        }
        return cursor;
    }

    /**
     * Reads the shoot month-year from SimilarMediaTable, not from SimilarGroupTable, using
     * whichever member row of the group the query returns first; no ORDER BY is given. It returns
     * 0 for an empty or null ID, or for a group with no stored members.
     */
    public synchronized int getGroupMonthYear(String groupMediaId) {
        int yearMonth = 0;
        if (StringUtils.isEmpty(groupMediaId)) return yearMonth;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.query("SimilarMediaTable",
                    null, "grouping_media_id = ?",
                    new String[]{groupMediaId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(
                        "shoot_dtime_month_year");
                yearMonth = cursor.getInt(columnIndex);
            }
            StorageUtils.closeCursor(cursor);
        }
        return yearMonth;
    }

    /**
     * Same contract as queryAllMedia, for SimilarMediaTable.
     */
    public synchronized Cursor querySimilarMedia() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        if (db != null) {
            cursor = db.query("SimilarMediaTable", null,
                    null, null, null, null, null);
        }
        return cursor;
    }

    /**
     * Returns true if a SelectedMediaTable row matches the ID exactly, compared as text.
     */
    public synchronized boolean isSelected(String mediaId) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.query("SelectedMediaTable", null,
                    "media_id = ?", new String[]{mediaId}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            StorageUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Deletes all rows without a transaction; a failure is only logged. This and the other clear
     * methods each touch one table, so a caller resetting everything must call each one.
     */
    public synchronized void clearOutOfFocusMedia() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.delete("OutOfFocusMediaTable", null, null);
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            }
        }
    }

    public synchronized void clearSelectedMedia() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.delete("SelectedMediaTable", null, null);
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            }
        }
    }

    public synchronized void clearShortMovies() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.delete("ShortMovieTable", null, null);
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            }
        }
    }

    public synchronized void clearSimilarGroups() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.delete("SimilarGroupTable", null, null);
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            }
        }
    }

    public synchronized void clearSimilarMedia() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.delete("SimilarMediaTable", null, null);
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            }
        }
    }

    public synchronized void clearAllMedia() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.delete("UnnecessaryAllMediaTable", null, null);
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            }
        }
    }

    /**
     * Removing an ID that is not selected deletes nothing and raises no error.
     */
    public synchronized void removeSelected(String mediaId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                db.delete("SelectedMediaTable", "media_id = ?",
                        new String[]{mediaId});
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            }
        }
    }

    /**
     * Runs the check and the insert or delete inside one transaction, under this object's lock, so
     * the toggle reaches the database as a single step. If either call throws, the change is
     * rolled back and only logged.
     */
    public synchronized void toggleSelected(String mediaId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                if (isSelected(mediaId)) {
                    removeSelected(mediaId);
                } else {
                    insertSelectedMedia(mediaId);
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }
}
