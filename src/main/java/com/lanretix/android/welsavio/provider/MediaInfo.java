/*
 * Builds media records from four sources: a content URI, a row of the app's media table found by
 * file path, a cursor already on a row, or a file on disk. It then serves them as browse items
 * with display and content URIs, identity checks and Parcel support. The URI path layers several
 * lookups, and each one fills only the fields that are still empty, so earlier sources win. Items
 * built from a URI or a plain file are flagged as share files. That flag makes getHash,
 * getFilePath and getContentUri return the stored hash, hide a content path and return the stored
 * share URI.
 */
package com.lanretix.android.welsavio.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ExifDateUtils;
import com.lanretix.android.welsavio.commons.StringUtils;

import app.contacts.BaseStorageUtility;
import app.media.DocumentFile;
import app.contacts.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaInfo extends BaseMediaInfo implements BrowseItem {
    private static final String TAG = MediaInfo.class.getSimpleName();

    /**
     * Columns for the first query in fromUri. The Images names are used for video URIs too, and
     * fillFromCursor looks up each column by index, so a column the provider lacks is simply
     * skipped.
     */
    private static final String[] PROJECTION = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_TAKEN
    };

    /**
     * Classifies a string by prefix against the external Images and Video collection URIs; a
     * string matching neither gives null. fromUri also passes single path segments here, which
     * match only when a whole collection URI is embedded as one segment.
     */
    private static MediaType typeFromUri(String uri) {
        MediaType type = null;
        if (uri.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            type = MediaType.IMAGE;
        } else if (uri.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
            type = MediaType.VIDEO;
        }
        return type;
    }

    /**
     * Fills only fields still empty or non-positive, in this order: name and file facts from DATA,
     * a name from DISPLAY_NAME, a name built from an extensionless name plus the MIME extension,
     * then DATE_TAKEN, SIZE and DATE_MODIFIED. displayName carries an extensionless name to the
     * MIME step and is cleared whenever a name with an extension is taken, so the MIME step runs
     * only while fileName is still empty.
     */
    private static void fillFromCursor(Cursor cursor, MediaInfo mediaInfo) {
        String displayName = null;

        String fullPath = null;
        // ファイルパスから名前を取得
        if (StringUtils.isEmpty(mediaInfo.fileName)) {
            final int resolverIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (resolverIndex >= 0) {
                fullPath = cursor.getString(resolverIndex);
            }
            // A DATA name with an extension becomes fileName at once; without one it is held in
            // displayName for the MIME step.
            if (StringUtils.isNotEmpty(fullPath)) {
                File file = new File(fullPath);
                displayName = file.getName();
                if (StringUtils.isNotEmpty(BaseStorageUtility.getFileExtension(displayName))) {
                    mediaInfo.fileName = displayName;
                    displayName = null;
                } else {
                    DebugLog.warn(TAG, "[cursor2MediaInfo] DATA not exists file extension:" + fullPath);
                }
                // ファイルの存在を確認
                if (file.exists()) {
                    // The file facts below are taken whether or not the name had an extension, and
                    // each only when the field is still unset.
                    if (mediaInfo.size <= 0) {
                        mediaInfo.size = file.length();
                    }
                    if (mediaInfo.dateAdded <= 0) {
                        // lastModified is in milliseconds, so dividing by 1000 stores seconds:
                        // 5,500 ms gives 5.
                        mediaInfo.dateAdded = file.lastModified() / 1000;
                    }
                    if (StringUtils.isEmpty(mediaInfo.dateTaken)) {
                        mediaInfo.dateTaken = ExifDateUtils.getTakenDateFromPath(fullPath);
                    }
                    if (StringUtils.isEmpty(mediaInfo.filePath)) {
                        mediaInfo.filePath = file.getAbsolutePath();
                    }
                }
            }
        }

        // ファイル名を取得
        if (StringUtils.isEmpty(mediaInfo.fileName)) {
            final int resolverIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            String name = null;
            if (resolverIndex >= 0) {
                name = cursor.getString(resolverIndex);
            }

            // A DISPLAY_NAME with an extension wins and clears any name held from DATA. Without an
            // extension it is kept for the MIME step only from API 29 on, and only if DATA gave no
            // name; on older versions it is dropped.
            if (StringUtils.isNotEmpty(BaseStorageUtility.getFileExtension(name))) {
                mediaInfo.fileName = name;
                displayName = null;
            } else if (StorageUtils.API_AT_LEAST_29) {
                DebugLog.warn(TAG, "[cursor2MediaInfo] DISPLAY_NAME not exists file extension:" + name);
                if (StringUtils.isEmpty(displayName)) {
                    displayName = name;
                }
            }
        }

        // 設定されていなければMIME-TYPEからファイルの拡張子を付加する
        if (StringUtils.isNotEmpty(displayName)) {
            final int resolverIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            String mimeType = null;
            if (resolverIndex >= 0) {
                mimeType = cursor.getString(resolverIndex);
            }
            String extension = null;
            if (StringUtils.isNotEmpty(mimeType)) {
                // Worked case: displayName "IMG_1" with MIME "image/jpeg" splits into "image" and
                // "jpeg", maps to "jpg" and gives "IMG_1.jpg". A MIME string without a slash
                // yields one field and adds nothing.
                String[] fields = mimeType.split("/");
                if (fields.length >= 2) {
                    extension = fields[1].toLowerCase();
                    // Aliases map to common extensions and listed subtypes pass through. Any other
                    // subtype yields null and leaves fileName empty, so fromUri rejects the item
                    // unless the second cursor pass names it.
                    extension = switch (extension) {
                        case "jpeg" -> "jpg";
                        case "x-ms-bmp" -> "bmp";
                        case "quicktime" -> "mov";
                        case "x-adobe-dng" -> "dng";
                        case "mpeg", "mp2p" -> "mpg";
                        case "mp2ts" -> "ts";
                        case "heif" -> "heif";
                        case "heic" -> "heic";
                        case "avif" -> "avif";

                        case "png", "jpg", "gif", "bmp", "mp4", "avi", "3gp", "mpg", "ts", "mov", "webm", "webp" ->
                                extension;

                        default -> {
                            DebugLog.warn(TAG, "[cursor2MediaInfo] Unknown mime type:" + mimeType);
                            yield null;
                        }
                    };

                    if (StringUtils.isNotEmpty(extension)) {
                        mediaInfo.fileName = displayName + "." + extension;
                    }
                }
            }
        }

        if (StringUtils.isEmpty(mediaInfo.dateTaken)) {
            // This runs only when no EXIF date was found earlier, so an EXIF date outranks the
            // column; the column text is stored as is.
            int resolverIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            String value = null;
            if (resolverIndex >= 0) {
                value = cursor.getString(resolverIndex);
            }
            if (StringUtils.isNotEmpty(value)) {
                mediaInfo.dateTaken = value;
            }
        }

        if (mediaInfo.size <= 0) {
            long size = -1;
            int resolverIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            if (resolverIndex >= 0) {
                size = cursor.getLong(resolverIndex);
            }

            // Zero or negative sizes, and a missing column (left at -1), are ignored so a later
            // pass can still supply the size.
            if (size > 0) {
                mediaInfo.size = size;
            }
        }

        // DATE_MODIFIEDを取得
        if (mediaInfo.dateAdded <= 0) {
            long dateAdded = -1;
            // dateAdded is filled from DATE_MODIFIED here, not DATE_ADDED, and only with a
            // positive value.
            int resolverIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            if (resolverIndex >= 0) {
                dateAdded = cursor.getLong(resolverIndex);
            }
            if (dateAdded > 0) {
                mediaInfo.dateAdded = dateAdded;
            }
        }
    }

    /**
     * Resolves a content URI into a shared-file item. Sources run in order: EXIF date, media type
     * and id from the URI, the DocumentFile lookup when no type is known, then two cursor passes that
     * fill only gaps. Returns an empty MediaInfo when no name or no positive size is found, or
     * when the name is neither image nor video.
     */
    public static MediaInfo fromUri(Context context, Uri uri) {
        MediaInfo mediaInfo = new MediaInfo();
        // Sentinels -1, null and 0 mark fields as unset so fillFromCursor and the checks below can
        // tell which ones still need a source.
        mediaInfo.fileName = null;
        mediaInfo.size = -1;
        mediaInfo.filePath = null;
        mediaInfo.fileType = -1;
        mediaInfo.hash = null;
        mediaInfo.dateAdded = -1;
        // EXIF from the URI is read before any cursor, so it outranks DATE_TAKEN from either
        // query.
        mediaInfo.dateTaken = ExifDateUtils.getTakenDateFromUri(context, uri);
        mediaInfo.mediaStoreId = 0;
        MediaType type = typeFromUri(uri.toString());
        if (type == null) {
            // When the URI is not itself under a MediaStore collection, its path segments are
            // searched for one that is a full Images or Video collection URI.
            for (String seg : uri.getPathSegments()) {
                if (StringUtils.isNotEmpty(seg)) {
                    type = typeFromUri(seg);
                    if (type != null) {
                        String prefix = type.equals(MediaType.IMAGE) ?
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() :
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
                        // The +1 skips the separating slash: the Images collection URI followed by
                        // "/42" gives id "42".
                        String id = seg.substring(prefix.length() + 1);
                        DebugLog.debug(TAG, "[newInstance]\n\turi=" + uri
                                + "\n\tseg=" + seg + "\n\tid=" + id);
                        if (StringUtils.isNotEmpty(id)) {
                            // A numeric id sets mediaStoreId and swaps uri for the inner
                            // MediaStore URI, which the queries, the date lookup and shareUri then
                            // use. A non-numeric id is logged and the outer URI kept, but the
                            // found type still stands.
                            try {
                                Long idNum = Long.valueOf(id);
                                mediaInfo.mediaStoreId = idNum;
                                uri = Uri.parse(seg);
                            } catch (Exception e) {
                                DebugLog.exception(TAG, "[newInstance] id is not numeric", e);
                            }
                        }
                        // Only the first matching segment is used.
                        break;
                    }
                }
            }
        }

        // A known type skips the DocumentFile lookup; name, size and date then come from the
        // cursors alone.
        if (type != null) {
            mediaInfo.fileType = type.getCode();
        } else {
            // fromSingleUri is tried first; fromTreeUri runs only when it returns null.
            DocumentFile file = DocumentFile.fromSingleUri(context, uri);
            if (file == null) {
                file = DocumentFile.fromTreeUri(context, uri);
            }
            if (file != null) {
                mediaInfo.fileName = file.getName();
                // Milliseconds become seconds, the unit fillFromCursor uses for DATE_MODIFIED.
                mediaInfo.dateAdded = file.lastModified() / 1000;
                mediaInfo.size = file.length();
            }
        }

        ContentResolver resolver = context.getContentResolver();
        // The projected query runs first. If it throws or returns no row, the query for all
        // columns still runs, and since fillFromCursor fills only gaps, values from the first pass
        // are kept.
        try (Cursor cursor = resolver.query(uri, PROJECTION, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                fillFromCursor(cursor, mediaInfo);
            }
        } catch (Exception e) {
            DebugLog.exception(TAG, "[newInstance] uri=" + uri, e);
        }

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                fillFromCursor(cursor, mediaInfo);
            }
        } catch (Exception e) {
            DebugLog.exception(TAG, "[newInstance] uri=" + uri, e);
        }

        // The AtomicReference is an in-out holder: it starts with the current dateTaken and is
        // read back after the call.
        AtomicReference<String> dateTaken = new AtomicReference<>(mediaInfo.dateTaken);

        // The helper gets dateAdded in seconds and the final uri; its result becomes the numeric
        // taken time.
        mediaInfo.dateTakenValue = ExifDateUtils.resolveTakenMillis(context, mediaInfo.dateAdded, 0, uri, dateTaken);

        // The returned string is used only if no date string was found by any earlier step.
        if (StringUtils.isEmpty(mediaInfo.dateTaken)) {
            mediaInfo.dateTaken = dateTaken.get();
        }

        // A result needs both a name and a positive size; otherwise a default MediaInfo replaces
        // the partial one.
        if ((StringUtils.isEmpty(mediaInfo.fileName) || mediaInfo.size <= 0)) {
            DebugLog.warn(TAG, "[newInstance] error uri=" + uri + "\n\tinfo=" + mediaInfo.toString());
            mediaInfo = new MediaInfo();
        } else {
            DebugLog.debug(TAG, "[newInstance] file type=" + mediaInfo.fileType);

            // fileType is still -1 only when no collection was found in the URI, so the type falls
            // back to the name's extension; names that are neither image nor video return a
            // default MediaInfo.
            if (mediaInfo.fileType < 0) {
                if (MediaStoreManager.isImageFile(mediaInfo.fileName)) {
                    mediaInfo.fileType = MediaType.IMAGE.getCode();
                } else if (MediaStoreManager.isVideoFile(mediaInfo.fileName)) {
                    mediaInfo.fileType = MediaType.VIDEO.getCode();
                } else {
                    DebugLog.debug(TAG, "[newInstance] 対応していない拡張子:" + mediaInfo.fileName);
                    mediaInfo = new MediaInfo();
                    return mediaInfo;
                }
                DebugLog.debug(TAG, "[newInstance] file name=" + mediaInfo.fileName + " file type=" + mediaInfo.fileType);
            }
            // The hash is computed while shareFile is still false, so getHash takes the base path;
            // once the flag is set, getHash would return this field, which is still null here.
            mediaInfo.hash = mediaInfo.getHash();
            mediaInfo.shareFile = true;
            // shareUri takes the final uri, which is the inner MediaStore URI when a segment
            // supplied one.
            mediaInfo.shareUri = uri;
            DebugLog.debug(TAG, "[newInstance] uri=" + uri + "\n\tinfo=" + mediaInfo);
        }
        return mediaInfo;
    }

    // メディアテーブルからファイルパスでデータを読み出しMediaInfoクラスを作って返す
    public static MediaInfo fromDataPath(Context context, String filePath, MediaType type) {
        MediaInfo mediaInfo = new MediaInfo();

        // An empty path, a null cursor or no matching row each give a default MediaInfo.
        if (StringUtils.isEmpty(filePath)) {
            return mediaInfo;
        }

        ContentResolver queries = context.getContentResolver();
        // Rows must match both _data and the type code, so the same path stored under the other
        // type is not found.
        Cursor c = queries.query(MediaUris.MEDIA_URI, null, "_data=? AND filetype=?",
                new String[]{filePath, String.valueOf(type.getCode())}, null);
        if (c == null) {
            return mediaInfo;
        }

        int idColumn = -1;
        int nameColumn = -1;
        int filesizeColumn = -1;
        int dataColumn = -1;
        int mediaIdColumn = -1;
        int dateAddedColumn = -1;
        int hashColumn = -1;
        int dateTakenColumn = -1;
        int fileTypeColumn = -1;
        int yearMonthColulmn = -1;
        int upLoadStatusColumn = -1;

        try {
            idColumn = c.getColumnIndex(MediaStore.Images.Media._ID);
            nameColumn = c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            filesizeColumn = c.getColumnIndex(MediaStore.Images.Media.SIZE);
            dataColumn = c.getColumnIndex(MediaStore.Images.Media.DATA);
            // Columns outside MediaStore (media_id, hash, datetaken_exif, filetype, datetaken,
            // upload_status) are read only if the provider's result includes them.
            mediaIdColumn = c.getColumnIndex("media_id");
            dateAddedColumn = c.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            hashColumn = c.getColumnIndex("hash");
            dateTakenColumn = c.getColumnIndex("datetaken_exif");
            fileTypeColumn = c.getColumnIndex("filetype");
            yearMonthColulmn = c.getColumnIndex("datetaken");
            upLoadStatusColumn = c.getColumnIndex("upload_status");

            // Only the first row is read; ids is sized by the full row count but receives just
            // that row's _id.
            if (c.moveToFirst()) {
                // 表示名
                if (nameColumn != -1 && StringUtils.isEmpty(mediaInfo.fileName)) {
                    mediaInfo.fileName = c.getString(nameColumn);
                }
                // サイズ
                if (filesizeColumn != -1 && mediaInfo.size == 0) {
                    mediaInfo.size = c.getLong(filesizeColumn);
                }
                // パス
                if (dataColumn != -1 && StringUtils.isEmpty(mediaInfo.filePath)) {
                    mediaInfo.filePath = c.getString(dataColumn);
                }
                // デバイス内ID　
                if (mediaIdColumn != -1) {
                    mediaInfo.mediaStoreId = c.getLong(mediaIdColumn);
                }
                // 追加日時
                if (dateAddedColumn != -1 && mediaInfo.dateAdded == 0) {
                    mediaInfo.dateAdded = c.getLong(dateAddedColumn);
                }
                // ID
                if (idColumn != -1) {
                    if (mediaInfo.ids == null) {
                        mediaInfo.ids = new ArrayList<>(c.getCount());
                    }
                    mediaInfo.ids.add(c.getString(idColumn));
                }
                if (hashColumn != -1) {
                    mediaInfo.hash = c.getString(hashColumn);
                }
                if (dateTakenColumn != -1) {
                    mediaInfo.dateTaken = c.getString(dateTakenColumn);
                }
                if (fileTypeColumn != -1) {
                    mediaInfo.fileType = c.getInt(fileTypeColumn);
                }
                // The integer datetaken column gives both dateTakenValue and the yearMonth key,
                // while the text column datetaken_exif went to dateTaken above.
                if (yearMonthColulmn != -1) {
                    long dateTaken = c.getLong(yearMonthColulmn);
                    mediaInfo.dateTakenValue = dateTaken;
                    mediaInfo.yearMonth = BaseMediaInfo.toYearMonth(dateTaken);
                }

                if (upLoadStatusColumn != -1) {
                    mediaInfo.upLoadStatus = c.getInt(upLoadStatusColumn);
                }
            }
        } finally {
            // This method queried the cursor, so it closes it here, even when a read throws.
            c.close();
        }
        return mediaInfo;
    }

    // カーソルからMediaInfoクラスを作って返す
    public static MediaInfo fromCursor(Cursor c) {
        MediaInfo mediaInfo = new MediaInfo();
        // The cursor must be open and on a row; position -1 means before the first row. The cursor
        // is neither moved nor closed here, so the caller keeps ownership of it.
        if (c == null || c.isClosed() || c.getPosition() == -1) {
            DebugLog.warn(TAG, "bad cursor position");
            return mediaInfo;
        }

        int idColumn = -1;
        int nameColumn = -1;
        int filesizeColumn = -1;
        int dataColumn = -1;
        int mediaIdColumn = -1;
        int dateAddedColumn = -1;
        int hashColumn = -1;
        int dateTakenColumn = -1;
        int fileTypeColumn = -1;
        int yearMonthColumn = -1;
        int upLoadStatusColumn = -1;

        // Unlike fromDataPath, each column that is present sets its field without checking the
        // fresh object's current value.
        idColumn = c.getColumnIndex(MediaStore.Images.Media._ID);
        nameColumn = c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
        filesizeColumn = c.getColumnIndex(MediaStore.Images.Media.SIZE);
        dataColumn = c.getColumnIndex(MediaStore.Images.Media.DATA);
        mediaIdColumn = c.getColumnIndex("media_id");
        dateAddedColumn = c.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
        hashColumn = c.getColumnIndex("hash");
        dateTakenColumn = c.getColumnIndex("datetaken_exif");
        fileTypeColumn = c.getColumnIndex("filetype");
        yearMonthColumn = c.getColumnIndex("datetaken");
        upLoadStatusColumn = c.getColumnIndex("upload_status");

        // ID
        if (idColumn != -1) {
            // ids holds only this row's _id.
            mediaInfo.ids = new ArrayList<>(1);
            mediaInfo.ids.add(c.getString(idColumn));
        }
        // 表示名
        if (nameColumn != -1) {
            mediaInfo.fileName = c.getString(nameColumn);
        }
        // サイズ
        if (filesizeColumn != -1) {
            mediaInfo.size = c.getLong(filesizeColumn);
        }
        // パス
        if (dataColumn != -1) {
            mediaInfo.filePath = c.getString(dataColumn);
        }
        // デバイス内ID
        if (mediaIdColumn != -1) {
            mediaInfo.mediaStoreId = c.getLong(mediaIdColumn);
        }
        // 追加日時
        if (dateAddedColumn != -1) {
            mediaInfo.dateAdded = c.getLong(dateAddedColumn);
        }
        if (hashColumn != -1) {
            mediaInfo.hash = c.getString(hashColumn);
        }
        if (dateTakenColumn != -1) {
            mediaInfo.dateTaken = c.getString(dateTakenColumn);
        }
        if (fileTypeColumn != -1) {
            mediaInfo.fileType = c.getInt(fileTypeColumn);
        }
        if (yearMonthColumn != -1) {
            long dateTaken = c.getLong(yearMonthColumn);
            mediaInfo.dateTakenValue = dateTaken;
            mediaInfo.yearMonth = BaseMediaInfo.toYearMonth(dateTaken);
        }

        // 送信ステータス
        if (upLoadStatusColumn != -1) {
            mediaInfo.upLoadStatus = c.getInt(upLoadStatusColumn);
        }

        return mediaInfo;
    }

    /**
     * Builds a share-file item from a file on disk, or a default MediaInfo for an empty path or
     * missing file. mediaStoreId is 0 and shareUri stays unset, so getContentUri returns null for
     * this item.
     */
    public static MediaInfo fromFilePath(String filePath) {
        MediaInfo mediaInfo = new MediaInfo();

        if (StringUtils.isEmpty(filePath)) {
            return mediaInfo;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return mediaInfo;
        }

        mediaInfo.filePath = filePath;
        mediaInfo.mediaStoreId = 0;
        mediaInfo.fileName = file.getName();
        mediaInfo.size = file.length();
        mediaInfo.dateTaken = ExifDateUtils.getTakenDateFromPath(filePath);
        mediaInfo.dateTakenValue = ExifDateUtils.getTakenMillis(0, filePath, mediaInfo.dateTaken);
        // As in fromUri, the hash is taken before shareFile is set, so the base computation runs.
        mediaInfo.hash = mediaInfo.getHash();
        mediaInfo.shareFile = true;

        return mediaInfo;
    }

    /**
     * Gson keys stay mShareFile and mShareUri whatever the Java fields are named.
     */
    @com.google.gson.annotations.SerializedName("mShareFile")
    private boolean shareFile;

    @com.google.gson.annotations.SerializedName("mShareUri")
    private Uri shareUri;

    public MediaInfo() {
        this.shareFile = false;
    }

    private MediaInfo(Parcel in) {
        super(in);
    }

    /**
     * A file path takes priority: with one, a file URI is returned only below API 29 and null from
     * API 29 on. Without one, only a share file's stored URI is returned.
     */
    public Uri getDisplayUri() {
        Uri uri = null;
        // ファイルパスが存在するならそっちを優先
        if (StringUtils.isEmpty(filePath)) {
            if (shareFile && shareUri != null) {
                uri = shareUri;
            }
        } else if (!StorageUtils.API_AT_LEAST_29) {
            uri = Uri.fromFile(new File(filePath));
        }
        return uri;
    }

    /**
     * The share URI comes first. Otherwise mediaStoreId is appended to the Video or Images
     * collection chosen by fileType: id 42 of a video gives the video collection URI plus "/42".
     * An id of 0 gives null.
     */
    public Uri getContentUri() {
        Uri uri;
        if (shareFile && shareUri != null) {
            uri = shareUri;
        } else if (mediaStoreId == 0) {
            uri = null;
        } else {
            Uri base = isVideo()
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            uri = Uri.withAppendedPath(base, String.valueOf(mediaStoreId));
        }
        return uri;
    }

    public boolean isShareFile() {
        return shareFile;
    }

    @Override
    public boolean isSameItem(BrowseItem itemInfo) {
        boolean equal = false;
        if (itemInfo instanceof MediaInfo) {
            MediaInfo item = (MediaInfo) itemInfo;
            // 双方がファイルパスを持っているときはファイルパスで一致確認
            if (StringUtils.isNotEmpty(item.filePath)
                    && StringUtils.isNotEmpty(filePath)) {
                equal = StringUtils.isEqual(item.filePath, filePath, false);
            } else {
                equal = item.mediaStoreId == mediaStoreId;
            }
            // ハッシュ値でも一致確認
            equal &= StringUtils.isEqual(item.hash, hash, true);
        }
        return equal;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getItemHash() {
        return hashCode();
    }

    @Override
    public boolean matchesItem(BrowseItem itemInfo) {
        return isSameItem(itemInfo);
    }

    @Override
    public boolean isVideo() {
        return fileType == MediaType.VIDEO.getCode();
    }

    @Override
    public String getFilePath() {
        // For share files, a stored value starting with "content" is a URI string rather than a
        // path, so null is returned; everything else defers to the base.
        if (shareFile && StringUtils.isNotEmpty(filePath) && filePath.startsWith("content")) {
            return null;
        }
        return super.getFilePath();
    }

    @Override
    public String getHash() {
        // Share files return the stored field unchanged; all other items defer to the base
        // computation.
        if (shareFile) {
            return hash;
        } else {
            return super.getHash();
        }
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads must mirror writeToParcel: base fields, then the flag, then the URI string. Both
        // sides choose readBoolean/writeBoolean or the int form by the same API check, since the
        // Parcel boolean methods exist only from API 29.
        if (StorageUtils.API_AT_LEAST_29) {
            shareFile = in.readBoolean();
        } else {
            shareFile = in.readInt() != 0;
        }

        String uriString = in.readString();
        // A null or empty string reads back as a null URI, matching the null written for a missing
        // URI.
        shareUri = StringUtils.isEmpty(uriString) ? null : Uri.parse(uriString);
    }

    @Override
    public String toString() {
        return super.toString()
                + "\nMediaInfo{"
                + "mShareFile=" + shareFile
                + ", mShareUri=" + shareUri
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (StorageUtils.API_AT_LEAST_29) {
            dest.writeBoolean(shareFile);
        } else {
            dest.writeInt(shareFile ? 1 : 0);
        }
        dest.writeString(shareUri == null ? null : shareUri.toString());
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
