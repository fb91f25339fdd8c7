/*
 * Keeps one session per pair of database hash and album id in a static SessionRegistry, created on
 * first request. Each session scopes its database reads and writes to its album id and becomes a
 * no-op, or returns null or false, when the database is null. clearMedia clears one album, while
 * clearAll empties all album media and resets every session in the registry bucket for key.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.database.Cursor;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * クラウドアルバムのメディアリストをDBハッシュとアルバムごとに保持する
 */
public class CloudAlbumMediaDataManager extends DbBackedSession {
    private String albumId;

    /**
     * Shared by all sessions, which is why clearAll can reach and reset sessions other than this
     * one.
     */
    private static MediaCache cache = new MediaCache();

    private static class MediaCache extends SessionRegistry {
    }

    private static CloudAlbumMediaDataManager getCached(
            final String dbHash, final String albumId) {
        return (CloudAlbumMediaDataManager) cache.find(dbHash, albumId);
    }

    /**
     * Synchronized so that concurrent callers for the same hash and album get one session, and the
     * context is used only when creating it.
     */
    public static synchronized CloudAlbumMediaDataManager getInstance(Context ctx,
                                                                      final String dbHash, final String albumId) {
        DebugLog.info("CloudAlbumMediaDataManager","db hash = "+dbHash);
        CloudAlbumMediaDataManager session = getCached(dbHash, albumId);

        if (session == null) {
            DebugLog.info("CloudAlbumMediaDataManager","new CloudAlbumMediaDataManager");
            session = new CloudAlbumMediaDataManager(ctx, dbHash, albumId);
            cache.register(dbHash, albumId, session);
        }

        return session;
    }

    private CloudAlbumMediaDataManager(Context ctx, final String hash, final String albumId) {
        super(ctx, hash);
        this.albumId = albumId;
        setPageSize(500);
    }

    /**
     * Browse results are inserted without a position, while addMediaListAt passes an offset for
     * search results.
     */
    public void addMediaList(final List mediaList) {
        if (database != null) {
            database.insertAlbumMediaFromBrowse(albumId, mediaList);
        }
    }

    public void addMediaListAt(final List mediaList, final int offset) {
        if (database != null) {
            database.insertAlbumMediaFromSearch(albumId, mediaList, offset);
        }
    }

    public Cursor getMediaCursor() {
        return database != null ? database.queryAlbumMedia(albumId) : null;
    }

    public List getMediaList() {
        return database != null ? database.getAlbumMedia(albumId) : null;
    }

    /**
     * Reports true when the album holds no media, or there is no database.
     */
    public boolean isEmpty() {
        List mediaList = getMediaList();
        return mediaList == null || mediaList.isEmpty();
    }

    /**
     * Returns false, not an error, when there is no database.
     */
    public boolean hasMedia(String instanceId) {
        return database != null ? database.hasAlbumMedia(albumId, instanceId) : false;
    }

    /**
     * Deletes only this album's rows and resets only this session.
     */
    public synchronized void clearMedia() {
        if (database != null) {
            database.deleteAlbumMedia(albumId);
        }

        reset();
    }

    /**
     * Clears album media for all albums, then walks the bucket and resets each session in it. Null
     * entries and null values are skipped.
     */
    public synchronized void clearAll() {
        if (database != null) {
            database.clearAlbumMedia();
        }

        Map bucket = cache.getBucket(key);
        if (bucket != null) {
            Set<Map.Entry<Object,CloudAlbumMediaDataManager>> entries = bucket.entrySet();
            for (Map.Entry<Object, CloudAlbumMediaDataManager> entry : entries) {
                if (entry == null) {
                    continue;
                }

                CloudAlbumMediaDataManager value = entry.getValue();
                if (value != null) {
                    value.reset();
                }
            }
        }
    }

    /**
     * Writes a single media item through the database's update call, not an insert.
     */
    public void addMedia(CloudAlbumMedia media) {
        if (database != null) {
            database.updateAlbumMedia(media);
        }
    }
}
