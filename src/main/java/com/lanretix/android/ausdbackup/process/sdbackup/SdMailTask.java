/*
 * Backs up and restores mail through the removable SD card while a separate mail app does the work
 * and reports back by local broadcast. The restore size and the failed count come from the mail
 * zip archives in the restore mail folder; only when there are none are the inbox, outbox and
 * sentbox folders scanned. The receiver and the handleResponse path share one latch and the result
 * fields. registerReceiver must run before waitEmailResponse, because without a latch the wait
 * returns at once. The timeout passed to that wait comes from calcTimeout, scaled by data size.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;

import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import mail.backup.MailAppBroadcaster;
import mail.backup.MailAppRegistry;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PackageUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.BaseItems;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SdMailTask extends MediaStoreUpdateTask {
    private static final String TAG = "t";
    // Accepts non-empty, readable mail backup archives named mail_<14 digits>.zip
    protected static final FileFilter MAIL_ZIP_FILTER = file -> isMailZipFile(file);
    /**
     * Stays false until a result broadcast sets it; handleResponse never changes it.
     */
    protected AtomicBoolean backupResult = new AtomicBoolean(false);
    /**
     * Set to true by either the receiver or handleResponse; once true, waitEmailResponse returns
     * without blocking.
     */
    private AtomicBoolean responseReceived = new AtomicBoolean(false);
    /**
     * Has a count of one and is replaced on each registerReceiver call, so a single countDown from
     * either path ends the wait.
     */
    protected CountDownLatch responseLatch;
    /**
     * Null when the export result carries no file-name extra.
     */
    protected String backupFileName;
    protected ActivityResultReceiver receiver;

    /**
     * Handles the export result and the two import result actions; it ignores any other action.
     */
    private class ActivityResultReceiver extends BroadcastReceiver {
        ActivityResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.lanretix.android.ausdbackup.BRMail_ACTION_EXPORT_ACTIVITY_RESULT".equals(action)) {
                    // The fields are written before the latch is counted down, so the thread woken
                    // by await sees them.
                    SdMailTask.this.backupFileName = intent.getStringExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_FILE_NAME");
                    SdMailTask.this.backupResult.set(intent.getBooleanExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_RESULT", false));
                    getResponseReceived(SdMailTask.this).set(true);
                    // notify must hold the context monitor; without it notify throws
                    // IllegalMonitorStateException.
                    synchronized (SdMailTask.this.context) {
                        SdMailTask.this.context.notify();
                    }
                    SdMailTask.this.responseLatch.countDown();
                } else if ("com.lanretix.android.ausdbackup.BRMail_ACTION_IMPORT_ACTIVITY_RESULT".equals(action)
                        || "com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_IMPORT".equals(action)) {
                    // A missing result extra defaults to 3. Import counts as success if the
                    // boolean extra is true or the code is 1 or 2, so with no extras it fails.
                    int result = intent.getIntExtra("result", 3);
                    SdMailTask.this.backupResult.set(intent.getBooleanExtra("com.lanretix.android.ausdbackup.sdbackup_EXTRA_BACKUP_RESULT", false) || result == 1 || result == 2);
                    getResponseReceived(SdMailTask.this).set(true);
                    synchronized (SdMailTask.this.context) {
                        SdMailTask.this.context.notify();
                    }
                    SdMailTask.this.responseLatch.countDown();
                }
            }
        }
    }

    /**
     * Static accessor the inner receiver uses to reach the private flag.
     */
    static AtomicBoolean getResponseReceived(SdMailTask sdMailTask) {
        return sdMailTask.responseReceived;
    }

    private static boolean isMailZipFile(File file) {
        // Scoped-storage files skip the canRead check. The (?i) flag comes after the dot, so only
        // the extension ignores case: mail_12345678901234.ZIP matches, but MAIL_12345678901234.zip
        // does not.
        return file.isFile() && (StorageUtils.isScopedStorageFile(file) || file.canRead()) && file.length() > 0L
                && file.getName().matches("mail_[0-9]{14}\\.(?i)zip");
    }

    public SdMailTask(Context context, MediaScanListener listener, ProcessHost.ProcessMode processMode, String launchedFrom) {
        super(context, listener, processMode, launchedFrom);
    }

    @Override
    public void clean() {
        super.clean();
    }

    @Override
    protected String getBackupDirPath() {
        String backupPath = BaseStorageUtility.getRemovableSDBackupPath(this.context);
        // Null signals that there is no removable backup location; otherwise the mail folder is
        // appended.
        return StringUtils.isEmpty(backupPath) ? null : backupPath + BackupFolders.mailPath;
    }

    public String getMailDirectory() {
        return BaseStorageUtility.getRemovableSDRestorePath() + BackupFolders.mailPath;
    }

    @Override
    public int getFailedCount() {
        // Returns 1 when any restore data exists and 0 when there is none or the mail app is not
        // in the Normal state.
        if (!isNormalState(BaseProcess.BaseProcessType.SD_RESTORE)) {
            return 0;
        }
        // Zip archives take precedence, and the plain folders are checked only when no archive
        // passes the filter.
        File[] mailFiles = StorageUtils.listFilesCompat(new File(getMailDirectory()), MAIL_ZIP_FILTER);
        if (mailFiles != null && mailFiles.length > 0) {
            return 1;
        }
        String removableSDPath = BaseStorageUtility.getRemovableSDPath();
        if (StringUtils.isEmpty(removableSDPath)) {
            return 0;
        }
        // The null filter accepts every entry, and a folder that is missing or unreadable yields
        // null, which the loop skips.
        File[][] folderFiles = {
                StorageUtils.listFilesCompat(new File(removableSDPath + BackupFolders.inboxPath), null),
                StorageUtils.listFilesCompat(new File(removableSDPath + BackupFolders.outboxPath), null),
                StorageUtils.listFilesCompat(new File(removableSDPath + BackupFolders.sentboxPath), null)};
        for (File[] files : folderFiles) {
            if (files != null && files.length > 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Uses the same precedence as getFailedCount: it sums the archive lengths, or else the lengths
     * of every entry in the three folders.
     */
    public long getRestoreDataSize() {
        long totalSize = 0L;
        if (!isNormalState(BaseProcess.BaseProcessType.SD_RESTORE)) {
            return 0L;
        }
        File[] mailFiles = StorageUtils.listFilesCompat(new File(getMailDirectory()), MAIL_ZIP_FILTER);
        if (mailFiles != null && mailFiles.length > 0) {
            for (File file : mailFiles) {
                totalSize += file.length();
            }
            return totalSize;
        }
        String removableSDPath = BaseStorageUtility.getRemovableSDPath();
        if (StringUtils.isEmpty(removableSDPath)) {
            return 0L;
        }
        File[][] folderFiles = {
                StorageUtils.listFilesCompat(new File(removableSDPath + BackupFolders.inboxPath), null),
                StorageUtils.listFilesCompat(new File(removableSDPath + BackupFolders.outboxPath), null),
                StorageUtils.listFilesCompat(new File(removableSDPath + BackupFolders.sentboxPath), null)};
        for (File[] files : folderFiles) {
            if (files != null && files.length > 0) {
                for (File file : files) {
                    totalSize += file.length();
                }
            }
        }
        return totalSize;
    }

    @Override
    public int getPendingCount() {
        return 1;
    }

    /**
     * Matches the action against registry entries 7 and 14 to pick an export cancel with clean()
     * or an import cancel. Whether or not either entry matches, it marks the response received and
     * releases the latch, so any call ends a pending wait.
     */
    public void handleResponse(Context context, String intentAction) {
        String[] currentComponents = MailAppRegistry.getCurrentComponents();
        if (currentComponents[7].equals(intentAction)) {
            MailAppBroadcaster.sendMailExportCancel(context);
            clean();
        } else if (currentComponents[14].equals(intentAction)) {
            MailAppBroadcaster.sendMailImportCancel(context);
        }
        responseReceived.set(true);
        CountDownLatch latch = this.responseLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    protected void registerReceiver() {
        // The latch is created before registration, so a broadcast that arrives straight after
        // registering already has a latch to count down.
        this.responseLatch = new CountDownLatch(1);
        this.receiver = new ActivityResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanretix.android.ausdbackup.BRMail_ACTION_EXPORT_ACTIVITY_RESULT");
        intentFilter.addAction("com.lanretix.android.ausdbackup.BRMail_ACTION_IMPORT_ACTIVITY_RESULT");
        intentFilter.addAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_IMPORT");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, intentFilter);
    }

    public boolean isNormalState(BaseProcess.ProcessType processType) {
        // Depends only on the mail app state from MailAppRegistry.
        return MailAppRegistry.getAppState() == PackageUtils.Status.Normal;
    }

    public void onResultReceived(Context context, String intentAction) {
        // Stops the process first, then ends the wait through handleResponse.
        super.requestStop();
        handleResponse(context, intentAction);
    }

    public void handleResult(Context context, String intentAction, String resultCode) {
        // Reports the result code with a second argument of 0 before releasing the wait.
        super.onResult(resultCode, 0);
        handleResponse(context, intentAction);
    }

    // Timeout in minutes: slope * size(MB, rounded up, at least 1) + intercept, capped at maxErrorTime
    protected long calcTimeout(long size, boolean execType) {
        DebugLog.d(TAG, "[calcTimeout] size=" + size + " isBackup=" + execType);
        BaseItems.AuMailErrorTimeElement element = WelsavioPreferences.getInstance(this.context).getAuMailErrorTime(execType);
        // These defaults apply when there is no preference element or when a stored value is
        // negative; zero is accepted.
        float slope = 4.0f;
        int intercept = 10;
        int maxErrorTime = 250;
        if (element != null) {
            if (element.getSlope() >= 0.0f) {
                slope = element.getSlope();
            }
            if (element.getIntercept() >= 0) {
                intercept = element.getIntercept();
            }
            if (element.getMaxErrorTime() >= 0) {
                maxErrorTime = element.getMaxErrorTime();
            }
        }
        DebugLog.d(TAG, "[calcTimeout] slope = " + slope + ", intercept = " + intercept + ", maxErrorTime = " + maxErrorTime);
        // Adding 1048575 before the integer division rounds up, so 3,000,000 bytes (2.86 MB)
        // becomes 4,048,575 / 1,048,576 = 3.
        long sizeMb = (1048575L + size) / 1048576L;
        DebugLog.d(TAG, "[calcTimeout] sizeMB=" + sizeMb + "MB");
        // Anything under 1 MB, including 0 bytes, is charged as 1 MB, so the default timeout is at
        // least 4 + 10 = 14 minutes.
        if (size < 1048576L) {
            DebugLog.d(TAG, "[calcTimeout] sizeMB is lower 1MB");
            sizeMb = 1L;
        }
        // The calculation runs in float before rounding up: 3 MB gives 3 * 4 + 10 = 22 minutes
        // with the defaults.
        long timeout = (long) Math.ceil(sizeMb * slope + intercept);
        DebugLog.d(TAG, "[calcTimeout] timeOut=" + timeout);
        // The cap keeps large data bounded: with the defaults, 100 MB gives 410, which is cut to
        // 250 minutes.
        long result = Math.min(timeout, maxErrorTime);
        DebugLog.d(TAG, "[calcTimeout] return value=" + result + "Minutes");
        return result;
    }

    /**
     * Returns true when a response already arrived or when there is no latch. Otherwise it blocks
     * for up to timeout minutes. On a timeout or an interrupt it sends an export cancel to the
     * mail app and returns false.
     */
    protected boolean waitEmailResponse(long timeout) {
        try {
            if (!this.responseReceived.get()) {
                DebugLog.d(TAG, "[waitEmailResponse] wait start!");
                CountDownLatch latch = this.responseLatch;
                if (latch != null && !latch.await(timeout, TimeUnit.MINUTES)) {
                    DebugLog.w(TAG, "[waitEmailResponse] mail response timeout !!");
                    MailAppBroadcaster.sendMailExportCancel(this.context);
                    return false;
                }
                DebugLog.d(TAG, "[waitEmailResponse] wait finish!");
            }
            return true;
        } catch (InterruptedException e) {
            DebugLog.e(TAG, "[waitEmailResponse]", e);
            MailAppBroadcaster.sendMailExportCancel(this.context);
            return false;
        }
    }
}
