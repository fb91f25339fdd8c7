package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * Reports the outcome and the failure of a cloud media delete task, and that the task has ended.
 */
public interface CloudUploadCallback {
    void onDeleteFinished(boolean complete);
    void onDeleteError(TalriNoApiResponse response);
    void onDeleteTaskEnded();
}
