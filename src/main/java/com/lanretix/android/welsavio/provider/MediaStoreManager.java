/*
 * Keeps an app-side table of image and video records in step with the platform MediaStore, records
 * upload states keyed by content hash, and builds upload lists, counts and lookups from the app's
 * tables. A sync runs through updateInternalMediaData. It reads the matching MediaStore rows and
 * the app rows of the same type, both sorted by media id. findDuplicatedMedia joins them into
 * insert, update and delete lists, and applyDatabaseChanges writes them. Each record's hash comes
 * from file name, size and formatted EXIF taken date, and it keys both the upload-status rows and
 * the valid error codes. init must run before getInstance, and the constructor fills the static
 * extension arrays.
 */
package com.lanretix.android.welsavio.provider;

import app.backup.modules.ModuleType;
import app.backupmode.ProcessHost.ProcessMode;
import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.webkit.MimeTypeMap;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ExifDateUtils;
import com.lanretix.android.welsavio.commons.MediaHashHelper;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.modules.BRInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class MediaStoreManager {
    /**
     * Working copy of one row during the join. mediaId holds the app table _id for rows read from
     * the app table, and 0 for new MediaStore rows, which have no app row yet. values is filled
     * only for MediaStore rows and carries the columns to insert or update.
     */
    class MediaRecord {
        long mediaId;
        String filePath;
        long dateModified;
        long fileSize;
        ContentValues values;
        MediaRecord(long id, String path, long modified, long size, ContentValues vals) {
            mediaId = id;
            filePath = path;
            dateModified = modified;
            fileSize = size;
            values = vals;
        }
    }

    private static final String logTag = "h";
    private Context context;
    
    private static MediaStoreManager instance = null;
    /**
     * Both arrays are static but are assigned only in the constructor. Until init has run they are
     * null, so isImageFile and isVideoFile return false for every path.
     */
    private static String[] imageExtensions;
    private static String[] videoExtensions;
    
    /**
     * Adds RELATIVE_PATH and VOLUME_NAME, columns the MediaStore offers from API 29 (Q) on.
     */
    private static final String[] mediaColumnsQ = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaColumns.DATE_TAKEN,
            MediaColumns.RELATIVE_PATH,
            MediaColumns.VOLUME_NAME
    };
    private static final String[] mediaColumns = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaColumns.DATE_TAKEN
    };
    /**
     * Chosen once at class load by SDK level, so the projection never asks a pre-Q MediaStore for
     * columns it lacks.
     */
    public static final String[] mediaProjection =  Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? mediaColumns : mediaColumnsQ;
    
    /**
     * Projection for queries on MediaUris.MEDIA_URI: the full-table cursor, the hash lookups and
     * the year/month cursor.
     */
    public static final String[] uploadProjection =  new String[]{
            "_id",
            "title",
            "_data",
            "media_id",
            "upload_status",
            "_display_name",
            "_size",
            "filetype",
            "date_added",
            "datetaken",
            "datetaken_exif",
            "year_month",
            "valid",
            "hash"
    };
    
    private static final String[] yearMonthColumns = new String[]{"year_month"};
    
    /**
     * findDuplicatedMedia looks up each of these columns with getColumnIndexOrThrow. Removing one
     * makes every sync throw inside the join.
     */
    private String[] internalProjection = new String[]{
            "_id",
            "_data",
            "media_id",
            "filetype",
            "date_modified",
            "_size",
            "datetaken"
    };
    /**
     * updateUploadStatus reads the row id with c.getLong(0), so _id must stay first in this array.
     */
    private String[] uploadStatusProjection = new String[]{
            "_id",
            "upload_status", 
            "hash"
    };
    
    /**
     * Reached only through init. The resource arrays read here feed both the static type checks
     * and the LIKE filter in queryExternalMedia.
     */
    private MediaStoreManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null context");
        }
        
        this.context = context;
        Resources resources = context.getResources();
        imageExtensions = resources.getStringArray(R.array.extension_images);
        videoExtensions = resources.getStringArray(R.array.extension_videos);
    }
    
	/**
	 * Decides whether an app row that has no MediaStore partner should be deleted. A non-empty
	 * path whose file is gone counts as missing at once. Otherwise the MediaStore row is queried
	 * by id: if found, the media is present; on API 29+ its absence alone means missing. Below 29
	 * the code then looks for another MediaStore row with the same path. Example: file exists, id
	 * 42 has no row, and row 57 has the same path, so the result is true and 57 is logged. Query
	 * errors are reported and fall through to the next step.
	 */
	private boolean isMissingMedia(String realFilePath, ContentResolver cr, Uri uri, long removedId) {
		if (StringUtils.isNotEmpty(realFilePath)) {
			File realFile = new File(realFilePath);
			if (!realFile.exists()) {
				DebugLog.info("Not exists file=" + realFilePath);
                return true;
            }
        }

		// Builds the item URI by appending the id, e.g. id 42 gives <uri>/42.
		Uri removedUri = Uri.withAppendedPath(uri, String.valueOf(removedId));
        try (Cursor cursor = cr.query(removedUri, null,null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return false;
			}
            // From API 29 a missing row by id settles the case without the path lookup.
            if (StorageUtils.API_AT_LEAST_29) {
                return true;
            }
            DebugLog.info("Not exists uri=" + removedUri);
		} catch (Throwable ignore) {
            DebugLog.report(ignore, "uri=" + removedUri);
        }

		// Pre-29 fallback: a match on DATA means the file was indexed again under a new id. The
		// old record counts as missing so the new row can replace it.
		try (Cursor cursor = cr.query(uri, null,
				MediaColumns.DATA + "=?", new String[] { realFilePath }, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				StringBuilder sb = new StringBuilder();
				sb.append("uri=").append(uri.toString()).append(": Not exists media id=").append(removedId);
				sb.append(" : exists path=").append(realFilePath);
				sb.append(" : new media id=");
				int i = 0;
				// Collects every new id that shares the path, comma-separated, for the trace log
				// only.
				do {
					if (i > 0) {
						sb.append(", ");
					}
					sb.append(cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
					i++;
				} while (cursor.moveToNext());
				DebugLog.trace(sb.toString());
				return true;
			}
		} catch (Throwable ignore) {
            DebugLog.report(ignore, "uri=" + uri + " path=" + realFilePath);
        }

		return false;
	}
    
    /**
     * Suffix match of the path against the image extension resource. It depends on init having
     * filled imageExtensions.
     */
    public static boolean isImageFile(String filePath) {
        return hasExtension(filePath, imageExtensions);
    }

    /**
     * The helper lowercases the extension, so "IMG.JPG" and "a.jpeg" both count as JPEG.
     */
    public static boolean isJpegFile(String path) {
        String ext = BaseStorageUtility.getLowerCaseFileExtension(path);
        return (ext.equals("jpeg") || ext.equals("jpg"));
    }

    /**
     * Null arrays and null or empty paths return false. The path is lowercased, and each entry is
     * tested with a plain endsWith exactly as the resource gives it.
     */
    private static boolean hasExtension(String filePath, String[] extensions) {
        if (extensions != null && StringUtils.isNotEmpty(filePath)) {
            String lowerCasePath = filePath.toLowerCase(Locale.JAPAN);
            for (String extension : extensions) {
                if (lowerCasePath.endsWith(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isVideoFile(String filePath) {
        return hasExtension(filePath, videoExtensions);
    }
    
    /**
     * Applies the three lists in order: one bulk insert, then one update per row, then one delete.
     * Exceptions are caught for the whole block, so a failure during the update or delete step
     * leaves the earlier writes in place and returns false.
     */
    private boolean applyDatabaseChanges(ContentResolver cr, List<ContentValues> imports, List<ContentValues> updates, List<String> removedIds) {
        try {
            // INSERT
            int insertRecord = 0;
            if (!imports.isEmpty()) {
                insertRecord = cr.bulkInsert(InternalMediaColumns.INTERNAL_MEDIA_URI, imports.toArray(new ContentValues[0]));
            }
            DebugLog.debug(logTag, "[updateAppDB] Imported Record = " + String.valueOf(insertRecord));
            
            // UPDATE
            int updateRecord = 0;
            // Each ContentValues here must carry "_id", put in findDuplicatedMedia. It selects the
            // row and is also written back with its own value.
            if (!updates.isEmpty()) {
                for (ContentValues updateContentValues : updates) {
                    updateRecord += cr.update(InternalMediaColumns.INTERNAL_MEDIA_URI, updateContentValues, BaseColumns._ID + "=?", new String[]{(updateContentValues.getAsString("_id"))});
                }
            }
            DebugLog.debug(logTag, "[updateAppDB] Update Record = " + String.valueOf(updateRecord));

            // DELETE
            int delRecord = 0;
            if (!removedIds.isEmpty()) {
                StringBuilder whereBuilder = new StringBuilder();
                // Joins the app _id strings into one clause, e.g. ["3","9"] becomes "_id IN(3,9)".
                // The ids come from the app's own long _id column.
                for (int i = 0; i < removedIds.size(); i++) {
                    if (i == 0) {
                        whereBuilder.append(BaseColumns._ID // internalDBは挿入・更新・削除において_idを一意な値として使用します。
                                + " IN(");
                    } else {
                        whereBuilder.append(",");
                    }
                    whereBuilder.append(removedIds.get(i));
                }
                whereBuilder.append(")");
                delRecord = cr.delete(InternalMediaColumns.INTERNAL_MEDIA_URI, whereBuilder.toString(), null);
            }
            DebugLog.debug(logTag, "[updateAppDB] Deleted Record = " + String.valueOf(delRecord));

            // True when any of the three steps changed at least one row. An empty sync returns
            // false, the same as a failure.
            return ((insertRecord > 0) || (delRecord > 0) || (updateRecord > 0));
        } catch (Exception e) {
            DebugLog.error(logTag, "[updateAppDB] ", e);
        }
        return false;
    }

    Context getContext() {
        return context;
    }

    static String getLogTag() {
        return logTag;
    }

    /**
     * Returns null when the cursor yields no file path; otherwise it hashes file name, size and
     * the display form of the EXIF date. A missing EXIF date simply passes what toDisplayDate
     * makes of it.
     */
    private String createHash(Cursor cursor, Uri uri, String exifDatetime, Uri storeUri) {
    	String filepath = BaseStorageUtility.cursor2FilePath(cursor);
    	if (StringUtils.isEmpty(filepath)) {
    		DebugLog.warnError(logTag, "[createHash] cursor error: Unknown file path", new Throwable());
    		return null;
    	}
    	
    	File file = new File(filepath);
    	String filename = file.getName();
    	
    	// Storeから取得したsizeがある場合、sizeを取得
    	long size = -1;
    	// Reads SIZE from the same cursor row. A missing column throws here and leaves size at -1.
    	try {
    	    size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
    	} catch (Exception e) {
    		DebugLog.warnError(logTag, "[createHash] size", e);
    	}

        // Storeからsizeが取れない時、Fileからのファイルサイズ取得も実行しておく
    	if (size < 0) {
    		if (file.exists()) {
    			size = file.length();
    		} else {
    			size = 0;
    		}
    	}
    	
    	// 撮影日時を整形
    	String taken_datetime = ExifDateUtils.toDisplayDate(exifDatetime);
    	DebugLog.debug(logTag, "[createHash]fileName=" + filename + " size=" + size + " takenStr=" + taken_datetime);

    	return MediaHashHelper.getHashString(filename, size, taken_datetime);
    }

    /**
     * Uses the same hash recipe as createHash, but reads the EXIF date from the file at filepath.
     * So a file hashed by path and one hashed from a MediaStore row give the same hash when name,
     * size and formatted date agree.
     */
    private String createHashFromPath(String filename, String filepath, long size) {
       String exifDate = ExifDateUtils.getTakenDateFromPath(filepath);
       String formattedExifDate = ExifDateUtils.toDisplayDate(exifDate);
       DebugLog.debug(logTag, "[createHash]fileName=" + filename + " size=" + size
                       + " takenStr=" + formattedExifDate);
       return MediaHashHelper.getHashString(filename, size, formattedExifDate);
    }

    /**
     * Both cursors must be sorted ascending on their join keys: MediaStore _id and app media_id.
     * CursorJoiner walks them together under that assumption. Results go only into the three
     * caller lists; the database is not written here. LEFT rows become insert candidates, BOTH
     * rows update candidates, and RIGHT rows delete candidates. A second pass then reconciles the
     * candidates that share a media id.
     */
    private void findDuplicatedMedia(ContentResolver cr, Uri uri, MediaType type, Cursor appDBCursor, Cursor mediaStoreCursor, List<ContentValues> imports, List<ContentValues> updates, List<String> removedIds) {
        final int idxCol_media_ID = mediaStoreCursor.getColumnIndexOrThrow(MediaColumns._ID);
        final int idxCol_media_DATA = mediaStoreCursor.getColumnIndexOrThrow(MediaColumns.DATA);
        final int idxCol_media_DM = mediaStoreCursor.getColumnIndexOrThrow(MediaColumns.DATE_MODIFIED);
        final int idxCol_media_SIZE = mediaStoreCursor.getColumnIndexOrThrow(MediaColumns.SIZE);
        final int idxCol_media_DISPLAY_NAME = mediaStoreCursor.getColumnIndexOrThrow(MediaColumns.DISPLAY_NAME); // ==ファイル名
        
        final int idxCol_appMedia_ID = appDBCursor.getColumnIndexOrThrow("_id");
        final int idxCol_appMedia_DATA = appDBCursor.getColumnIndexOrThrow("_data");
        final int idxCol_appMedia_MediaID = appDBCursor.getColumnIndexOrThrow("media_id");
        final int idxCol_appMedia_FileType = appDBCursor.getColumnIndexOrThrow("filetype");
        final int idxCol_appMedia_DM = appDBCursor.getColumnIndexOrThrow("date_modified");
        final int idxCol_appMedia_SIZE = appDBCursor.getColumnIndexOrThrow("_size");
        final int idxCol_appMedia_TAKEN = appDBCursor.getColumnIndexOrThrow("datetaken");

        // Cursorの各行はmedia_IDの昇順ソート(mediaID、主キー)である事
        
        LongSparseArray<MediaRecord> newMediaMap = new LongSparseArray<>();
        LongSparseArray<MediaRecord> appDBMediaMap = new LongSparseArray<>();
        // Media ids already paired in BOTH. They are kept out of both maps later, so a paired
        // media is neither inserted again nor deleted. contains is a linear scan.
        List<Long> excludeMediaIds = new ArrayList<>();

        // LEFT means the MediaStore row has no app row with that media_id, RIGHT the reverse, and
        // BOTH a pair on the current positions of the two cursors.
        CursorJoiner cursorJoiner = new CursorJoiner(mediaStoreCursor, new String[] { MediaColumns._ID }, appDBCursor,
                new String[] { "media_id" });
        for (CursorJoiner.Result joinerResult : cursorJoiner) {
            switch (joinerResult) {
                case LEFT: // 新規追加されたメディアファイルのcontentValues
                    {
                        String realFilePath = mediaStoreCursor.getString(idxCol_media_DATA);
                        long mediaId = mediaStoreCursor.getLong(idxCol_media_ID);
                        // A row whose file can't be confirmed is skipped, not queued. It turns up
                        // again as LEFT on the next sync.
                        if (!fileExists(realFilePath, cr, uri, mediaId)) {
                            break;
                        }
                        
                        // Hash creation is on, so a row whose path can't be read yields null and
                        // is left out of this run.
                        ContentValues values = buildMediaValues(mediaStoreCursor, type.getCode(), true);
                        if (values != null) {
                            long dateModified = mediaStoreCursor.getLong(idxCol_media_DM);
                            long fileSize = mediaStoreCursor.getLong(idxCol_media_SIZE);
                            newMediaMap.put(mediaId, new MediaRecord(0, realFilePath, dateModified, fileSize, values));
                        }
                    }
                    break;
                case BOTH:
                    {        
                        String realFilePath = mediaStoreCursor.getString(idxCol_media_DATA);
                        long mediaId = mediaStoreCursor.getLong(idxCol_media_ID);
                        if (!fileExists(realFilePath, cr, uri, mediaId)) {
                            // The pair exists but the file is gone, so the app row is deleted by
                            // its own _id.
                            removedIds.add(appDBCursor.getString(idxCol_appMedia_ID));
                            break;
                        }

                        String filename = mediaStoreCursor.getString(idxCol_media_DISPLAY_NAME);
                        String dbExtension;
                        // The extension comes from the path, or from the display name when the
                        // path is empty. In that case the name is compared with itself, and that
                        // check always passes.
                        if (StringUtils.isEmpty(realFilePath)) {
                            dbExtension = getExtension(filename);
                        } else {
                            dbExtension = getExtension(realFilePath);
                        }
                        // 保持しているレコードのメタデータを比較して、異なった場合のみcontentValueをupdateリストに添えて追加しています。
                        boolean isMetaDateUpdated = (mediaStoreCursor.getLong(idxCol_media_DM) != appDBCursor.getLong(idxCol_appMedia_DM))
                                                 || (mediaStoreCursor.getLong(idxCol_media_SIZE) != appDBCursor.getLong(idxCol_appMedia_SIZE))
                                                 || !ExifDateUtils.isValidMillis(appDBCursor.getLong(idxCol_appMedia_TAKEN))
                                                 || StringUtils.isEmpty(filename)
                                                 || (StringUtils.isNotEmpty(dbExtension) && !filename.toLowerCase().endsWith(dbExtension.toLowerCase()));
                        if (isMetaDateUpdated) {
                            ContentValues values = buildMediaValues(mediaStoreCursor, type.getCode(), true);
                            if (values != null) {
                                // The app row's _id goes into the values, so applyDatabaseChanges
                                // updates that row and doesn't insert a new one.
                                values.put("_id", appDBCursor.getLong(idxCol_appMedia_ID));
                                updates.add(values);
                            }
                        }
                        // Recorded whether or not an update was queued, so the second pass ignores
                        // this id.
                        excludeMediaIds.add(mediaId);
                    }
                    break;
                case RIGHT:
                    {
                        String appFilePath = appDBCursor.getString(idxCol_appMedia_DATA);
                        long appMediaId = appDBCursor.getLong(idxCol_appMedia_MediaID);
                        int appFileType = appDBCursor.getInt(idxCol_appMedia_FileType);
                        // Only rows of the type being synced become delete candidates. The
                        // caller's query already filters on filetype, so this holds for every row
                        // that reaches here.
                        if (appFileType == type.getCode()) {
                            long appId = appDBCursor.getLong(idxCol_appMedia_ID);
                            long dm = appDBCursor.getLong(idxCol_appMedia_DM);
                            long size = appDBCursor.getLong(idxCol_appMedia_SIZE);
                            appDBMediaMap.put(appMediaId, new MediaRecord(appId, appFilePath, dm, size, null));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // newMediaMapとappDBMediaMapの同じmedia idから変換を行い
        // DBのmediaにmediaStoreの変更を加えるフロー
        List<Long> modifiedMediaMapKeys = new ArrayList<>();
        // Second pass over new candidates whose media id also appears among app-only rows.
        for (int i = 0; i < newMediaMap.size(); i++) {
            long key = newMediaMap.keyAt(i);
            MediaRecord newRecord = newMediaMap.valueAt(i);
            MediaRecord appRecord = appDBMediaMap.get(key);

            if (excludeMediaIds.contains(key)) {
                modifiedMediaMapKeys.add(key);
                if (appRecord != null) {
                    appDBMediaMap.remove(key);
                }
                continue;
            }

            if (appRecord != null) {
                // File unconfirmed: the new record is dropped and the app record stays in its map,
                // so it reaches the isMissingMedia check below.
                if (!fileExists(newRecord.filePath, cr, uri, key)) {
                    modifiedMediaMapKeys.add(key);
                } else {
                    // Same file under the same media id: update the app row only if modified time
                    // or size differs. Either way both records leave the maps, so neither an
                    // insert nor a delete follows.
                    if ((newRecord.dateModified != appRecord.dateModified) || (newRecord.fileSize != appRecord.fileSize)) {
                        // appRecord.mediaId holds the app _id here, because RIGHT rows store appId
                        // in that slot.
                        newRecord.values.put("_id", appRecord.mediaId);
                        updates.add(newRecord.values);
                    }
                    modifiedMediaMapKeys.add(key);
                    appDBMediaMap.remove(key);
                }
            }
        }

        // Collects app-only keys that were also paired in BOTH, so they don't reach the delete
        // step.
        List<Long> keyNeedRemoved = new ArrayList<>();
        for (int i = 0; i < appDBMediaMap.size(); i++) {
            long key = appDBMediaMap.keyAt(i);
            if (excludeMediaIds.contains(key)) {
                keyNeedRemoved.add(key);
            }
        }

        //---- newMediaMap,appDBMediaMapに残るもの
        // new  appDB追加用
        // app  appDB削除用

        // Map整理
        for (Long id : modifiedMediaMapKeys) {
            newMediaMap.remove(id);
        }

        for (Long id : keyNeedRemoved) { // Bothのものを除外
            appDBMediaMap.remove(id);
        }

        // 追加insert
        for (int i = 0; i < newMediaMap.size(); i++) {
            MediaRecord newRecord = newMediaMap.valueAt(i);
            imports.add(newRecord.values);
        }

        // 削除delete
        for (int i = 0; i < appDBMediaMap.size(); i++) {
            // key is the MediaStore id, used to probe the store. appRecord.mediaId is the app _id
            // that is deleted.
            long key = appDBMediaMap.keyAt(i); // mediaId
            MediaRecord appRecord = appDBMediaMap.valueAt(i);
            if (isMissingMedia(appRecord.filePath, cr, uri, key)) {
                removedIds.add(Long.toString(appRecord.mediaId));
            }
        }
    }
    
    
    /**
     * Takes the last "/" segment, then the text after its last dot, keeping the dot: "/d/b.tar.gz"
     * gives ".gz". A name with no dot comes back whole behind a dot: "README" gives ".README". A
     * null or empty input gives null.
     */
    private static String getExtension(String filename) {
        String str = getFileName(filename);
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        
        String ext = null;
        String[] strArr = str.split("\\.");
        if (strArr != null && strArr.length > 0) {
            ext = "." + strArr[strArr.length-1];
        }
        return ext;
    }
    
    /**
     * Returns the text after the last "/", or the whole string when there is none. Null or empty
     * input gives null.
     */
    private static String getFileName(String filepath) {
        if (StringUtils.isEmpty(filepath)) {
            return null;
        }
        
        String filename = null;
        String[] strArr = filepath.split("/");
        if (strArr != null && strArr.length > 0) {
            filename = strArr[strArr.length-1];
        }
        return filename;
    }
    
    /**
     * Cuts at the last dot: "IMG_1.jpg" gives "IMG_1" and "a.b.mp4" gives "a.b". A leading-dot
     * name such as ".nomedia" and a name with no dot are returned unchanged; empty input gives "".
     */
    static String removeExtension(String filename) {
        if (StringUtils.isEmpty(filename)) {
            return "";
        }
        if (!filename.contains(".")) {
            return filename;
        }
        
        int idx = filename.lastIndexOf(".");
        if (idx == 0) {
            return filename;
        }
        return filename.substring(0, idx);
    }
    
    
    /**
     * Throws IllegalStateException until init has run; it never creates the instance itself.
     */
    public static synchronized MediaStoreManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call init.");
        }
        return instance;
    }

    /**
     * Asks the platform MimeTypeMap first and uses the fixed table only when that returns nothing.
     * An extension known to neither yields "" and a warning, never null from the table.
     */
    public static String getMimeType(String filename) {
        String ext = BaseStorageUtility.getLowerCaseFileExtension(filename);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getMimeTypeFromExtension(ext);
        DebugLog.trace("ext="+ext+" mimeType="+mimeType);
        if (StringUtils.isNotEmpty(mimeType)) {
            return mimeType;
        }

        // MimeTypeMapで解決できない拡張子は固定の対応表で補う
        switch (ext) {
            case "png":
                mimeType = "image/png";
                break;
            case "gif":
                mimeType = "image/gif";
                break;
            case "jpg":
            case "jpeg":
                mimeType = "image/jpeg";
                break;
            case "bmp":
                mimeType = "image/x-ms-bmp";
                break;
            case "3gp":
                mimeType = "video/3gpp";
                break;
            case "mp4":
            case "m4v":
                mimeType = "video/mp4";
                break;
            case "mpg":
            case "mpeg":
                mimeType = "video/mpeg";
                break;
            case "avi":
                mimeType = "video/avi";
                break;
            case "ts":
                mimeType = "video/mp2ts";
                break;
            case "dng":
                mimeType = "image/x-adobe-dng";
                break;
            case "mov":
                mimeType = "video/quicktime";
                break;
			case "webm":
				mimeType = "video/webm";
				break;
			case "webp":
				mimeType = "image/webp";
				break;
			case "heic":
				mimeType = "image/heic";
				break;
            case "heif":
                mimeType = "image/heif";
                break;
            case "avif":
                mimeType = "image/avif";
                break;
			// Any extension not listed ends here, so callers must handle an empty MIME type.
			default:
                mimeType = "";
        }
        if (StringUtils.isEmpty(mimeType)) {
            DebugLog.warn(logTag, "MediaStoreからのクエリに問題あり");
        }
        return mimeType;
    }


    /**
     * Builds a selection over the upload-media view, e.g. "upload_status!=C AND filetype==T AND
     * _size>0 AND valid==0", with "AND _size<=L" added when big files are excluded. Rows come back
     * in ascending datetaken_exif order. A query failure returns null, and the caller owns and
     * must close any cursor returned.
     */
    private Cursor queryUploadMedia(ProcessMode mode, String[] projection, MediaType fileType, boolean retry, boolean excludeBigFile) {
        StringBuilder selection =  new StringBuilder("");
        WelsavioPreferences pref = WelsavioPreferences.getInstance(context);
        // A manual retry drops the status filter, so completed items are listed again. Every other
        // mode lists only items whose status is not COMPLETE.
        if (! (mode == ProcessMode.Manual && retry)) {
            selection.append("upload_status").append("!=").append(UploadState.COMPLETE.getCode())
                    .append(" AND ");
        }

        selection.append("filetype").append("==").append(fileType.getCode())
             .append(" AND ")
             .append("_size").append(">0");
        // The limit is read from preferences per type: the image limit for IMAGE, the video limit
        // for every other type.
        if (excludeBigFile) {
            long fileSizeLimit;
            if (MediaType.IMAGE.equals(fileType)) {
                fileSizeLimit = PreferenceAccess.getUploadImageLimitSpecSize(pref);
            } else {
                fileSizeLimit = PreferenceAccess.getUploadVideoLimitSpecSize(pref);
            }

            selection.append(" AND ")
		        .append("_size").append("<=").append(fileSizeLimit);
        }
        // valid==0 leaves out items that updateValidError has marked with a non-zero error code.
        selection.append(" AND ")
             .append("valid").append("==").append("0");

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(UploadMediaColumns.UPLOAD_MEDIA_URI, projection, selection.toString(), null, "datetaken_exif" + " ASC");
        } catch (Exception e) {
            DebugLog.error(logTag, "[getUploadMediaCursor] ", e);
        }
        return cursor;
    }

    /**
     * Synchronized with getInstance. Only the first call builds the instance; later calls, even
     * with another context, change nothing.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MediaStoreManager(context);
        }
    }
    
    /**
     * With a path, existence is a plain File.exists. With no path, the item URI is opened as a
     * stream, e.g. id 42 gives <uri>/42. Any exception, or a null stream, counts as absent. The
     * stream is closed by try-with-resources.
     */
    boolean fileExists(String rawFilePath, ContentResolver cr, Uri uri, long removedId) {
        if (StringUtils.isNotEmpty(rawFilePath)) {
            File f = new File(rawFilePath);
            return f.exists();
        } else {
            // rawFilePathが空のときはUriから存在調査を行う
            Uri targetUri = Uri.withAppendedPath(uri, String.valueOf(removedId));
            try (InputStream is = cr.openInputStream(targetUri)) {
                return is != null;
            } catch (Exception e2) {
                // 開けない場合は存在しないものとみなす
            }
        }
        return false;
    }

    /**
     * Accepts only MediaStore URIs, else throws IllegalArgumentException. The image URI picks the
     * image extensions, and any other MediaStore URI uses the video list. The filter ORs one
     * "_data LIKE ?" per extension with argument "%"+extension, so n entries give n placeholders.
     * SQLite LIKE ignores ASCII case. Returns null when the query throws.
     */
    Cursor queryExternalMedia(Uri uri, String sortOrder) {
        if (uri == null || !uri.getAuthority().equals(MediaStore.AUTHORITY)) { // MediaStore.AUTHORITY ==  "media"
            throw new IllegalArgumentException("Not MediaStore.AUTHORITY");
        }
        
        String selection;
        ContentResolver cr = context.getContentResolver();
        String[] extensions = MediaStoreManager.videoExtensions;
        
        // VideoかImageかを区別
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            extensions = imageExtensions;
        }
        
        // 検索条件SQL文
        StringBuilder where = new StringBuilder();
        String[] args = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            if (where.length() != 0) {
                where.append(" OR ");
            }
            where.append(MediaColumns.DATA + " LIKE ?");
            args[i] = "%" + extensions[i];
        }
        selection = where.toString();

        Cursor cursor = null;
        try {
            // 写真か動画一方の検索条件でメディアDBのリストを検索
            cursor = cr.query(uri, mediaProjection, selection, args, sortOrder);
        } catch (Exception e) {
            DebugLog.error(logTag, "[queryExternalMedia] ", e);
        }
        return cursor;
    }
    
    /**
     * Both types are always synced, since each call is made before the result is combined. The
     * result is true only when both the image and the video sync changed at least one row.
     */
    public boolean updateAllMediaData() {
        boolean imageUpdate = updateInternalMediaData(MediaType.IMAGE);
        boolean videoUpdate = updateInternalMediaData(MediaType.VIDEO);
        return (imageUpdate & videoUpdate);
    }

    /**
     * Holds the instance lock for the whole sync, so concurrent syncs run one after another. Only
     * IMAGE and VIDEO have a MediaStore URI; any other type returns false at once.
     */
    public boolean updateInternalMediaData(MediaType fileType) {
        synchronized (this) {
            Uri externalUri;
            switch (fileType) {
                case IMAGE:
                    externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case VIDEO:
                    externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    return false;
            }
            // Sorted by _id ascending, as findDuplicatedMedia's joiner needs.
            Cursor mediaStoreCursor = queryExternalMedia(externalUri, MediaColumns._ID + " ASC");
            if (mediaStoreCursor == null) {
                return false;
            }
            DebugLog.debug(logTag, "[updateInternalMediaData] storeCursor[" + fileType + "] cnt=" + mediaStoreCursor.getCount());

            ContentResolver cr = context.getContentResolver();
            Cursor appDBCursor = null;
            
            try {
                // Sorted by media_id ascending to match the MediaStore order, and restricted to
                // the same filetype.
                appDBCursor = cr.query(InternalMediaColumns.INTERNAL_MEDIA_URI, internalProjection,
                        "filetype" + "=" + fileType.getCode(), null, "media_id" + " ASC");
                if (appDBCursor == null) {
                    return false;
                }
                DebugLog.debug(logTag, "[updateInternalMediaData] appCursor[" + fileType + "] cnt=" + appDBCursor.getCount());

                List<String> removedIds = new ArrayList<String>();
                List<ContentValues> imports = new ArrayList<ContentValues>();
                List<ContentValues> updates = new ArrayList<ContentValues>();

                // The inner finally closes both cursors once the join and the write are done; the
                // outer finally covers the MediaStore cursor when the app query fails or returns
                // null.
                try {
                    findDuplicatedMedia(cr, externalUri, fileType, appDBCursor, mediaStoreCursor, imports, updates, removedIds);
                    return applyDatabaseChanges(cr, imports, updates, removedIds);
                } catch (Exception e) {
                    DebugLog.error(logTag, "[updateInternalMediaData] findDuplicatedMedia:", e);
                } finally {
                    StorageUtils.closeCursor(mediaStoreCursor);
                    StorageUtils.closeCursor(appDBCursor);
                }
            } catch (Exception e) {
                DebugLog.error(logTag, "[updateInternalMediaData] ", e);
            } finally {
                StorageUtils.closeCursor(mediaStoreCursor);
            }
        }
        return false;
    }

    /**
     * Upserts one status row keyed by the item's hash: the first row with that hash is updated,
     * else a new row with hash and status is inserted. Null or empty info, an empty hash, a failed
     * query or any write error returns false.
     */
    public boolean updateUploadStatus(MediaInfo mediaInfo, UploadState status) {
        DebugLog.debug(logTag, "[updateUploadStatus] status = " + status + " / " + mediaInfo);
        if (mediaInfo == null || mediaInfo.isEmpty()) {
        	return false;
		}

		String checkSum = mediaInfo.getHash();
		if (StringUtils.isEmpty(checkSum)) {
			return false;
		}

		String selection = "hash" + "=?"; // hash(識別に必要な情報)、
        String[] args = new String[]{checkSum};
        Uri uri = UploadStatusColumns.UPLOAD_STATUS_URI;
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;

        DebugLog.debug(logTag, "[updateUploadStatus] query selection :" + "[" +
                selection + "] / checkSum = " + checkSum + " filename = " + mediaInfo.getFileName() + " size = " + mediaInfo.getSize());
        try {
            c = cr.query(uri, uploadStatusProjection, selection, args, null);
        } catch (Exception e) {
            DebugLog.error(logTag, "[updateUploadStatus] ", e);
        }
        DebugLog.debug(logTag, "[updateUploadStatus] c = " + c);

        if (c == null) {
            return false;
        }
        
        ContentValues cv = new ContentValues();
        cv.put("upload_status", status.getCode());
        
        try {
            if (c.moveToFirst()) {
            	// Updates by the row's item URI. Only the first matching row changes; other rows
            	// with the same hash keep their old status.
            	int n = cr.update(ContentUris.withAppendedId(uri, c.getLong(0)), cv, null, null);
            	DebugLog.debug(logTag, "[updateUploadStatus] update n = " + n);

                return (n > 0);
            } else {
                cv.put("hash", checkSum);
                Uri resultUri = cr.insert(uri, cv);
                DebugLog.debug(logTag, "[updateUploadStatus] insertedUri = " + resultUri);

                return (resultUri != null);
            }
        } catch (Exception e) {
            DebugLog.error(logTag, "[updateUploadStatus] ", e);
        } finally {
            StorageUtils.closeCursor(c);
        }
        return false;
    }

    /**
     * Reads the whole status table, sets the status on rows whose hash matches an item, and
     * inserts rows for the rest. Matched row ids go into IN() groups of at most 500 ids, and
     * inserts go in bulk batches of 500. A failed first query returns false. A failure while
     * scanning is logged, and whatever was collected is still written. Returns true if any row was
     * updated or inserted.
     */
    public boolean updateUploadStatusBatch(HashSet<MediaInfo> mediaInfoSet, UploadState status) {
        Uri uri = UploadStatusColumns.UPLOAD_STATUS_URI;
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        int insertN = 0;
        int updateN = 0;

        try {
            c = cr.query(uri, uploadStatusProjection, null, null, null);
        } catch (Exception e) {
            DebugLog.error(logTag, "[updateUploadStatus] ", e);
        }
        if (c == null) {
            return false;
        }
        
        List<StringBuilder> updateStrs = new ArrayList<>();
        List<ContentValues> insertValues = new ArrayList<>();
        
        try {
        	List<String> checkSums = new ArrayList<String>();
        	List<String> nameSizes = new ArrayList<String>();
        	int idxCol_id = c.getColumnIndexOrThrow("_id");
            int idxCol_hash =c.getColumnIndexOrThrow("hash");

            // Working copy of the set: matched items are removed from it, so what remains after
            // the scan is the insert list.
            List<MediaInfo> tmpMediaInfoSetList = new ArrayList<MediaInfo>();
            tmpMediaInfoSetList.addAll(mediaInfoSet);

            StringBuilder updateStr = null;
            int listcount = 0;
            // Each table row matches at most one hash, so cost is rows times items.
            while (c.moveToNext()) {
                String dbHash = c.getString(idxCol_hash);

                long baseMediaId = -1;
                for (MediaInfo mediaInfo : tmpMediaInfoSetList) {
                	if (mediaInfo == null || mediaInfo.isEmpty()) {
                		continue;
                	}
                    // Items without a hash never match a stored row and always fall through to the
                    // insert step.
                    if (StringUtils.isEmpty(dbHash) || StringUtils.isEmpty(mediaInfo.getHash())) {
                        continue;
                    }

                    if (mediaInfo.getHash().equals(dbHash)) {
                        // 既に存在している場合はステータスのコードを更新
                        baseMediaId = c.getLong(idxCol_id);
                        
                        // Removes every item that shares the matched hash, walking backwards so
                        // removals don't shift items not yet checked.
                        for (int i=tmpMediaInfoSetList.size()-1; i >= 0; i--) {
                        	MediaInfo mInfo = tmpMediaInfoSetList.get(i);
                        	if (mInfo != null && dbHash.equals(mInfo.getHash())) {
                        		tmpMediaInfoSetList.remove(i);
                        	}
                        }
                        tmpMediaInfoSetList.remove(mediaInfo); // 重複は取り除いた
                        // The break is needed: continuing the enhanced for over a list just
                        // modified would throw ConcurrentModificationException.
                        break;
                    }
                }
                
                if (baseMediaId == -1) {
                    continue;
                }
                // IN()に渡す要素数は最大500件ずつに分ける
                if (updateStr == null || listcount >= 500) {
                    updateStr = new StringBuilder();
                    updateStrs.add(updateStr);
                    listcount = 0;
                }

                if (updateStr.length() != 0) {
                    updateStr.append(",");
                }

                updateStr.append(String.valueOf(baseMediaId));
                listcount++;
            }

            for (MediaInfo mediaInfo : tmpMediaInfoSetList) {
                if (mediaInfo == null || mediaInfo.isEmpty()) {
                	continue;
                }
                // Inserts at most one row per hash. Items without a hash are deduplicated by name
                // plus size instead, e.g. "a.jpg" and 1024 give "a.jpg1024".
                if (checkSums.contains(mediaInfo.getHash())) {
                    continue;
                }
                if (!nameSizes.isEmpty() && nameSizes.contains(mediaInfo.getFileName() + String.valueOf(mediaInfo.getSize()))) {
                    continue;
                }

                ContentValues cv = new ContentValues();
                cv.put("upload_status", status.getCode());
                cv.put("hash", mediaInfo.getHash());
                insertValues.add(cv);
                
                if (StringUtils.isEmpty(mediaInfo.getHash())) {
                    nameSizes.add(mediaInfo.getFileName() + String.valueOf(mediaInfo.getSize()));
                } else {
                    checkSums.add(mediaInfo.getHash());
                }
            }
        } catch (Exception e) {
            DebugLog.error(logTag, "[updateUploadStatus] ", e);
        } finally {
            StorageUtils.closeCursor(c);
        }
        
        try {
            if (updateStrs.size() > 0) {
                int cnt = 0;
                DebugLog.debug(logTag, "updateStrs cnt=" + String.valueOf(updateStrs.size()));
                for (StringBuilder str : updateStrs) {
                    ContentValues cv = new ContentValues();
                    cv.put("upload_status", status.getCode());
                    // One update per id group, with the ids inlined into the IN() list.
                    int tmp_cnt = cr.update(uri, cv, "_id" + " IN(" + str.toString() + ")", null);
                    DebugLog.debug(logTag, "update status cnt=" + String.valueOf(tmp_cnt));
                    cnt += tmp_cnt;
                }

                updateN = cnt;
                DebugLog.debug(logTag, "update status cnt=" + String.valueOf(updateN));
            }

            if (!insertValues.isEmpty()) {
                // 500件ずつまとめてinsert
                int cnt = 0;
                DebugLog.debug(logTag, "insertValues=" + String.valueOf(insertValues.size()));

                // Walks the inserts in slices of 500, e.g. 1234 values go as [0,500), [500,1000)
                // and [1000,1234).
                for (int i = 0; i < insertValues.size();) {
                    int nextIdx = i + 500;
                    if (nextIdx > insertValues.size()) {
                        nextIdx = insertValues.size();
                    }

                    DebugLog.debug(logTag, "ins " + String.valueOf(i) + "->" + String.valueOf(nextIdx));
                    List<ContentValues> list = insertValues.subList(i, nextIdx);
                    DebugLog.debug(logTag, "ins=" + String.valueOf(list.size()));
                    int tmp_cnt = cr.bulkInsert(uri, list.toArray(new ContentValues[list.size()]));
                    DebugLog.debug(logTag, "ins cnt=" + String.valueOf(tmp_cnt));
                    cnt += tmp_cnt;
                    i = nextIdx;
                }

                insertN = cnt;
                DebugLog.debug(logTag, "insert status cnt=" + String.valueOf(insertN));
            }
        } catch (Exception e) {
            DebugLog.error(logTag, "[updateUploadStatus] ", e);
            return false;
        }
        
        return ((updateN > 0) || (insertN > 0));
    }
    
    
    /**
     * Stores an upload error code on the app rows with the item's hash. Only "01004", and "01101"
     * with sub code "01", are written. Any other code returns true without writing. Null info, an
     * empty code or hash, no updated row, or a write error returns false.
     */
    public boolean updateValidError(MediaInfo mediaInfo, String dlgCode, String dlgSub) {
        DebugLog.debug(logTag, "[updateValidError] apiErrorCode=" + dlgCode + " apiSubCode=" + dlgSub + " / " + mediaInfo);
        if (mediaInfo == null || mediaInfo.isEmpty()) {
            return false;
        }

        if (StringUtils.isEmpty(dlgCode)) {
            return false;
        }

        // 01004、または01101(サブコード01)の場合のみ、エラーコードをvalidに記録する
        if (dlgCode.equals("01004") || (dlgCode.equals("01101") && TextUtils.equals(dlgSub, "01"))) {
            // The code string is parsed as a number, so "01004" is stored as 1004. Any non-zero
            // value hides the row from queries that need valid==0.
            int valid = Integer.parseInt(dlgCode);
            String hash = mediaInfo.getHash();
            if (StringUtils.isEmpty(hash)) {
                return false;
            }
            DebugLog.debug(logTag, "[updateValidError] update checkSum = " + hash);
            
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("valid", valid);
            
            try {
                int count = cr.update(InternalMediaColumns.INTERNAL_MEDIA_URI, values, "hash" + "=?", new String[]{hash});
                DebugLog.debug(logTag, "[updateValidError] update cnt=" + count);
                return (count > 0);
            } catch (Exception e) {
                DebugLog.error(logTag, "[addInternalMedia] ", e);
                return false;
            }
        }

        return true;
    }
    
    
    /**
     * Reads one MediaStore row at uri and inserts or updates its app row, matched by filetype and
     * media_id. A passed hash is used as is and no hash is computed; without one, buildMediaValues
     * computes it. Returns false when the row can't be read or yields no media id, or on any
     * error.
     */
    public boolean addInternalMedia(Uri uri, String hash, MediaType mediaType) {
        ContentResolver cr = context.getContentResolver();
        try (Cursor cursor = cr.query(uri, mediaProjection, null, null, null)) {
            if (cursor == null) {
            	return false;
            }

            String mediaId = null;
            ContentValues values = null;
            if (cursor.moveToFirst()) {
                // True means no hash was passed, so buildMediaValues must compute one.
                boolean isUpdateFlag = StringUtils.isEmpty(hash);
                values = buildMediaValues(cursor, mediaType.getCode(), isUpdateFlag);
                if (!isUpdateFlag) {
                    // 既にHashが存在する場合は渡されたHashを設定
                    values.put("hash", hash);
                }
                mediaId = values.getAsString("media_id");
                DebugLog.debug(logTag, "[addInternalMedia] Media Store _id=" + mediaId + " filepath=" + values.getAsString(MediaColumns.DATA));
            }
            if ((values == null) || StringUtils.isEmpty(mediaId)) {
                return false;
            }
            cursor.close();

            Uri appDbUri = InternalMediaColumns.INTERNAL_MEDIA_URI;
            // filetype is inlined from the enum code, and the media id is bound as an argument.
            String selection = "filetype" + "=" + mediaType.getCode() + " AND " + "media_id" + "=?";
            String[] selectionArgs = new String[]{mediaId};
            try (Cursor internalCursor = cr.query(appDbUri, internalProjection, selection, selectionArgs, "media_id" + " ASC")) {
                if (internalCursor == null) {
                    return false;
                }
                // When the pair exists, the first app row found is updated by its _id; otherwise
                // the values become a new row.
                if (internalCursor.moveToFirst()) {
                    // update
                    int n = cr.update(appDbUri, values, "_id" + "=?", new String[]{String.valueOf(internalCursor.getLong(internalCursor.getColumnIndexOrThrow("_id")))});
                    DebugLog.debug(logTag, "[addInternalMedia] update cnt=" + n);
                    return (n > 0);
                } else {
                    // insert
                    Uri resultUri = cr.insert(appDbUri, values);
                    DebugLog.debug(logTag, "[addInternalMedia] insert uri=" + resultUri);
                    return (resultUri != null);
                }
            } catch (Exception e2) {
                DebugLog.error(logTag, "[addInternalMedia] ", e2);
            }
        } catch (Exception e) {
            DebugLog.error(logTag, "[addInternalMedia] ", e);
        }
        return false;
    }

    /**
     * ファイルパスから独自アプリDBのレコードを追加または更新する。
     */
    public boolean addInternalMediaFromPath(String targetFilePath, String hash, MediaType type,
            Date finfoDatetime) {
        // Refused on API 29 and above: the call logs an error and returns false. It also returns
        // false for an empty path or a missing file.
        if (StorageUtils.API_AT_LEAST_29) {
            DebugLog.error(logTag, "[addInternalMediaFromPath] Use this API at Api level 28 or lower.", new Throwable());
            return false;
        }

        if (StringUtils.isEmpty(targetFilePath)) {
            return false;
        }

        File targetFile = new File(targetFilePath);

        if (!targetFile.exists()) {
            DebugLog.warn(logTag, "[addInternalMediaFromPath] targetFile Not Exists");
            return false;
        }

        // Fills a subset of the columns buildMediaValues writes, with no media_id, year_month or
        // datetaken_exif, because this row doesn't come from a MediaStore row.
        ContentValues values = new ContentValues();
        values.put("title", removeExtension(targetFile.getName()));
        values.put("_display_name", targetFile.getName());
        String mimeType = getMimeType(targetFile.getName());
        values.put("mime_type", mimeType);
        values.put("_data", targetFilePath);
        values.put("hash", hash);

        long fileSize = targetFile.length();
        values.put("_size", fileSize);

        // date_added here is the current clock in milliseconds.
        long current = System.currentTimeMillis();
        values.put("date_added", current);

        values.put("filetype", type.getCode());

        // Taken time is the passed date, else the file's modification time, in ms. date_modified
        // holds that value in seconds, e.g. 1,700,000,123,456 ms gives 1,700,000,123.
        long dtTaken = (finfoDatetime == null) ? targetFile.lastModified() : finfoDatetime.getTime();
        values.put("datetaken", dtTaken);
        values.put("date_modified", dtTaken / 1000L);

        ContentResolver cr = context.getContentResolver();
        Uri uri = InternalMediaColumns.INTERNAL_MEDIA_URI;
        // The app row is matched by exact path. The first match is updated through its item URI;
        // with no match a new row is inserted.
        try (Cursor cursor = cr.query(uri, internalProjection, "_data" + "=?", new String[]{targetFilePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // 既に存在している場合はアップデート
                long noticeId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                int count = cr.update(ContentUris.withAppendedId(uri, noticeId), values, null, null);
                DebugLog.debug(logTag, "[addInternalMediaFromPath] update cnt=" + count);
                return (count > 0);
            }

            Uri addUri = cr.insert(uri, values);
            DebugLog.debug(logTag, "[addInternalMediaFromPath] insert uri=" + addUri);
            if (addUri == null) {
                return false;
            }

            return true;
        } catch (Exception e) {
            DebugLog.error(logTag, "[addInternalMediaFromPath] ", e);
        }

        return false;
    }

    /**
     * Deletes every upload-status row on a new background thread and returns at once. The caller
     * gets no result, and the lock covers only starting the thread.
     */
    public synchronized void clearUploadStatus() {
        new Thread() {
            @Override
            public void run() {
                ContentResolver cr = getContext().getContentResolver();
                int ret = cr.delete(UploadStatusColumns.UPLOAD_STATUS_URI, null, null);
                DebugLog.debug(logTag, "[clearUploadStatus] ret = " + String.valueOf(ret));
            }
        }.start();
    }

    /**
     * Hashes the single row at uri, taking the EXIF date from the URI's content. Returns null when
     * the query yields no row or anything throws.
     */
    public String createHashFromUri(Uri uri, MediaType type) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri storeUri = type.equals(MediaType.IMAGE) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                return createHash(cursor, uri, ExifDateUtils.getTakenDateFromUri(context, uri), storeUri);
            }
        } catch (Exception e) {
            DebugLog.error(logTag, "[createHash] uri=" + uri, e);
        }
        return null;
    }

    /**
     * Returns null for a missing file. Otherwise it hashes the file's name, length and EXIF date
     * from the path.
     */
    public String createHashFromFile(String targetPath) {
        File targetFile = new File(targetPath);
        if (!targetFile.exists()) {
            return null;
        }

        return createHashFromPath(targetFile.getName(), targetPath, targetFile.length());
    }


    /**
     * Lists every pending item of the type with no size cap, ordered by EXIF taken date. A failed
     * query gives an empty list, and any error while reading discards the partial list and also
     * returns empty.
     */
    public List createUploadMediaList(ProcessMode mode, MediaType fileType, boolean isRetry) {
        List<BaseMediaInfo> mediaInfoList = new ArrayList<>();
        String[] selectCol = new String[]{
                "_display_name",
                "_data",
                "filetype",
                "_size",
                "date_added",
                "datetaken_exif",
                "datetaken",
                "hash",
                "media_id"
        };

        Cursor cursor = queryUploadMedia(mode, selectCol, fileType, isRetry, false);
        if (cursor == null) {
            return mediaInfoList; // 空のリストを返す
        }

        try {
            int idxCol_displayName = cursor.getColumnIndexOrThrow("_display_name");
            int idxCol_filePath = cursor.getColumnIndexOrThrow("_data");
            int idxCol_fileType = cursor.getColumnIndexOrThrow("filetype");
            int idxCol_size = cursor.getColumnIndexOrThrow("_size");
            int idxCol_hash = cursor.getColumnIndexOrThrow("hash");
            int idxCol_dateTakenExif = cursor.getColumnIndexOrThrow("datetaken_exif");
            int idxCol_dateTaken = cursor.getColumnIndexOrThrow("datetaken");
            int idxCol_mediaId = cursor.getColumnIndexOrThrow("media_id");

            while (cursor.moveToNext()) {
                BaseMediaInfo info = new MediaInfo();
                info.setFileName(cursor.getString(idxCol_displayName));
                info.setFilePath(cursor.getString(idxCol_filePath));
                info.setSize(cursor.getLong(idxCol_size));
                info.setFileType(cursor.getInt(idxCol_fileType));
                info.setHash(cursor.getString(idxCol_hash));
                info.setDateTaken(cursor.getString(idxCol_dateTakenExif));
                info.setDateTakenValue(cursor.getLong(idxCol_dateTaken));
                // The media id is read as an int here.
                info.setMediaStoreId(cursor.getInt(idxCol_mediaId));
                mediaInfoList.add(info);
            }
        } catch (Exception e) {
            DebugLog.error(logTag, "[createUploadMediaList] ", e);
            if (mediaInfoList.size() > 0) {
                mediaInfoList.clear();
            }
            return mediaInfoList;
        } finally {
            StorageUtils.closeCursor(cursor);
        }
        return mediaInfoList;
    }

    /**
     * Turns one MediaStore row into app-table values. Only images get an EXIF date read from the
     * row. With hashing requested, an empty hash makes the method return null and nothing is
     * built. The display name and MIME type come from the path's last segment, not from the
     * DISPLAY_NAME column.
     */
    ContentValues buildMediaValues(Cursor mediaCursor, int fileType, boolean isHashCreate) {
        final int idxCol_id =  mediaCursor.getColumnIndexOrThrow(MediaColumns._ID);
        final int idxCol_title =  mediaCursor.getColumnIndexOrThrow(MediaColumns.TITLE);
        final int idxCol_data =  mediaCursor.getColumnIndexOrThrow(MediaColumns.DATA);
        final int idxCol_size =  mediaCursor.getColumnIndexOrThrow(MediaColumns.SIZE);
        final int idxCol_datetaken =  mediaCursor.getColumnIndexOrThrow(MediaColumns.DATE_TAKEN); // mediaDB taken は ms
        final int idxCol_dateadded = mediaCursor.getColumnIndexOrThrow(MediaColumns.DATE_ADDED); // Returns the time the media item was first added (UTC sec)
        final int idxCol_datemodified = mediaCursor.getColumnIndexOrThrow(MediaColumns.DATE_MODIFIED);

        long mediaId = mediaCursor.getLong(idxCol_id);
        String filePath = mediaCursor.getString(idxCol_data);
        String filename = getFileName(filePath);
        long size = mediaCursor.getLong(idxCol_size);

        String exifDate = null;

        Uri uri;
        if (fileType == MediaType.IMAGE.code) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            exifDate = ExifDateUtils.getTakenDateFromCursor(context, mediaCursor, uri);
        } else {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        String checkSum = null;
        if (isHashCreate) {
            checkSum = createHash(mediaCursor, null, exifDate, uri);
            if (StringUtils.isEmpty(checkSum)){
                return null;
            }
        }

        ContentValues values = new ContentValues();
        values.put("title", mediaCursor.getString(idxCol_title));
        values.put("_display_name", filename);
        values.put("mime_type", getMimeType(filename));
        values.put("_data", filePath);

        values.put("media_id", mediaId);
        values.put("hash", checkSum);

        values.put("_size", size);
        // The store's DATE_TAKEN, in ms, is normalized and then combined with the path and EXIF
        // date to give the stored datetaken.
        long taken = ExifDateUtils.fixTakenMillis(mediaCursor.getLong(idxCol_datetaken));
        long exifDateTaken = ExifDateUtils.getTakenMillis(taken,filePath, exifDate);
        values.put("datetaken", exifDateTaken);
        values.put("date_added", mediaCursor.getString(idxCol_dateadded));
        values.put("date_modified", mediaCursor.getString(idxCol_datemodified));

        values.put("filetype", fileType);
        // year_month uses the normalized store value taken, not the EXIF-adjusted datetaken
        // written above.
        values.put("year_month", BaseMediaInfo.toYearMonth(taken));
        
        // datetaken_exif is set only when an EXIF date was found, so it is left out for videos and
        // for images without one.
        if (StringUtils.isNotEmpty(exifDate)) {
        	values.put("datetaken_exif", ExifDateUtils.toDisplayDate(exifDate));
        }
        
        return values;
    }
    
    
    /**
     * Counts MediaStore rows that pass the extension filter and have a non-zero size. Types other
     * than IMAGE and VIDEO give 0. On any throwable the count reached so far is returned.
     */
    public int countMedia(ModuleType moduleType) {
        Uri uri;
        switch (moduleType) {
            case IMAGE:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                return 0;
        }
        
        int count = 0;
        try (Cursor cursor = queryExternalMedia(uri, BaseColumns._ID)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int idxCol_SIZE = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                do {
                    long size = cursor.getLong(idxCol_SIZE);
                    if (size != 0) {
                        count++;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable ignore) {
            DebugLog.printError(ignore);
        }

        return count;
    }
    
    
    /**
     * 内部で保存しているストアのデータベースを全て取得する
     * @param fileType MediaType.IMAGE or MediaType.VIDEO
     * @return 取得したカーソル。失敗時はnull
     */
    public Cursor getLocalStoredMedia(MediaType fileType) {
        Cursor c = null;
        
        ContentResolver cr = context.getContentResolver();
        try {
            // The type code is bound as a string argument. The caller must close the returned
            // cursor, which is null on failure.
            c = cr.query(MediaUris.MEDIA_URI, uploadProjection, "filetype" + "=?",
                    new String[] { String.valueOf(fileType.getCode()) }, null);
        } catch (Exception e) {
            DebugLog.error(logTag, "[getLocalStoredMedia] ", e);
        }
        
        return c;
    }
    
    
    /**
     * Never returns null: an empty hash, a failed query or no match all give a fresh empty
     * MediaInfo. Only the first matching row is used.
     */
    public MediaInfo getLocalMediaInfo(String hash, MediaType fileType) {
        MediaInfo mediaInfo = new MediaInfo();
        if (StringUtils.isEmpty(hash)) {
        	return mediaInfo;
        }
        
        Cursor c = null;
        ContentResolver cr = context.getContentResolver();
        try {
            c = cr.query(MediaUris.MEDIA_URI, uploadProjection,
                "hash" + "=? AND " + "filetype" + "=?",
                new String[]{hash, String.valueOf(fileType.getCode())}, null);
        } catch (Exception e) {
            DebugLog.error(logTag, "[getLocalStoredMedia] ", e);
        }
        if (c == null) {
            return mediaInfo;
        }

        try {
			if (c.moveToFirst()) {
				mediaInfo = MediaInfo.fromCursor(c);
			}
        } catch (Exception e1) {
            DebugLog.error(logTag, "[getLocalStoredMedia] ", e1);
        } finally {
            StorageUtils.closeCursor(c);
        }
        return mediaInfo;
    }

    /**
     * Without a file name this is the hash-and-type lookup. With one, the display name must also
     * match, so two files with the same hash but different names are kept apart.
     */
    public MediaInfo getLocalMediaInfoByName(String hash, MediaType fileType, String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return getLocalMediaInfo(hash, fileType);
        }

        MediaInfo mediaInfo = new MediaInfo();
        if (StringUtils.isEmpty(hash)) {
            return mediaInfo;
        }

        Cursor c = null;
        ContentResolver cr = context.getContentResolver();
        try {
            c = cr.query(MediaUris.MEDIA_URI,
                    uploadProjection,
                "hash" + "=? AND " + "filetype" + "=? AND " + "_display_name" + "=?",
                    new String[]{hash, String.valueOf(fileType.getCode()), fileName},
                    null);
        } catch (Exception e) {
            DebugLog.error(logTag, "[getLocalStoredMedia] ", e);
        }
        if (c == null) {
            return mediaInfo;
        }

        try {
            if (c.moveToFirst()) {
                mediaInfo = MediaInfo.fromCursor(c);
            }
        } catch (Exception e1) {
            DebugLog.error(logTag, "[getLocalStoredMedia] ", e1);
        } finally {
            StorageUtils.closeCursor(c);
        }
        return mediaInfo;
    }
    
    /**
     * Returns a cursor showing the date the image is taken row.
     * 撮影日のある行を表示するカーソルを取得する
     * 逆順に並び替え
     */
    public Cursor getLocalStoredMediaYearMonthCursor() {
        Cursor c = null;
        ContentResolver cr = context.getContentResolver();

        // Keeps image and video rows with a positive size, newest datetaken first. The type codes
        // and "0" are bound as string arguments. The caller must close the cursor, which is null
        // on failure.
        String selection = "(" + "filetype" + "==? AND " + "_size" + ">?)"
                + " OR (" + "filetype" + "==? AND " + "_size" + ">?)";

        String[] selectionArgs = new String[] {
                "" + MediaType.IMAGE.getCode(), "0",
                "" + MediaType.VIDEO.getCode(), "0"
        };

        try {
            String order = "datetaken" + " DESC";
            c = cr.query(MediaUris.MEDIA_URI, uploadProjection, selection, selectionArgs, order);
        } catch (Exception e) {
            DebugLog.error(logTag, "[getLocalStoredMediaYearMonthCursor] ", e);
        }

        return c;
    }

    /**
     * Fills brInfo from two pending-item queries: one capped at the size limit and one without.
     * count, size and firstSize come from the capped set; totalSize and countAll come from the
     * full set. Example: sizes 3 and 5 under the cap and 12 over it give count 2, size 8,
     * firstSize 3, totalSize 20 and countAll 3. If either query fails, both cursors are closed and
     * brInfo is left unchanged.
     */
    public void getUploadMediaCount(ProcessMode mode, MediaType fileType, BRInfo brInfo, boolean isRetry) {
        String[] selectCol = new String[]{
                "_size",
                "_id"
        };

        Cursor c = queryUploadMedia(mode, selectCol, fileType, isRetry, true);
        Cursor cAll = queryUploadMedia(mode, selectCol, fileType, isRetry, false);
        if (c == null || cAll == null) {
            if (c != null) StorageUtils.closeCursor(c);
            if (cAll != null) StorageUtils.closeCursor(cAll);
            return;
        }

        try {
            final int idxCol_size = c.getColumnIndexOrThrow("_size");
            long firstSize = 0;
            int count = c.getCount();
            long size = 0, totalSize = 0;
            int countAll = 0;
            while (c.moveToNext()) {
                long fileSize = c.getLong(idxCol_size);
                // Rows need _size>0 and come in EXIF-date order, so firstSize is the size of the
                // earliest capped item.
                if (firstSize == 0) {
                    firstSize = fileSize;
                }
                size += fileSize;
            }

            countAll = cAll.getCount();
            // The size index from c is reused because both queries share the same projection.
            while (cAll.moveToNext()) {
                long fileSize = cAll.getLong(idxCol_size);
                totalSize += fileSize;
            }

            brInfo.setCount(count);
            brInfo.setSize(size);
            brInfo.setFirstSize(firstSize);
            brInfo.setSizeAndCount(totalSize, countAll);

        } catch (Exception e) {
            DebugLog.error(logTag, "[getUploadMediaCount] ", e);
        } finally {
            StorageUtils.closeCursor(c);
            StorageUtils.closeCursor(cAll);
        }
    }

    /**
     * True when at least one pending, error-free item of the type is at or above the size limit.
     * Only the row count is checked, and a failed query gives false.
     */
    public boolean hasFileLimitOver(MediaType fileType) {
        StringBuilder selection = new StringBuilder();
        WelsavioPreferences pref = WelsavioPreferences.getInstance(context);

        selection.append("upload_status").append("!=").append(UploadState.COMPLETE.getCode())
                .append(" AND ")
                .append("filetype").append("==").append(fileType.getCode());

        long fileSizeLimit;
        if (MediaType.IMAGE.equals(fileType)) {
            fileSizeLimit = PreferenceAccess.getUploadImageLimitSpecSize(pref);
        } else {
            fileSizeLimit = PreferenceAccess.getUploadVideoLimitSpecSize(pref);
        }

        selection.append(" AND ")
	        .append("_size").append(">=").append(fileSizeLimit)
	        .append(" AND ")
	        .append("valid").append("==").append("0");

        ContentResolver cr = context.getContentResolver();
        String[] selectCol = new String[]{
                "_display_name",
                "_data",
                "filetype",
                "_size",
                "date_added",
                "datetaken_exif",
                "datetaken",
                "hash",
                "media_id"
        };

        Cursor cursor = null;
        try {
            cursor = cr.query(UploadMediaColumns.UPLOAD_MEDIA_URI, selectCol, selection.toString(), null, "datetaken_exif" + " ASC");
        } catch (Exception e) {
            DebugLog.error(logTag, "[hasFileLimitOver] ", e);
        }
        boolean isOver = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            StorageUtils.closeCursor(cursor);
        }
        return isOver;
    }

}
