/*
 * Drives a media search. It validates each search response, delivers result cursors and paging
 * progress, and handles cancellation and completion. It can also ignore later results, reload from
 * the cache and resync the current media.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.database.Cursor;

import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchResponse;

public interface MediaSearchCallback {
    void updateEmptyState();
    boolean isSearchValid(MediaSearchResponse response);
    void onSearchCursor(Cursor cursor);
    void onSearchCancel();
    void resyncCurrentMedia();
    void ignoreLaterSearchResults();
    void onSearchTaskEnded();
    void onSearchResults(Cursor cursor);
    void markDataLoaded();
    void reloadCursorFromCache();
    void onSearchCompleted();
    void onProgress(int nextPage, boolean hasNextPage);

}
