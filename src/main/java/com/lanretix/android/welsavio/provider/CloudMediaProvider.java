/*
 * Serves the app's upload database to other components as a ContentProvider under one authority. A
 * UriMatcher turns each path into a code. Queries read an upload-target view (media, yearmonth,
 * uploadmedia) or two base tables (uploadstatus, internalmedia). Inserts, bulk inserts, updates
 * and deletes touch only those two tables. Every write also notifies MediaUris.MEDIA_URI, so
 * cursors over the view refresh even though the view is never written directly.
 */
package com.lanretix.android.welsavio.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

public class CloudMediaProvider extends ContentProvider
{
    private static final String tag = "CloudMediaProvider";

    /**
     * Created in onCreate and used by every query and write; onCreate itself only builds the
     * helper and does no database work.
     */
    private UploadMediaDatabaseHelper dbHelper;

    /**
     * Paths with no registered pattern match as NO_MATCH, which each switch below rejects with an
     * exception (getType returns null instead).
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /** メディア一覧を取得するクエリ */
    private static final int URI_MEDIA = 1;
    /** 指定項目を取得するクエリ */
    private static final int URI_MEDIA_ITEM = 2;
    /** アップロードステータス用のクエリ */
    private static final int URI_UPLOAD_STATUS = 3;
    /** アップロードステータス用のクエリ */
    private static final int URI_UPLOAD_STATUS_ITEM = 4;
    /** オートアップロードアップロード対象取得用のクエリ */
    private static final int URI_AUTO_UPLOAD = 5;
    /** オートアップロード対象の指定項目を取得するクエリ */
    private static final int URI_AUTO_UPLOAD_ITEM = 6;

    /** 内部メディアTABLE */
    private static final int URI_INTERNAL_MEDIA = 10;
    private static final int URI_INTERNAL_MEDIA_ITEM = 11;

    private static final int URI_YEAR_MONTH = 12;

    static {
        // In each "/#" pattern the '#' matches only a numeric segment, so path segment 1 of an
        // item URI is always digits; the methods below paste it into "_id=".
        uriMatcher.addURI("com.lanretix.android.welsavio.provider.cloud", "media", URI_MEDIA);
        uriMatcher.addURI("com.lanretix.android.welsavio.provider.cloud", "media/#", URI_MEDIA_ITEM);
        uriMatcher.addURI("com.lanretix.android.welsavio.provider.cloud", "uploadmedia", URI_AUTO_UPLOAD);
        uriMatcher.addURI("com.lanretix.android.welsavio.provider.cloud", "uploadmedia/#", URI_AUTO_UPLOAD_ITEM);
        uriMatcher.addURI("com.lanretix.android.welsavio.provider.cloud", "uploadstatus", URI_UPLOAD_STATUS);
        uriMatcher.addURI("com.lanretix.android.welsavio.provider.cloud", "uploadstatus/#", URI_UPLOAD_STATUS_ITEM);

        uriMatcher.addURI("com.lanretix.android.welsavio.provider.cloud", "internalmedia", URI_INTERNAL_MEDIA);
        uriMatcher.addURI("com.lanretix.android.welsavio.provider.cloud", "internalmedia/#", URI_INTERNAL_MEDIA_ITEM);
        uriMatcher.addURI("com.lanretix.android.welsavio.provider.cloud", "yearmonth", URI_YEAR_MONTH);
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new UploadMediaDatabaseHelper(getContext());
        return true;
    }

    /**
     * Picks the table or view and the default sort from the URI code, then runs a single
     * SQLiteQueryBuilder query; a caller's sortOrder, when not empty, overrides each default.
     */
    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        DebugLog.d(tag, "query uri=" + uri.toString());

        Cursor cursor;

        int uriType = uriMatcher.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String groupBy = null;
        String orderBy = sortOrder;

        switch (uriType) {
        case URI_MEDIA:
            builder.setTables(UploadMediaDatabaseHelper.VIEW_UPLOAD_TARGET);
            orderBy = StringUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
            break;
        case URI_MEDIA_ITEM:
            builder.setTables(UploadMediaDatabaseHelper.VIEW_UPLOAD_TARGET);
            // For "media/17", getPathSegments() is ["media", "17"], so get(1) is "17" and the
            // where clause becomes _id=17, ANDed with any caller selection.
            String id = uri.getPathSegments().get(1);
            builder.appendWhere("_id=" + id);
            orderBy = StringUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
            break;
        case URI_YEAR_MONTH:
            builder.setTables(UploadMediaDatabaseHelper.VIEW_UPLOAD_TARGET);
            orderBy = StringUtils.isEmpty(sortOrder) ? "year_month DESC" : sortOrder;
            // Grouping by year_month returns one row per month, newest first by default; with no
            // aggregate in the projection, SQLite fills the other columns from one row of each
            // group.
            groupBy = "year_month";
            break;
        case URI_AUTO_UPLOAD:
            builder.setTables(UploadMediaDatabaseHelper.VIEW_UPLOAD_TARGET);
            orderBy = StringUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
            // Grouping by hash collapses view rows that share a hash into one, so a file listed
            // more than once is returned once.
            groupBy = "hash";
            break;
        case URI_AUTO_UPLOAD_ITEM:
            builder.setTables(UploadMediaDatabaseHelper.VIEW_UPLOAD_TARGET);
            String autoUploadItemId = uri.getPathSegments().get(1);
            builder.appendWhere("_id=" + autoUploadItemId);
            orderBy = StringUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
            groupBy = "hash";
            break;
        case URI_UPLOAD_STATUS:
            builder.setTables(UploadMediaDatabaseHelper.TABLE_UPLOAD_STATUS);
            orderBy = StringUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
            break;
        case URI_UPLOAD_STATUS_ITEM:
            builder.setTables(UploadMediaDatabaseHelper.TABLE_UPLOAD_STATUS);
            String usItemId = uri.getPathSegments().get(1);
            builder.appendWhere("_id=" + usItemId);
            orderBy = StringUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
            break;
        case URI_INTERNAL_MEDIA:
            builder.setTables(UploadMediaDatabaseHelper.TABLE_MEDIA);
            orderBy = StringUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
            break;
        case URI_INTERNAL_MEDIA_ITEM:
            builder.setTables(UploadMediaDatabaseHelper.TABLE_MEDIA);
            String internalItemId = uri.getPathSegments().get(1);
            builder.appendWhere("_id=" + internalItemId);
            orderBy = StringUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder;
            break;
        default:
            // Unknown URIs fail here before any database is opened.
            throw new UnsupportedOperationException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = builder.query(db, projection, selection, selectionArgs, groupBy, null, orderBy);

        if(null != cursor) {
            // Registering the request URI lets the notifyChange calls made by the write methods
            // wake observers of this cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String retval = null;

        switch (uriMatcher.match(uri)) {
            case URI_MEDIA:
                retval = "vnd.android.cursor.dir/vnd.kddi.welsavio.media";
                break;
            case URI_MEDIA_ITEM:
                retval = "vnd.android.cursor.item/vnd.kddi.welsavio.media";
                break;
            case URI_UPLOAD_STATUS:
                retval = "vnd.android.cursor.dir/vnd.kddi.auclouduploader.media.uploadstatus";
                break;
            case URI_UPLOAD_STATUS_ITEM:
                retval = "vnd.android.cursor.item/vnd.kddi.auclouduploader.media.uploadstatus";
                break;
            case URI_AUTO_UPLOAD:
                retval = "vnd.android.cursor.dir/vnd.kddi.auclouduploader.media.autoupload";
                break;
            case URI_AUTO_UPLOAD_ITEM:
                retval = "vnd.android.cursor.item/vnd.kddi.auclouduploader.media.autoupload";
                break;
            case URI_INTERNAL_MEDIA:
                retval = "vnd.android.cursor.dir/vnd.kddi.welsavio.internalmedia";
                break;
            case URI_INTERNAL_MEDIA_ITEM:
                retval = "vnd.android.cursor.item/vnd.kddi.welsavio.internalmedia";
                break;
        }

        return retval;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        DebugLog.d(tag, "insert uri=" + uri.toString() + " " + values);

        Uri retval;
        int uriType = uriMatcher.match(uri);
        ContentValues contentValues;

        if(values != null) {
            // The caller's values are copied, and a null argument becomes an empty set, so
            // db.insert always receives a non-null ContentValues.
            contentValues = new ContentValues(values);
        } else {
            contentValues = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriType) {
            case URI_UPLOAD_STATUS:
                long usId = db.insert(UploadMediaDatabaseHelper.TABLE_UPLOAD_STATUS, "NULL", contentValues);
                // SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException here
                // instead of a returned URI.
                if (usId > 0) {
                    retval = ContentUris.withAppendedId(UploadStatusColumns.UPLOAD_STATUS_URI, usId);
                    getContext().getContentResolver().notifyChange(retval, null);
                    // The view is derived from these tables, so its observers are notified
                    // together with the new row's URI.
                    getContext().getContentResolver().notifyChange(MediaUris.MEDIA_URI, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case URI_INTERNAL_MEDIA:
                long imId = db.insert(UploadMediaDatabaseHelper.TABLE_MEDIA, "NULL", contentValues);
                if (imId > 0) {
                    retval = ContentUris.withAppendedId(InternalMediaColumns.INTERNAL_MEDIA_URI, imId);
                    getContext().getContentResolver().notifyChange(retval, null);
                    getContext().getContentResolver().notifyChange(MediaUris.MEDIA_URI, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return retval;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        int retval;
        int uriType = uriMatcher.match(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriType) {
            case URI_UPLOAD_STATUS:
                int insertCount = 0;
                try {
                    db.beginTransaction();
                    // A null values array throws here, inside the try, so the finally block still
                    // ends the transaction.
                    int length = values.length;
                    for (int i = 0; i < length; i++) {
                        long id = db.insert(UploadMediaDatabaseHelper.TABLE_UPLOAD_STATUS, "NULL", values[i]);
                        if (id > 0) {
                            ++insertCount;
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    // Sent from finally, so observers of MediaUris.MEDIA_URI are told even when
                    // the batch throws or inserts nothing; the table's own URI is not notified
                    // here.
                    getContext().getContentResolver().notifyChange(MediaUris.MEDIA_URI, null);
                }
                retval = insertCount;
                break;
            case URI_INTERNAL_MEDIA:
                int i_insertCount = 0;
                try {
                    db.beginTransaction();
                    int length = values.length;
                    for (int i = 0; i < length; i++) {
                        long id = db.insert(UploadMediaDatabaseHelper.TABLE_MEDIA, "NULL", values[i]);
                        if (id > 0) {
                            ++i_insertCount;
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    getContext().getContentResolver().notifyChange(MediaUris.MEDIA_URI, null);
                }
                retval = i_insertCount;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return retval;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        DebugLog.d(tag, "delete uri=" + uri.toString());

        int retval;
        int uriType = uriMatcher.match(uri);
        ContentResolver resolver = getContext().getContentResolver();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriType) {
            case URI_UPLOAD_STATUS:
                retval = db.delete(
                        UploadMediaDatabaseHelper.TABLE_UPLOAD_STATUS, selection, selectionArgs);
                break;
            case URI_UPLOAD_STATUS_ITEM:
                String targetItem = uri.getPathSegments().get(1);
                // The item id is the first condition and any caller selection is ANDed in
                // parentheses; selectionArgs bind only to placeholders in that selection, because
                // the id is a literal.
                retval = db.delete(UploadMediaDatabaseHelper.TABLE_UPLOAD_STATUS,
                        "_id=" + targetItem
                                + (StringUtils.isNotEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            case URI_INTERNAL_MEDIA:
                retval = db.delete(
                        UploadMediaDatabaseHelper.TABLE_MEDIA, selection, selectionArgs);
                break;
            case URI_INTERNAL_MEDIA_ITEM:
                String internalItemId = uri.getPathSegments().get(1);
                retval = db.delete(UploadMediaDatabaseHelper.TABLE_MEDIA,
                        "_id=" + internalItemId
                                + (StringUtils.isNotEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }

        // 変更通知
        resolver.notifyChange(uri, null);
        // The request URI and MediaUris.MEDIA_URI are notified even when no row was deleted.
        resolver.notifyChange(MediaUris.MEDIA_URI, null);

        return retval;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        DebugLog.d(tag, "update uri=" + uri.toString() + " " + values);
        int retval;
        int uriType = uriMatcher.match(uri);
        ContentResolver resolver = getContext().getContentResolver();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriType) {
            case URI_UPLOAD_STATUS:
                retval = db.update(
                        UploadMediaDatabaseHelper.TABLE_UPLOAD_STATUS, values, selection, selectionArgs);
                resolver.notifyChange(UploadStatusColumns.UPLOAD_STATUS_URI, null);
                resolver.notifyChange(MediaUris.MEDIA_URI, null);
                break;
            case URI_UPLOAD_STATUS_ITEM:
                String uriId = uri.getPathSegments().get(1);
                retval = db.update(UploadMediaDatabaseHelper.TABLE_UPLOAD_STATUS, values,
                        "_id=" + uriId
                                + (StringUtils.isNotEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);

                resolver.notifyChange(UploadStatusColumns.UPLOAD_STATUS_URI, null);
                resolver.notifyChange(MediaUris.MEDIA_URI, null);
                break;
            case URI_INTERNAL_MEDIA:
                retval = db.update(
                        UploadMediaDatabaseHelper.TABLE_MEDIA, values, selection, selectionArgs);
                resolver.notifyChange(InternalMediaColumns.INTERNAL_MEDIA_URI, null);
                resolver.notifyChange(MediaUris.MEDIA_URI, null);
                break;
            case URI_INTERNAL_MEDIA_ITEM:
                String internalItemId = uri.getPathSegments().get(1);
                retval = db.update(UploadMediaDatabaseHelper.TABLE_MEDIA, values,
                        "_id=" + internalItemId
                                + (StringUtils.isNotEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);

                resolver.notifyChange(InternalMediaColumns.INTERNAL_MEDIA_URI, null);
                resolver.notifyChange(MediaUris.MEDIA_URI, null);
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }

        DebugLog.d(tag, "update count=" + retval);
        return retval;
    }

}
