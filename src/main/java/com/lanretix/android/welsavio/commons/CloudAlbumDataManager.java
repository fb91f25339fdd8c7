/*
 * Keeps one cloud-album session per database hash in a static map and creates it on first request.
 * Album list data goes to and from the inherited database, and every operation becomes a no-op, or
 * returns null, when that database is null. The session also holds one current CloudAlbum in
 * memory, set by createAlbum or setAlbum.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.database.Cursor;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * クラウドアルバムのリストをDBハッシュごとに保持する
 */
public class CloudAlbumDataManager extends DbBackedSession {
    private static final String TAG = "w";

    private CloudAlbum album = null;

    /**
     * Raw map from hash to session. Nothing in this class removes entries, so a session stays
     * cached once created.
     */
    private static Map instances = new HashMap();

    private CloudAlbumDataManager(Context ctx, final String hash) {
        super(ctx, hash);
        setPageSize(4);
    }

    private static CloudAlbumDataManager getCached(final String dbHash){
        return instances.containsKey(dbHash)
                ? (CloudAlbumDataManager) instances.get(dbHash)
                : null;
    }

    /**
     * Synchronized so concurrent callers with the same hash share one session. The context matters
     * only on the call that creates it.
     */
    public static synchronized CloudAlbumDataManager getInstance(Context ctx, final String hash) {
        CloudAlbumDataManager session = getCached(hash);

        if (session == null) {
            session = new CloudAlbumDataManager(ctx, hash);
            instances.put(hash, session);
        }
        return session;
    }

    /**
     * Insert failures are logged and swallowed, so the caller gets no sign that nothing was
     * written.
     */
    public void insertItems(final List items, final int offset) {
        if (database != null) {
            try {
                database.insertAlbums(items, offset);
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            }
        }
    }

    /**
     * Only replaces the in-memory current album. Nothing is written to the database.
     */
    public CloudAlbum createAlbum(final String id, final String title) {
        album = CloudAlbum.create(id, title);
        return album;
    }

    public synchronized List getItems() {
        return database != null ? database.getAlbums() : null;
    }

    public synchronized Cursor getCursor() {
        return database != null ? database.queryAlbums() : null;
    }

    public CloudAlbum getAlbum() {
        return album;
    }

    /**
     * The inherited reset runs even when there is no database.
     */
    public void clearAll() {
        if (database != null) {
            database.clearAlbums();
        }

        reset();
    }

    public void clear() {
        clearAll();
    }

    public void setAlbum(CloudAlbum album) {
        this.album = album;
    }
}
