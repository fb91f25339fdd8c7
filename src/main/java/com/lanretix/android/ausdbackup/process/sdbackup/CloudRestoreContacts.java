/*
 * Contacts backup and restore variant that treats only the CLOUD_RESTORE process type as a cloud
 * restore and as the case where ringtones may be restored. Everything else comes from
 * BaseBRContacts.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup2.MediaScanListener;
import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;
import app.backupmode.ProcessHost;

import android.content.Context;

public class CloudRestoreContacts extends BaseBRContacts {

    public CloudRestoreContacts(Context context, MediaScanListener statusListener, ProcessHost.ProcessMode processMode, boolean isSdUser, String auid) {
        super(context, statusListener, processMode, isSdUser, auid);
    }

    @Override
    protected boolean isCloudRestore(BaseProcess.ProcessType processType) {
        return processType == CloudAwareProcess.CloudProcessType.CLOUD_RESTORE;
    }

    @Override
    boolean isRingtoneRestorable(BaseProcess.ProcessType processType) {
        return processType == CloudAwareProcess.CloudProcessType.CLOUD_RESTORE;
    }

}
