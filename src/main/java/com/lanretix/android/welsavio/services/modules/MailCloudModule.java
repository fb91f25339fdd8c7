/*
 * Backs up the device's mail to a cloud server and restores it, driving an external mail app
 * through broadcasts. backupCloud asks the mail app for an export, checks the mail count and the
 * size limit, uploads the exported file with BackupUploadRequest, stores completion time and hash,
 * and then deletes the server files that a background file search listed. restoreCloud checks
 * permission, app state and provisioning, downloads either a chosen file id or the latest backup
 * into a temporary directory, then hands the files to the mail app by broadcast and blocks on
 * responseLatch until the import result arrives or times out. getSizeInfo, getCountInfo and
 * applyInfo build BRInfo state objects from the mail app's state. onResultReceived releases that
 * latch, sends a cancel to the mail app when no result has arrived, and cancels any in-flight
 * request held in the request fields.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backupmode.ProcessHost.ProcessMode;
import app.backupmode.CloudAwareProcess.CloudProcessType;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.backup.modules.ModuleListener;
import app.backup.modules.ModuleType;
import app.talrino.ErrorDialog;
import errors.BackupException2;
import mail.backup.MailAppBroadcaster;
import mail.backup.MailAppBroadcaster.SendResult;
import mail.backup.MailAppRegistry;
import app.backup2.MediaScanListener;
import app.contacts.ZipUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.lanretix.android.ausdbackup.process.mail.MailAddress;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PackageUtils.Status;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.connection.talrino.file.FileDeleteResponse;
import com.lanretix.android.welsavio.connection.talrino.file.FileDeleteSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.file.FileDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.file.FileDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.file.FileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.file.FileSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.DialogResult;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.ScanRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * メールアプリとの連携を行うクラスです。
 */
public class MailCloudModule extends BaseMailModule implements ModuleListener {
    private static final String TAG = "o";

    /**
     * Set only by the ScanRequest constructor; the Context-only constructor sets it to null and
     * the ProcessMode one leaves it unset, so restoreCloud, which calls hasPermissionEmail on it,
     * needs the ScanRequest constructor.
     */
    private CloudBackupPrefs preferences;
    /**
     * Extras of the mail app's import-result broadcast, written by the receiver in runImport and
     * read by importAndCheck and restoreCloud; it stays null when no reply has been received.
     */
    private Bundle importResult;
    /**
     * Access token passed to every server request here (upload, search, download, delete); set
     * from the request label or through setPath.
     */
    private String accessToken;
    /**
     * Device whose IMEI selects the backup when downloadBackupFile fetches the latest file by
     * type.
     */
    private AbstractDevice deviceInfo;
    /**
     * This and the next two fields hold the request in flight so onResultReceived can cancel it;
     * each is set back to null in the finally block of the call that created it.
     */
    private BackupUploadRequest backupUploadRequest;
    private FileDownloadRequest fileDownloadRequest;
    private BackupDownloadSynchronousRequest backupDownloadRequest;

    /**
     * Leaves the cloud prefs null, so this instance cannot run restoreCloud.
     */
    public MailCloudModule(Context context) {
        super(context);
        preferences = null;
    }

    public MailCloudModule(Context context, ProcessMode mode) {
        super(context, mode);
    }

    /**
     * During a cloud backup this reports the code "BU-02" through onResult with 0; in every other
     * process type it does nothing.
     */
    @Override
    protected void prepareStorage() {
        if (backupType == CloudProcessType.CLOUD_BACKUP) {
            onResult("BU-02", 0);
        }
    }

    /**
     * Takes the access token from the request label and the device from its config, and loads the
     * cloud backup prefs that restoreCloud reads.
     */
    public MailCloudModule(Context context, MediaScanListener listener, ScanRequest request) {
        super(context, listener, request);
        this.accessToken = request.getLabel();
        this.deviceInfo = request.getConfig();
        preferences = CloudBackupPrefs.getInstance(context);
    }

    /**
     * Stores the given string as the access token used by the server requests.
     */
    @Override
    public void setPath(String path) {
        this.accessToken = path;
    }

    /**
     * Stores the device whose IMEI is used when downloading the latest backup.
     */
    @Override
    public void setProgressListener(AbstractDevice deviceId) {
        this.deviceInfo = deviceId;
    }

    /**
     * Logs the restore-completed-with-error analytics event, tagged with this module's label and
     * the given state text.
     */
    private void finishWithError(String state) {
        AnalyticsTracker.logAndTrackEvent("【Imp】auサーバーから戻す＿完了（エラーあり）", String.format("【%s】", label), state);
    }

    /**
     * Logs the upload-with-error analytics event, tagged with the label and the given state text.
     */
    private void reportUploadError(String state) {
        AnalyticsTracker.logAndTrackEvent("【Imp】auサーバーに預ける（エラーあり）", String.format("【%s】", label), state);
    }

    /**
     * Runs one mail backup: export through the mail app, checks, upload, then bookkeeping. The
     * outer finally deletes the export's parent directory recursively whenever an export path was
     * obtained, including on early returns.
     */
    public void backupCloud() {
        statusListener.onMessage(getTitle(BackupTarget.MAIL.getName()));
        // The search runs on its own thread while the export proceeds; the ids it stores in info
        // are read only after a successful upload.
        startFileSearch();
        // Permission denial is recorded as a NO_PERMISSION detail under the auto or manual backup
        // type before anything is exported.
        if (info.hasState(BRInfo.BRInfoState.STATE_DENIED_PERMISSION)) {
            final String msg = context.getResources().getString(R.string.unsatisfied_condition_permission, label);
            DialogResult errorState = new DialogResult(DialogResult.DialogErrorType.NO_PERMISSION);
            errorState.setWording(msg);
            CloudBackupPrefs.getInstance(context).updateDetail(isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP, processName, ModuleType.MAIL, errorState);
            recordResults(0, false);
            reportUploadError("メールアプリのパーミッションエラー");
            return;
        }

        File exportDir = null;
        try {
            // Blocks until the mail app answers the export request; an empty name means the app
            // reported result 3 or sent no extras.
            String resultFileName = readBackupResult();
            if (StringUtils.isEmpty(resultFileName)) {
                reportUploadError("エクスポート失敗");
                return;
            }

            exportDir = new File(resultFileName);
            if (isErrorState()) {
                return;
            }

            if (isStopRequested()) {
                reportUploadError("ユーザによる中止");
                return;
            }

            // The byte length of the export path serves as the size for progress, the upload limit
            // check and the size counters.
            long uncompressedDirSize = exportDir.length();
            final int entityCount = resultExtras.getInt("success_count");
            final long lastModTime = resultExtras.getLong("last_modified");
            DebugLog.d(TAG, "[backupCloud] successCount=" + entityCount + ", lastModified=" + lastModTime);

            // Zero exported mails is stored as an EMPTY_MAIL detail with dialog type 4, and the
            // MAIL type status is set to 1, before returning.
            if (entityCount == 0) {
                final String msg = context.getResources().getString(R.string.backup_process_result_email_not_found, label);
                DialogResult errorState = new DialogResult(DialogResult.DialogErrorType.EMPTY_MAIL);
                errorState.setDialogType(4);
                errorState.setWording(msg);
                CloudBackupPrefs.getInstance(context).updateDetail(isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP, processName, ModuleType.MAIL, errorState);
                CloudBackupPrefs.getInstance(context).setTypeStatus(ModuleType.MAIL, 1);
                recordResults(entityCount, false);
                reportUploadError("0件");
                return;
            }

            notifyProgress(ModuleType.MAIL, entityCount, uncompressedDirSize, uncompressedDirSize);
            // Progress uses half the raw size as the compressed estimate, e.g. 10,000,000 bytes
            // gives 5,000,000; the finally block below resets it to the full size.
            setTotalSize(Math.round(uncompressedDirSize / 2f)); // 圧縮時のサイズ見積り

            // checkFileSizeLimit records the error detail itself, so this branch only counts the
            // failure and logs it.
            if (checkFileSizeLimit(uncompressedDirSize)) {
                recordResults(entityCount, false);
                reportUploadError("ファイルサイズ上限超え");
                return;
            }
            try {
                // This local shadows the preferences field, so the auto-mode call further down
                // goes to WelsavioPreferences, not to CloudBackupPrefs.
                WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);
                backupUploadRequest = new BackupUploadRequest(accessToken, preferences.getSocketTimeout());
                backupUploadRequest
                        .setName(resultFileName) // 保存ファイル名
                        .setDataCount(entityCount) // データ保存件数
                        .setType(FileTypes.EMAIL) // バックアップファイルの種類
                        .setUploadMode(getMode() == ProcessMode.Auto ? "auto" : "manual") // バックアップの実行方法
                        .setIMEI(MultiDeviceUtils.getNextBackupDeviceId(context, accessToken, BackupTarget.MAIL)) // デバイスIMEI
                        .setBackupDate(System.currentTimeMillis()) // バックアップ日の日付
                        .setFilePath(exportDir.getAbsolutePath());
                // run blocks until the upload ends; a null response is treated as a cancellation
                // in the else branch below.
                BackupUploadResponse response = backupUploadRequest.run(context);
                if (response != null) {
                    if (response.isSuccess()) {
                        DebugLog.d(TAG, "[backupCloud] upload Success. id=" + response.getUploaded().getId()
                                + ", date=" + response.getUploaded().getUploadDateString());
                        addSize(uncompressedDirSize);

                        // The stored hash is the export's last-modified value, which getSizeInfo
                        // later compares with the mail app's value to skip unchanged mail.
                        CloudPreferences cloudPreferences = CloudPreferences.create(context);
                        cloudPreferences.setLastCompletedTime(getModuleType(), System.currentTimeMillis());
                        cloudPreferences.setLastCompletedLongHash(getModuleType(), lastModTime);
                        recordResults(entityCount, true);
                        // 自分の端末バックアップ済みの削除対象メールの削除要求をする
                        if (info instanceof MailBRInfo && ((MailBRInfo) info).hasDeleteMailIds()) {
                            for (String id : (List<String>) ((MailBRInfo) info).getDeleteMailIds()) {
                                deleteFile(id);
                            }
                        }
                        if (isAutoMode()) {
                            // Writes the current auto-backup value for MAIL back unchanged.
                            preferences.setAutoBackupTargetValue(BackupTarget.MAIL, preferences.getAutoBackupTargetValue(BackupTarget.MAIL));
                        }
                    } else {
                        // A storage error is reported as code "BU-01" before the failure is
                        // counted.
                        if (response.isStorageError()) {
                            onResult("BU-01", 0);
                        }
                        DebugLog.warn(TAG, "[backupCloud] Upload Failed. message=" + response.message);
                        recordResults(entityCount, false);
                        reportUploadError("アップロード時のエラー");
                    }
                } else {
                    DebugLog.d(TAG, "[backupCloud] cancel");
                    recordResults(entityCount, false);
                    reportUploadError("アップロード時のエラー");
                }
            } catch (BackupUploadRequest.BackupUploadException e) {
                DebugLog.logThrowable(TAG, "[backupCloud] BackupUploadException", e);
                recordResults(entityCount, false);
                reportUploadError("アップロード時のエラー");
            } catch (Throwable t) {
                DebugLog.logThrowable(TAG, "[backupCloud] Throwable", t);
                reportUploadError("アップロード時のエラー");
            } finally {
                // Cleared so a later onResultReceived no longer tries to cancel a finished upload.
                backupUploadRequest = null;
                setTotalSize(uncompressedDirSize);
            }
        } finally {
            if (exportDir != null) {
                ModuleHelper.cleanDirectory(exportDir.getParentFile(), true);
            }
        }
    }

    /**
     * Runs one mail restore; info must be set, and it is cast to MailBRInfo, so it has to be that
     * type. The temporary import directory is deleted in the finally block on every path after it
     * was created.
     */
    public void restoreCloud() {
        if (info == null) {
            throw new IllegalArgumentException();
        }
        statusListener.onMessage(getTitleForType(BackupTarget.MAIL.getName(), BackupTarget.MAIL.toModuleType()));
        // Each failed precondition ends the restore with zero results counted and a restore-error
        // analytics event.
        if (!preferences.hasPermissionEmail()) {
            finishWithError("メールアプリのパーミッションエラー");
            final String msg = context.getResources().getString(R.string.unsatisfied_condition_permission, label);
            DialogResult errorState = new DialogResult(DialogResult.DialogErrorType.NO_PERMISSION);
            errorState.setDialogType(1);
            errorState.setWording(msg);
            CloudBackupPrefs.getInstance(context).updateManualRestoreDetail(processName, ModuleType.MAIL, errorState);
            recordResults(0, false);
            return;
        }

        if (!MailAppRegistry.isNormalState()) {
            finishWithError("アプリ無効化");
            recordResults(0, false);
            return;
        }

        if (!MailAddress.getAddress(context).isSuccessful()) {
            finishWithError("未プロビエラー");
            recordResults(0, false);
            return;
        }
        // Size and count come from the info selected for restore, not from the downloaded file.
        final long uncompressedDirSize = info.getSize();
        notifyProgress(ModuleType.MAIL, info.getCount(), uncompressedDirSize, uncompressedDirSize);

        File importDir = null;
        try {
            // A null directory means no temporary space; it is reported with code "BU-02".
            importDir = getImportDir();
            if (importDir == null) {
                finishWithError("テンポラリディレクトリが作成できない");
                onResult("BU-02", 0);
                recordResults(0, false);
                return;
            }

            String fileName;
            // A specific file id on the info takes precedence; otherwise the latest or
            // history-selected backup is fetched.
            if (((MailBRInfo) info).hasMailFileId()) {
                fileName = downloadFile(((MailBRInfo) info).getMailFileId(), importDir);
            } else {
                fileName = downloadBackupFile(importDir);
            }
            DebugLog.d(TAG, "[restoreCloud] downloadPath=" + fileName);

            // The download helpers have already logged their errors, so an error state returns
            // without logging again; a stop request adds its own event.
            boolean isStopped = isStopRequested();
            if (isErrorState() || isStopped) {
                if (isStopped) {
                    finishWithError("ユーザによる中止");
                }
                return;
            }
            // An empty name after a failed download counts every expected mail as failed.
            if (StringUtils.isEmpty(fileName)) { // ダウンロードエラーの場合
                recordResults(info.getCount(), false);
                return;
            }

            // A missing or empty download directory is logged here; the null uriList check below
            // then ends the restore.
            File[] importFiles = importDir.listFiles();
            if (importFiles == null || importFiles.length == 0) {
                finishWithError("ダウンロード済みのファイルの消失");
            }

            ArrayList<Uri> uriList = importFiles != null && importFiles.length > 0 ?
                    getFileUris(importFiles, true) : null;

            if (uriList == null) {
                finishWithError("メールアプリへ渡すUri情報の作成失敗");
                recordResults(info.getCount(), false);
                return;
            }

            // Half the size is used as the estimate while importing; the size is reset to the full
            // value once the import ends.
            setTotalSize(Math.round(uncompressedDirSize / 2f));
            boolean isImportSucceeded = importAndCheck(importFiles, uriList);
            if (isImportSucceeded) {
                // Splits the mail app's counts, e.g. total_count 120 and success_count 115 record
                // 115 successes and 5 failures.
                int totalCount = importResult.getInt("total_count");
                int successCount = importResult.getInt("success_count");
                int failedCount = totalCount - successCount;
                recordResults(successCount, true);
                recordResults(failedCount, false);
                addSize(uncompressedDirSize);

            } else {
                recordResults(info.getCount(), false);
            }
            setTotalSize(uncompressedDirSize);
            backupDownloadRequest = null;

        } finally {
            if (importDir != null) {
                ModuleHelper.cleanDirectory(importDir, true);
            }
        }
    }

    /**
     * Builds the backup info shown before a backup: when the mail app is in normal state it checks
     * install permission, provisioning and whether mail changed since the last completed backup;
     * other states go to createInfoForState.
     */
    @Override
    public BRInfo getSizeInfo() {
        final int backupTargetName = BackupTarget.MAIL.getName();
        // The title is computed but its return value is not used here.
        getTitle(backupTargetName);
        Status appState = MailAppRegistry.getAppState();
        DebugLog.d(TAG, "[getBackupCloudInfo] appState:" + appState);
        if (appState == Status.Normal) {
            if (!MailAppRegistry.isPermissionGranted(context)) {
                BRInfo resultInfo = (MailBRInfo) createEmptyInfo();
                resultInfo.addState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION);
                reportUploadError("インストールパーミッション不許可");
                return resultInfo;
            }

            if (!MailAddress.getAddress(context).isSuccessful()) {
                BRInfo resultInfo = createEmptyInfo();
                resultInfo.addState(BRInfo.BRInfoState.STATE_NEED_PROVISIONING);
                reportUploadError("未プロビエラー");
                return resultInfo;
            }

            CloudPreferences preferences = CloudPreferences.create(context);
            // Defaults to 0 when no backup has completed, so any positive last-modified value from
            // the mail app counts as changed.
            long lastCompletedLongHash = preferences.getLastCompletedLongHash(ModuleType.MAIL, 0L);
            DebugLog.d(TAG, "[getBackupCloudInfo] LastCompletedTime=" + lastCompletedLongHash);
            long mailLastModTime;
            try {
                // A timeout or interruption while waiting for the mail app yields an empty info
                // marked DATA_NONE.
                mailLastModTime = requestLastModified();
            } catch (BackupException2 e) {
                DebugLog.e(TAG, "[getBackupCloudInfo]", e);
                BRInfo resultInfo = createEmptyInfo();
                resultInfo.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
                reportUploadError("更新情報取得不可");
                return resultInfo;
            }
            DebugLog.d(TAG, "[getBackupCloudInfo] mailLastModTime=" + mailLastModTime);
            // Example: stored hash 1000 and mail app value 2000 asks for an export size estimate;
            // equal or older values mark the backup as already completed.
            if (lastCompletedLongHash < mailLastModTime) {
                double fileSize = requestExportSize();
                if (fileSize > 0) {
                    // Inside this branch fileSize is positive, so the count is always 1 and the
                    // first size equals the estimate.
                    return createInfo((long) fileSize, fileSize > 0 ? 1 : 0).setFirstSize((long) fileSize);
                } else {
                    BRInfo resultInfo = createEmptyInfo();
                    resultInfo.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
                    reportUploadError("概算サイズ不具合/アップロード上限超え");
                    return resultInfo;
                }

            } else {
                // Unchanged mail still refreshes the last completed time, as if a backup had just
                // finished.
                preferences.setLastCompletedTime(getModuleType(), System.currentTimeMillis());
                BRInfo resultInfo = createEmptyInfo();
                resultInfo.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
                return resultInfo;
            }
        } else if (appState == Status.Unable) {
            reportUploadError("アプリ無効化");
        }
        // Non-normal app states are mapped by createInfoForState; the Unable state additionally
        // logs an analytics event.
        return createInfoForState(appState, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    /**
     * Builds the count info: in normal state it returns an empty info flagged only for missing
     * permission or provisioning; in other states a DATA_NONE flag is swapped for VIEW_GONE.
     */
    @Override
    public BRInfo getCountInfo() {
        Status appState = MailAppRegistry.getAppState();
        DebugLog.d(TAG, "[getBackupCloudStatus] appState:" + appState);

        BRInfo resultInfo = createEmptyInfo();
        if (appState == Status.Normal) {
            if (!MailAppRegistry.isPermissionGranted(context)) {
                resultInfo.addState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION);
                return resultInfo;
            }
            if (!MailAddress.getAddress(context).isSuccessful()) {
                resultInfo.addState(BRInfo.BRInfoState.STATE_NEED_PROVISIONING);
                reportUploadError("未プロビエラー");
            }

            return resultInfo;
        } else {
            resultInfo = createInfoForState(appState, true);
            if (resultInfo.hasState(BRInfo.BRInfoState.STATE_DATA_NONE)) {
                resultInfo.removeState(BRInfo.BRInfoState.STATE_DATA_NONE);
                resultInfo.addState(BRInfo.BRInfoState.STATE_VIEW_GONE);
            }

            return resultInfo;
        }
    }

    /**
     * Builds the restore info: a non-normal app state or missing permission returns a fresh state
     * info, otherwise the passed info, or an empty one when null, is enriched and returned.
     */
    @Override
    public BRInfo applyInfo(BRInfo brInfo) {
        DebugLog.d(TAG, "[getRestoreCloudInfo] brInfo:" + brInfo);
        Status appState = MailAppRegistry.getAppState();
        DebugLog.d(TAG, "[getRestoreCloudInfo] appState:" + appState);

        if (appState != Status.Normal) {
            return createInfoForState(appState, false);
        }
        if (!MailAppRegistry.isPermissionGranted(context)) {
            BRInfo resultInfo = (MailBRInfo) createEmptyInfo();
            resultInfo.addState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION);
            return resultInfo;
        }

        BRInfo resultInfo = brInfo == null ? createEmptyInfo() : brInfo;
        if (!MailAddress.getAddress(context).isSuccessful()) {
            resultInfo.addState(BRInfo.BRInfoState.STATE_NEED_PROVISIONING);
            return resultInfo;
        }
        if (resultInfo instanceof MailBRInfo) {
            // The provisioning result is attached only to MailBRInfo instances; other BRInfo types
            // pass through without it.
            MailAddress.Result adr = MailAddress.getAddress(context);
            ((MailBRInfo) resultInfo).setMailProvisioning(adr);
        }
        // A size of zero or less marks the restore info as having no data.
        if (0 >= resultInfo.getSize()) {
            resultInfo.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
        }
        return resultInfo;
    }

    /**
     * Releases a thread blocked in runImport or requestLastModified, tells the mail app to cancel
     * when no result has been received, and cancels in-flight server requests before passing on to
     * the base class.
     */
    @Override
    public void onResultReceived(Context context, String callingPackage) {
        if (responseLatch != null && responseLatch.getCount() != 0) {
            responseLatch.countDown();
        }
        // resultReceived is set only by runImport's receiver, so a pending import or any export
        // gets a cancel broadcast matching the process type.
        if (!resultReceived.get()) {
            if (backupType == CloudProcessType.CLOUD_RESTORE) {
                MailAppBroadcaster.sendMailImportCancel(MailCloudModule.this.context);
            } else if (backupType == CloudProcessType.CLOUD_BACKUP) {
                MailAppBroadcaster.sendMailExportCancel(MailCloudModule.this.context);
            }
        }
        if (backupUploadRequest != null || backupDownloadRequest != null || fileDownloadRequest != null) {
            // The cancels run on a new thread, so this callback does not wait for them.
            new Thread() {
                @Override
                public void run() {
                    // Each field is copied to a local first because the worker's finally block can
                    // set it to null at any moment.
                    BackupUploadRequest uploadRequest = backupUploadRequest;
                    if (uploadRequest != null) {
                        uploadRequest.cancel();
                    }
                    BackupDownloadSynchronousRequest downloadRequest = backupDownloadRequest;
                    if (downloadRequest != null) {
                        downloadRequest.cancel();
                    }
                    FileDownloadRequest fileRequest = fileDownloadRequest;
                    if (fileRequest != null) {
                        fileRequest.cancel();
                    }
                }
            }.start();

        }
        super.onResultReceived(context, callingPackage);
    }

    /**
     * Returns true when the size is strictly above the configured upload limit, after storing a
     * wording dialog (type 0) and tracking an analytics event; a size equal to the limit passes.
     */
    private boolean checkFileSizeLimit(long uncompressedDirSize) {
        if (uncompressedDirSize > WelsavioPreferences.getInstance(context).getUploadFileLimitSpecSize()) {
            DebugLog.d(TAG, "[backupCloud] サイズ制限値を超えたのでエラー size = " + uncompressedDirSize);
            final DialogResult errorState = new DialogResult(DialogResult.DialogErrorType.WORDING);
            errorState.setDialogType(0);
            errorState.setWording(context.getString(R.string.email_upload_file_size_limit));
            CloudBackupPrefs.getInstance(context).updateDetail(isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP, processName, ModuleType.MAIL, errorState);
            AnalyticsTracker.trackEvent("【Imp】ファイル容量超過", "【メール】",null);
            return true;
        }
        return false;
    }

    /**
     * Lists the server files for the token and stores all their ids on MailBRInfo as delete
     * targets. A zero count or a failed response leaves the ids unset, and every error is only
     * logged.
     */
    private void searchFiles() {
        try {
            FileSearchSynchronousRequest fileSearchRequest = new FileSearchSynchronousRequest(
                    accessToken, WelsavioPreferences.getInstance(context).getSocketTimeout());
            FileSearchResponse response = fileSearchRequest.run();
            if (response != null && response.isSuccess()) {
                final int fileCount = response.getResponse().getFileListCount();
                DebugLog.debug("file list count=" + fileCount);
                if (fileCount == 0) {
                    return;
                }
                // メールのバックアップデータを削除要求対象となるデータIDをリスト化
                List<String> ids = new ArrayList<>();
                for (FileSearchResponse.Response.FileInfo fileInfo : response.getResponse().getFileInfoList()) {
                    ids.add(fileInfo.getId());
                }
                if (info instanceof MailBRInfo) {
                    ((MailBRInfo) info).setDeleteMailIds(ids);
                }
            } else if (ErrorDialog.isRetryableResponse(response)) {
                // A retryable response, such as an expired token, is only logged; no retry happens
                // here.
                DebugLog.warning("トークン期限切れ");
            }

        } catch (Throwable t) {
            DebugLog.printStackTrace(t);
        }

    }

    /**
     * Runs the search on a new thread, so backupCloud does not wait for the server listing.
     */
    private void startFileSearch() {
        // ファイル検索は別スレッドで実行する
        new Thread(() -> searchFiles()).start();
    }

    /**
     * Downloads a backup into importDir and returns the local file path, or null on failure or
     * cancel. A file id selected from history is used when present; otherwise the newest file of
     * the EMAIL type for the device's IMEI is requested.
     */
    private String downloadBackupFile(File importDir) {
        String fileName = null;
        boolean isStorageError = false;
        try {
            WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
            backupDownloadRequest = new BackupDownloadSynchronousRequest(
                    accessToken, prefs.getSocketTimeout());
            backupDownloadRequest.setFilePath(importDir.getAbsolutePath());
            // The current time in the file name keeps repeated downloads into the same directory
            // from colliding.
            backupDownloadRequest.setFileName("email" + System.currentTimeMillis());
            // 履歴から選択されたファイルIDがあればそれを指定する
            if (info instanceof BRHistoryInfo && StringUtils.isNotEmpty(((BRHistoryInfo) info).getSelectId())) {
                backupDownloadRequest.setFileId(((BRHistoryInfo) info).getSelectId());
            }else{
                backupDownloadRequest.setType(FileTypes.EMAIL) // バックアップファイルの種類
                        .setIMEI(deviceInfo.getImei());
            }
            BackupDownloadResponse response = backupDownloadRequest.run(context);
            if (response != null) {
                if (response.isSuccess() && response.getFile() != null) {
                    TalriNoApiDownloadResponse.FileInfo file = response.getFile();
                    DebugLog.d(TAG, "[requestDownloadBackupApi] Download Success. id=" + file.getId()
                            + ", date=" + file.getUploadDate());

                    fileName = file.getFilePath();
                } else {
                    DebugLog.warn(TAG, "[requestDownloadBackupApi] Download Failed. message="
                            + response.message);
                }
            } else {
                DebugLog.d(TAG, "[requestDownloadBackupApi] cancel");
            }
        } catch (BackupDownloadSynchronousRequest.BackupDownloadException e) {
            DebugLog.logThrowable(TAG, "[requestDownloadBackupApi] BackupDownloadException", e);
            // Exception type 3 is treated as a storage error and reported with code "BU-02".
            if (e.getType() == 3) {
                isStorageError = true;
                onResult("BU-02", 0);
            }
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, "[requestDownloadBackupApi] ", e);
        } finally {
            backupDownloadRequest = null;
            // Exactly one analytics event is logged per failure: the storage error event when type
            // 3 was seen, otherwise the temporary-file event whenever no path was obtained.
            if (fileName == null && !isStorageError) {
                finishWithError("テンポラリーファイルエラー");
            }
            if (isStorageError) {
                finishWithError("ストレージエラー");
            }
        }
        return fileName;
    }

    /**
     * Downloads one server file by id into importDir and returns its local path or null. Unlike
     * downloadBackupFile, only FileDownloadException is caught; other exceptions reach the caller
     * after the finally block clears the field and logs.
     */
    private String downloadFile(String fileId, File importDir) {
        WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        FileDownloadRequest request = new FileDownloadRequest(accessToken, prefs.getSocketTimeout());
        request.setFileId(fileId);
        request.setFilePath(importDir.getAbsolutePath());
        request.setFileName("email" + System.currentTimeMillis());
        // Published before run so onResultReceived can cancel the download while it is in
        // progress.
        fileDownloadRequest = request;

        String fileName = null;
        boolean isStorageError = false;
        try {
            FileDownloadResponse response = request.run(context);
            if (response != null) {
                if (response.isSuccess() && response.getFile() != null) {
                    FileDownloadResponse.FileInfo file = response.getFile();
                    DebugLog.d(TAG, "[requestDownloadFileApi] Download Success. id=" + file.getId()
                            + ", date=" + file.getUploadDate());

                    fileName = file.getFilePath();
                } else {
                    DebugLog.warn(TAG, "[requestDownloadFileApi] Download Failed. message="
                            + response.message);
                }
            } else {
                DebugLog.d(TAG, "[requestDownloadFileApi] cancel");
            }
        } catch (FileDownloadRequest.FileDownloadException e) {
            DebugLog.logThrowable(TAG, "[requestDownloadFileApi] FileDownloadException", e);
            if (e.getType() == 3) {
                isStorageError = true;
                onResult("BU-02", 0);
            }
        } finally {
            fileDownloadRequest = null;
            if (fileName == null && !isStorageError) {
                finishWithError("テンポラリーファイルエラー");
            }
            if (isStorageError) {
                finishWithError("ストレージエラー");
            }
        }
        return fileName;
    }

    /**
     * Asks the mail app to export and reads the reply from resultExtras. A missing result defaults
     * to 3. Codes 2 and 3 store the app's dialog type and wording as an error detail; code 3 then
     * returns null, while code 2 still returns the file name, e.g. result 2 with fileName set
     * yields that name plus a recorded warning.
     */
    private String readBackupResult() {
        String fileName = null;
        requestExport();
        if (resultExtras != null) {
            int resultCode = resultExtras.getInt("result", 3);
            if (resultCode == 2 || resultCode == 3) {
                int dialogType_old = resultExtras.getInt("dialog_type", 1);
                int dialogType = MailAppRegistry.StateCodeMapper.mapStateCode(dialogType_old);
                String wording = resultExtras.getString("wording");

                final DialogResult errorState = new DialogResult(DialogResult.DialogErrorType.WORDING);
                errorState.setDialogType(dialogType);
                errorState.setWording(wording);
                BackupStatus.BackupType type = isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP;
                CloudBackupPrefs.getInstance(context).updateDetail(type, processName, ModuleType.MAIL, errorState);
                if (resultCode == 3) {
                    return fileName;
                }
            }
            fileName = resultExtras.getString("fileName");
        }
        return fileName;
    }

    /**
     * Deletes one server file by id; success or failure is only logged and never affects the
     * backup result.
     */
    private void deleteFile(String id) {
        DebugLog.d(TAG, "[requestFileDelete] fileId=" + id);

        try {
            WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
            FileDeleteSynchronousRequest request = new FileDeleteSynchronousRequest(accessToken,
                    prefs.getSocketTimeout());
            request.setFileId(id);
            FileDeleteResponse response = request.run();
            if (response != null && response.isSuccess()) {
                DebugLog.d(TAG, "[requestFileDelete] success");
            } else {
                DebugLog.warn(TAG, "[requestFileDelete] failed");
            }
        } catch (HttpRequestException e) {
            DebugLog.logException(TAG, "[requestFileDelete]", e);
        }
    }

    /**
     * Sends the downloaded files to the mail app and blocks until its import-result broadcast
     * arrives or a timeout derived from the uncompressed size passes. The receiver is registered
     * before sending so a fast reply is not missed.
     */
    private Bundle runImport(File[] importFiles, ArrayList<Uri> uriList) {
        responseLatch = new CountDownLatch(1);
        IntentFilter intentFilter = new IntentFilter(
                "com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_IMPORT");
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                importResult = intent.getExtras();
                DebugLog.d(TAG, "[requestImport] onReceive " + importResult);
                resultReceived.set(true);
                responseLatch.countDown();
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(br, intentFilter);
        long uncompressedDirSize = ZipUtils.totalUncompressedSize(importFiles);
        // Cleared before sending, so onResultReceived sends a cancel until this import's own
        // result arrives.
        resultReceived.set(false);
        SendResult result = MailAppBroadcaster.sendMailImportBroadcast(context, "zip",
                importFiles, uriList);
        // After a timeout, a send that registered a receiver gets the mail result receiver reset.
        if(!waitEmailResponse(calcTimeout(uncompressedDirSize, false)) && result == SendResult.REGISTER){
            MailAppBroadcaster.initMailResultReceiver();
        }
        broadcastManager.unregisterReceiver(br);
        return importResult;
    }

    /**
     * Runs the import and checks the reply: no reply counts as a timeout, codes 2 and 3 store the
     * app's wording as a restore detail, and codes 1 and 2 count as success. A reply without a
     * result code defaults to 3 and fails.
     */
    private boolean importAndCheck(File[] importFiles, ArrayList<Uri> uris) {
        runImport(importFiles, uris);
        if (importResult == null) {
            finishWithError("インポート_タイムアウト");
            return false;
        }
        int resultCode = importResult.getInt("result", 3);
        if (resultCode == 2 || resultCode == 3) {
            finishWithError("インポート_メールアプリからのエラー");
            int dialogType_old = importResult.getInt("dialog_type", 1);
            int dialogType = MailAppRegistry.StateCodeMapper.mapStateCode(dialogType_old);
            String wording = importResult.getString("wording");

            final DialogResult errorState = new DialogResult(DialogResult.DialogErrorType.WORDING);
            errorState.setDialogType(dialogType);
            errorState.setWording(wording);
            CloudBackupPrefs.getInstance(context).updateManualRestoreDetail(processName, ModuleType.MAIL, errorState);
        }
        return resultCode == 1 || resultCode == 2;
    }

    /**
     * Asks the mail app for the last-modified value of its mail and waits up to 30 seconds for the
     * reply broadcast. A timeout or interruption throws BackupException2 after the cleanup below;
     * a reply without the value returns 0.
     */
    private long requestLastModified() throws BackupException2 {
        // The receiver copies the extras into this local bundle, so the value is read after the
        // wait without touching the shared resultExtras.
        final Bundle resultExtras = new Bundle();
        responseLatch = new CountDownLatch(1);
        IntentFilter intentFilter = new IntentFilter(
                "com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT_LAST_MOD");
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    resultExtras.putAll(extras);
                }
                DebugLog.d(TAG, "[requestLastModified] onReceive " + extras);
                responseLatch.countDown();
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(br, intentFilter);
        SendResult result = MailAppBroadcaster.sendExportLastModifiedRequest(context);
        try {
            try {
                if (!responseLatch.await(30L, TimeUnit.SECONDS)) {
                    DebugLog.d(TAG, "[requestLastModified] time out.");
                    throw new BackupException2("S51001");
                }
            } catch (InterruptedException e) {
                DebugLog.logThrowable(TAG, "[requestLastModified] InterruptedException", e);
                throw new BackupException2("S51001");
            }
        } catch (Throwable t) {
            // 応答を受け取れなかった場合のみ受信側を戻す
            if(result == SendResult.REGISTER){
                // The receiver reset happens only on failure and only when the send registered
                // one.
                MailAppBroadcaster.initMailResultReceiver();
            }
            // The local receiver is unregistered on both the failure and the success path before
            // returning.
            broadcastManager.unregisterReceiver(br);
            throw t;
        }
        broadcastManager.unregisterReceiver(br);
        long lastMod = resultExtras.getLong("last_modified", 0L);
        DebugLog.d(TAG, "[requestLastModified] lastMod = " + String.valueOf(lastMod));

        return lastMod;
    }
}
