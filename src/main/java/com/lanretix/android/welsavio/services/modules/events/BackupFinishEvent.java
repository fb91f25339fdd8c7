/*
 * Marks the end of a backup for one module type and process mode; all counts and parcel handling
 * come from FinishEvent.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

public class BackupFinishEvent extends FinishEvent
{
    public BackupFinishEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }

    public BackupFinishEvent()
    {
    }
}
