/*
 * Receives the end of a cloud operation, the album result with name, media id and album id, and
 * API responses tagged with a request code.
 */
package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public interface CloudOperationListener {
    void onFinished();
    void onCloudResult(boolean success, String albumName, String albumMediaId, String albumId);
    void onApiResponse(TalriNoApiResponse response, int requestCode);
}
