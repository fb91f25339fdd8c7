package com.lanretix.android.welsavio.services;

import android.content.Context;

import java.util.ArrayList;

/**
 * Loads the file information of the device's media for the media selection screen
 * (CloudBackupService does the work). A service of its own, so this load and the screen's cloud
 * backup load (CloudBackupFileInfoLoadService) can run and be cancelled apart.
 */
public class DeviceBrowseFileInfoLoadService extends CloudBackupService {
  public DeviceBrowseFileInfoLoadService() {
    super(DeviceBrowseFileInfoLoadService.class.getSimpleName());
  }

  public static void start(Context context, ArrayList dataIds, String authToken) {
    context.startService(createIntent(context, DeviceBrowseFileInfoLoadService.class, dataIds, authToken));
  }

  public static void stop(Context context) {
    FileInfoLoadService.stopServiceByClass(context, DeviceBrowseFileInfoLoadService.class);
  }
}
