package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Receives the outcome of a cloud operation, and its API response with a code.
 */
public interface CloudOperationListener {
    void onFinished();
    void onCloudResult(boolean b, String s, String s1, String s2);
    void onApiResponse(TalriNoApiResponse r, int e);
}
