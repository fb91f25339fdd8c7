/*
 * Receives the outcomes of cloud album tasks: getting and setting a cover, getting and setting
 * album info, deleting an album, and an album result. Most tasks have a result method and a "task
 * ended" method. Errors arrive with a TalriNoApiResponse, plus an error code for album info and
 * set cover; deleting an album has no error method.
 */
package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public interface CloudTaskCallback {
    void onGetCoverResult(boolean success, String mediaId);
    void onAlbumResult(boolean success, CloudAlbum album);
    void onGetAlbumInfoTaskEnded();
    void onDeleteAlbumResult(boolean success, String albumId);
    void onSetCoverTaskEnded();
    void onSetCoverResult(boolean success, String albumId);
    void onDeleteAlbumTaskEnded();
    void onGetCoverError(TalriNoApiResponse response);
    void onGetAlbumInfoError(TalriNoApiResponse response, int errorCode);
    void onSetAlbumInfoTaskEnded();
    void onSetAlbumInfoError(TalriNoApiResponse response, int errorCode);
    void onGetCoverTaskEnded();
    void onSetCoverError(TalriNoApiResponse response, int errorCode);
    void onSetAlbumInfoResult(boolean success, String albumId, String albumTitle);
}
