package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost;

import android.content.Context;

/**
 * Adds nothing to BackupTask; it only passes constructor arguments through.
 */
public class SdCalendarTask extends BackupTask {

    public SdCalendarTask(Context context, MediaScanListener statusListener, ProcessHost.ProcessMode processMode, String auid) {
        super(context, statusListener, processMode, auid);
    }

}
