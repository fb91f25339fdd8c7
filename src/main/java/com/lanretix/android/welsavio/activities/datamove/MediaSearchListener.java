/*
 * Declares callbacks for a paged media search: start and end, each response, page progress, errors
 * and the searched word.
 */
package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchResponse;

public interface MediaSearchListener {
    void onMediaSearched(String word, boolean manual);
    void onSearchStart();
    void onSearchEnd();
    boolean onSearchResponse(MediaSearchResponse response);
    void onProgress(int nextPage, boolean hasNextPage);
    void onSearchError();
}
