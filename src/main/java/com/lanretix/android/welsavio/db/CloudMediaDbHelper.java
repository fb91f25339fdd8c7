/*
 * Defines the schema and file location of the per-key cloud media database. There are four tables,
 * MediaData, TrashData, AlbumData and AlbumMediaData, whose column names come from the
 * AlbumTableColumn and MediaTableColumn enums, together with the projections that CloudMediaCache
 * queries with. Each key's file sits under a cloud_media_db directory in the app files directory.
 * The helper callbacks build all four tables on creation, and on any version change they drop and
 * rebuild them.
 */
package com.lanretix.android.welsavio.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanretix.android.welsavio.commons.Logger;

import java.io.File;

public class CloudMediaDbHelper extends BaseDatabaseHelper {
    public CloudMediaDbHelper(Context context, String cacheKey) {
        // The absolute path from getDbPath is handed to BaseDatabaseHelper, so each cacheKey gets
        // its own database file.
        super(context, getDbPath(context, cacheKey), 8);
    }

    /**
     * AlbumColumns takes each name from AlbumTableColumn, the enum that also builds the table in
     * createTable. readAlbum looks up every PROJECTION column by name, so a column removed from
     * PROJECTION makes readAlbum return null.
     */
    public static abstract class AlbumTable {
        public static final String                   NAME        = "AlbumData";
        public static final String[]                 PROJECTION  ={
                AlbumColumns.ID,
                AlbumColumns.ALBUM_ID,
                AlbumColumns.TITLE,
                AlbumColumns.ALBUM_MEDIA_ID,
                AlbumColumns.ALBUM_MEDIA_COUNT,
                AlbumColumns.CREATE_DATE,
                AlbumColumns.UPDATED_DATE,
                AlbumColumns.PAGE,
        };

        /**
         * アルバムテーブルのカラム
         */
        public abstract static class AlbumColumns {
            /* Androidの予約語フィールド */
            /** ID */
            public static final String ID                 = AlbumTableColumn._id.name();

            /** キー：アルバムID */
            public static final String ALBUM_ID           = AlbumTableColumn.album_id.name();

            /** アルバムタイトル */
            public static final String TITLE              = AlbumTableColumn.title.name();

            /** アルバムメディアID */
            public static final String ALBUM_MEDIA_ID     = AlbumTableColumn.album_media_id.name();

            /** アルバムに含まれるメディア件数 */
            public static final String ALBUM_MEDIA_COUNT  = AlbumTableColumn.album_media_count.name();

            /** アルバム作成日時 */
            public static final String CREATE_DATE        = AlbumTableColumn.create_date.name();

            /** アルバム更新日時 */
            public static final String UPDATED_DATE       = AlbumTableColumn.updated_date.name();

            /** ページ数 */
            public static final String PAGE               = AlbumTableColumn.page.name();
        }

        /*package*/static String createTable() {
            // Built from AlbumTableColumn alone, without the index argument that the media tables
            // pass.
            return AlbumTableColumn.getCreateTable(NAME);
        }
    }

    /**
     * Has the MediaTable columns plus album_id, which this PROJECTION includes and
     * MediaTable.PROJECTION does not. queryAlbumMedia and hasAlbumMedia read with this projection.
     */
    public static abstract class AlbumMediaTable {
        public static final String                   NAME        = "AlbumMediaData";
        public static final String[]                 PROJECTION  ={
                MediaTable.MediaColumns.ID,
                AlbumMediaColumns.ALBUM_ID,
                MediaTable.MediaColumns.MEDIA_ID,
                MediaTable.MediaColumns.TITLE,
                MediaTable.MediaColumns.MEDIA_KIND,
                MediaTable.MediaColumns.TAKEN_DATE,
                MediaTable.MediaColumns.TAKEN_DATE_YEAR_MONTH,
                MediaTable.MediaColumns.SIZE,
                MediaTable.MediaColumns.CREATE_DATE,
                MediaTable.MediaColumns.UPDATE_DATE,
                MediaTable.MediaColumns.PAGE,
                MediaTable.MediaColumns.HASH,
        };

        /**
         * アルバムメディアテーブルのカラム（メディアのカラムにアルバムIDを加える）
         */
        public abstract static class AlbumMediaColumns extends MediaTable.MediaColumns {
            /** キー：アルバムID */
            public static final String ALBUM_ID = MediaTableColumn.album_id.name();
        }

        /*package*/static String createTable() {
            // Passes null where MediaData and TrashData pass INDEX_COLUMNS.
            return MediaTableColumn.getCreateTable(NAME, null);
        }
    }

    public static abstract class MediaTable {
        public static final String                   NAME = "MediaData";

        // アルバムIDに対してインデックスを作る
        /*package*/static MediaTableColumn[] INDEX_COLUMNS = {
                MediaTableColumn.album_id,
        };

        /**
         * album_id is left out of this projection, so MediaData and TrashData rows read through it
         * never carry an album id.
         */
        public static final String[] PROJECTION = {
                MediaColumns.ID,
                MediaColumns.MEDIA_ID,
                MediaColumns.TITLE,
                MediaColumns.MEDIA_KIND,
                MediaColumns.TAKEN_DATE,
                MediaColumns.TAKEN_DATE_YEAR_MONTH,
                MediaColumns.SIZE,
                MediaColumns.CREATE_DATE,
                MediaColumns.UPDATE_DATE,
                MediaColumns.PAGE,
                MediaColumns.HASH,
        };

        /**
         * クラウドメディアのカラム
         */
        public abstract static class MediaColumns {
            /* Androidの予約語フィールド */
            /** ID */
            public static final String ID = MediaTableColumn._id.name();

            /* メディア共通フィールド */
            /** キー：メディアID */
            public static final String MEDIA_ID = MediaTableColumn.media_id.name();

            /** メディアタイトル */
            public static final String TITLE= MediaTableColumn.title.name();

            /** メディア種別 */
            public static final String MEDIA_KIND = MediaTableColumn.media_kind.name();

            /** 撮影日時 */
            public static final String TAKEN_DATE = MediaTableColumn.taken_date.name();

            /** 撮影年月 */
            public static final String TAKEN_DATE_YEAR_MONTH = MediaTableColumn.taken_date_year_month.name();

            /** サイズ */
            public static final String SIZE = MediaTableColumn.size.name();

            /** メディア作成日時 */
            public static final String CREATE_DATE = MediaTableColumn.create_date.name();

            /** メディア更新日時 */
            public static final String UPDATE_DATE = MediaTableColumn.update_date.name();

            /** ページ数 */
            public static final String PAGE = MediaTableColumn.page.name();

            /** ハッシュ値 */
            public static final String HASH = MediaTableColumn.hash.name();
        }

        /*package*/static String createTable() {
            // INDEX_COLUMNS hands album_id to getCreateTable as the column to index.
            return MediaTableColumn.getCreateTable(NAME, INDEX_COLUMNS);
        }
    }

    /**
     * Shares MediaTable's projection and index columns, so trash rows have the same shape as media
     * rows under a different table name.
     */
    public static abstract class TrashTable {
        public static final String                   NAME = "TrashData";

        public static final String[] PROJECTION = MediaTable.PROJECTION;

        /*package*/static String createTable() {
            return MediaTableColumn.getCreateTable(NAME, MediaTable.INDEX_COLUMNS);
        }
    }

    /**
     * DBのファイルを要求する
     * @param context   コンテキスト
     * @param cacheKey  キャッシュのキー
     * @return  DBファイル
     */
    public static File getDbFile(Context context, String cacheKey) {
        // For cacheKey abc the name is cloud_media_abc.db inside getDbDir, and a null key gives
        // cloud_media_null.db through String.format. Each call is logged at debug level.
        File file = new File(getDbDir(context), String.format("cloud_media_%s.db", cacheKey));

        Logger.debug("DB File=" + file);

        return file;
    }

    /**
     * DBのファイルパスを要求する
     * @param context   コンテキスト
     * @param cacheKey  キャッシュのキー
     * @return  DBファイルのパス
     */
    public static String getDbPath(Context context, String cacheKey) {
        // The absolute form is what the constructor passes to BaseDatabaseHelper.
        return getDbFile(context, cacheKey).getAbsolutePath();
    }

    /**
     * テーブルを作成する
     * @param db    DB
     */
    private void createTables(SQLiteDatabase db) {
        // データベース作成処理
        try {
            // Each statement has its own try, so a failing table is logged and the remaining
            // tables are still created.
            db.execSQL(MediaTable.createTable());
        } catch (Throwable ex) {
            Logger.error(ex);
        }
        try {
            db.execSQL(TrashTable.createTable());
        } catch (SQLException ex) {
            Logger.error(ex);
        }
        try {
            db.execSQL(AlbumTable.createTable());
        } catch (SQLException ex) {
            Logger.error(ex);
        }
        try {
            db.execSQL(AlbumMediaTable.createTable());
        } catch (SQLException ex) {
            Logger.error(ex);
        }
    }
    /**
     * テーブルを削除する
     * @param db    DB
     */
    private void dropTables(SQLiteDatabase db) {
        try {
            // A plain DROP TABLE fails when the table does not exist. The per-table try logs that
            // and moves on to the next table.
            db.execSQL("DROP TABLE " + MediaTable.NAME + ";");
        } catch (Throwable ex) {
            Logger.error(ex, MediaTable.NAME);
        }
        try {
            db.execSQL("DROP TABLE " + TrashTable.NAME + ";");
        } catch (Throwable ex) {
            Logger.error(ex, TrashTable.NAME);
        }
        try {
            db.execSQL("DROP TABLE " + AlbumTable.NAME + ";");
        } catch (Throwable ex) {
            Logger.error(ex, AlbumTable.NAME);
        }
        try {
            db.execSQL("DROP TABLE " + AlbumMediaTable.NAME + ";");
        } catch (Throwable ex) {
            Logger.error(ex, AlbumMediaTable.NAME);
        }
    }

    /**
     * キャッシュDBの親ディレクトリを取得する。
     * 
     * @param context
     * @return
     */
    public static File getCacheDbDir(Context context) {
        // Used in this code only by CloudMediaCache.clearAll, which deletes it; nothing here opens
        // a database in that directory.
        return childFile(context.getCacheDir(), "cloudmedia_db");
    }

    /**
     * DBの親ディレクトリを取得する。
     * 
     * @param context
     * @return
     */
    public static File getDbDir(Context context) {
        // Directory holding every per-key database file, taken under whatever resolveFilesDir
        // returns.
        return childFile(resolveFilesDir(context), "cloud_media_db");
    }

    /**
     * DBの親ディレクトリの起点を取得する
     * 
     * @param context
     * @return
     */
    protected static File resolveFilesDir(Context context) {
        return context.getFilesDir();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.start();
        // Builds all four tables when a new file is created.
        createTables(db);
        Logger.end();
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.start("oldVersion = " + oldVersion + " newVersion = " + newVersion);
        // Every table is dropped and recreated, so any cached rows are discarded rather than
        // migrated.
        dropTables(db);
        createTables(db);
        Logger.end();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.start("oldVersion = " + oldVersion + " newVersion = " + newVersion);
        // Same drop-and-rebuild as onDowngrade, with no data migration.
        dropTables(db);
        createTables(db);
        Logger.end();
    }
}
