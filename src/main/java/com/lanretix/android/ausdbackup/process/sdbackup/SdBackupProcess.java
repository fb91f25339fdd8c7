/*
 * Reports the end of a backup step to the status listener for either a cloud media item or a local
 * media item, after logging the success and failure counters. Both methods are synchronized on the
 * instance and make no listener calls while the process is in an error state. Otherwise each sends
 * the pause flag first, then the counts and the media.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backupmode.ProcessHost;

import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.provider.MediaInfo;

public abstract class SdBackupProcess extends SdBackupProcessBase {
    private static final String logTag = "z";

    public SdBackupProcess(ProcessHost.ProcessMode processMode, String tag) {
        super(processMode, tag);
    }

    /**
     * Calls onPaused with the current stop-request flag before onCloudMediaFound, so a listener
     * sees the pause state before the result.
     */
    public synchronized void finishWithCloudMedia(Enum status, boolean isSucceeded, CloudBrowseMedia media) {
        DebugLog.d(logTag, "[finishProcess] " + status.name() + "success=" + isSucceeded + " Success=" + successCount.get() + " Failure=" + failureCount.get() + " SuccessSize=" + successSize.get());
        DebugLog.d(logTag, "[finishProcess] isErrorState = " + isErrorState());

        if (isErrorState()) {
            return;
        }

        statusListener.onPaused(stopRequested.get());
        statusListener.onCloudMediaFound(isSucceeded, successCount.get(), failureCount.get(), successSize.get(), media);
    }

    /**
     * Same flow as finishWithCloudMedia; only the last callback differs, onLocalMediaFound with a
     * MediaInfo.
     */
    public synchronized void finishWithMediaInfo(Enum status, boolean isSucceeded, MediaInfo media) {
        DebugLog.d(logTag, "[finishProcess] " + status.name() + "success=" + isSucceeded + " Success=" + successCount.get() + " Failure=" + failureCount.get() + " SuccessSize=" + successSize.get());
        DebugLog.d(logTag, "[finishProcess] isErrorState = " + isErrorState());

        if (isErrorState()) {
            return;
        }

        statusListener.onPaused(stopRequested.get());
        statusListener.onLocalMediaFound(isSucceeded, successCount.get(), failureCount.get(), successSize.get(), media);
    }
}
