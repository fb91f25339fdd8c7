/*
 * Shared helpers for backup modules: a recursive directory cleanup that returns a result code,
 * factories that map a ModuleType to the matching BRInfo subclass with or without size and count,
 * and a channel-based file copy. Subclasses are built around one BackupModule, which is held only
 * through a weak reference.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.commons.DebugLog;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;

public abstract class ModuleHelper {

  private static final String logTag = "d";

  /**
   * A weak reference, so the helper does not keep its module alive, and get() can return null once
   * the module has been collected.
   */
  protected WeakReference moduleRef;

  ModuleHelper(BackupModule module) {
    moduleRef = new WeakReference(module);
  }

  /**
   * ディレクトリー配下のファイルを全削除・サブディレクトリーを削除・オプションで指定されたディレクトリーを削除する.
   *
   * @param targetDir      対象ディレクトリー
   * @param deleteTopLevel 対象ディレクトリーを削除するかどうか.
   *
   * @return 0 - 全削除成功, 1 - 一部失敗, 2 - ターゲットがディレクトリーと認識できなかった
   */
  public static int cleanDirectory(File targetDir, boolean deleteTopLevel) {
    // result records file failures at this level. end stays 1 unless the final step succeeds, so a
    // failed top-level delete returns 1 even when every file was removed.
    int result = 0;
    int end = 1;

    if (!targetDir.exists() || !targetDir.isDirectory()) {
      return 2;
    }

    // A null or empty listing skips the loop, so an empty directory yields 0, or the outcome of
    // the top-level delete when that is requested.
    File[] files = StorageUtils.listFilesCompat(targetDir, null);
    if (files != null && files.length != 0) {
      int count = files.length;

      for (int i = 0; i < count; ++i) {
        File file = files[i];
        if (file.isDirectory()) {
          // Subdirectories are always removed whole, whatever deleteTopLevel says for this level.
          cleanDirectory(file, true);
        } else {
          try {
            boolean deleted;
            // Files that StorageUtils marks as needing document access are deleted through
            // BaseStorageUtility, and all others with File.delete. A false return or an exception
            // sets result to 1, and the loop goes on to the next file.
            if (StorageUtils.isDocumentFileRequired(file)) {
              deleted = BaseStorageUtility.deleteDocument(file);
            } else {
              deleted = file.delete();
            }

            if (deleted) {
              DebugLog.debug(logTag, "[cleanDirectory] delete file = " + file.getAbsolutePath());
            } else {
              DebugLog.warn(logTag, "[cleanDirectory] failed delete file = " + file.getAbsolutePath());
              result = 1;
            }
          } catch (Exception e) {
            DebugLog.error(logTag, "[cleanDirectory]", e);
            result = 1;
          }
        }
      }
    }

    // For example, with two files where one fails to delete and deleteTopLevel is false, the
    // method returns result, which is 1. With deleteTopLevel true and the directory removed, it
    // also returns 1. If the directory itself cannot be removed, it returns 1 regardless.
    if (deleteTopLevel) {
      try {
        boolean deleted;
        if (StorageUtils.isDocumentFileRequired(targetDir)) {
          deleted = BaseStorageUtility.deleteDocument(targetDir);
        } else {
          deleted = targetDir.delete();
        }

        if (deleted) {
          DebugLog.debug(logTag, "[cleanDirectory] delete dir = " + targetDir.getAbsolutePath());
          end = result;
        } else {
          DebugLog.warn(logTag, "[cleanDirectory] failed delete dir = " + targetDir.getAbsolutePath());
        }
      } catch (Exception e) {
        DebugLog.error(logTag, "[cleanDirectory]", e);
      }
    } else {
      end = result;
    }

    return end;
  }

  public static BRInfo createBRInfo(ModuleType type) {
    BRInfo info;
    // Case labels are matched by value, so putting default before SMS does not stop SMS, MAIL,
    // ADDRESS_BOOK, CALENDAR or WIFI_SETTING from getting their own types. Any other type gets the
    // delete module's info.
    switch (type) {
      case VIDEO:
        info = new BaseVideoModule.VideoBRInfo();
        break;
      case IMAGE:
        info = new BaseImageModule.ImageBRInfo();
        break;
      default:
        info = DeleteModule.createDeleteBRInfo();
        break;
      case SMS:
        info = new BaseSmsModule.SmsBRInfo();
        break;
      case MAIL:
        info = new BaseMailModule.MailBRInfo();
        break;
      case ADDRESS_BOOK:
        info = new BaseContactsModule.ContactsBRInfo();
        break;
      case CALENDAR:
        info = new BaseCalendarModule.CalenderBRInfo();
        break;
      case WIFI_SETTING:
        info = new BaseWiFiSettingModule.WifiSettingBRInfo();
    }

    return info;
  }

  public static BRInfo createBRInfoWithData(ModuleType type, long size, int count) {
    BRInfo info;
    // Uses the same mapping as createBRInfo, with size and count passed to each constructor.
    switch (type) {
      case VIDEO:
        info = new BaseVideoModule.VideoBRInfo(size, count);
        break;
      case IMAGE:
        info = new BaseImageModule.ImageBRInfo(size, count);
        break;
      default:
        info = DeleteModule.createDeleteBRInfo(size, count);
        break;
      case SMS:
        info = new BaseSmsModule.SmsBRInfo(size, count);
        break;
      case MAIL:
        info = new BaseMailModule.MailBRInfo(size, count);
        break;
      case ADDRESS_BOOK:
        info = new BaseContactsModule.ContactsBRInfo(size, count);
        break;
      case CALENDAR:
        info = new BaseCalendarModule.CalenderBRInfo(size, count);
        break;
      case WIFI_SETTING:
        info = new BaseWiFiSettingModule.WifiSettingBRInfo(size, count);
    }

    return info;
  }

  boolean copyFile(File srcFile, File dstFile) {
    FileInputStream in;
    boolean result = false;
    try {
      in = new FileInputStream(srcFile);
      try {
        FileOutputStream out;
        // Opening this stream creates or truncates dstFile before the space check below runs.
        out = new FileOutputStream(dstFile);

        try {
          //NIO - Buffers and NIO - Channelsを使用する場合のファイルコピー処理
          FileChannel fcin = in.getChannel();
          FileChannel fcout = out.getChannel();

          //コピー元ディレクトリーの空き容量
          long usableSpace = StorageUtils.getUsableSpace(srcFile.getParentFile());
          //コピーするファイルサイズ
          long fileSize = fcin.size();

          // 空き容量とコピーファイルサイズを比較し
          // 問題なければコピー
          if (usableSpace > fileSize) {
            // This point is reached only when usable space strictly exceeds the file size. For
            // example, 10 MB free for a 10 MB file skips the copy and leaves the result false.
            long pos = 0;
            while (pos < fileSize) {
              // transferTo may move fewer bytes than requested, so the loop resumes from pos. A
              // zero or negative count stops the loop so it cannot spin, and the result is true
              // only if every byte was moved.
              long n = fcin.transferTo(pos, fileSize - pos, fcout);
              if (n <= 0) {
                break;
              }
              pos += n;
            }
            result = pos == fileSize;
          }
        } finally {
          // The nested finally blocks close both streams, and with them their channels, even when
          // the transfer throws. Any exception is logged and the method returns false.
          out.close();
        }
      } finally {
        in.close();
      }
    } catch (Exception e) {
      DebugLog.error(logTag, "[copyFile]", e);
    }

    return result;
  }
}
