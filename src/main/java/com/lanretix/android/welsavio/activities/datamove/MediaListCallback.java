/*
 * Receives album media list events: cursors for an album or a ready list, the removal outcome with
 * the removed count, task end, list errors, the empty state and refresh requests.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.database.Cursor;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public interface MediaListCallback {
    void onAlbumCursor(Cursor cursor, CloudAlbum album);
    void onRemoveFinished(boolean success, int removedCount);
    void onRemoveTaskEnded();
    void onAlbumCursorLoaded();
    void onListError(TalriNoApiResponse response);
    void onCursorReady(Cursor cursor);
    void onEmpty();
    void onRefresh();
}
