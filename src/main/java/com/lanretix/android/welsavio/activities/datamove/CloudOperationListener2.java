package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Declares callbacks for a cloud operation: responses with progress or error flags, finish
 * notices, results with request code and arguments, and delete or cancel confirmations.
 */
public interface CloudOperationListener2 {
    void onResponse(TalriNoApiResponse response, boolean progress);

    void onDeleteFinish();

    void onFinish();

    void onOperationResult(boolean success, int requestCode, Object requestArgs);
    void onResponseReceived(TalriNoApiResponse response, boolean error);
    void onDeleteResult(boolean confirmed);
    void onCancelResult(boolean confirmed);
}
