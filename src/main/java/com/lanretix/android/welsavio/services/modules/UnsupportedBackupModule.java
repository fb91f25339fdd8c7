/*
 * Base for modules whose operations are not supported. The pending count, backup directory, backup
 * info and restore info queries each log an error with a stack trace. They then fall back to the
 * parent task, null, or createInfo, which subclasses must supply. getFailedCount defers to the
 * parent without logging.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.BackupModule;
import app.backupmode.ProcessHost.ProcessMode;
import app.backup2.MediaScanListener;

import android.content.Context;

import com.lanretix.android.ausdbackup.process.sdbackup.MediaStoreUpdateTask;
import com.lanretix.android.welsavio.commons.DebugLog;

public abstract class UnsupportedBackupModule extends MediaStoreUpdateTask implements BackupModule {

  private static final String logTag = "e";

  public UnsupportedBackupModule(Context context, MediaScanListener mediaScanListener, ProcessMode mode) {
    super(context, mediaScanListener, mode, null);
  }

  @Override
  public int getPendingCount() {
    logNotSupported();
    return super.getPendingCount();
  }

  @Override
  protected String getBackupDirPath() {
    logNotSupported();
    return null;
  }

  @Override
  public int getFailedCount() {
    return super.getFailedCount();
  }

  public void markNotSupported() {
    logNotSupported();
  }

  protected void logNotSupported() {
    // The new Throwable is never thrown. It only records the caller's stack so the log shows which
    // call reached the unsupported module.
    DebugLog.error(logTag, "[notSupport]", new Throwable());
  }

  @Override
  public BRInfo getBackupInfo() {
    logNotSupported();
    return createInfo();
  }

  @Override
  public BRInfo getRestoreInfo() {
    logNotSupported();
    return createInfo();
  }

  public abstract BRInfo createInfo();
}
