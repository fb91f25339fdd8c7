/*
 * Runs a cloud backup file information load as a service class of its own. start sends the intent
 * that CloudBackupService builds from the data ids and token, and stop goes through
 * FileInfoLoadService by class.
 */
package com.lanretix.android.welsavio.services;

import android.content.Context;

import java.util.ArrayList;

/**
 * Loads the file information of a cloud backup (CloudBackupService does the work).
 */
public class CloudBackupFileInfoLoadService extends CloudBackupService {
  public CloudBackupFileInfoLoadService() {
    super(CloudBackupFileInfoLoadService.class.getSimpleName());
  }

  public static void start(Context context, ArrayList dataIds, String authToken) {
    context.startService(createIntent(context, CloudBackupFileInfoLoadService.class, dataIds, authToken));
  }

  public static void stop(Context context) {
    FileInfoLoadService.stopServiceByClass(context, CloudBackupFileInfoLoadService.class);
  }
}
