/*
 * Backup module for history data that reports nothing left to do. Both the count query and the
 * size query return a new empty BRHistoryInfo that is already marked backup-completed. createInfo
 * builds one with a given size and count, and onPrepare and onFinish do nothing.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.BackupModuleBase;
import app.backupmode.ProcessHost.ProcessMode;
import app.backup2.MediaScanListener;

import android.content.Context;

import com.lanretix.android.welsavio.services.ScanRequest;

public class HistoryBackupModule extends BackupModuleBase {

  /**
   * Field initializers run after the super constructor returns, so the inherited context is
   * already set here, and this module is passed in as the helper's target.
   */
  private final ZipBackupModule zipModule = new ZipBackupModule(context, this);

  public HistoryBackupModule(Context context) {
    super(context, null, ProcessMode.Manual);
  }

  public HistoryBackupModule(Context context, ProcessMode mode) {
    super(context, null, mode);
  }

  public HistoryBackupModule(Context context, MediaScanListener listener, ScanRequest request) {
    super(context, listener, request);
  }

  @Override
  public BRInfo createInfo(long size, int count) {
    return new BRHistoryInfo(size, count);
  }

  public void onPrepare() {}

  public void onFinish() {}

  @Override
  public BRInfo getCountInfo() {
    BRInfo info = createHistoryInfo();
    info.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
    return info;
  }

  @Override
  public BRInfo getSizeInfo() {
    BRInfo info = createHistoryInfo();
    info.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
    return info;
  }

  public BRInfo createHistoryInfo() {
    return new BRHistoryInfo();
  }
}
