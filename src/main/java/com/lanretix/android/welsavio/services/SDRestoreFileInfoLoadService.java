/*
 * Loads each module's backup info for the requested types through FileInfoLoadService2. The static
 * start and stop helpers address the service by its class.
 */
package com.lanretix.android.welsavio.services;

import android.content.Context;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.ModuleHelper;

import java.util.ArrayList;

public class SDRestoreFileInfoLoadService extends FileInfoLoadService2 {
  public SDRestoreFileInfoLoadService() {
    super(SDRestoreFileInfoLoadService.class.getSimpleName());
  }

  public static void start(Context context, ArrayList<ModuleType> dataIDs) {
    context.startService(FileInfoLoadService.createLoadIntent(context,
            SDRestoreFileInfoLoadService.class, dataIDs));
  }

  public static void stop(Context context) {
    FileInfoLoadService.stopServiceByClass(context, SDRestoreFileInfoLoadService.class);
  }

  /**
   * OutOfMemoryError is rethrown. Any other failure sets state.failed to 1 and returns default
   * info for the type, so the load goes on to other modules.
   */
  @Override
  protected BRInfo loadInfo(LoadState state, ModuleType dataId, BackupModule module) {
    BRInfo info = null;
    try {
      info = module.getBackupInfo();
    } catch (OutOfMemoryError e) {
      throw e;
    } catch (Throwable e) {
      DebugLog.logException(e);
      state.failed = 1;
      info = ModuleHelper.createBRInfo(dataId);
    }

    return info;
  }
}
