/*
 * Keeps a per-key SQLite cache of cloud albums, album media, media and trash media, with one
 * instance per key held in a static map. Callers get an instance from getInstance, which opens
 * that key's database file. Insert methods copy API or browse items into a table in one
 * transaction per list, query methods return cursors the caller must close, and the get methods
 * and static read helpers turn rows into model objects. Failures are logged, not thrown. destroy,
 * deleteCache and clearAll close instances and delete their files, and deleteMedia also updates
 * the thumbnail index.
 */
package com.lanretix.android.welsavio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.activities.datamove.data.CloudTrashMedia;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from getInstance because the constructor is private. Instance methods are
 * synchronized on the instance, while the static methods that touch instances lock the class.
 */
public class CloudMediaCache {
    /** キーごとのインスタンス群 */
    private static final Map instances = new HashMap<String, CloudMediaCache>();
    /** DBヘルパ */
    private CloudMediaDbHelper helper;
    /** コンテキスト */
    private final Context context;
    /** DBのキー */
    private final String cacheKey;
    /** DBのインスタンス */
    private SQLiteDatabase writableDb;
    /** DBのインスタンス */
    private SQLiteDatabase readableDb;
    /** メディアのインデックス */
    private final ThumbnailCache mediaIndex;
    
    /**
     * コンストラクタ
     * 
     * @param context
     * @param cacheKey
     */
    private CloudMediaCache(Context context, String cacheKey) {
        // A null context is rejected before any field is set. A null cacheKey is accepted and
        // formats into the file name as the text null.
        if (context == null) {
            throw new IllegalArgumentException("Null context");
        }
        
        this.context = context;
        this.cacheKey = cacheKey;
        // The helper, and so the file it opens, is derived from cacheKey through
        // CloudMediaDbHelper.getDbPath, which gives one database file per key.
        helper = new CloudMediaDbHelper(context, cacheKey);
        // Both handles are opened here, so a database that cannot be opened makes the constructor,
        // and therefore getInstance, throw before anything is put into instances.
        writableDb = helper.getWritableDatabase();
        readableDb = helper.getReadableDatabase();
        
        // インデックスを取得する
        mediaIndex = ThumbnailCache.getInstance(context);
    }
    
    /**
     * DBを全削除する
     * 
     * @param context
     */
    public static synchronized void clearAll(Context context) {
        // Every registered instance is closed before the map is emptied, so later getInstance
        // calls build new instances instead of returning closed ones.
        for (Object object : instances.values()) {
            CloudMediaCache cache = (CloudMediaCache) object;
            if (cache != null) {
                cache.close();
            }
        }
        instances.clear();
        
        // Both database directories are passed to FileUtils.forceDelete: the one under the files
        // dir and the one under the cache dir.
        FileUtils.forceDelete(CloudMediaDbHelper.getDbDir(context));
        FileUtils.forceDelete(CloudMediaDbHelper.getCacheDbDir(context));
    }
    
    /**
     * DBからアルバムを読み込む
     * 
     * @param cursor カーソル
     * @return アルバム
     */
    public static CloudAlbum readAlbum(Cursor cursor) {
        // Reads the row the cursor is positioned on, looking up each column by name. A missing
        // column throws, is logged and yields null, as does a null cursor, and getAlbums drops
        // such nulls.
        if (cursor != null) {
            try {
                return new CloudAlbum(
                        cursor.getInt(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.AlbumTable.AlbumColumns.ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.AlbumTable.AlbumColumns.ALBUM_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.AlbumTable.AlbumColumns.TITLE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.AlbumTable.AlbumColumns.ALBUM_MEDIA_ID)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.AlbumTable.AlbumColumns.ALBUM_MEDIA_COUNT)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.AlbumTable.AlbumColumns.CREATE_DATE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.AlbumTable.AlbumColumns.UPDATED_DATE)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.AlbumTable.AlbumColumns.PAGE))
                );
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
        
        return null;
    }
    
    /**
     * DBからアルバムメディアを読み込む
     * 
     * @param cursor カーソル
     * @return アルバムメディア
     */
    public static CloudAlbumMedia readAlbumMedia(Cursor cursor) {
        // Decoding is left to the CloudAlbumMedia constructor. Any throwable it raises is logged
        // and turned into null, which getAlbumMedia skips.
        if (cursor != null) {
            try {
                return new CloudAlbumMedia(cursor);
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
        
        return null;
    }
    
    /**
     * DBからブラウズメディアを読み込む
     * 
     * @param cursor カーソル
     * @return ブラウズメディア
     */
    public static CloudBrowseMedia readBrowseMedia(Cursor cursor) {
        // Same pattern as readAlbumMedia, with CloudBrowseMedia decoding the current row.
        if (cursor != null) {
            try {
                return new CloudBrowseMedia(cursor);
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
        
        return null;
    }
    
    /**
     * DBからゴミ箱メディアを読み込む
     * 
     * @param cursor カーソル
     * @return ゴミ箱メディア
     */
    public static CloudTrashMedia readTrashMedia(Cursor cursor) {
        // Same pattern for trash rows, whose columns follow MediaTable.PROJECTION because
        // TrashTable reuses it.
        if (cursor != null) {
            try {
                return new CloudTrashMedia(cursor);
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
        
        return null;
    }
    
    /**
     * DBを削除する
     * 
     * @param context
     * @param cacheKey
     */
    public static synchronized void deleteCache(Context context, String cacheKey) {
        // A live instance is destroyed, which closes it, deletes its file and unregisters it.
        // Otherwise only the file for the key is deleted, without opening it.
        CloudMediaCache cache = find(cacheKey);
        if (cache != null) {
            cache.destroy();
        } else {
            FileUtils.forceDelete(CloudMediaDbHelper.getDbFile(context, cacheKey));
        }
    }
    
    /**
     * インスタンスを取得する
     * 
     * @param cacheKey
     * @return
     */
    private static CloudMediaCache find(String cacheKey) {
        // Returns null for an unknown key. It is not synchronized itself and is called only from
        // the class-locked getInstance and deleteCache.
        return instances.containsKey(cacheKey) ? (CloudMediaCache) instances.get(cacheKey) : null;
    }
    
    /**
     * インスタンスを取得する
     * 
     * @param context
     * @param cacheKey
     * @return
     */
    public static synchronized CloudMediaCache getInstance(Context context, String cacheKey) {
        // Lazily creates and registers one instance per key. Later calls with the same key return
        // that same object until destroy or clearAll removes it.
        CloudMediaCache cache = find(cacheKey);
        if (cache == null) {
            cache = new CloudMediaCache(context, cacheKey);
            instances.put(cacheKey, cache);
        }
        return cache;
    }
    
    /**
     * ブラウズメディアからDBに保存する値群を生成する
     * 
     * @param media ブラウズメディア
     * @param albumId
     * @return ブラウズメディアのDB保存値群
     */
    private ContentValues toMediaValues(CloudBrowseMedia media, String albumId) {
        // Maps a browse item onto the media columns of an AlbumMediaData row. It is used only by
        // insertAlbumMediaFromBrowse.
        ContentValues values = new ContentValues();
        values.put(MediaTableColumn.media_id.name(), media.getMediaId());
        values.put(MediaTableColumn.title.name(), media.getTitle());
        // The kind is stored through getParam rather than as the kind object itself.
        values.put(MediaTableColumn.media_kind.name(), media.getMediaKind().getParam());
        values.put(MediaTableColumn.taken_date.name(), media.getTakenDateString());
        values.put(MediaTableColumn.taken_date_year_month.name(), media.getTakenYearMonth());
        values.put(MediaTableColumn.size.name(), media.getSize());
        values.put(MediaTableColumn.create_date.name(), media.getCreateDate());
        values.put(MediaTableColumn.update_date.name(), media.getUpdateDate());
        // Browse items carry no page number, so every browse row is stored as page 1.
        values.put(MediaTableColumn.page.name(), 1);
        values.put(MediaTableColumn.hash.name(), media.getCloudHash());
        
        // With a null albumId the column is left out of the values, so the row gets whatever the
        // table supplies for album_id.
        if (albumId != null) {
            values.put(MediaTableColumn.album_id.name(), albumId);
        }
        
        return values;
    }
    
    /**
     * APIレスポンスのメディアからDBに保存する値群を生成する
     * 
     * @param media レスポンスのメディア
     * @param page ページ数
     * @param albumId アルバムのID
     * @return レスポンスのメディアのDB保存値群
     */
    private ContentValues toAlbumMediaValues(MediaSearchResponse.Response.Media media, int page, String albumId) {
        // Shared by insertAlbumMediaFromSearch, insertMedia and insertTrashMedia. The last two
        // pass a null albumId, so their rows never set album_id.
        ContentValues values = new ContentValues();
        values.put(MediaTableColumn.media_id.name(), media.getId());
        values.put(MediaTableColumn.title.name(), media.getTitle());
        values.put(MediaTableColumn.media_kind.name(), media.getMediaKind());
        values.put(MediaTableColumn.taken_date.name(), media.getTakenDateString());
        values.put(MediaTableColumn.taken_date_year_month.name(), media.getTakenDateYearMonthValue());
        values.put(MediaTableColumn.size.name(), media.getSize());
        values.put(MediaTableColumn.create_date.name(), media.getCreateDateString());
        values.put(MediaTableColumn.update_date.name(), media.getUpdateDateString());
        // The caller's page goes on every row of the batch; for example, calling with page 3 tags
        // each item of that list with 3.
        values.put(MediaTableColumn.page.name(), page);
        values.put(MediaTableColumn.hash.name(), media.getMediaHash());
        
        if (albumId != null) {
            values.put(MediaTableColumn.album_id.name(), albumId);
        }
        
        return values;
    }
    
    /**
     * アルバムメディアのDBを全削除する
     */
    public synchronized void clearAlbumMedia() {
        // A null where clause deletes every row of the table. Errors are logged, not thrown.
        if (writableDb != null) {
            try {
                writableDb.delete(CloudMediaDbHelper.AlbumMediaTable.NAME, null, null);
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }
    
    /**
     * メディアのDBを全削除する
     */
    public synchronized void clearMedia() {
        // Same full-table delete as clearAlbumMedia, applied to MediaData.
        if (writableDb != null) {
            try {
                writableDb.delete(CloudMediaDbHelper.MediaTable.NAME, null, null);
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }
    
    /**
     * ゴミ箱メディアのDBを全削除する
     */
    public synchronized void clearTrash() {
        // Same full-table delete, applied to TrashData.
        if (writableDb != null) {
            try {
                writableDb.delete(CloudMediaDbHelper.TrashTable.NAME, null, null);
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }

    /**
     * Matches media_id through a bound ? argument, so the id value is never concatenated into the
     * SQL text.
     */
    private static final String MEDIA_ID_CLAUSE      = MediaTableColumn.media_id.name() + "=?";
    /**
     * Used when the id is null, since an = comparison with NULL matches no row in SQLite.
     */
    private static final String MEDIA_ID_NULL_CLAUSE = MediaTableColumn.media_id.name() + " IS NULL";
    
    /**
     * ブラウズメディアをDBから削除する
     * 
     * @param media 削除対象のメディア
     */
    public synchronized void deleteMedia(CloudBrowseMedia media) {
        // Removes the item only from MediaData, not from AlbumMediaData or TrashData, then drops
        // the same id from the thumbnail index. If the delete throws, the index is left untouched.
        if ((writableDb != null) && (media != null)) {
            try {
                
                String id[] = { media.getMediaId() };
                writableDb.delete(CloudMediaDbHelper.MediaTable.NAME, MEDIA_ID_CLAUSE, id);
                
                // インデックスからレコードを削除する
                if (mediaIndex != null) {
                    mediaIndex.deleteByMediaId(id);
                }
                
            } catch (Throwable ex) {
            	Logger.error(ex, "media=" + media);
            }
        }
    }
    
    /**
     * These are the album_id counterparts of the media clauses. The album query and delete methods
     * switch to the IS NULL form when albumId is null.
     */
    private static final String ALBUM_ID_CLAUSE      = MediaTableColumn.album_id.name() + "=?";
    private static final String ALBUM_ID_NULL_CLAUSE = MediaTableColumn.album_id.name() + " IS NULL";
    
    /**
     * アルバムメディアを更新する。
     * 
     * @param media 更新するメディア情報
     */
    public synchronized void updateAlbumMedia(CloudAlbumMedia media) {
        // Only the hash column changes. Because the where clause names only media_id, every
        // AlbumMediaData row with that id is updated, whichever album it belongs to.
        if ((writableDb == null) || (media == null)) {
            return;
        }
        
        try {
            // ハッシュ値のみ更新する
            ContentValues values = new ContentValues();
            values.put(CloudMediaDbHelper.MediaTable.MediaColumns.HASH, media.getCloudHash());

            // MediaColumns.HASH also names the AlbumMediaData column, because that table is built
            // from the same MediaTableColumn set.
            int updateCount = writableDb.update(CloudMediaDbHelper.AlbumMediaTable.NAME, values, MEDIA_ID_CLAUSE, new String[] { media.getMediaId() });
            
            // Any count other than exactly one is logged as a warning, e.g. 0 when the id is not
            // cached or 2 when the media sits in two albums. The update itself still stands.
            if (updateCount != 1) {
            	Logger.warn("update count=" + updateCount + "\n\tmedia=" + media);
            }
            
        } catch (Throwable ex) {
        	Logger.error(ex, "media=" + media);
        }
    }
    
    /**
     * メディアを更新する。
     * 
     * @param media 更新するメディア情報
     */
    public synchronized void updateMedia(CloudBrowseMedia media) {
        // Same hash-only update as updateAlbumMedia, applied to MediaData.
        if ((writableDb == null) || (media == null)) {
            return;
        }
        
        try {
            // ハッシュ値のみ更新する
            String id[] = { media.getMediaId() };
            
            ContentValues values = new ContentValues();
            values.put(CloudMediaDbHelper.MediaTable.MediaColumns.HASH, media.getCloudHash());

            int updateCount = writableDb.update(CloudMediaDbHelper.MediaTable.NAME, values, MEDIA_ID_CLAUSE, id);
            
            // A count of 0 means the id is not in MediaData, and no row is inserted in that case.
            if (updateCount != 1) {
            	Logger.warn("update count=" + updateCount + "\n\tmedia=" + media);
            }
            
        } catch (Throwable ex) {
        	Logger.error(ex, "media=" + media);
        }
    }
    
    
    
    
    /**
     * ブラウズAPIレスポンスのメディア群からDBにINSERTする
     * 
     * @param albumId
     * @param medias
     */
    public synchronized void insertAlbumMediaFromBrowse(String albumId, List<CloudBrowseMedia> medias) {
        // All rows of the list go in one transaction. An exception in the loop skips
        // setTransactionSuccessful, so endTransaction rolls back the whole list.
        // SQLiteDatabase.insert reports most SQL errors by returning -1 rather than throwing, so
        // such rows are simply missing while the rest commit. An empty list commits nothing.
        if (writableDb != null && medias != null) {
            try {
                // The outer try catches failures of beginTransaction and endTransaction
                // themselves, which the inner one does not cover.
                writableDb.beginTransaction();
                try {
                    for (CloudBrowseMedia media : medias) {
                        // Each item is converted with toMediaValues, which fixes page at 1.
                        writableDb.insert(CloudMediaDbHelper.AlbumMediaTable.NAME, null, toMediaValues(media, albumId));
                    }
                    writableDb.setTransactionSuccessful();
                } catch (Throwable ex) {
                	Logger.error(ex);
                } finally {
                    writableDb.endTransaction();
                }
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }
    
    /**
     * メディア検索APIレスポンスのメディア群からDBにINSERTする
     * 
     * @param albumId
     * @param medias
     * @param page
     */
    public synchronized void insertAlbumMediaFromSearch(String albumId, List<MediaSearchResponse.Response.Media> medias, int page) {
        // Same transaction pattern as the browse insert, but items come from the media search
        // response and carry the caller's page.
        if (writableDb != null && medias != null) {
            try {
                writableDb.beginTransaction();
                try {
                    for (MediaSearchResponse.Response.Media media : medias) {
                        writableDb.insert(CloudMediaDbHelper.AlbumMediaTable.NAME, null, toAlbumMediaValues(media, page, albumId));
                    }
                    writableDb.setTransactionSuccessful();
                } catch (Throwable ex) {
                	Logger.error(ex);
                } finally {
                    writableDb.endTransaction();
                }
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }
    
    /**
     * アルバム検索APIレスポンスのアルバム群からDBにINSERTする
     * 
     * @param albums
     * @param page
     */
    public synchronized void insertAlbums(List<AlbumSearchResponse.Response.Album> albums, int page) {
        // Album rows are built inline rather than through a helper, and every album of one call
        // gets the same page value.
        if (writableDb != null && albums != null) {
            try {
                writableDb.beginTransaction();
                try {
                    for (AlbumSearchResponse.Response.Album album : albums) {
                        ContentValues values = new ContentValues();
                        // Ids are stored as strings via getIdString and getAlbumMediaIdString,
                        // which readAlbum later reads back with getString.
                        values.put(CloudMediaDbHelper.AlbumTable.AlbumColumns.ALBUM_ID, album.getIdString());
                        values.put(CloudMediaDbHelper.AlbumTable.AlbumColumns.TITLE, album.getTitle());
                        values.put(CloudMediaDbHelper.AlbumTable.AlbumColumns.ALBUM_MEDIA_ID, album.getAlbumMediaIdString());
                        values.put(CloudMediaDbHelper.AlbumTable.AlbumColumns.ALBUM_MEDIA_COUNT, album.getMediaCount());
                        values.put(CloudMediaDbHelper.AlbumTable.AlbumColumns.CREATE_DATE, album.getCreateDateString());
                        values.put(CloudMediaDbHelper.AlbumTable.AlbumColumns.UPDATED_DATE, album.getUpdateDateString());
                        values.put(CloudMediaDbHelper.AlbumTable.AlbumColumns.PAGE, page);
                        writableDb.insert(CloudMediaDbHelper.AlbumTable.NAME, null, values);
                    }
                    writableDb.setTransactionSuccessful();
                } catch (Throwable ex) {
                	Logger.error(ex);
                } finally {
                    writableDb.endTransaction();
                }
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }
    
    /**
     * メディア検索APIレスポンスのメディア群からDBにINSERTする
     * 
     * @param medias
     * @param page
     */
    public synchronized void insertMedia(List<MediaSearchResponse.Response.Media> medias, int page) {
        // Writes into MediaData with a null albumId, so album_id is not set on these rows.
        if (writableDb != null && medias != null) {
            try {
                writableDb.beginTransaction();
                try {
                    for (MediaSearchResponse.Response.Media media : medias) {
                        writableDb.insert(CloudMediaDbHelper.MediaTable.NAME, null, toAlbumMediaValues(media, page, null));
                    }
                    writableDb.setTransactionSuccessful();
                } catch (Throwable ex) {
                	Logger.error(ex);
                } finally {
                    writableDb.endTransaction();
                }
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }
    
    /**
     * メディア検索APIレスポンスのメディア群からゴミ箱のDBにINSERTする
     * 
     * @param medias
     * @param page
     */
    public synchronized void insertTrashMedia(List<MediaSearchResponse.Response.Media> medias, int page) {
        // Uses the same value mapping as insertMedia but targets TrashData, whose columns mirror
        // MediaData.
        if (writableDb != null && medias != null) {
            try {
                writableDb.beginTransaction();
                try {
                    for (MediaSearchResponse.Response.Media media : medias) {
                        writableDb.insert(CloudMediaDbHelper.TrashTable.NAME, null, toAlbumMediaValues(media, page, null));
                    }
                    writableDb.setTransactionSuccessful();
                } catch (Throwable ex) {
                	Logger.error(ex);
                } finally {
                    writableDb.endTransaction();
                }
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }
    
    
    
    
    /**
     * DBから接続を切断する
     */
    public synchronized void close() {
        // Handles and helper are closed and set to null, so later calls fall through their null
        // checks. Writes do nothing, query methods return null, get methods return empty lists and
        // hasAlbumMedia returns false. A second close skips the database steps.
        if (readableDb != null) {
            readableDb.close();
            readableDb = null;
        }
        if (writableDb != null) {
            writableDb.close();
            writableDb = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
        mediaIndex.close();
    }
    
    /**
     * DBを閉じてファイルを削除し、インスタンスを破棄する
     */
    public synchronized void destroy() {
        // Runs only while the helper is still set, so it does nothing after close. The file path
        // is read before close because close clears the helper.
        if (helper != null) {
            final String path = helper.getDbFileName();
            close();
            // Context.deleteDatabase removes the file at that path along with SQLite's companion
            // files such as the journal.
            context.deleteDatabase(path);
            // Unregistering last means the next getInstance for this key opens a new file.
            instances.remove(cacheKey);
        }
    }
    
    
    /**
     * Turns queryAlbums into a list in _id order and closes the cursor in all cases. Unreadable
     * rows are skipped, and a closed or failing database gives an empty list, never null.
     */
    public synchronized List<CloudAlbum> getAlbums() {
        List<CloudAlbum> list = new ArrayList<CloudAlbum>();
        
        try {
            Cursor cursor = queryAlbums();
            if (cursor != null) {
                try {
                    // moveToFirst returns false on an empty result, so the do-while body runs only
                    // when there is at least one row.
                    if (cursor.moveToFirst()) {
                        do {
                            CloudAlbum album = readAlbum(cursor);
                            if (album != null) {
                                list.add(album);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Throwable ex) {
            Logger.error(ex);
        }
        
        return list;
    }
    
    /**
     * Sorts by _id ascending. MediaTableColumn._id and AlbumTableColumn._id both name the column
     * _id, so the same order string serves the album and trash tables.
     */
    private static final String ID_ORDER = MediaTableColumn._id.name() + " ASC";
    
    /**
     * アルバム情報を要求する
     * 
     * @return アルバム情報
     */
    public synchronized Cursor queryAlbums() {
        // Returns an open cursor over every album row in _id order, which the caller owns and must
        // close. It returns null when the instance is closed or the query fails.
        if (readableDb != null) {
            try {
                return readableDb.query(
                        CloudMediaDbHelper.AlbumTable.NAME,
                        CloudMediaDbHelper.AlbumTable.PROJECTION,
                        null,
                        null,
                        null,
                        null,
                        ID_ORDER,
                        null
                );
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
        
        return null;
    }
    
    /**
     * 指定アルバムのメディアを要求する
     * 
     * @param albumId アルバムID
     * @return アルバムメディア情報
     */
    public synchronized Cursor queryAlbumMedia(String albumId) {
        // A null albumId selects rows whose album_id is NULL rather than matching nothing. No
        // order is given, so row order is up to SQLite.
        if (readableDb != null) {
            try {
                String clause = ALBUM_ID_CLAUSE;
                String id[] = null;
                
                if (albumId == null) {
                    clause = ALBUM_ID_NULL_CLAUSE;
                    id = null;
                } else {
                    id = new String[] { albumId };
                }
                
                return readableDb.query(
                        CloudMediaDbHelper.AlbumMediaTable.NAME,
                        CloudMediaDbHelper.AlbumMediaTable.PROJECTION,
                        clause,
                        id,
                        null,
                        null,
                        null,
                        null
                );
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
        
        return null;
    }
    
    /**
     * アルバムIDを元にアルバムに含まれるメディアリストを生成する
     * 
     * @param albumId
     * @return
     */
    public synchronized List<CloudAlbumMedia> getAlbumMedia(String albumId) {
        // Same cursor-to-list pattern as getAlbums over queryAlbumMedia, so a null albumId lists
        // the rows with a NULL album_id.
        List<CloudAlbumMedia> list = new ArrayList<CloudAlbumMedia>();
        
        try {
            Cursor cursor = queryAlbumMedia(albumId);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            CloudAlbumMedia media = readAlbumMedia(cursor);
                            if (media != null) {
                                list.add(media);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Throwable ex) {
            Logger.error(ex);
        }
        
        return list;
    }
    
    /**
     * DB内すべてのメディアを要求する
     * 
     * @return メディア情報
     */
    public synchronized Cursor queryMedia() {
        // Uses the seven-argument query with no order, so rows come back in whatever order SQLite
        // returns.
        if (readableDb != null) {
            try {
                return readableDb.query(
                        CloudMediaDbHelper.MediaTable.NAME,
                        CloudMediaDbHelper.MediaTable.PROJECTION,
                        null,
                        null,
                        null,
                        null,
                        null
                );
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
        
        return null;
    }

    /**
     * DB内すべてのゴミ箱メディアを要求する
     * 
     * @return ゴミ箱メディア情報
     */
    public synchronized Cursor queryTrash() {
        // Unlike queryMedia, trash rows are ordered by _id ascending.
        if (readableDb != null) {
            try {
                return readableDb.query(
                        CloudMediaDbHelper.TrashTable.NAME,
                        CloudMediaDbHelper.TrashTable.PROJECTION,
                        null,
                        null,
                        null,
                        null,
                        ID_ORDER,
                        null
                );
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
        
        return null;
    }
    
    /**
     * Checks whether AlbumMediaData has a row for this album and media pair. The clause and
     * argument list grow together so each ? has its argument; for albumId A1 and a null mediaId,
     * the query is album_id=? AND media_id IS NULL with arguments [A1]. It returns false when
     * closed, on error, or when nothing matches.
     */
    public synchronized boolean hasAlbumMedia(String albumId, String mediaId) {
        if (readableDb != null) {
            try {
                String clause   = ALBUM_ID_CLAUSE;
                List<String> id = new ArrayList<>();
                
                // アルバムがnullならIS NULL 句
                if (albumId == null) {
                    clause = ALBUM_ID_NULL_CLAUSE;
                } else {
                    id.add(albumId);
                }
                if (mediaId == null) {
                    clause += " AND " + MEDIA_ID_NULL_CLAUSE;
                } else {
                    clause += " AND " + MEDIA_ID_CLAUSE;
                    id.add(mediaId);
                }
                
                Cursor cursor = readableDb.query(
                        CloudMediaDbHelper.AlbumMediaTable.NAME,
                        CloudMediaDbHelper.AlbumMediaTable.PROJECTION,
                        clause,
                        id.toArray(new String[0]),
                        null,
                        null,
                        null,
                        null
                );
                
                if (cursor != null) {
                    try {
                        // getCount runs the query to count matches. Only whether any exist matters
                        // here, and the cursor is closed before the result is returned.
                        return cursor.getCount() > 0;
                    } finally {
                        cursor.close();
                    }
                }                
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        }
        
        return false;
    }
    
    /**
     * 指定したアルバムに属するすべてのアルバムメディアをDBから削除する
     * 
     * @param albumId アルバムID
     */
    public synchronized void deleteAlbumMedia(String albumId) {
        // Deletes every AlbumMediaData row of one album. A null albumId deletes the rows whose
        // album_id is NULL, with no arguments bound.
        if (writableDb != null) {
            try {
                String clause = ALBUM_ID_CLAUSE;
                String id[] = null;
                
                if (albumId == null) {
                    clause = ALBUM_ID_NULL_CLAUSE;
                    id = null;
                } else {
                    id = new String[] { albumId };
                }
                
                writableDb.delete(CloudMediaDbHelper.AlbumMediaTable.NAME, clause, id);
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }
    
    /**
     * 指定したアルバムのメディアを削除する
     * 
     * @param albumId アルバムID
     * @param mediaId メディアID
     */
    public synchronized void deleteAlbumMediaEntries(String albumId, String mediaId) {
        // Narrows the delete to one album and media pair, building the clause the same way as
        // hasAlbumMedia. With both ids null it runs album_id IS NULL AND media_id IS NULL with an
        // empty argument array.
        if (writableDb != null) {
            try {
                String clause = ALBUM_ID_CLAUSE;
                List<String> id = new ArrayList<>();
                
                // アルバムIDがnullならIS NULL 句
                if (albumId == null) {
                    clause = ALBUM_ID_NULL_CLAUSE;
                } else {
                    id.add(albumId);
                }
                if (mediaId == null) {
                    clause += " AND " + MEDIA_ID_NULL_CLAUSE;
                } else {
                    clause += " AND " + MEDIA_ID_CLAUSE;
                    id.add(mediaId);
                }
                
                writableDb.delete(CloudMediaDbHelper.AlbumMediaTable.NAME, clause, id.toArray(new String[] {}));
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }
    
    /**
     * アルバムのDBを全削除する
     */
    public synchronized void clearAlbums() {
        // Clears AlbumData only; AlbumMediaData rows for those albums stay until clearAlbumMedia
        // or deleteAlbumMedia removes them.
        if (writableDb != null) {
            try {
                writableDb.delete(CloudMediaDbHelper.AlbumTable.NAME, null, null);
            } catch (Throwable ex) {
            	Logger.error(ex);
            }
        }
    }
}
