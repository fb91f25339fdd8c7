/*
 * Announces a restore's start for one module type and mode; title, count and size live in
 * StartEvent.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

public class RestoreStartEvent extends StartEvent
{

    public RestoreStartEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }
}
