package com.lanretix.android.welsavio.services;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DeviceInfo;

import java.util.ArrayList;

/**
 * Loads the file information of the cloud backups a restore can take (CloudBackupInfoLoadService
 * does the work).
 */
public class CloudRestoreFileInfoLoadService extends CloudBackupInfoLoadService {
  public CloudRestoreFileInfoLoadService() {
    super(CloudRestoreFileInfoLoadService.class.getSimpleName());
  }

  public static void startLoad(Context context, ArrayList moduleNames, String token, DeviceInfo deviceInfo) {
    startLoadService(context, CloudRestoreFileInfoLoadService.class, moduleNames, token, deviceInfo);
  }

  public static void stop(Context context) {
    FileInfoLoadService.stopServiceByClass(context, CloudRestoreFileInfoLoadService.class);
  }
}
