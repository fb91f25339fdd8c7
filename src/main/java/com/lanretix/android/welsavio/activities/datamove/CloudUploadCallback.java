package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Reports the start, the failure or the completion of an upload.
 */
public interface CloudUploadCallback {
    void onUploadStarted(boolean b);
    void onUploadError(TalriNoApiResponse response);
    void onUploadDone();
}
