/*
 * Reports backup progress for one module type and process mode, reusing every counter and parcel
 * step of ProgressUpdateEvent.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

public class BackupProgressEvent extends ProgressUpdateEvent
{
    public BackupProgressEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }
}
