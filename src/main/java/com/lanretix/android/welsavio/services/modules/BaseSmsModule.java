/*
 * Backs up SMS or RCS message data to a backup folder and restores it from there by broadcasting
 * requests to another process and blocking on a latch until a matching result broadcast arrives.
 * backupToSdCard runs its checks and then calls readExportResultPath, which calls requestExport:
 * on RCS devices this creates a cache file and grants a content URI, then sends the request and
 * waits. The exported file is then moved into the backup folder. restoreFromSdCard collects
 * restore files (extracting a zip when needed) and waits on requestImport in the same way.
 * getBackupInfo and getRestoreInfo build SmsBRInfo status objects for display. Each request method
 * replaces the shared resultLatch, and cancelOperation counts down whichever latch is current.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleType;

import app.backup2.MediaScanListener;

import app.backupmode.BaseProcess.BaseProcessType;
import app.backupmode.BaseProcess.ProcessType;
import app.backupmode.ProcessHost;

import app.contacts.BaseStorageUtility;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import app.sms.backup.BackupBroadcaster;
import app.sms.backup.CmailSupport;

import errors.BackupException2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.ausdbackup.process.sdbackup.SdCalendarTask;
import com.lanretix.android.ausdbackup.process.sms.ChatThread;
import com.lanretix.android.ausdbackup.process.sms.RcsStatus;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PackageUtils.Status;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.db.RcsThreadDatabase;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.provider.AppFileProvider;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.BRInfo.BRInfoState;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Subclasses supply isBackupReady and handleRcsError. Most other decisions branch on
 * CmailSupport.hasRcsVersion(): RCS paths use content URIs and room ids, and non-RCS paths use
 * plain file paths and integer result codes.
 */
public abstract class BaseSmsModule extends SdCalendarTask implements BackupModule {

    private static final String TAG = BaseSmsModule.class.getSimpleName();
    /**
     * Used by collectRestorePaths to copy restore files into the import cache on the non-RCS path.
     */
    protected final ZipBackupModule zipModule = new ZipBackupModule(context, this);
    /**
     * Only the ScanRequest constructor assigns this. Readers test it with instanceof, so a null
     * value simply yields a non-RCS title.
     */
    protected BRInfo brInfo;
    /**
     * Stays null unless the ScanRequest constructor loads it. Only the non-RCS branches of
     * restoreFromSdCard and backupToSdCard read hasPermissionSms from it.
     */
    protected CloudBackupPrefs preferences = null;
    /**
     * Written by the import receiver on delivery and read after the latch is released. It is never
     * cleared between calls, so a call that gets no broadcast sees the previous call's value or
     * null.
     */
    protected Bundle importExtras;
    /**
     * Written by the export receiver and later rewritten by requestExport when it renames the
     * cache file. Like importExtras, it is not reset before a new export.
     */
    protected Bundle exportExtras;
    /**
     * Checked in requestExport against SD_BACKUP to choose the temp-file location and the URI
     * mode, and passed to getSelectedRoomIds.
     */
    private ProcessType processType;
    /**
     * Each request method replaces this with a fresh single-count latch. Receivers and
     * cancelOperation count down the current instance.
     */
    private CountDownLatch resultLatch;

    public BaseSmsModule(final Context context, final ProcessHost.ProcessMode processMode) {
        super(context, null, processMode, null);
    }

    public BaseSmsModule(final Context context) {
        super(context, null, ProcessHost.ProcessMode.Manual, null);
    }

    /**
     * Copies mode, name, info and process type from the request and loads the preferences
     * singleton. Only this constructor leaves brInfo, processType and preferences set for the
     * backup and restore flows.
     */
    public BaseSmsModule(final Context context, final MediaScanListener listener, final ScanRequest request) {
        super(context, listener, request.getMode(), request.getName());
        brInfo = request.getInfo();
        processType = request.getProcessType();
        preferences = CloudBackupPrefs.getInstance(context);
    }

    /**
     * Consulted only on the non-RCS backup path. Returning false ends backupToSdCard before any
     * export request is sent.
     */
    protected abstract boolean isBackupReady();

    /**
     * Invoked by handleRcsStatus only when the fetched RCS status reports an error. The caller
     * then aborts.
     */
    protected abstract void handleRcsError(final ProcessType type, final RcsStatus rcsStatus);

    /**
     * On RCS devices every listed file's path is used as it stands, directories included.
     * Otherwise directories are skipped and each file is copied into cacheParent under the same
     * name, and only copies that succeed are kept. For example, three files where one copy fails
     * give two paths. An empty result makes restoreFromSdCard record failure.
     */
    private ArrayList collectRestorePaths(final File cacheParent, final File[] sdmcFiles) {
        final ArrayList paths = new ArrayList();
        if (CmailSupport.hasRcsVersion()) {
            for (final File file : sdmcFiles) {
                final String path = file.getAbsolutePath();
                DebugLog.d(TAG, "[restoreSDPaths] path=" + path);
                paths.add(path);
            }
        } else {
            for (final File sdmcFile : sdmcFiles) {
                if (sdmcFile.isDirectory()) {
                    continue;
                }

                final File cacheFile = new File(cacheParent, sdmcFile.getName());
                final boolean ok = zipModule.copyFile(sdmcFile, cacheFile);
                if (ok) {
                    final String path = cacheFile.getAbsolutePath();
                    DebugLog.d(TAG, "[restoreSDPaths] path=" + path);
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * On RCS devices both arguments must be non-null, otherwise a plain Exception reaches
     * backupToSdCard, which records failure. The selected room ids, the optional target file and
     * the URI go out in one broadcast.
     */
    private void sendExportRequest(final File exportCacheDir, final Uri uri) throws Exception {
        if (CmailSupport.hasRcsVersion()) {
            if (null == exportCacheDir || null == uri) {
                throw new Exception();
            }

            final String[] roomIds = getSelectedRoomIds(processType);

            File exportFile = null;
            // On API levels below 28, exportFile stays null and the request carries no target file
            // name.
            if (StorageUtils.API_AT_LEAST_28) {
                final String dateString = createRcsFileName();
                exportFile = new File(exportCacheDir, dateString);
            }
            BackupBroadcaster.sendRcsExportRequest(context, roomIds, exportFile, uri);
        } else {
            BackupBroadcaster.sendSmsExportRequest(context);
        }
    }

    /**
     * Only one of the two extra inputs is used per path: the URI on RCS devices, the extension on
     * others.
     */
    private void sendImportRequest(final ArrayList paths, final String extension, final Uri srcUri) {
        if (CmailSupport.hasRcsVersion()) {
            BackupBroadcaster.sendRcsImportRequest(context, paths, srcUri);
        } else {
            BackupBroadcaster.sendSmsImportRequest(context, extension, paths);
        }
    }

    /**
     * Builds "rcs_" plus a 14-digit local timestamp to the second plus ".backup". Two calls within
     * the same second therefore produce the same name.
     */
    private String createRcsFileName() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        final String dateString = sdf.format(new Date(System.currentTimeMillis()));
        return "rcs_" + dateString + ".backup";
    }

    /**
     * Blocks in requestExport, then reads exportExtras. On RCS devices the path comes from the
     * export-file URI, and only when the status flag is true. Otherwise any "result" other than
     * the default 3 yields the "fileName" string, which is a name that resolveExportPath later
     * joins to the export directory.
     */
    private String readExportResultPath() throws Exception {
        String path = null;
        requestExport();

        if (null == exportExtras) {
            return null;
        }
        if (CmailSupport.hasRcsVersion()) {
            if (exportExtras.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS")) {
                final Uri exportFile = exportExtras.getParcelable("com.lanretix.android.cmail.EXTRA_URI_EXPORT_FILE");
                if (null != exportFile) {
                    path = exportFile.getPath();
                    DebugLog.d(TAG, "[requestExportSD] result path: " + path);
                }
            }
        } else {
            final int result = exportExtras.getInt("result", 3);
            if (result != 3) {
                path = exportExtras.getString("fileName");
            }
        }
        return path;
    }

    /**
     * Blocks in requestImport and then decides success from importExtras. On the non-RCS path,
     * only result codes 1 and 2 count as success. A missing "result" reads as 3, which counts as
     * failure.
     */
    private boolean importFiles(final ArrayList paths, final String extension, final Uri uri) {
        boolean result = false;
        requestImport(paths, extension, uri);
        if (null == importExtras) {
            return false;
        }
        if (CmailSupport.hasRcsVersion()) {
            return importExtras.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS");
        } else {
            final int importResult = importExtras.getInt("result", 3);
            if (importResult == 1 || importResult == 2) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Every early exit records a failed result and sets the total to 100, so progress always
     * reaches its end. After the cache directory is created, the finally block removes it on every
     * exit path.
     */
    public void restoreFromSdCard() {
        // True only when the request info is SmsBRInfo marked as RCS data. It selects the title
        // label.
        final boolean sms = brInfo instanceof SmsBRInfo && ((SmsBRInfo) brInfo).isRcsData();
        statusListener.onMessage(getTitleForType(BackupTarget.SMS.getName(sms), BackupTarget.SMS.toModuleType()));
        final boolean hasRcsVersion = CmailSupport.hasRcsVersion();

        notifyProgress(ModuleType.SMS, 1, 100, 100);

        boolean enabled;
        if (hasRcsVersion) {
            // RCS backup is enabled
            enabled = true;
        } else {
            enabled = preferences.hasPermissionSms();
        }
        if (enabled == false) {
            // SMS backup is disabled
            recordResult(false);
            setTotalSize(100);
            return;
        } else if (hasRcsVersion) {
            // On RCS devices, any non-null array of denied permissions for this group aborts the
            // restore.
            final String[] deniedPermissions = PermissionGroupResolver.getDeniedPermissions(context, 32);
            if (null != deniedPermissions) {
                recordResult(false);
                setTotalSize(100);
                return;
            }
        }

        if (false == CmailSupport.isBackupSupported(context, BaseProcessType.SD_RESTORE)) {
            recordResult(false);
            setTotalSize(100);
            return;
        }

        // handleRcsStatus returns true for an RCS error status and also when fetching the status
        // throws, so both cases abort here.
        if (handleRcsStatus(BaseProcessType.SD_RESTORE)) {
            recordResult(false);
            setTotalSize(100);
            return;
        }

        File cacheTemp = null;
        Uri uri = null;
        try {
            // The second argument is true when scoped storage does not apply. A null directory
            // aborts before any file is read.
            cacheTemp = BaseSmsModule.this.createCacheTempPath(context, !StorageUtils.isScopedStorageApplicable(), ".import");
            if (null == cacheTemp) {
                recordResult(false);
                setTotalSize(100);
                return;
            }

            final File backupDir = new File(getRestoreFolder());
            File[] listFiles = StorageUtils.listFilesCompat(backupDir, null);
            // Per-file thread counting stays on for RCS only when the backup folder already holds
            // backup files directly. Zip extraction turns it off, so a single result is recorded
            // instead.
            boolean countThreads = hasRcsVersion;
            if (hasRcsVersion) {
                if (!CmailSupport.hasBackupFiles()) {
                    // Zip形式のバックアップを展開し、.vmgファイルをリストアする
                    final FilenameFilter filter = new FilenameFilter() {
                        @Override
                        public boolean accept(final File dir, final String name) {
                            return name.endsWith(".vmg");
                        }
                    };
                    // The first listed file is treated as the zip archive. After extraction,
                    // listFiles becomes whatever ".vmg" files are now in the cache directory,
                    // which may be none.
                    if (null != listFiles && listFiles.length > 0) {
                        final String zipPath = listFiles[0].toString();
                        extractZip(zipPath, cacheTemp);
                        listFiles = cacheTemp.listFiles(filter);
                    }
                    countThreads = false;
                }
            }

            // リストアファイルがなければエラー
            final int length = null == listFiles ? 0 : listFiles.length;
            if (length <= 0) {
                recordResult(false);
                setTotalSize(100);
                return;
            }

            final ArrayList paths = collectRestorePaths(cacheTemp, listFiles);
            if (paths.isEmpty()) {
                // エラー
                recordResult(false);
                setTotalSize(100);
                return;
            }

            // RCS対応の場合はuriが必要
            if (hasRcsVersion) {
                // Only the first path gets a content URI. Read access to it is granted to the
                // receiving package before the import request goes out.
                final File firstFile = new File((String) paths.get(0));
                uri = AppFileProvider.createUri(context, firstFile, false);
                DebugLog.d(TAG, "[restore] file=" + firstFile + "\n\turi=" + uri);

                if (null == uri) {
                    recordResult(false);
                    setTotalSize(100);
                    return;
                }

                final String packageName = "com.lanretix.android.cmail";
                DebugLog.d(TAG, "[restore] grantPackageName=" + packageName);
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Marks the midpoint before the import call, which may block for up to 60 minutes.
            setTotalSize(50);
            final boolean result = importFiles(paths, "zip", uri);
            // Counts are read from the original listed files, not from the cache copies. For
            // example, two files holding 10 and 5 threads give recordResults(10, true) and then
            // recordResults(5, true). A failed import records one false result.
            if (countThreads && result) {
                // 各ファイルのスレッド数を成功数に加算する
                for (final File file : listFiles) {
                    int readCount = CmailSupport.readThreadCount(file.getAbsolutePath());
                    recordResults(readCount, result);
                }
            } else {
                recordResult(result);
            }
            setTotalSize(100);
        } finally {
            if (cacheTemp != null) {
                ModuleHelper.cleanDirectory(cacheTemp, true);
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failing check returns: app status, zero size,
     * outdated app for RCS data, outdated app for SMS data on API 29 and above, missing install
     * permission, then (on RCS devices) message permission and the RCS status state.
     */
    @Override
    public BRInfo getBackupInfo() {
        final long size = getDataSize();
        // The count is 1 when any data exists and 0 otherwise. For example, a size of 2048 gives
        // count 1.
        final SmsBRInfo info = (SmsBRInfo) createInfo(size, size > 0 ? 1 : 0);
        info.setDataType(dataType);
        final Status appState = CmailSupport.getBackupStatus(context, BaseProcessType.SD_RESTORE);
        DebugLog.d(TAG, "[getRestoreSDInfo] appState:" + appState);
        if (appState != Status.Normal) {
            // Passing false selects the restore-side meaning: Unable asks for activation, and
            // NotInstalled depends on whether the info size is above zero.
            return applyAppStatus(appState, info, false);
        }
        if (0L >= size) {
            info.addState(BRInfoState.STATE_DATA_NONE);
            return info;
        }
        // 必須 CMail バージョンチェック
        if (info.isRcsData() && CmailSupport.isCmailOutdated()) {
            info.addState(BRInfoState.STATE_NEED_APP_UPDATE);
            return info;
        }
        if (StorageUtils.API_AT_LEAST_29 && info.isSmsData() && CmailSupport.isCmailOutdated()) {
            info.addState(BRInfoState.STATE_NEED_APP_UPDATE);
            return info;
        }
        // インストール済みCMailの権限チェック
        if (CmailSupport.hasBackupPermission(context) == false) {
            info.addState(BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION);
            return info;
        }

        try {
            if (CmailSupport.hasRcsVersion()) {
                if (checkMessagePermission(info) == false) {
                    return info;
                }
                final RcsStatus rcsStatus = requestRcsStatus();
                info.addState(rcsStatus.getBrState());
            }
        } catch (final BackupException2 e) {
            DebugLog.logException(TAG, "[getRestoreSDInfo] ", e);
            // バックアップがないと判断し処理を継続する
        }
        return info;
    }

    /**
     * Starts from an empty info. The app status, install permission and then the RCS or SMS path
     * each decide what state to add.
     */
    @Override
    public BRInfo getRestoreInfo() {
        final Status appState = CmailSupport.getBackupStatus(context, BaseProcessType.SD_BACKUP);
        DebugLog.d(TAG, "[getBackupSDInfo] appState:" + appState);
        if (appState != Status.Normal) {
            return applyAppStatus(appState, (SmsBRInfo) createEmptyInfo(), true);
        }

        // インストール済みCMailの権限チェック
        if (CmailSupport.hasBackupPermission(context) == false) {
            final SmsBRInfo info = (SmsBRInfo) createEmptyInfo();
            info.addState(BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION);
            return info;
        }

        // RCS devices get their state, size and chat thread from getBackupRcsInfo.
        if (CmailSupport.hasRcsVersion()) {
            return getBackupRcsInfo(BaseProcessType.SD_BACKUP);
        } else {
            long lastModified = 0;
            try {
                lastModified = requestLastModified();
            } catch (final BackupException2 e) {
                DebugLog.e(TAG, "[getBackupSDInfo]", e);
                // A failed last-modified request returns an empty info with no state added at all.
                return createEmptyInfo();
            }
            // A zero timestamp means no data. A nonzero one on API 29 and above asks for an
            // update. Otherwise the info gets getDefaultSize() (1048576 bytes), count 1, and the
            // SMS data type.
            if (lastModified == 0) {
                final BRInfo info = createEmptyInfo();
                info.addState(BRInfoState.STATE_DATA_NONE);
                return info;
            } else if (StorageUtils.API_AT_LEAST_29) {
                // アップデートを促す
                final BRInfo info = createEmptyInfo();
                info.addState(BRInfoState.STATE_NEED_APP_UPDATE);
                return info;
            } else {
                final SmsBRInfo info = (SmsBRInfo) createInfo(getDefaultSize(), 1);
                info.setDataType(SmsBRInfo.DataType.DATA_SMS);
                return info;
            }
        }
    }

    /**
     * Reads the ids currently marked as selected. An empty list gives a zero-length array, which
     * is still sent with the export request.
     */
    protected String[] getSelectedRoomIds(final ProcessType type) {
        final RcsThreadDatabase DAO = RcsThreadDatabase.getInstance(context);
        final List<String> roomIds = DAO.getSelectedIds();
        return roomIds.toArray(new String[0]);
    }

    /**
     * Adds the size-over state when the chat thread reports that storage is exceeded. Subclasses
     * can override this to apply other limits.
     */
    protected void applyRcsSizeLimit(final SmsBRInfo info, final ProcessType type, final ChatThread chatThread) {
        if (chatThread.isStorageExceeded()) {
            info.addState(BRInfoState.STATE_RCS_BACKUP_SIZE_OVER);
        }
    }

    /**
     * Returns false and tags the info when any permission in the message group is denied. Callers
     * then return the info unchanged.
     */
    protected boolean checkMessagePermission(final BRInfo info) {
        final String[] permissions = PermissionGroupResolver.getDeniedPermissions(context, 32);
        if (null != permissions) {
            info.addState(BRInfoState.STATE_NEED_MESSAGE_DATA_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Releasing a pending latch makes the blocked await return true, so the request method sends
     * no cancel broadcast of its own. It then goes on with whatever extras are present.
     */
    @Override
    public void cancelOperation(final Context context, final String warningCode) {
        if (resultLatch != null) {
            if (resultLatch.getCount() != 0) {
                resultLatch.countDown();
            }
        }
        super.cancelOperation(context, warningCode);
    }

    /**
     * Unlike the restore flow, the checks before export return without recording a result.
     * Recording starts only once an export has been attempted.
     */
    public void backupToSdCard() {
        boolean result;
        // True only for SmsBRInfo marked as RCS data. It picks the label resource for the title.
        final boolean sms = brInfo instanceof SmsBRInfo && ((SmsBRInfo) brInfo).isRcsData();
        statusListener.onMessage(getTitle(CmailSupport.getLabelResId(sms)));

        final boolean hasRcsVersion = CmailSupport.hasRcsVersion();

        notifyProgress(ModuleType.SMS, 1, 100, 100);
        boolean enabled;
        if (hasRcsVersion) {
            // RCS backup is enabled
            enabled = true;
        } else {
            enabled = preferences.hasPermissionSms();
        }
        if (enabled == false) {
            // SMS backup is disabled
            return;
        } else if (hasRcsVersion) {
            final String[] deniedPermissions = PermissionGroupResolver.getDeniedPermissions(context, 32);
            if (null != deniedPermissions) {
                return;
            }
        }

        if (false == CmailSupport.isBackupSupported(context, BaseProcessType.SD_BACKUP)) {
            return;
        }

        if (handleRcsStatus(BaseProcessType.SD_BACKUP)) {
            return;
        }

        // An empty backup folder path ends the backup. A missing folder is created before the
        // export is requested.
        final String backupFolder = getBackupDirPath();
        if (StringUtils.isEmpty(backupFolder)) {
            return;
        }

        final File backupDir = new File(backupFolder);
        if (backupDir.exists() == false) {
            backupDir.mkdirs();
        }

        // The subclass readiness check applies only when RCS is not available.
        if (hasRcsVersion == false && isBackupReady() == false) {
            return;
        }

        // isReady is called once before the export and again in the finally block on the non-RCS
        // path. The same handle also provides the copy fallback.
        final TemporaryFolderOps handle = new DefaultFolderCleaner();
        handle.isReady();

        File cacheFile = null;
        try {
            final String exportPath;
            try {
                // Any exception during export, including a timeout-free failure to create the
                // cache file or URI, becomes a single failed result.
                exportPath = readExportResultPath();
            } catch (final Exception e) {
                recordResult(false);
                return;
            }
            if (StringUtils.isEmpty(exportPath)) {
                recordResult(false);
                return;
            }

            // Checked after the blocking export, so a stop or error raised during the wait
            // discards the exported file.
            if (isErrorState() || isStopRequested()) {
                recordResult(false);
                return;
            }

            final String resolvedPath;
            try {
                resolvedPath = resolveExportPath(exportPath);
            } catch (final IOException e) {
                recordResult(false);
                return;
            }

            // On the non-RCS path this is the export directory joined with the returned name. On
            // RCS devices it is the URI path as it stands.
            cacheFile = new File(resolvedPath);
            setTotalSize(50);

            // 変換したファイルを規定のファイル名に変更
            final File destFile = new File(backupFolder, cacheFile.getName());
            try {
                // renameTo fails across file systems, so a copy through the handle is tried when
                // the rename returns false or throws.
                result = cacheFile.renameTo(destFile);
            } catch (final Exception e) {
                result = false;
            }

            // キャッシュからSDMCにコピー
            if (!result) {
                result = handle.copyFile(cacheFile, destFile);
            }

            // When both rename and copy fail, a free-space error is sent for the backup process
            // type.
            if (!result) {
                sendFreeSpaceError(BaseProcessType.SD_BACKUP);
            }

            // RCSの場合はスレッド数を結果に加算する
            if (hasRcsVersion) {
                // The RCS thread count is read from the moved file in the backup folder.
                int readCount = CmailSupport.readThreadCount(destFile.getAbsolutePath());
                recordResults(readCount, result);
            } else {
                recordResult(result);
            }
            setTotalSize(100);

            if (StorageUtils.isSdMigrationRequired()) {
                moveBackupSdFile();
            }
        } finally {
            // On RCS devices the exported file's parent directory is cleaned, with the second
            // argument depending on whether that file lies in a backup path.
            if (hasRcsVersion) {
                if (cacheFile != null) {
                    ModuleHelper.cleanDirectory(cacheFile.getParentFile(), BaseStorageUtility.isBackupPath(cacheFile));
                }
            } else {
                handle.isReady();
            }
        }
    }

    /**
     * Callers cast the result to SmsBRInfo, so any override must still return an SmsBRInfo.
     */
    public BRInfo createEmptyInfo() {
        return new SmsBRInfo();
    }

    /**
     * Also cast to SmsBRInfo by callers, so overrides must keep that type.
     */
    public BRInfo createInfo(final long size, final int count) {
        return new SmsBRInfo(size, count);
    }

    /**
     * Returns the first extracted file, or null if the archive cannot be opened, holds no
     * acceptable entry, or reading fails. Exceptions are logged, not thrown.
     */
    protected File extractZip(final String path, final File outputPath) {
        BufferedOutputStream out = null;
        ZipInputStream zis = null;
        InputStream is = null;

        try {
            File outputFile = null;
            final File inputFile = new File(path);
            is = BaseStorageUtility.openInputStream(inputFile);
            if (null == is) {
                return null;
            }
            zis = new ZipInputStream(is);

            // The canonical output path plus a separator must prefix each entry's canonical path.
            // Adding the separator stops a sibling such as ".../import2" from matching
            // ".../import".
            final String outputDirPath = outputPath.getCanonicalPath();
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                outputFile = new File(outputPath, entry.getName());
                try {
                    final String entryPath = outputFile.getCanonicalPath();
                    if (!entryPath.startsWith(outputDirPath + File.separator)) {
                        throw new IOException("Zip Path Traversal: archive=" + path + " entry=" + entry.getName());
                    }
                } catch (final Throwable e) {
                    DebugLog.logThrowable(e);
                    continue;
                }
                out = new BufferedOutputStream(new FileOutputStream(outputFile));
                // Read 1024 byte units until input is empty
                final byte[] data = new byte[1024];
                int count;
                // Copies the current entry in 1024-byte chunks until read returns -1 at the end of
                // that entry.
                while ((count = zis.read(data)) != -1) {
                    out.write(data, 0, count);
                }

                // Extraction stops after the first written entry, and any later entries in the
                // archive are not written.
                return outputFile;
            }
        } catch (final Exception e) {
            DebugLog.logException(TAG, "[extract]", e);
        } finally {
            // All three streams are closed in the finally block on every path, including the early
            // return inside the loop.
            StorageUtils.closeQuietly(zis);
            StorageUtils.closeQuietly(is);
            StorageUtils.closeQuietly(out);
        }

        return null;
    }

    /**
     * 1024 * 1024 = 1048576 bytes. This is the size reported for a non-RCS backup that has a
     * nonzero last-modified time.
     */
    public long getDefaultSize() {
        return 1024 * 1024;
    }

    /**
     * The backup flag flips the meaning of Unable and NotInstalled. For example, NotInstalled on
     * the restore side with a size of 500 asks for installation, while a size of 0 hides the view.
     * Normal and any other status add nothing.
     */
    protected BRInfo applyAppStatus(final Status state, final SmsBRInfo info, final boolean backup) {
        switch (state) {
            case Unable:
                if (backup) {
                    info.addState(BRInfoState.STATE_DATA_NONE);
                } else {
                    // アクティベーションを要請
                    info.addState(BRInfoState.STATE_NEED_APP_ACTIVATION);
                }
                break;
            case NotInstalled:
                if (backup) {
                    info.addState(BRInfoState.STATE_VIEW_GONE);
                } else {
                    if (info.getSize() > 0) {
                        // SDMCにバックアップ履歴が存在する場合
                        // アプリインストールを要請
                        info.addState(BRInfoState.STATE_NEED_APP_INSTALL);
                    } else {
                        // 未インストールで且つ、SDMCにバックアップ履歴がない場合は表示させない
                        info.addState(BRInfoState.STATE_VIEW_GONE);
                    }
                }
                break;
            case NotSupportVersion:
                // バージョンアップを要請する
                info.addState(BRInfoState.STATE_NEED_APP_UPDATE);
                break;
            case Normal:
            default:
                break;
        }

        return info;
    }

    /**
     * Marks the info as RCS data first. It then returns early on a permission denial, a non-normal
     * status, zero estimated size, or an outdated app on API 29 and above. Only when all pass does
     * it get the chat thread, size and count 1.
     */
    protected BRInfo getBackupRcsInfo(final ProcessType type) {
        final SmsBRInfo info = (SmsBRInfo) createEmptyInfo();
        info.setDataType(SmsBRInfo.DataType.DATA_RCS);

        if (checkMessagePermission(info) == false) {
            return info;
        }

        try {
            final RcsStatus rcsStatus = requestRcsStatus();
            info.addState(rcsStatus.getBrState());
            if (info.isNormal() == false) {
                // A provisioning-required status is reported as no data instead.
                if (info.hasState(BRInfoState.STATE_NEED_PROVISIONING)) {
                    info.removeState(BRInfoState.STATE_NEED_PROVISIONING);
                    info.addState(BRInfoState.STATE_DATA_NONE);
                }
                return info;
            }

            // Blocks for up to three minutes. A timeout throws BackupException2, which ends in the
            // catch below.
            final Bundle bundle = requestRoomList();
            final ChatThread chatThread = new ChatThread(bundle);
            final long size = chatThread.getEstimatedSize();

            DebugLog.d(TAG, "[getBackupRcsInfo] chatTread size = " + size);

            if (size == 0) {
                info.addState(BRInfoState.STATE_DATA_NONE);
                return info;
            }

            if (StorageUtils.API_AT_LEAST_29 && CmailSupport.isCmailOutdated()) {
                info.addState(BRInfoState.STATE_NEED_APP_UPDATE);
                return info;
            }

            applyRcsSizeLimit(info, type, chatThread);

            info.setChatThread(chatThread);

            info.setSize(size);
            info.setCount(1);
            return info;
        } catch (final BackupException2 e) {
            DebugLog.logException(TAG, "[getBackupRcsInfo] errorCode:" + e.getErrorCode(), e);
            // The error result is a fresh info without the RCS data type, carrying only the
            // no-data state.
            final SmsBRInfo errorInfo = new SmsBRInfo();
            errorInfo.addState(BRInfoState.STATE_DATA_NONE);
            return errorInfo;
        }
    }

    /**
     * Returns true when the caller should abort: either the status reports an error, after which
     * handleRcsError has already run, or the status request itself threw. Non-RCS devices always
     * get false.
     */
    protected boolean handleRcsStatus(final ProcessType type) {
        if (CmailSupport.hasRcsVersion() == false) {
            return false;
        }

        try {
            final RcsStatus rcsStatus = requestRcsStatus();
            if (rcsStatus.hasError()) {
                handleRcsError(type, rcsStatus);
            }
            return rcsStatus.hasError();
        } catch (final BackupException2 e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * On the non-RCS path the returned name is joined to the export directory. For example,
     * "a.vmg" becomes the absolute path of export-dir/a.vmg.
     */
    protected String resolveExportPath(final String path) throws IOException {
        if (CmailSupport.hasRcsVersion()) {
            return path;
        } else {
            final File dir = new File(CmailSupport.getExportPath());
            return new File(dir, path).getAbsolutePath();
        }
    }

    public ModuleType getModuleType() {
        return ModuleType.SMS;
    }

    /**
     * On RCS devices it prepares a writable cache file and URI, then broadcasts the request and
     * waits up to 60 minutes. Afterwards it normalises exportExtras so that readExportResultPath
     * finds the export-file URI. Setup failures throw before any receiver is registered.
     */
    protected void requestExport() throws Exception {
        // Created before the receiver is registered, so cancelOperation and the receiver always
        // target this call's latch.
        resultLatch = new CountDownLatch(1);

        File exportCacheDir = null;
        File cacheRootDir = null;
        File exportCacheFile = null;
        File finalCacheFile = null;
        Uri uri = null;

        final boolean hasRcsVersion = CmailSupport.hasRcsVersion();
        if (hasRcsVersion) {
            // キャッシュ移動先作成
            exportCacheDir = getExportCacheDir(context, false);
            if (null == exportCacheDir) {
                throw new Exception();
            }

            // キャッシュフォルダ作成
            if (processType == BaseProcessType.SD_BACKUP) {
                cacheRootDir = getExportCacheDir(context, true);
                if (null == cacheRootDir) {
                    throw new Exception();
                }
                exportCacheFile = new File(cacheRootDir, "rcs_temp");
            } else {
                exportCacheFile = new File(exportCacheDir, "rcs_temp");
            }

            try {
                // createNewFile returns false when "rcs_temp" already exists. That is treated as a
                // failure and rethrown after logging.
                if (false == exportCacheFile.createNewFile()) {
                    DebugLog.warn(TAG, "[requestExport] cannot create file=" + exportCacheFile);
                    throw new Exception();
                }
            } catch (final Exception pe) {
                DebugLog.logException(TAG, "[requestExport] cannot create file=" + exportCacheFile, pe);
                throw pe;
            }

            // 後で元のファイルに書き込むためのリネーム後のファイル
            finalCacheFile = new File(exportCacheFile.getParent(), createRcsFileName());

            // uri設定
            uri = AppFileProvider.createUri(context, exportCacheFile, processType != BaseProcessType.SD_BACKUP);
            DebugLog.d(TAG, "[requestExport] file=" + exportCacheFile + "\n\turi=" + uri);
            if (null == uri) {
                throw new Exception();
            }

            final String appName = "com.lanretix.android.cmail";
            DebugLog.d(TAG, "[requestExport] grantPackageName=" + appName);
            // Both read and write access are granted, because the other process writes the export
            // into this URI.
            context.grantUriPermission(appName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_FINISH_EXPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_EXPORT");
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                exportExtras = intent.getExtras();
                DebugLog.d(TAG, "[requestExport] requestExport#onReceive " + exportExtras);
                final String action = intent.getAction();
                if (null != action && action.equals("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_EXPORT")) {
                    if (!exportExtras.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS")) {
                        resultLatch.countDown();
                    }
                } else {
                    resultLatch.countDown();
                }
            }
        };
        final LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        mgr.registerReceiver(receiver, filter);
        sendExportRequest(exportCacheDir, uri);
        try {
            // A timeout or interrupt sends the matching cancel broadcast. The code then goes on
            // with whatever extras were last received.
            boolean result = resultLatch.await(60, TimeUnit.MINUTES);
            if (!result) {
                if (hasRcsVersion) {
                    BackupBroadcaster.sendRcsExportCancel(context);
                } else {
                    BackupBroadcaster.sendSmsExportCancel(context);
                }
            }
        } catch (final InterruptedException e) {
            DebugLog.warnException(TAG, "[requestExport] InterruptedException", e);
            if (hasRcsVersion) {
                BackupBroadcaster.sendRcsExportCancel(context);
            } else {
                BackupBroadcaster.sendSmsExportCancel(context);
            }
        }

        // Unregistered only after the wait, so a reply that arrives late is not recorded.
        mgr.unregisterReceiver(receiver);

        if (hasRcsVersion) {
            if (null != exportExtras && exportExtras.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS")) {
                // キャッシュされたファイルをリネーム
                Uri finalFile = exportExtras.getParcelable("com.lanretix.android.cmail.EXTRA_URI_EXPORT_FILE");
                String filePath = null != finalFile ? finalFile.getPath() : null;
                // When the reply names a file, the temp file or cache root is removed. The export
                // cache directory is also removed when the named file is not in a backup path.
                if (StringUtils.isNotEmpty(filePath)) {
                    if (cacheRootDir != null) {
                        DebugLog.d(TAG, "[requestExport] delete uri dir=" + cacheRootDir);
                        ModuleHelper.cleanDirectory(cacheRootDir, true);
                    } else {
                        DebugLog.d(TAG, "[requestExport] delete uri file=" + exportCacheFile + " result=" + exportCacheFile.delete());
                    }
                    final File resultFile = new File(filePath);
                    if (!BaseStorageUtility.isBackupPath(resultFile)) {
                        DebugLog.d(TAG, "[requestExport] delete export dir=" + exportCacheDir);
                        ModuleHelper.cleanDirectory(exportCacheDir, true);
                    }
                } else {
                    if (cacheRootDir != null) {
                        DebugLog.d(TAG, "[requestExport] delete export dir=" + exportCacheDir);
                        ModuleHelper.cleanDirectory(exportCacheDir, true);
                    }
                    try {
                        DebugLog.d(TAG, "[requestExport] rename\n\tfrom:" + exportCacheFile + "\n\tto:" + finalCacheFile);
                        // Without a named file, the temp file is renamed to the timestamped name,
                        // or kept as it is if the rename fails. Its file URI is then written into
                        // the extras for readExportResultPath.
                        if (!exportCacheFile.renameTo(finalCacheFile)) {
                            DebugLog.warn(TAG, "[requestExport] cannot rename");
                            finalCacheFile = exportCacheFile;
                        }
                        exportCacheFile = finalCacheFile;
                    } catch (final Exception pe) {
                        DebugLog.logException(TAG, "[requestExport] cannot rename", pe);
                    }
                    // リネーム後のURIに書き換える
                    finalFile = Uri.fromFile(exportCacheFile);
                    exportExtras.putParcelable("com.lanretix.android.cmail.EXTRA_URI_EXPORT_FILE", finalFile);
                }

                DebugLog.d(TAG, "[requestExport] rcs export file=" + finalFile);
            } else {
                // A failed or missing reply removes the export cache directory together with the
                // temp file.
                ModuleHelper.cleanDirectory(exportCacheDir, true);
            }
        }
    }

    /**
     * Follows the same register, send, wait and unregister sequence as requestExport. It returns
     * importExtras, which can be null or left over from an earlier import if no broadcast arrived.
     */
    protected Bundle requestImport(final ArrayList paths, final String extension, final Uri uri) {
        resultLatch = new CountDownLatch(1);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_IMPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_FINISH_IMPORT");
        filter.addAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_IMPORT");
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                importExtras = intent.getExtras();
                DebugLog.d(TAG, "[requestImport] onReceive " + importExtras);
                final String action = intent.getAction();
                // A successful RCS import result keeps waiting for the finish broadcast. A failed
                // one, or any other action, releases the latch.
                if (null != action && action.equals("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_IMPORT")) {
                    if (!importExtras.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS")) {
                        resultLatch.countDown();
                    }
                } else {
                    resultLatch.countDown();
                }
            }
        };
        final LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        mgr.registerReceiver(receiver, filter);
        sendImportRequest(paths, extension, uri);
        try {
            if (!resultLatch.await(60, TimeUnit.MINUTES)) {
                if (CmailSupport.hasRcsVersion()) {
                    BackupBroadcaster.sendRcsImportCancel(context);
                } else {
                    BackupBroadcaster.sendSmsImportCancel(context);
                }
            }
        } catch (final InterruptedException e) {
            DebugLog.warnException(TAG, "[requestImport] InterruptedException", e);
            if (CmailSupport.hasRcsVersion()) {
                BackupBroadcaster.sendRcsImportCancel(context);
            } else {
                BackupBroadcaster.sendSmsImportCancel(context);
            }
        }

        mgr.unregisterReceiver(receiver);

        return importExtras;
    }

    /**
     * Merges the reply's extras into a new Bundle. A three-minute timeout or an interrupt throws
     * BackupException2, and the receiver is unregistered in every case.
     */
    protected Bundle requestRoomList() throws BackupException2 {
        resultLatch = new CountDownLatch(1);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_ROOM_LIST");
        final Bundle roomList = new Bundle();
        final BroadcastReceiver roomListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                roomList.putAll(intent.getExtras());
                DebugLog.d(TAG, "[requestRoomList] onReceive " + intent.getExtras());
                resultLatch.countDown();
            }
        };
        final LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        mgr.registerReceiver(roomListReceiver, filter);
        BackupBroadcaster.sendRcsRoomListRequest(context);
        try {
            if (!resultLatch.await(3 * 60, TimeUnit.SECONDS)) {
                DebugLog.d(TAG, "[requestStatus] time out.");
                throw new BackupException2("S52001");
            }
        } catch (final InterruptedException e) {
            DebugLog.warnException(TAG, "[requestStatus] InterruptedException", e);
            throw new BackupException2("S52001");
        } finally {
            mgr.unregisterReceiver(roomListReceiver);
        }

        return roomList;
    }

    /**
     * Adds the chat thread, a selected flag and a data type to the history info. The data type is
     * stored as an enum ordinal so it can go through a Parcel as an int.
     */
    public static class SmsBRInfo extends BRHistoryInfo {
        public static final Parcelable.Creator<SmsBRInfo> CREATOR = new Parcelable.Creator<SmsBRInfo>() {
            @Override
            public SmsBRInfo createFromParcel(final Parcel in) {
                return new SmsBRInfo(in);
            }

            @Override
            public SmsBRInfo[] newArray(final int size) {
                return new SmsBRInfo[size];
            }
        };
        // SMS/RCSバックアップ
        private ChatThread chatThread = null;
        // 選択済み
        private boolean selected = false;
        // データタイプ
        private int dataType = DataType.DATA_NONE.ordinal();

        public SmsBRInfo() {
            super();
        }

        public SmsBRInfo(final long size, final int count) {
            super(size, count);
        }

        /**
         * Goes through copyFrom, so the three extra fields are taken only from another SmsBRInfo.
         * The chat thread reference is shared, not duplicated.
         */
        public SmsBRInfo(final BRInfo info) {
            copyFrom(info);
        }

        /**
         * Reads in the same order writeToParcel writes: parent fields, chat thread, selected byte,
         * then data type int. Any change must keep both sides in step.
         */
        protected SmsBRInfo(final Parcel in) {
            super(in);
            chatThread = in.readParcelable(ChatThread.class.getClassLoader());
            // The flag travels as a byte, where 1 means selected and any other value means not
            // selected.
            selected = in.readByte() == 1;
            dataType = in.readInt();
        }

        /**
         * SMSの対象か
         *
         * @return SMSのバックアップ
         */
        public boolean isSmsData() {
            return dataType == DataType.DATA_SMS.ordinal();
        }

        /**
         * RCSの対象か
         *
         * @return RCSのバックアップ
         */
        public boolean isRcsData() {
            return dataType == DataType.DATA_RCS.ordinal();
        }

        /**
         * チャットスレッド設定
         *
         * @param chatThread チャットスレッド
         */
        public void setChatThread(final ChatThread chatThread) {
            // Setting a new chat thread always clears the selection flag.
            this.chatThread = chatThread;
            this.selected = false;
        }

        /**
         * データタイプ設定
         *
         * @param dataType データタイプ
         */
        public void setDataType(final DataType dataType) {
            // Stores the ordinal, so reordering the DataType constants would change how previously
            // parcelled values are read.
            this.dataType = dataType.ordinal();
        }

        /**
         * 値コピー
         *
         * @param info バックアップ情報
         */
        @Override
        public void copyFrom(final BRInfo info) {
            super.copyFrom(info);
            if (info instanceof SmsBRInfo) {
                final SmsBRInfo brInfo = (SmsBRInfo) info;
                this.chatThread = brInfo.chatThread;
                this.selected = brInfo.selected;
                this.dataType = brInfo.dataType;
            }
        }

        /**
         * 文字列変換
         *
         * @return 文字列データ
         */
        @Override
        public String toString() {
            return "SmsBRInfo{" +
                    "mChatThread=" + chatThread +
                    ", mSelected=" + selected +
                    ", mDataType=" + dataType +
                    '}' +
                    "\nparent=" + super.toString();
        }

        /**
         * Write order must match the Parcel constructor, with the parent's fields first.
         */
        @Override
        public void writeToParcel(final Parcel dest, @SuppressWarnings("SameParameterValue") final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(chatThread, flags);
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeInt(dataType);
        }

        /**
         * チャットスレッド応答
         *
         * @return チャットスレッド
         */
        public ChatThread getChatThread() {
            return chatThread;
        }

        /**
         * Ordinals are stored in the dataType field and in parcels: DATA_NONE is 0, DATA_SMS is 1
         * and DATA_RCS is 2.
         */
        public enum DataType {
            DATA_NONE,
            DATA_SMS,
            DATA_RCS,
        }
    }
}
