/*
 * Defines the SQLite schema for the thumbnail cache and where its file lives. The constructor
 * passes BaseDatabaseHelper the path from getCachePath and schema version 5. onCreate builds the
 * table, while onUpgrade and onDowngrade both drop it and build it again. Changing the version
 * therefore discards every cached thumbnail instead of migrating rows. Tables and ThumbnailColumns
 * hold the names ThumbnailCache uses in its queries.
 */
package com.lanretix.android.welsavio.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.lanretix.android.welsavio.commons.DebugLog;

import java.io.File;

public class ThumbnailDbHelper extends BaseDatabaseHelper {
	
	private static final String TAG = ThumbnailDbHelper.class.getSimpleName();

	public ThumbnailDbHelper(Context context) {
		super(context, getCachePath(context), 5);
	}

	public static abstract class Tables {
		public static final String THUMBNAIL = "ThumbnailData";
	}

	public static abstract class ThumbnailColumns {

		/**
		 * Lists all seven columns including the data blob, so any query using it loads the image
		 * bytes.
		 */
		public static final String[] PROJECTION = {
				ThumbnailColumns._ID,
				ThumbnailColumns.MEDIA_ID,
				ThumbnailColumns.SIZE,
				ThumbnailColumns.DATA,
				ThumbnailColumns.ORIENTED,
				ThumbnailColumns.LAST_ACCESS,
				ThumbnailColumns.MEDIA_KIND,
		};

		public static final String _ID = "_id";
		public static final String MEDIA_ID = "media_id";
		public static final String SIZE = "size";
		public static final String DATA = "data";
		public static final String ORIENTED = "oriented";
		public static final String LAST_ACCESS = "last_access";
		public static final String MEDIA_KIND = "media_kind";
	}

	/**
	 * Also the name of the database file itself; String.format with no format specifiers returns
	 * it unchanged.
	 */
	private static final String IMG_THUMBNAIL_DIR = "cache";

    public static String getCachePath(@NonNull Context context) {
        final File file = new File(getCacheDir(context), String.format(IMG_THUMBNAIL_DIR));
        final String createFilePath = file.getAbsolutePath();

        DebugLog.debug(TAG, "createFilePath:" + createFilePath);

        return createFilePath;
    }

    // 画像キャッシュ保存先.
    public static File getCacheDir(@NonNull final Context context) {

        // The root is the external cache directory or, failing that, the internal one, and
        // childFile is given "cache" under it; getCachePath then adds another "cache" entry inside
        // that result for the database file.
        final File rootDir = getExternalCacheDirOrFallback(context);
        return childFile(rootDir, "cache");
    }

    /**
     * Context#getExternalCacheDir を取得するが、取得できない場合にはフォールバックする.
     *
     * @param context コンテキスト.
     * @return File.
     */
    @NonNull
    protected static File getExternalCacheDirOrFallback(@NonNull final Context context) {

        // getExternalCacheDir returns null when shared storage is unavailable, and the internal
        // cache directory is used in that case.
        File rootDir = context.getExternalCacheDir();
        if (rootDir != null) {
            return rootDir;
        }

        DebugLog.warning(new Throwable(), "Not exists external cache dir");

        return context.getCacheDir();
    }

    private void createTable(@NonNull SQLiteDatabase db) {
        try {
            // The UNIQUE(media_id, size, oriented) constraint lets ThumbnailCache replace rows on
            // conflict, and AUTOINCREMENT keeps _id values from being reused after deletes. A
            // SQLException is logged and swallowed, so a failed create leaves no table without
            // failing onCreate.
            db.execSQL("CREATE TABLE " + Tables.THUMBNAIL + "("
                    + ThumbnailColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ThumbnailColumns.MEDIA_ID + " TEXT NOT NULL,"
                    + ThumbnailColumns.SIZE + " TEXT NOT NULL,"
                    + ThumbnailColumns.DATA + " BLOB,"
                    + ThumbnailColumns.ORIENTED + " INTEGER,"
                    + ThumbnailColumns.LAST_ACCESS + " INTEGER,"
                    + ThumbnailColumns.MEDIA_KIND + " TEXT, "
                    + "UNIQUE (" + ThumbnailColumns.MEDIA_ID + ","
                    + ThumbnailColumns.SIZE + ","
                    + ThumbnailColumns.ORIENTED + "));"
            );
        } catch (SQLException e) {
            DebugLog.error(TAG, e.toString());
        }
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.verbose(TAG, "onCreate");
        createTable(db);
	}

	@Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.verbose(TAG, "onDowngrade oldVersion = " + oldVersion + " newVersion = " + newVersion);
        db.execSQL("DROP TABLE " + Tables.THUMBNAIL + ";");
        createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.verbose(TAG, "onUpgrade oldVersion = " + oldVersion + " newVersion = " + newVersion);

        //切替え直後で既存データありの場合は全削除してから作り直す
        db.execSQL("DROP TABLE IF EXISTS '"+ Tables.THUMBNAIL +"';");

        // Runs right after the drop, so the new table always has the current schema and starts
        // with no rows.
        createTable(db);
	}



}
