/*
 * Marks the end of a restore for one module type and mode; counts and parcel handling come from
 * FinishEvent.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

public class RestoreFinishEvent extends FinishEvent
{
    public RestoreFinishEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }

    public RestoreFinishEvent()
    {
    }
}
