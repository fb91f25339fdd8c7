/*
 * Creates and versions the SQLite file behind UnnecessaryMediaDao under schema version 1. The
 * constructor builds the file path with getDbFilePath and getDbDirectory and passes it, with the
 * version, to BaseDatabaseHelper. onCreate builds the six tables. Both an upgrade and a downgrade
 * drop every table and build them again, so stored media and selections do not survive a version
 * change.
 */
package com.lanretix.android.welsavio.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanretix.android.welsavio.commons.DebugLog;

import java.io.File;

public class UnnecessaryMediaDbHelper extends BaseDatabaseHelper {

    private static final String TAG = "p";

    public UnnecessaryMediaDbHelper(final Context context) {
        // The version passed here is what drives onUpgrade or onDowngrade when it differs from the
        // version stored in the existing file.
        super(context, getDbFilePath(context), 1);
    }

    /**
     * Gives the absolute path of unnecessary.db inside the directory from getDbDirectory, and logs
     * that path at debug level.
     */
    public static String getDbFilePath(final Context context) {
        final File file = new File(getDbDirectory(context), "unnecessary.db");
        final String createFilePath = file.getAbsolutePath();

        DebugLog.debug(TAG, "createFilePath:" + createFilePath);
        return createFilePath;
    }

    protected static File getFilesDirectory(final Context context) {
        return context.getFilesDir();
    }

    /**
     * The database directory is the child named unnecessary_db, built by
     * BaseDatabaseHelper.childFile, under the app's private files directory.
     */
    public static File getDbDirectory(final Context context) {
        return BaseDatabaseHelper.childFile(getFilesDirectory(context), "unnecessary_db");
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        DebugLog.info(TAG, "onCreate");
        createTables(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        DebugLog.info(TAG, "onUpgrade oldVersion = " + oldVersion + " newVersion = " + newVersion);
        // IF EXISTS lets an upgrade run even when some tables were never created.
        db.execSQL("DROP TABLE IF EXISTS 'UnnecessaryAllMediaTable';");
        db.execSQL("DROP TABLE IF EXISTS 'OutOfFocusMediaTable';");
        db.execSQL("DROP TABLE IF EXISTS 'SimilarGroupTable';");
        db.execSQL("DROP TABLE IF EXISTS 'SimilarMediaTable';");
        db.execSQL("DROP TABLE IF EXISTS 'ShortMovieTable';");
        db.execSQL("DROP TABLE IF EXISTS 'SelectedMediaTable';");
        createTables(db);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        DebugLog.info(TAG, "onDowngrade oldVersion = " + oldVersion +
                " newVersion = " + newVersion);
        // These drops lack IF EXISTS, so each table must exist; a missing one makes execSQL throw
        // before the tables are rebuilt.
        db.execSQL("DROP TABLE UnnecessaryAllMediaTable;");
        db.execSQL("DROP TABLE OutOfFocusMediaTable;");
        db.execSQL("DROP TABLE SimilarGroupTable;");
        db.execSQL("DROP TABLE SimilarMediaTable;");
        db.execSQL("DROP TABLE ShortMovieTable;");
        db.execSQL("DROP TABLE SelectedMediaTable;");
        createTables(db);
    }

    private void createTables(final SQLiteDatabase db) {
        // Every media table keeps media_id UNIQUE, and SelectedMediaTable relies on that to stay a
        // set of IDs. SimilarMediaTable leaves grouping_media_id non-unique so that one group can
        // hold many members, but a photo appearing in two groups is stored only once.
        try {
            // 不要写真楽動画データを一時保存
            db.execSQL("CREATE TABLE UnnecessaryAllMediaTable("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "del_type INTEGER,"
                    + "media_id TEXT NOT NULL UNIQUE,"
                    + "shoot_dtime TEXT,"
                    + "file_size INTEGER,"
                    + "media_count INTEGER);");

            // 焦点の合っていない写真のデータを一時保存
            db.execSQL("CREATE TABLE OutOfFocusMediaTable("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "media_id TEXT NOT NULL UNIQUE,"
                    + "shoot_dtime TEXT,"
                    + "shoot_dtime_month_year INTEGER,"
                    + "file_size INTEGER,"
                    + "page INTEGER);"); // ページ番号

            // 似ている写真のグループデータを一時保存
            db.execSQL("CREATE TABLE SimilarGroupTable("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"               // ID
                    + "grouping_media_id TEXT NOT NULL UNIQUE,"// グループID
                    + "typical_shoot_dtime TEXT,"    // 代表画像の撮影日時
                    + "shoot_dtime_month_year INTEGER);"); // 代表画像の撮影年月

            // 似ている写真の画像データを一時保存
            db.execSQL("CREATE TABLE SimilarMediaTable("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"               // ID
                    + "grouping_media_id TEXT,"   // グループID
                    + "media_id TEXT NOT NULL UNIQUE,"             // 画像ID
                    + "shoot_dtime TEXT,"            // 画像の撮影日時
                    + "shoot_dtime_month_year INTEGER,"    // 画像の撮影年月
                    + "file_size INTEGER,"            // 画像のサイズ
                    + "page INTEGER);"); // ページ番号

            // 動画データを一時保存
            db.execSQL("CREATE TABLE ShortMovieTable("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"               // ID
                    + "media_id TEXT NOT NULL UNIQUE,"                    // 動画のメディアID
                    + "shoot_dtime TEXT,"          // 動画の撮影日時
                    + "shoot_dtime_month_year INTEGER,"   // 動画の撮影年月
                    + "file_size INTEGER,"          // 動画のサイズ
                    + "page INTEGER);"); // ページ番号

            // 選択された不要写真楽動画IDを一時保存
            db.execSQL("CREATE TABLE SelectedMediaTable("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," // ID
                    + "media_id TEXT NOT NULL UNIQUE);");
        } catch (SQLException e) {
            // All six statements share one try block, so one failing statement skips the tables
            // after it and the error is only logged.
            DebugLog.error(TAG, e.toString());
        }
    }
}
