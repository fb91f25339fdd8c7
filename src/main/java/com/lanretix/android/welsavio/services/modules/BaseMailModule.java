/*
 * Backs up and restores mail by exchanging local broadcasts with an external mail app. Backup asks
 * the app for an export size, then for an export into a provider-shared temporary file, waits on a
 * latch for the reply, and moves or copies the resulting file into the backup directory. Restore
 * scans three SD folders and a mail directory, picks one data format, turns the files into content
 * URIs with read permission granted to the mail package, broadcasts an import request and waits
 * for the outcome. The request methods share resultExtras, the inherited responseLatch and
 * resultReceived, so only one request may be in flight at a time.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleType;

import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;

import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;
import app.contacts.ZipUtils;

import mail.backup.MailAppBroadcaster;
import mail.backup.MailAppRegistry;

import android.content.BroadcastReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.ausdbackup.process.mail.MailAddress;
import com.lanretix.android.ausdbackup.process.sdbackup.BRMail;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PackageUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.provider.AppFileProvider;
import com.lanretix.android.welsavio.services.ScanRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses implement prepareStorage; the rest of the backup and restore flow is shared here.
 */
public abstract class BaseMailModule extends BRMail implements BackupModule {

    private static final String TAG = "BaseMailModule";

    /**
     * Built in a field initializer, which runs after the super constructor, so the inherited
     * context is already set. Used as the copy fallback when a rename fails and for copying import
     * files.
     */
    protected final ZipBackupModule fileCopier = new ZipBackupModule(context, this);

    /**
     * Replaced by backup() with a freshly sized info before the export request. requestExport
     * reads info.getSize() for its timeout, so info must be non-null by then; the two shorter
     * constructors leave it null.
     */
    protected BRInfo info;
    /**
     * Assigned only by the ScanRequest constructor; otherwise it stays null and the SD_BACKUP
     * comparisons in requestExport evaluate to false.
     */
    protected BaseProcess.ProcessType backupType;
    /** 結果取得フラグ */
    protected AtomicBoolean resultReceived = new AtomicBoolean(false);
    /**
     * Holds the extras of the most recent size or export reply; getResultFileName and
     * requestExport read the fileName entry from it after the wait.
     */
    protected Bundle resultExtras;

    /**
     * Takes mode and name for the parent, plus the info and process type carried by the request.
     */
    public BaseMailModule(Context context, MediaScanListener listener, ScanRequest scanRequest) {
        super(context, listener, scanRequest.getMode(), scanRequest.getName());
        this.info = scanRequest.getInfo();
        backupType = scanRequest.getProcessType();
    }

    /**
     * No listener, name, info or process type is set.
     */
    public BaseMailModule(Context context, ProcessHost.ProcessMode startMode) {
        super(context, null, startMode, null);
    }

    /**
     * Same as the mode constructor with the mode fixed to Manual.
     */
    public BaseMailModule(Context context) {
        super(context, null, ProcessHost.ProcessMode.Manual, null);
    }

    /**
     * Adds mail-specific fields to the history info. Three of them travel through a Parcel;
     * fileList lives only in memory.
     */
    static public class MailBRInfo extends BRHistoryInfo {
        /** メールファイルID */
        private String mailFileId;
        /** 削除メールID */
        private List deleteMailIds;
        /** メールプロビジョニング情報 */
        private MailAddress.Result mailProvisioning;
        /**
         * Not written by writeToParcel, and copyFrom resets it to null rather than copying it.
         */
        private ArrayList fileList;

        public MailBRInfo() {
        }

        public String getMailFileId() {
            return mailFileId;
        }

        public List getDeleteMailIds() {
            return deleteMailIds;
        }

        /**
         * Both a null list and an empty list count as having no ids.
         */
        public boolean hasDeleteMailIds() {
            return deleteMailIds != null && !deleteMailIds.isEmpty();
        }

        public boolean hasMailFileId() {
            return StringUtils.isNotEmpty(mailFileId);
        }

        public ArrayList getFileList() {
            return fileList;
        }

        public void setDeleteMailIds(List deleteIds) {
            deleteMailIds = deleteIds;
        }

        public void setMailFileId(String mailFileId) {
            this.mailFileId = mailFileId;
        }

        public void setFileList(ArrayList fileList) {
            this.fileList = fileList;
        }

        public void setMailProvisioning(MailAddress.Result mailProvisioning) {
            this.mailProvisioning = mailProvisioning;
        }

        @Override
        public void copyFrom(BRInfo src) {
            // When src is not a MailBRInfo, only the parent fields are copied and the mail fields
            // keep their current values.
            super.copyFrom(src);
            if (src instanceof MailBRInfo) {
                MailBRInfo srcInfo = (MailBRInfo) src;
                // The list and provisioning result are assigned by reference, so both infos then
                // share the same objects.
                mailFileId = srcInfo.mailFileId;
                fileList = null;

                deleteMailIds = srcInfo.deleteMailIds;
                mailProvisioning = srcInfo.mailProvisioning;
            }
        }

        @Override
        public String toString() {
            return "MailBRInfo{" + "mMailFileId='" + mailFileId + '\'' + ", mDeleteMailId=" + deleteMailIds + ", mMailProvisioning=" + mailProvisioning + '}' + "\nparent=" + super.toString();
        }

        ////////////////////////////////////////////////////////////
        // Parcelable
        ////////////////////////////////////////////////////////////

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here (parent, file id, id list, provisioning) must match the read
            // order in the Parcel constructor, or the fields will be read out of alignment.
            super.writeToParcel(dest, flags);
            dest.writeString(mailFileId);
            dest.writeStringList(deleteMailIds);
            dest.writeParcelable(mailProvisioning, flags);
        }

        public static final Parcelable.Creator<MailBRInfo> CREATOR = new Parcelable.Creator<MailBRInfo>() {
            @Override
            public MailBRInfo createFromParcel(Parcel in) {
                return new MailBRInfo(in);
            }

            @Override
            public MailBRInfo[] newArray(int size) {
                return new MailBRInfo[size];
            }
        };

        public MailBRInfo(Parcel in) {
            super(in);
            this.mailFileId = in.readString();
            // Reads into a fresh list and then maps an empty list to null, so an empty list and a
            // null one both arrive as null on the other side.
            this.deleteMailIds = new ArrayList();
            in.readStringList(deleteMailIds);
            if (deleteMailIds.isEmpty()) {
                deleteMailIds = null;
            }

            // The class loader of MailAddress.Result is passed so the parcelable can be rebuilt.
            this.mailProvisioning = in.readParcelable(MailAddress.Result.class.getClassLoader());
        }

        /**
         * Used by createInfo to carry a data size and item count.
         */
        public MailBRInfo(long size, int count){
            super(size, count);
        }

        /**
         * Delegates all field copying to copyFrom; the parent gets no size or count from this
         * constructor.
         */
        public MailBRInfo(BRInfo orig) {
            copyFrom(orig);
        }
    }

    /**
     * Checks in a fixed order: app state, then permission, then restore data size, then mail
     * address. An abnormal state maps through createInfoForState with isBackup false, which
     * produces install, activation or update hints. With size 0 the count is 0 and STATE_DATA_NONE
     * is added without checking the address. With a positive size but a failed address lookup, the
     * sized info is discarded and an empty one flagged STATE_NEED_PROVISIONING is returned.
     */
    @Override
    public BRInfo getBackupInfo() {
        BRInfo restoreInfo;

        PackageUtils.Status appState = MailAppRegistry.getAppState();
        DebugLog.debug(TAG, "[getRestoreSDInfo] appState:" + appState);
        if (appState != PackageUtils.Status.Normal) {
            restoreInfo = createInfoForState(appState, false);

        } else if (!MailAppRegistry.isPermissionGranted(context)) {
            // The cast relies on createEmptyInfo returning a MailBRInfo, which any override must
            // keep.
            MailBRInfo i = (MailBRInfo) createEmptyInfo();
            i.addState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION);
            restoreInfo = i;

        } else {
            long data_size = getRestoreDataSize();
            boolean data_exists_restore = false;

            // The assignment inside the ternary sets the flag and picks the count at once: size
            // 5000 gives count 1 and a true flag.
            MailBRInfo i = (MailBRInfo) createInfo(data_size, (data_exists_restore = data_size > 0) ? 1 : 0);

            if (!data_exists_restore) {
                i.addState(BRInfo.BRInfoState.STATE_DATA_NONE);

            } else {
                // メール設定されているか確認
                if (!MailAddress.getAddress(context).isSuccessful()) {
                    BRInfo emptyInfo = createEmptyInfo();
                    emptyInfo.addState(BRInfo.BRInfoState.STATE_NEED_PROVISIONING);
                    return emptyInfo;
                }
            }

            restoreInfo = i;
        }

        return restoreInfo;
    }

    /**
     * Passes isBackup true to createInfoForState, so a missing or disabled app reports
     * STATE_DATA_NONE instead of an install or activation hint. The address is checked before the
     * size query, so no broadcast is sent when mail is not configured. The size query itself can
     * block for up to ten minutes.
     */
    @Override
    public BRInfo getRestoreInfo() {
        BRInfo backupInfo;

        PackageUtils.Status appState = MailAppRegistry.getAppState();
        DebugLog.debug(TAG, "[getBackupSDInfo] appState:" + appState);
        if (appState != PackageUtils.Status.Normal) {
            backupInfo = createInfoForState(appState, true);

        } else if (!MailAppRegistry.isPermissionGranted(context)) {
            MailBRInfo i = (MailBRInfo) createEmptyInfo();
            i.addState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION);
            backupInfo = i;

        } else {
            // メール設定されているか確認
            if (!MailAddress.getAddress(context).isSuccessful()) {
                BRInfo emptyInfo = createEmptyInfo();
                emptyInfo.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
                return emptyInfo;
            }

            long data_size = getExportSize();

            // Count is 1 only when the reported size is positive.
            MailBRInfo i = (MailBRInfo) createInfo(data_size, data_size <= 0 ? 0 : 1);
            // Flags STATE_DATA_NONE when the size is zero or negative, or when the repeated
            // address lookup fails.
            if (!(0 < data_size && MailAddress.getAddress(context).isSuccessful())) {
                i.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
            }
            backupInfo = i;
        }

        return backupInfo;
    }

    /**
     * Maps a non-normal app state to one state flag. NotInstalled or Stub gives NEED_APP_INSTALL
     * for isBackup false and DATA_NONE for true. Unable works the same way with
     * NEED_APP_ACTIVATION. NotSupportVersion always gives NEED_APP_UPDATE on API 29 and above;
     * below that it follows isBackup. Any other state, including Normal, returns an info with no
     * state added.
     */
    protected BRInfo createInfoForState(PackageUtils.Status appState, boolean isBackup) {
        BRInfo i = createEmptyInfo();

        switch (appState) {
            case NotInstalled:
            case Stub:
                i.addState(isBackup? BRInfo.BRInfoState.STATE_DATA_NONE: BRInfo.BRInfoState.STATE_NEED_APP_INSTALL);
                break;

            case Unable:
                i.addState(isBackup? BRInfo.BRInfoState.STATE_DATA_NONE: BRInfo.BRInfoState.STATE_NEED_APP_ACTIVATION);
                break;

            case NotSupportVersion:
                i.addState(StorageUtils.API_AT_LEAST_29?
                           BRInfo.BRInfoState.STATE_NEED_APP_UPDATE:
                           isBackup? BRInfo.BRInfoState.STATE_DATA_NONE: BRInfo.BRInfoState.STATE_NEED_APP_UPDATE);
                break;

            default:
                break;
        }

        return i;
    }


    /**
     * getBackupInfo and getRestoreInfo cast the result to MailBRInfo, so overrides must keep that
     * type.
     */
    public BRInfo createInfo(long size, int count) {
        return new BaseMailModule.MailBRInfo(size, count);
    }

    public BRInfo createEmptyInfo() {
        return new BaseMailModule.MailBRInfo();
    }

    public ModuleType getModuleType() {
        return ModuleType.MAIL;
    }

    /**
     * バックアップサイズを取得する
     *
     * @return バックアップサイズ
     */
    public long getExportSize() {
        // Each call sends a broadcast and blocks until the reply arrives or the wait times out.
        return requestExportSize();
    }

    /**
     * メールアプリへエクスポートサイズを問い合わせる
     *
     * @return エクスポートサイズ（取得できなければ0）
     */
    protected long requestExportSize() {
        // A fresh latch is created before the receiver is registered and the request is sent, so a
        // quick reply counts down this latch and not a spent one. The wait lasts at most ten
        // minutes. An interrupt is only logged and counts as no reply. The value is rounded from
        // the double "size" extra, so 1234.6 becomes 1235. The result is 0 when no extras arrived
        // or when "result" is not 1; a missing key defaults to 3.
        responseLatch = new CountDownLatch(1);

        IntentFilter filter = new IntentFilter("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT_SIZE");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resultExtras = intent.getExtras();
                DebugLog.debug(TAG, "[requestSize] onReceive " + resultExtras);

                responseLatch.countDown();
            }
        };

        DebugLog.debug(TAG, "[requestSize] request start.");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(receiver, filter);

        MailAppBroadcaster.SendResult r = MailAppBroadcaster.sendExportSizeRequest(context);
        boolean received = false;
        try {
            received = responseLatch.await(10, TimeUnit.MINUTES);
            if (!received) {
                DebugLog.warn(TAG, "[requestSize] time out.");
            }
        } catch (InterruptedException e) {
            DebugLog.warnWithTrace(TAG, "[requestSize] InterruptedException", e);
        } finally {
            // When the reply did not arrive and the send result was REGISTER, the mail result
            // receiver is set up again.
            if (!received && r == MailAppBroadcaster.SendResult.REGISTER) {
                MailAppBroadcaster.initMailResultReceiver();
            }
        }
        // Unregistered only after the wait, so a reply arriving during the wait is still
        // delivered.
        broadcastManager.unregisterReceiver(receiver);

        if (resultExtras != null && resultExtras.getInt("result", 3) == 1) {
            return Math.round(resultExtras.getDouble("size"));
        }
        return 0L;
    }


    /**
     * メールデータをバックアップします
     */
    public void backup() {
        // The info must be created before getResultFileName triggers requestExport, which sizes
        // its timeout from info.getSize(); this call itself performs a size round trip.
        info = createInfo(getExportSize(), 1);

        statusListener.onMessage(getTitle(BackupTarget.MAIL.getName()));
        // Cleared so that only the export receiver's reply can set it during this run.
        resultReceived.set(false);
        notifyProgress(ModuleType.MAIL, 1, 100, 100);

        // Without email permission the run is recorded as failed before any export is requested.
        if (!CloudBackupPrefs.getInstance(context).hasPermissionEmail()) {
            recordResult(false);
            return;
        }

        boolean result = false;
        String backupDirPath = getBackupDirPath();
        // An empty directory path ends the run with no result recorded.
        if (StringUtils.isEmpty(backupDirPath)) {
            return;
        }
        File backupDir = new File(backupDirPath);
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }

        File tmpDir = null;
        try {
            // Performs the whole export round trip and blocks until the mail app replies or the
            // wait times out.
            String exportPath = getResultFileName();
            setTotalSize(50);
            if (StringUtils.isEmpty(exportPath)) {
                recordResult(false);
                return;
            }
            File exportFile = new File(exportPath);
            // Remembered so the finally block cleans the export file's parent directory whether
            // the move succeeds, fails or throws.
            tmpDir = exportFile;

            if (!isErrorState()
                    && !isStopRequested()) {
                File destDir = new File(backupDirPath);
                // The length is read before the move, because after a successful rename the source
                // path no longer exists and would report 0.
                long size = exportFile.length();
                DebugLog.debug(TAG, "[backup] src=" + exportFile
                        + "\n\tdest dir=" + destDir
                        + "\n\tsize=" + size);

                try {
                    DebugLog.debug(TAG, "[backup] move");
                    File renameFile = new File(destDir, exportFile.getName());
                    // renameTo returns false when the target lies on another file system, such as
                    // a removable card; the copy below covers that case.
                    result = exportFile.renameTo(renameFile);

                    DebugLog.debug(TAG, "[backup] moved=" + result
                            + "\n\texportFile exists=" + exportFile.exists()
                            + "\n\trenameFile=" + renameFile + " exists=" + renameFile.exists());
                } catch (Exception e) {
                    DebugLog.errorWithTrace(TAG, "[backup] cannot move", e);
                }

                if (!result) {
                    DebugLog.debug(TAG, "[backup] copy");
                    File dest = new File(destDir, exportFile.getName());
                    result = fileCopier.copyFile(exportFile, dest);
                }

                if (result) {
                    // Progress size grows only when the file reached the backup directory.
                    addSize(size);
                }
                recordResult(result);
                setTotalSize(100);
            } else {
                recordResult(false);
                return;
            }

        } finally {
            if (tmpDir != null) {
                ModuleHelper.cleanDirectory(tmpDir.getParentFile(), true);
            }
        }
        // Runs after the temporary directory has been cleaned and only when storage migration is
        // required.
        if (StorageUtils.isSdMigrationRequired()) {
            moveBackupSdFile();
        }
    }


    public void restore() {
        // Registers the inherited receiver, so every exit path below unregisters it before
        // returning.
        registerReceiver();

        statusListener.onMessage(getTitleForType(
                BackupTarget.MAIL.getName(), BackupTarget.MAIL.toModuleType()));

        resultReceived.set(false);
        notifyProgress(ModuleType.MAIL, 1, 100, 100);

        if (!CloudBackupPrefs.getInstance(context).hasPermissionEmail()) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            recordResult(false);
            setTotalSize(100);
            return;
        }

        // メール設定されているか確認
        if (!MailAddress.getAddress(context).isSuccessful()) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            recordResult(false);
            setTotalSize(100);
            return;
        }

        File importDir = null;
        try {
            // An import directory is prepared only below API 29. On newer versions importDir stays
            // null and files are passed in place.
            if(!StorageUtils.API_AT_LEAST_29){
                importDir = getImportDir();
                if (importDir == null) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                    recordResult(false);
                    setTotalSize(100);
                    return;
                }
            }

            // The index order is inbox, sentbox, outbox. Any entry may be null when a folder
            // cannot be listed.
            File[][] restoreFiles = new File[][]{
                    StorageUtils.listFilesCompat(new File(getPrimaryDirPath()), null),
                    StorageUtils.listFilesCompat(new File(getTertiaryDirPath()), null),
                    StorageUtils.listFilesCompat(new File(getSecondaryDirPath()), null),
            };

            // ISP形式のメールバックアップファイル
            File[] isp_restoreFiles = StorageUtils.listFilesCompat(new File(getMailDirectory()), null);

            // Counts entries across the three folders, treating a null listing as 0.
            int sharpCount = 0;
            for (File[] fileList : restoreFiles) {
                sharpCount += (fileList != null ? fileList.length : 0);
            }

            int ispCount = 0;
            ispCount = isp_restoreFiles != null ? isp_restoreFiles.length : 0;

            RestoreDataMode restoreMode = RestoreDataMode.NONE;

            // Only folder files gives SHARP, only mail-directory files gives ISP, neither gives
            // NONE. When both exist, ISP is set provisionally and the newest data decides.
            if (sharpCount > 0) {
                if (ispCount > 0) restoreMode = RestoreDataMode.ISP;
                else restoreMode = RestoreDataMode.SHARP;

                if (RestoreDataMode.ISP.equals(restoreMode)) {
                    List<Long> dateList = new ArrayList<Long>();

                    // Compares the newest modification time across the three folders with the
                    // newest time in the mail directory.
                    dateList.add(StorageUtils.getLatestModified(restoreFiles[0]));
                    dateList.add(StorageUtils.getLatestModified(restoreFiles[1]));
                    dateList.add(StorageUtils.getLatestModified(restoreFiles[2]));
                    long latest = Collections.max(dateList);
                    long isp_latest = StorageUtils.getLatestModified(isp_restoreFiles);

                    // On equal modification times, the dates in the file names break the tie. A
                    // folder file contributes the digits before its last underscore. A
                    // mail-directory file named like the backup output, mail_yyyyMMddHHmmss.zip,
                    // contributes the first eight characters after the last underscore,
                    // reformatted as yyMMdd so both sides compare as six-digit numbers.
                    if (isp_latest == latest) {
                        File sharpFile1 = StorageUtils.getNewestFileFromArray(restoreFiles[0]);
                        File sharpFile2 = StorageUtils.getNewestFileFromArray(restoreFiles[1]);
                        File sharpFile3 = StorageUtils.getNewestFileFromArray(restoreFiles[2]);
                        File isp_latestFile = StorageUtils.getNewestFileFromArray(isp_restoreFiles);

                        String point1 = null, point2 = null, point3 = null;
                        if (sharpFile1 != null) {
                            point1 = sharpFile1.getName().substring(0, sharpFile1.getName().lastIndexOf("_"));
                        }

                        if (sharpFile2 != null) {
                            point2 = sharpFile2.getName().substring(0, sharpFile2.getName().lastIndexOf("_"));
                        }

                        if (sharpFile3 != null) {
                            point3 = sharpFile3.getName().substring(0, sharpFile3.getName().lastIndexOf("_"));
                        }

                        String isp_date = isp_latestFile.getName().substring(isp_latestFile.getName().lastIndexOf("_") + 1, isp_latestFile.getName().lastIndexOf("."));

                        int year = Integer.parseInt(isp_date.substring(0, 4));
                        // Calendar months are zero-based, hence the minus one.
                        int month = Integer.parseInt(isp_date.substring(4, 6)) - 1;
                        int date = Integer.parseInt(isp_date.substring(6, 8));

                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, date);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                        String ispShortDate = sdf.format(cal.getTime());

                        List<Integer> sharpNameDates = new ArrayList<Integer>();
                        if (StringUtils.isNotEmpty(point1)) {
                            sharpNameDates.add(Integer.parseInt(point1));
                        }

                        if (StringUtils.isNotEmpty(point2)) {
                            sharpNameDates.add(Integer.parseInt(point2));
                        }

                        if (StringUtils.isNotEmpty(point3)) {
                            sharpNameDates.add(Integer.parseInt(point3));
                        }

                        latest = Collections.max(sharpNameDates);
                        isp_latest = Integer.parseInt(ispShortDate);
                    }

                    // Ties favor ISP, since the comparison uses greater-or-equal.
                    if (isp_latest >= latest) {
                        restoreMode = RestoreDataMode.ISP;
                    } else {
                        restoreMode = RestoreDataMode.SHARP;
                    }
                }

            } else if (ispCount > 0) {
                restoreMode = RestoreDataMode.ISP;
            }

            DebugLog.debug(TAG, "[restore] restoreDataMode=" + restoreMode);
            switch (restoreMode) {
                case SHARP:
                    // Flattens the three folders into one array of regular files; subdirectories
                    // are skipped, and the result is null when nothing is found.
                    isp_restoreFiles = collectSharpFiles(restoreFiles);
                    break;
                case ISP:
                    if (importDir != null) {
                        // Below API 29 the files are copied into the import directory first; a
                        // failed copy yields null, which makes the restore fail at the URI step.
                        isp_restoreFiles = copyFilesToDirectory(importDir, isp_restoreFiles);
                    }
                    break;
                default:
                    // NONE passes null to getFileUris, which returns null, so the restore ends as
                    // a failure.
                    isp_restoreFiles = null;
                    break;
            }

            // Returns null when no file is found or when any URI cannot be created; read
            // permission is granted only after all URIs succeed.
            ArrayList<Uri> uris = getFileUris(isp_restoreFiles, false);
            if (uris == null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                recordResult(false);
                setTotalSize(100);
                return;
            }

            long backup_size;
            // The size drives both the wait timeout and the reported progress: the total
            // uncompressed size of the zip files for ISP, the stored restore data size for SHARP.
            if (RestoreDataMode.ISP.equals(restoreMode)) {
                backup_size = ZipUtils.totalUncompressedSize(isp_restoreFiles);
            } else {
                backup_size = getRestoreDataSize();
            }

            // The format string tells the mail app whether it receives zip archives or vmessage
            // files.
            MailAppBroadcaster.SendResult r = MailAppBroadcaster.sendMailImportBroadcast(context, RestoreDataMode.ISP.equals(restoreMode)? "zip": "vmessage", isp_restoreFiles, uris);

            setTotalSize(50L);

            try {
                // Reset before the wait so only a reply to this import can mark success.
                backupResult.set(false);

                if (!waitEmailResponse(calcTimeout(backup_size, false)) &&
                            r == MailAppBroadcaster.SendResult.REGISTER) {
                    MailAppBroadcaster.initMailResultReceiver();
                }
            } finally {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                if (backupResult.get()) {
                    addSize(backup_size);
                }

                recordResult(backupResult.get());
                setTotalSize(100);
            }

        } finally {
            // Removes the copied import files, which may sit in the mail app's own import temp
            // path.
            if (importDir != null) {
                ModuleHelper.cleanDirectory(importDir, true);
            }
        }
    }

    /**
     * Which data set restore sends: nothing, the files from the mail directory, or the files from
     * the three SD folders.
     */
    enum RestoreDataMode {
        NONE,
        ISP,
        SHARP
    }

    /**  バックアップ時のファイル名を取得 */
    private String getResultFileName() {
        requestExport();
        Bundle bundle = resultExtras;
        if (bundle == null) return null;

        String fileName = null;
        int result = bundle.getInt("result", 3);
        if (result == 1 ||
             result == 2) {
            fileName = resultExtras.getString("fileName");
        }
        return fileName;
    }

    /**
     * Called when no export cache directory can be obtained; requestExport then returns null.
     */
    abstract protected void prepareStorage();

    /**
     * Prepares an empty temporary file, exposes it as a URI with write permission for the current
     * mail package, and broadcasts an export request. The mail app may write into that URI or into
     * its own export temp path. After the wait, the actual output file is resolved and its
     * absolute path is stored back as "fileName" in resultExtras. The finally block deletes the
     * cache directory whenever no path was found.
     */
    protected Bundle requestExport() {
        boolean success = false;
        File exportFileDir = null;

        try {
            exportFileDir = getExportCacheDir(context, backupType == BaseProcess.BaseProcessType.SD_BACKUP);
            if (exportFileDir == null) {
                prepareStorage();
                return null;
            }

            File exportFilePath = null;
            String path = MailAppRegistry.getExportTempPath();
            if (StringUtils.isNotEmpty(path)) {
                exportFilePath = new File(path);
                // The mail app's temp directory is created if missing and emptied, so a file found
                // there later comes from this export.
                boolean b = exportFilePath.mkdirs();
                DebugLog.debug(TAG, "[requestExport] exportFileDir=" + exportFilePath + " mkdirs=" + b);
                ModuleHelper.cleanDirectory(exportFilePath, false);
            }

            File exportTmpFile = null;
            File exportFile = null;
            // The hex millisecond timestamp keeps temporary names distinct between runs.
            String exportName = "tmp_mail_" + Long.toHexString(System.currentTimeMillis());
            exportTmpFile = new File(exportFileDir , exportName);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            // The final name is fixed now, in the same directory as the temporary file, so the
            // later rename stays on one file system.
            exportFile = new File(exportTmpFile.getParent(), "mail_" + sdf.format(new Date(System.currentTimeMillis())) + ".zip");
            try {
                // createNewFile returns false when the file already exists, and the export is then
                // abandoned.
                boolean b = exportTmpFile.createNewFile();
                if (!b) {
                    DebugLog.warn(TAG, "[requestExport] cannot create file=" + exportTmpFile);
                    return null;
                }
            } catch (Exception e) {
                DebugLog.error(TAG, "[requestExport] cannot create file=" + exportTmpFile, e);
                return null;
            }

            // The last argument is true exactly when this is not an SD backup; getFileUris passes
            // the same kind of flag as isExport.
            Uri exportFileUri = AppFileProvider.createUri(context, exportTmpFile, true && backupType != BaseProcess.BaseProcessType.SD_BACKUP);
            DebugLog.debug(TAG, "[requestExport] file=" + exportTmpFile
                            + "\n\turi=" + exportFileUri);

            if (exportFileUri == null) return null;

            {
                String grantPackageName = MailAppRegistry.getCurrentPackage();
                DebugLog.debug(TAG, "[requestExport] grantPackageName=" + grantPackageName);
                // Write permission lets the mail app fill the empty file through the URI.
                context.grantUriPermission(grantPackageName, exportFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            {
                responseLatch = new CountDownLatch(1);

                IntentFilter filter = new IntentFilter("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT");
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        resultExtras = intent.getExtras();
                        DebugLog.debug(TAG, "[requestExport] onReceive " + resultExtras);
                        resultReceived.set(true);

                        responseLatch.countDown();
                    }
                };
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                broadcastManager.registerReceiver(receiver, filter);

                String exportDirPath = exportFilePath == null ? null : exportFilePath.getAbsolutePath();
                // Reset immediately before the send so a late reply to an earlier request is not
                // counted.
                resultReceived.set(false);
                MailAppBroadcaster.SendResult sendResult = MailAppBroadcaster.sendMailExportBroadcast(context, exportDirPath, exportFileUri);

                // The timeout comes from the size measured in backup(); on timeout with a REGISTER
                // send result, the mail result receiver is set up again.
                if (!waitEmailResponse(calcTimeout(info.getSize(), true)) &&
                            sendResult == MailAppBroadcaster.SendResult.REGISTER) {
                    MailAppBroadcaster.initMailResultReceiver();
                }
                broadcastManager.unregisterReceiver(receiver);
            }

            // With no reply, the default of 3 falls into the failure branch below.
            int exportResult = 3;
            if(resultExtras != null){
                exportResult = resultExtras.getInt("result", 3);
            }

            DebugLog.debug(TAG, "[requestExport] mExportResult=" + resultExtras + "\n\tresult=" + exportResult);
            // For any result other than 1 or 2, the extras are returned unchanged and the finally
            // block removes the cache directory.
            if (exportResult != 1 &&
                    exportResult != 2) {
                return resultExtras;
            }

            String exportPath = resultExtras.getString("fileName");
            DebugLog.debug(TAG, "[requestExport] exportPath=" + exportPath);


            // No mail temp path or no returned file name means the output, if any, is in the
            // URI-backed temporary file.
            if (exportFilePath == null ||
                    StringUtils.isEmpty(exportPath) ) {
                long length = exportTmpFile.length();
                DebugLog.debug(TAG, "[requestExport] uri file length=" + length);
                // An empty temporary file means nothing was written, and the fileName extra is
                // left as the reply gave it.
                if (length > 0) {
                    exportPath = exportTmpFile.getAbsolutePath();

                    try {
                        DebugLog.debug(TAG, "[requestExport] rename"
                                + "\n\tfrom:" + exportTmpFile
                                + "\n\tto:" + exportFile);
                        // On a failed rename the path still points to the temporary file, so the
                        // backup proceeds under the temporary name.
                        boolean renamed = exportTmpFile.renameTo(exportFile);
                        if (renamed) {
                            exportPath = exportFile.getAbsolutePath();
                        } else {
                            DebugLog.warn(TAG, "[requestExport] cannot rename");
                        }
                    } catch (Exception e) {
                        DebugLog.error(TAG, "[requestExport] cannot rename", e);
                    }

                    resultExtras.putString("fileName", exportPath);
                }
            } else {
                // The mail app wrote into its own directory, so this cache directory is removed
                // now and exportFileDir is nulled so the finally block does not clean it again.
                ModuleHelper.cleanDirectory(exportFileDir, true);
                exportFileDir = null;
                // The returned name is resolved relative to the mail app's export temp path; if
                // the file is not there, the path becomes null.
                File mailTempFile = new File(exportFilePath, exportPath);
                if ( mailTempFile.exists() ) {
                    exportPath = mailTempFile.getAbsolutePath();
                } else {
                    exportPath = null;
                }
                resultExtras.putString("fileName", exportPath);
            }

            // Decides whether the finally block wipes the cache directory.
            success = StringUtils.isNotEmpty(exportPath);
            DebugLog.debug(TAG, "[requestExport] export file=" + exportPath);
            return resultExtras;

        } finally {
            if ( ! success &&
                    exportFileDir != null) {
                ModuleHelper.cleanDirectory(exportFileDir, true);
            }
        }
    }

    /**
     * Copies each regular file into the directory given as context and stops with null at the
     * first failed copy. On success it returns the listing of that whole directory, not only the
     * copied files. It returns null for empty input or an empty listing.
     */
    private File[] copyFilesToDirectory(File context, File[] so_backupFiles) {
        File[] mail_files = null;

        if ( so_backupFiles != null &&
                so_backupFiles.length != 0 ) {
            for ( File f : so_backupFiles ) {
                if ( f != null &&
                        f.isFile() ) {
                    boolean result = fileCopier.copyFile(f, new File(context, f.getName()));
                    if ( ! result ) {
                        return null;
                    }
                }
            }

            File[] tmp = StorageUtils.listFilesCompat(context, null);
            if (tmp != null && tmp.length > 0) {
                mail_files = tmp;
            }
        }
        return mail_files;
    }


    /** SDカード上のInboxディレクトリへのパスを取得する。 */
    private String getPrimaryDirPath() {
        return BaseStorageUtility.getRemovableSDPath() + BackupFolders.inboxPath;
    }

    /** SDカード上のOutboxディレクトリへのパスを取得する。 */
    private String getSecondaryDirPath() {
        return BaseStorageUtility.getRemovableSDPath() + BackupFolders.outboxPath;
    }

    /** SDカード上のSentboxディレクトリへのパスを取得する。 */
    private String getTertiaryDirPath() {
        return BaseStorageUtility.getRemovableSDPath() + BackupFolders.sentboxPath;
    }


    /**
     * バックアップファイル一覧を取得
     * @return リスト取得成功：バックアップファイル一覧
     * 　　　　リスト取得失敗：null
     */
    private ArrayList getFileList(File[] restoreFile) {

        if(restoreFile == null) {

            DebugLog.debug(TAG,"[getFileList] restoreFiles null");
            return null;
        }

        ArrayList fileList = new ArrayList();

        for( File path : restoreFile )
        {

            DebugLog.debug(TAG,"[getFileList] path=" + path);

            addFilesRecursively( path, fileList );
        }


        if (fileList.size() <= 0) {
            DebugLog.debug(TAG,"[getFileList] file not found");
            return null;
        }

        return fileList;
    }

    /**
     * リストファイル一覧の追加処理
     */
    private void addFilesRecursively( File file, ArrayList fileList ) {
        if ( file.isDirectory() ) {
            File[ ] files = StorageUtils.listFilesCompat(file, null );
            if ( files != null ) {
                for ( File child : files ) {
                    addFilesRecursively( child, fileList );
                }
            }
        } else {
            fileList.add( file );
        }
    }


    /**
     * Unlike getFileList, this does not descend: only regular files directly inside the three
     * folders are kept.
     */
    private File[] collectSharpFiles(File[][] restoreFiles) {
        ArrayList<File> mergedFiles = new ArrayList<File>();
        for (File[] fileList : restoreFiles) {
            if (fileList != null) {
                for (File file : fileList) {
                    if (file != null && file.isFile()) {
                        DebugLog.debug(TAG, "[getSharpFileList] " + file);
                        mergedFiles.add(file);
                    }
                }
            }
        }
        return mergedFiles.size() > 0 ? mergedFiles.toArray(new File[0]) : null;
    }


    /**
     * URIのgrantPermission処理
     */
    private void grantUriPermissions(ArrayList<Uri> uris) {


        String grantPackageName = MailAppRegistry.getCurrentPackage();
        DebugLog.debug(TAG, "[grantUriPermission] grantPackageName=" + grantPackageName);


        for(Uri uri : uris) {
            context.grantUriPermission(grantPackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Uses the mail app's import temp path, created if missing, when the newest mail app reports
     * one. Otherwise it falls back to a cache temp directory named .import, and returns whatever
     * that call gives, possibly null.
     */
    protected File getImportDir() {
        File importDir = null;
        if (MailAppRegistry.isNewestEmailApp()) {
            String importPath = MailAppRegistry.getImportTempPath();
            if (StringUtils.isNotEmpty(importPath)) {
                importDir = new File(importPath);

                DebugLog.debug(TAG, "[getImportDir] importDir=" + importDir + " exists=" + importDir.exists());
                if ( ! importDir.exists() ) {
                    boolean b = importDir.mkdirs();
                    DebugLog.debug(TAG, "[getImportDir] mkdirs=" + b);
                }
            }
        }

        if (importDir == null) {
            importDir = createCacheTempPath(context, true, ".import");
        }

        return importDir;
    }


    /**
     * Creates every URI before granting any permission, so a single failed URI returns null and
     * leaves no permission granted.
     */
    protected ArrayList getFileUris(File[] fileList, boolean isExport) {
        ArrayList<File> restoreFiles = getFileList(fileList);
        if (restoreFiles == null) return null;

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for(File file : restoreFiles) {
            Uri uri = AppFileProvider.createUri(context, file, isExport);
            DebugLog.debug(TAG, "[getFileUris] file=" + file
                    + "\n\turi=" + uri);
            if (uri == null) {
                return null;
            }
            uris.add(uri);
        }

        grantUriPermissions(uris);

        return uris;
    }
}
