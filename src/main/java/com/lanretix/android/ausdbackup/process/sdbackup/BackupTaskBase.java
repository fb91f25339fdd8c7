/*
 * Shared base for backup tasks. It keeps the context and status listener, builds titles for manual
 * and other modes, and manages temporary and output files. Temporary directories live under an
 * ausdbackupTemporary folder in the cache dir or the app's external dirs. Each is named by a
 * suffix plus a hex value of the current time plus hashCode, and clearTemporaryFiles deletes all
 * three roots. Subclasses supply getBackupDirPath, which clean() and moveBackupSdFile both rely
 * on.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup.modules.ModuleType;
import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost;
import app.contacts.BaseStorageUtility;
import app.media.DocumentFile;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import com.lanretix.android.welsavio.R;

public abstract class BackupTaskBase extends SdBackupProcess {

    private static final String LOG_TAG = "i";
    public static final boolean DEBUG = BackupFolders.enabled;

    /**
     * Maps each choice to the Environment public directory name that createBackupFile places its
     * folder under.
     */
    public enum DirectoryType {
        DCIM(Environment.DIRECTORY_DCIM),
        MOVIES(Environment.DIRECTORY_MOVIES),
        MUSIC(Environment.DIRECTORY_MUSIC),
        NOTIFICATIONS(Environment.DIRECTORY_NOTIFICATIONS),
        RINGTONES(Environment.DIRECTORY_RINGTONES);

        private final String mDirName;

        DirectoryType(String aDirName)
        {
            this.mDirName = aDirName;
        }

        static String getDirName(DirectoryType aDirType)
        {
            return aDirType.mDirName;
        }
    }

    /**
     * Set as a side effect of getTitle and getTitleForType to the plain resource string, without
     * the Manual-mode suffix.
     */
    protected String label = null;

    public BackupTaskBase(Context context, MediaScanListener statusListener, ProcessHost.ProcessMode processMode, String auid) {
        super(processMode, auid);
        this.context = context;
        this.statusListener = statusListener;
    }

    /**
     * Creates the directory under the internal cache, but the mkdirs result is only logged, so the
     * returned path may not exist. Example: suffix x, time 1000 and hashCode 24 give the name
     * x400, because 1024 in hex is 400.
     */
    protected File createCacheTempDir(Context context, String suffix) {
        File result = new File(context.getCacheDir(), "ausdbackupTemporary");
        File temp = new File(result, suffix + Long.toHexString(System.currentTimeMillis() + hashCode()));
        DebugLog.debug(LOG_TAG, "[getCacheTempPath] ret=" + temp + ": create=" + temp.mkdirs());
        return temp;
    }

    public File createCacheTempPath(Context context, boolean isInternal, String suffix) {
        // Returns null when the external dir is unavailable, so callers must check the result
        // before using it.
        File cacheDir = BaseStorageUtility.getAppExternalDir(context, false, isInternal, "ausdbackupTemporary", true);
        if (cacheDir == null) {
            return null;
        }
        // An empty suffix adds nothing, leaving only the hex part of the name.
        File temp = new File(cacheDir, (StringUtils.isEmpty(suffix) ? "" : suffix) + Long.toHexString(System.currentTimeMillis() + hashCode()));
        DebugLog.debug(LOG_TAG, "[getCacheTempPath] parent=" + temp + " exists=" + temp.exists());
        if (!temp.exists()) {
            DebugLog.debug(LOG_TAG, "[getCacheTempPath] mkdirs=" + temp.mkdirs());
        }
        return temp;
    }

    public String getTitle(int nameResId) {
        this.label = this.context.getString(nameResId);
        // Only Manual mode appends the extra label resource after a space; other modes return the
        // bare label.
        return ProcessHost.ProcessMode.Manual == this.getMode()
                ? this.label + " " + this.context.getString(R.string.backup_task_base_label) : this.label;
    }

    public String getTitleForType(int nameResId, ModuleType moduleType) {
        this.label = this.context.getString(nameResId);
        // Same as getTitle, except that Manual mode appends backup_task_base_label_2 instead.
        return ProcessHost.ProcessMode.Manual == this.getMode()
                ? this.label + " " + this.context.getString(R.string.backup_task_base_label_2) : this.label;
    }

    /**
     * The base implementations report zero failed and zero pending items.
     */
    public int getFailedCount() {
        return 0;
    }

    public int getPendingCount() {
        return 0;
    }

    protected abstract String getBackupDirPath();

    /**
     * Does nothing when getBackupDirPath returns null. Any Throwable from cleanFolder, including
     * an Error, is logged and swallowed.
     */
    public void clean() {
        if (getBackupDirPath() != null) {
            try {
                final File buDir = new File(getBackupDirPath());
                super.cleanFolder(buDir);
            } catch (Throwable e) {
                DebugLog.error(LOG_TAG, "[clean] Failure clearn folder.", e);
            }
        }
    }

    protected File getExportCacheDir(Context context, boolean isSdUser) {
        // A non-SD user gets the internal variant, because isInternal is true, and the name starts
        // with .export.
        return createCacheTempPath(context, !isSdUser, ".export");
    }

    protected String toJson(Object srcObject) {
        // Serialize with a Gson instance built from a configured builder
        return new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(srcObject);
    }

    protected void moveBackupSdFile() {
        // getBackupDirPath must not return null here, because replace runs before the try block
        // and would throw to the caller.
        final String buDirPath = getBackupDirPath();
        // The destination is the backup path with every separator-plus-appFilesDir segment
        // removed. The backup folder is then moved into that destination's parent.
        final String backupIdExternal = buDirPath.replace(File.separator + BaseStorageUtility.appFilesDir, "");
        final File destFile = new File(backupIdExternal);
        DocumentFile destDocFile = null;
        try {
            destDocFile = BaseStorageUtility.getDocumentFile(destFile);
            // The log message calls delete() on destDocFile, so that call runs even before the move.
            DebugLog.debug(LOG_TAG, "[moveBackupSDFile] dest=" + destFile
                    + "\n\turi=" + destDocFile.getUri().getLastPathSegment()
                    + "\n\tdelete=" + destDocFile.delete());
            BaseStorageUtility.moveFileByDocumentFile(new File(buDirPath), destFile.getParentFile());
        } catch (Exception e) {
            DebugLog.logError(LOG_TAG, "[moveBackupSDFile]", e);
            // On any failure, delete() is called again and the task's success is invalidated.
            if (destDocFile != null) {
                destDocFile.delete();
            }
            invalidateSuccess();
        }
    }

    /**
     * Copies the whole stream in 4096-byte chunks and overwrites any existing destination file. It
     * throws when the URI cannot be opened. The input stream is closed in finally and the output
     * stream by try-with-resources, so both close even if a read or write fails.
     */
    protected static void copyStreamToFile(Uri srcUri, File destFile) throws Exception {
        InputStream inputStream = BaseStorageUtility.openInputStreamByUri(srcUri);
        try {
            if (inputStream == null) {
                throw new Exception("inputStream is null. src=" + srcUri);
            }
            try (OutputStream outputStream = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } // Note: OutputStream is auto-closed
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Missing or null roots are skipped by deleteRecursively, so each of the three locations is
     * cleared independently.
     */
    public static void clearTemporaryFiles(Context context) {
        File cacheFile = new File(context.getCacheDir(), "ausdbackupTemporary");
        deleteRecursively(cacheFile);
        deleteRecursively(BaseStorageUtility.getAppExternalDir(context, false, true, "ausdbackupTemporary", true));
        deleteRecursively(BaseStorageUtility.getAppExternalDir(context, false, false, "ausdbackupTemporary", true));
    }

    /**
     * Deletes depth-first, removing children before their directory, since File.delete fails on a
     * non-empty directory. Every failure is ignored, so part of the tree may be left behind.
     */
    protected static void deleteRecursively(File fileOrDirectory) {
        DebugLog.debug(LOG_TAG, "[deleteFile] " + fileOrDirectory);
        if (fileOrDirectory == null) {
            return;
        }
        try {
            if (!fileOrDirectory.exists()) {
                return;
            }
            if (fileOrDirectory.isDirectory()) {
                try {
                    File[] files = fileOrDirectory.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            deleteRecursively(file);
                        }
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
            fileOrDirectory.delete();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Returns a path only and creates nothing on disk. The folder is auBackup followed by a
     * yyyyMMddHHmmss timestamp in Asia/Tokyo time, so two calls within the same second give the
     * same path.
     */
    public static File createBackupFile(DirectoryType aDirType)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        Calendar calendar = Calendar.getInstance();
        String date = format.format(calendar.getTime());
        return (new File(Environment.getExternalStoragePublicDirectory(DirectoryType.getDirName(aDirType)), "auBackup" + File.separator + date));
    }

}
