/*
 * Creates and versions the SQLite file for upload data. It holds a media table, an upload-status
 * table, an index on each table's hash column and a view that joins the two tables by hash.
 * onCreate builds the schema. Any version change, up or down, drops every table, index and view
 * and rebuilds them empty, so stored rows do not survive it.
 */
package com.lanretix.android.welsavio.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanretix.android.welsavio.commons.DebugLog;

class UploadMediaDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this number triggers onUpgrade or onDowngrade, and both discard all stored rows.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "upload_media.db";

    public static String TABLE_MEDIA = "MediaData";
    public static String TABLE_UPLOAD_STATUS = "UploadStatus";
    public static String VIEW_UPLOAD_TARGET = "UploadTargetData";

    private Context context;

    public UploadMediaDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Tables are created before the indexes and view that refer to them. An SQLException from any
     * statement is logged, and the statements after it are skipped.
     */
    private void createTables(SQLiteDatabase db) {
        // hash is required and indexed because the view joins each media row to its status row
        // through it.
        String createMediaSql = "CREATE TABLE " + TABLE_MEDIA
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_display_name TEXT,"
                + "title TEXT,"
                + "_data TEXT,"
                + "media_id INTEGER DEFAULT 0,"
                + "_size INTEGER DEFAULT 0,"
                + "datetaken INTEGER DEFAULT 0,"
                + "datetaken_exif TEXT,"
                + "date_added INTEGER DEFAULT 0,"
                + "date_modified INTEGER DEFAULT 0,"
                + "filetype INTEGER DEFAULT 0,"
                + "mime_type TEXT,"
                + "year_month INTEGER DEFAULT 0,"
                + "valid INTEGER DEFAULT 0,"
                + "hash TEXT NOT NULL"
                + ");";

        String createMediaIndexSql =
                "CREATE INDEX idxSearchFile ON " + TABLE_MEDIA + "(hash);";

        String createUploadStatusSql = "CREATE TABLE " + TABLE_UPLOAD_STATUS
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "upload_status INTEGER DEFAULT 0,"
                + "upload_date INTEGER DEFAULT 0,"
                + "hash TEXT NOT NULL"
                + ");";

        String createUploadStatusIndexSql =
                "CREATE INDEX idxSearchStatus ON " + TABLE_UPLOAD_STATUS + "(hash);";

        try {
            db.execSQL(createMediaSql);
            db.execSQL(createUploadStatusSql);
            db.execSQL(createMediaIndexSql);
            db.execSQL(createUploadStatusIndexSql);
            createView(db);
        } catch (SQLException e) {
            DebugLog.error("DatabaseHelper", e.toString());
        }
    }

    static void createView(SQLiteDatabase db) {
        // The LEFT OUTER JOIN keeps media rows that have no status row, and coalesce reports their
        // upload_status and upload_date as 0, which UploadState reads as NOT_UPLOAD. _id and hash
        // exist in both tables, so MediaData's are named. IF NOT EXISTS lets this run when the
        // view already exists.
        String sqlCreateView = "CREATE VIEW IF NOT EXISTS " + VIEW_UPLOAD_TARGET
                + " AS "
                + " SELECT MediaData._id AS _id,"
                + "MediaData._display_name AS _display_name,"
                + "MediaData._size AS _size,"
                + "MediaData.hash AS hash,"
                + "title, _data, media_id, datetaken, datetaken_exif,"
                + " date_added, date_modified, filetype, mime_type, year_month,"
                + " valid, coalesce(upload_status,0) AS upload_status,"
                + "coalesce(upload_date,0) AS upload_date"
                + " FROM MediaData LEFT OUTER JOIN UploadStatus"
                + " ON MediaData.hash = UploadStatus.hash"
                + " ORDER BY datetaken_exif DESC;";

        db.execSQL(sqlCreateView);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.info("DatabaseHelper", "onCreate");
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.info("DatabaseHelper", "onDowngrade oldVersion = " + oldVersion + " newVersion = " + newVersion);
        db.execSQL("DROP TABLE " + TABLE_MEDIA + ";");
        db.execSQL("DROP TABLE " + TABLE_UPLOAD_STATUS + ";");
        db.execSQL("DROP INDEX IF EXISTS idxSearchFile;");
        db.execSQL("DROP INDEX IF EXISTS idxSearchStatus;");
        db.execSQL("DROP VIEW " + VIEW_UPLOAD_TARGET + ";");
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.info("DatabaseHelper", "onUpgrade oldVersion = " + oldVersion + " newVersion = " + newVersion);
        db.execSQL("DROP TABLE " + TABLE_MEDIA + ";");
        db.execSQL("DROP TABLE " + TABLE_UPLOAD_STATUS + ";");
        db.execSQL("DROP INDEX IF EXISTS idxSearchFile;");
        db.execSQL("DROP INDEX IF EXISTS idxSearchStatus;");
        db.execSQL("DROP VIEW " + VIEW_UPLOAD_TARGET + ";");
        createTables(db);
    }

}
