package com.lanretix.android.welsavio.activities.datamove;

import android.database.Cursor;

import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchResponse;

public interface MediaSearchCallback {
    void onOpened();
    /**
     * Lets the implementer accept or reject a search response before its results are used.
     */
    boolean isSearchValid(MediaSearchResponse r);
    void onSearchCursor(Cursor c);
    void onSearchCancel();
    void onPaused();
    void onClosed();
    void onSearchReset();
    void onSearchResults(Cursor c);
    void onSearchDone();
    void onSearchReset_();
    void onSearchCompleted();
    void onProgress(int e, boolean b2);

}
