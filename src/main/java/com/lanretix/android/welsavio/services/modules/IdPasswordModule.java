/*
 * Reads the state of the ID/password data held in the cloud and of the local copy, for the backup
 * framework. setPath stores the server URL, and applyInfo needs it set first. applyInfo sends a
 * list request to that URL and turns the returned file info into a BRIdPwInfo with a data count
 * and state flags. It reports a missing URL, a failed response, a missing date or an HTTP error as
 * an IdPwSyncException in the GET_LIST phase. getSizeInfo reads the local side from
 * IdPwSyncService, and most other BackupModule methods are empty, return null or defer to the
 * parent task.
 */
package com.lanretix.android.welsavio.services.modules;

import android.content.Context;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleListener;
import app.backup.modules.ModuleType;
import app.backupmode.ProcessHost.ProcessMode;

import com.lanretix.android.ausdbackup.process.sdbackup.MediaStoreUpdateTask;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwFileInfo;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwListResponse;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwListSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.IdPwSyncService;

import java.util.Date;

/**
 * クラウド上の ID/パスワードデータの情報を取得する {@link BackupModule}.
 */
@SuppressWarnings("PublicInnerClass")
public class IdPasswordModule extends MediaStoreUpdateTask implements BackupModule, ModuleListener {

  private static final String logTag = IdPasswordModule.class.getSimpleName();

  /**
   * Set only through setPath, and applyInfo refuses to run while StringUtils.isEmpty reports it
   * empty.
   */
  private String serverUrl;

  public IdPasswordModule(Context context) {
    super(context, null, ProcessMode.Manual, null);
  }

  public IdPasswordModule(Context context, ProcessMode mode) {
    super(context, null, mode, null);
  }

  @Override
  public int getPendingCount() {
    return super.getPendingCount();
  }

  @Override
  protected String getBackupDirPath() {
    return null;
  }

  @Override
  public int getFailedCount() {
    return super.getFailedCount();
  }

  @Override
  public void setEnabled(boolean isEnable) {}

  @Override
  public BRInfo getBackupInfo() {
    return null;
  }

  @Override
  public BRInfo applyInfo(BRInfo info) {
    // Without a server URL no request is made, and the call fails with ASTA_TOKEN_NONE before any
    // network work.
    if (StringUtils.isEmpty(serverUrl)) {
      IdPwSyncService.IdPwSyncException ex = new IdPwSyncService.IdPwSyncException(
        IdPwSyncService.SyncPhase.GET_LIST,
        IdPwSyncService.ErrorCode.ASTA_TOKEN_NONE
      );
      throw ex;
    }

    try {
      WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);

      // The socket timeout comes from the app-wide preferences, and run returns the response
      // itself, so this call waits for the server on the calling thread.
      IdPwListSynchronousRequest request = new IdPwListSynchronousRequest(serverUrl, preferences.getSocketTimeout());
      IdPwListResponse response = request.run();
      // A null response maps to API_NETWORK, while a response that arrived but reports failure is
      // passed into the exception itself instead of an error code.
      if (response == null || !response.isSuccess()) {
        if (response != null) {
          throw new IdPwSyncService.IdPwSyncException(IdPwSyncService.SyncPhase.GET_LIST, response);
        }
        throw new IdPwSyncService.IdPwSyncException(IdPwSyncService.SyncPhase.GET_LIST, IdPwSyncService.ErrorCode.API_NETWORK);
      }

      IdPwFileInfo fileInfo = response.getDownloadFile();
      // Missing file info means zero cloud records, and the size is always passed as 0 because
      // only the count is filled in.
      long count = (fileInfo != null ? fileInfo.getDataCount() : 0);
      BRIdPwInfo cloudInfo = new BRIdPwInfo(0, count);
      cloudInfo.setFileInfo(fileInfo);
      // The debug flag is true only when the response body is present and its isDebug returns
      // true.
      cloudInfo.setSyncDebug(response.getResponse() != null && response.getResponse().isDebug());

      if (fileInfo != null) {
        Date date = fileInfo.getUploadDate();
        DebugLog.debug(logTag, "[getRestoreCloudInfo] date=" + date);
        if (date != null) {
          long uploadDate = date.getTime();
          long lastUploadDate = CloudPreferences.create(context).getLastCompletedTime(ModuleType.ID_PASSWORD);

          DebugLog.debug(logTag, "[getRestoreCloudInfo] uploadDate(" + uploadDate + ") > lastUploadDate(" + lastUploadDate + ")");

          // For example, count 5, uploadDate 1000 and lastUploadDate 1200 give RESTORE_COMPLETED,
          // because the cloud copy is not newer than the last completed time. With lastUploadDate
          // 800 no state is added. With count 0 the result is DATA_NONE whatever the dates are.
          if (0 >= count) {
            cloudInfo.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
          } else if (lastUploadDate >= uploadDate) {
            cloudInfo.addState(BRInfo.BRInfoState.STATE_RESTORE_COMPLETED);
          }
        } else {
          // A file without an upload date cannot be compared with the last completed time, so it
          // fails with DATE_TIME instead of being reported as data-none.
          throw new IdPwSyncService.IdPwSyncException(IdPwSyncService.SyncPhase.GET_LIST, IdPwSyncService.ErrorCode.DATE_TIME);
        }
      } else {
        cloudInfo.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
      }

      return cloudInfo;

    } catch (HttpRequestException ex) {
      DebugLog.exception(logTag, "[getRestoreCloudInfo]", ex);
      IdPwSyncService.ErrorCode errorCode;

      // Exception type 1 becomes API_NETWORK, and every other type becomes API_TIMEOUT.
      switch (ex.getType()) {
        case 1:
          errorCode = IdPwSyncService.ErrorCode.API_NETWORK;
          break;
        default:
          errorCode = IdPwSyncService.ErrorCode.API_TIMEOUT;
          break;
      }

      throw new IdPwSyncService.IdPwSyncException(IdPwSyncService.SyncPhase.GET_LIST, errorCode);
    }
  }

  @Override
  public BRInfo getRestoreInfo() {
    return null;
  }

  @Override
  public BRInfo getCountInfo() {
    return null;
  }

  @Override
  public BRInfo getSizeInfo() {
    // For the local side, a count of zero or less means DATA_NONE. Otherwise, when
    // IdPwSyncService.isDataUpdated is false, the info is marked backup-completed.
    BRInfo info = IdPwSyncService.getBackupInfo();
    if (info.getOriginalCount() <= 0) {
      info.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
    } else if (!IdPwSyncService.isDataUpdated()) {
      info.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
    }

    return info;
  }

  @Override
  public void setPath(String serverUrl) {
    this.serverUrl = serverUrl;
  }

  @Override
  public void setProgressListener(AbstractDevice listener) {}

  @Override
  public void requestStop() {
    super.requestStop();
  }

  /**
   * A BRInfo that also carries the cloud file info and the server debug flag, both filled by
   * applyInfo from the list response.
   */
  @SuppressWarnings("PublicInnerClass")
  public static class BRIdPwInfo extends BRInfo {

    /**
     * サーバーのデバッグモード
     */
    private boolean mSyncDebug = false;
    /**
     * データ情報
     */
    private IdPwFileInfo mFileInfo = null;

    public BRIdPwInfo()
    {
    }

    public BRIdPwInfo(long size, long count)
    {
      // The long count is narrowed to int by the cast to fit the parent constructor.
      super(size, (int)count);
    }

    public IdPwFileInfo getFileInfo() {
      return mFileInfo;
    }

    public boolean isSyncDebug() {
      return mSyncDebug;
    }

    public void setFileInfo(IdPwFileInfo fileInfo) {
      mFileInfo = fileInfo;
    }

    public void setSyncDebug(boolean isSyncDebug) {
      this.mSyncDebug = isSyncDebug;
    }

    @Override
    public String toString() {
      return "BRIdPwInfo{" +
              "mSyncDebug=" + mSyncDebug +
              ", mFileInfo=" + mFileInfo +
              "}\n" + "parent=" + super.toString();
    }
  }
}
