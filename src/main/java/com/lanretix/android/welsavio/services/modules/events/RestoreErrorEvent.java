/*
 * Restore error for one module type and mode; every error field and parcel step comes from
 * ErrorEvent.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

public class RestoreErrorEvent extends ErrorEvent
{
    public RestoreErrorEvent(ModuleType typeCode, ProcessHost.ProcessMode processMode)
    {
        super(typeCode, processMode);
    }
}
