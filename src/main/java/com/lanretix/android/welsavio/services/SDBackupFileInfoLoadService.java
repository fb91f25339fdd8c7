/*
 * Loads restore info for each requested module type through the base load service, adding each
 * reported size to totalLength. The static start and stop helpers address the service by its
 * class.
 */
package com.lanretix.android.welsavio.services;

import android.content.Context;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.ModuleHelper;

import java.util.ArrayList;

public class SDBackupFileInfoLoadService extends BaseFileInfoLoadService {
  public SDBackupFileInfoLoadService() {
    super(SDBackupFileInfoLoadService.class.getSimpleName());
  }

  public static void start(Context context, ArrayList<ModuleType> dataIDs) {
    context.startService(FileInfoLoadService.createLoadIntent(context,
      SDBackupFileInfoLoadService.class, dataIDs));
  }

  public static void stop(Context context) {
    FileInfoLoadService.stopServiceByClass(context, SDBackupFileInfoLoadService.class);
  }

  /**
   * OutOfMemoryError is rethrown. Any other failure is logged, replaced by default info from
   * ModuleHelper and marked with result.failed = 1, and adds nothing to totalLength.
   */
  @Override
  protected BRInfo loadBRInfo(LoadResult result, ModuleType dataId, BackupModule module) {
    // totalLength grows only when the module reports its info.
    BRInfo info = null;
    try {
      info = module.getRestoreInfo();
      totalLength += info.getSize();
    } catch (OutOfMemoryError e) {
      throw e;
    } catch (Throwable e) {
      DebugLog.logException(e);
      info = ModuleHelper.createBRInfo(dataId);
      result.failed = 1;
    }

    return info;
  }
}
