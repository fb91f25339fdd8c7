/*
 * Announces a backup's start for one module type and mode; title, count and size live in
 * StartEvent.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

public class BackupStartEvent extends StartEvent
{
    public BackupStartEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }
}
