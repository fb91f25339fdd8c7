package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost;

import android.content.Context;

/**
 * Task class that adds nothing to SdVideoBackup; its constructor only passes its arguments
 * through.
 */
public class SdCallLogTask extends SdVideoBackup {

    public SdCallLogTask(Context context, MediaScanListener statusListener, ProcessHost.ProcessMode processMode, String auid) {
        super(context, statusListener, processMode, auid);
    }

}
