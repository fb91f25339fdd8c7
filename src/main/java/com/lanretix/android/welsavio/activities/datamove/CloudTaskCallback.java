package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Callbacks for cloud album tasks. Outcomes arrive as a success flag with strings or an album, or
 * as an API response with a code.
 */
public interface CloudTaskCallback {
    void onGetCoverResult(boolean b, String s);
    void onAlbumResult(boolean b, CloudAlbum album);
    void onGetAlbumInfoTaskEnded();
    void onDeleteAlbumResult(boolean b, String s);
    void onSetCoverTaskEnded();
    void onSetCoverResult(boolean b, String s);
    void onDeleteAlbumTaskEnded();
    void onGetCoverError(TalriNoApiResponse r);
    void onGetAlbumInfoError(TalriNoApiResponse r, int e);
    void onSetAlbumInfoTaskEnded();
    void onSetAlbumInfoError(TalriNoApiResponse r, int e);
    void onGetCoverTaskEnded();
    void onSetCoverError(TalriNoApiResponse r, int e);
    void onSetAlbumInfoResult(boolean b, String s1, String s2);
}
