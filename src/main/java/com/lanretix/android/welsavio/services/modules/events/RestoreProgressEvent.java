/*
 * Reports restore progress for one module type and mode, reusing ProgressUpdateEvent's counters
 * and parcel steps.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

public class RestoreProgressEvent extends ProgressUpdateEvent
{
    public RestoreProgressEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }
}
