package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Callbacks for cloud album tasks. Outcomes arrive as a success flag with strings or an album, or
 * as an API response with a code.
 */
public interface CloudTaskCallback {
    void onFirstResult(boolean b, String s);
    void onAlbumResult(boolean b, CloudAlbum album);
    void onDismissed();
    void onSecondResult(boolean b, String s);
    void onShown();
    void onThirdResult(boolean b, String s);
    void onReset();
    void onDetailError(TalriNoApiResponse r);
    void onDetailResponse(TalriNoApiResponse r, int e);
    void onClear();
    void onRetryResponse(TalriNoApiResponse r, int e);
    void onSelectAll();
    void onUploadResponse(TalriNoApiResponse r, int e);
    void onBatchResult(boolean b, String s1, String s2);
}
