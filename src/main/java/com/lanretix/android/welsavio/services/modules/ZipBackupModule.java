/*
 * Builds BRInfo objects for a BackupTarget and reads one entry out of a zip file into memory.
 * ID_PASSWORD targets get a BRIdPwInfo, and every other target is converted to a ModuleType and
 * built by ModuleHelper.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.BackupModule;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipBackupModule extends ModuleHelper {

  private static final String logTag = "c";

  private final CloudPreferences preferences;

  ZipBackupModule(final Context context, BackupModule module) {
    super(module);
    preferences = CloudPreferences.create(context);
  }

  public static BRInfo createInfoForType(BackupTarget type) {
    return type == BackupTarget.ID_PASSWORD
        ? new IdPasswordModule.BRIdPwInfo()
        : ModuleHelper.createBRInfo(type.toModuleType());
  }

  public static BRInfo createInfoForTypeWithData(BackupTarget type, long fileSize, int count) {
    return type == BackupTarget.ID_PASSWORD
        ? new IdPasswordModule.BRIdPwInfo(fileSize, count)
        : ModuleHelper.createBRInfoWithData(type.toModuleType(), fileSize, count);
  }

  byte[] readZipFileData(File file, String name) {

    ByteArrayOutputStream out = null;
    ZipInputStream stream = null;

    try {
      stream = new ZipInputStream(new FileInputStream(file));
      ZipEntry entry;
      while ((entry = stream.getNextEntry()) != null) {
        // The match is by suffix, so a name of "data.xml" also matches "dir/data.xml" or
        // "olddata.xml". Only the first matching entry is read.
        if (entry.getName().endsWith(name)) {
          out = new ByteArrayOutputStream();
          byte[] data = new byte[1024];
          int len;
          // Reads only to the end of the current entry, because ZipInputStream returns -1 at the
          // end of each entry.
          while ((len = stream.read(data)) != -1) {
            out.write(data, 0, len);
          }
          DebugLog.debug(logTag, "[readZipFileData] length = " + out.size());
          break;
        }
      }

      stream.closeEntry();
    } catch (Exception e) {
      DebugLog.error(logTag, "[readZipFileData] Exception", e);
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException ignored) {
        }
      }
    }

    // null means no entry matched or an error occurred before a match was found. An error part way
    // through reading still returns the bytes read so far.
    return (out != null ? out.toByteArray() : null);
  }
}
