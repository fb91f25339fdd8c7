/*
 * Static storage and device helpers for the backup app. By API level, the code decides whether a
 * path must go through DocumentFile or plain File access, then lists, copies, deletes and measures
 * files on that basis, and moves an older SD-card backup folder to its current place.
 * listFilesCompat is the base for cleaning, size counting and backup detection. The copy and
 * delete routines check isDocumentFileRequired and free space before they write. Backup detection
 * compares the newest matching files in several SD locations, and its result and date drive the
 * migration; a few UI helpers build dialogs and open browsers.
 */
package app.contacts;

import app.backup.modules.ModuleType;

import app.backup2.BackupFolders;
import app.backup2.BackupPaths;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import app.media.DocumentFile;

import mail.backup.MailAppRegistry;

import errors.CopyException;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PackageUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.modules.ModuleHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Declared abstract and holds only static members and a static nested filter, so it is used as a
 * namespace of helpers rather than as a base type.
 */
public abstract class StorageUtils {
    private static final String LOG_TAG = "d";

    /**
     * Each flag is computed once, when the class loads, by comparing Build.VERSION.SDK_INT with
     * the level in its name; the storage rules below combine them into ranges such as "28 up to
     * but not 30".
     */
    public static final boolean API_AT_LEAST_23 = Build.VERSION.SDK_INT >= 23;
    public static final boolean API_AT_LEAST_22 = Build.VERSION.SDK_INT >= 22;
    public static final boolean API_AT_LEAST_24 = Build.VERSION.SDK_INT >= 24;
    public static final boolean API_AT_LEAST_26 = Build.VERSION.SDK_INT >= 26;
    public static final boolean API_AT_LEAST_28 = Build.VERSION.SDK_INT >= 28;
    public static final boolean API_AT_LEAST_29 = Build.VERSION.SDK_INT >= 29;
    public static final boolean API_AT_LEAST_30 = Build.VERSION.SDK_INT >= 30;
    public static final boolean API_AT_LEAST_31 = Build.VERSION.SDK_INT >= 31;
    public static final boolean API_AT_LEAST_33 = Build.VERSION.SDK_INT >= 33;
    /** From API 29 downloaded media are written through MediaStore. */
    public static final boolean useMediaStore = API_AT_LEAST_29;
    /** Left false: downloads make their folders when these are missing. */
    public static boolean skipMkdirs = false;

    private static boolean modelChecked = false;
    /**
     * Set by the first isSpecialModel call and never reset afterwards; specialModelFound holds the
     * answer computed for that first model.
     */
    private static String cachedModel = null;
    private static boolean specialModelFound = false;
    private static String cachedSdCardPath = null;

    private static final String[] VMG_FILE_NAMES = {
            "vmg"
    };

    /**
     * Model names that isSpecialModel compares exactly and case-sensitively against the model it
     * is given.
     */
    private static final String[] SPECIAL_MODELS = new String[]{
            "SHF31",
            "SHF32",
            "KYF31",
            "SHF33",
            "KYF32",
            "KYF33",
            "KYF34",
            "KYF35",
            "KYF36",
            "KYF37",
            "SHF34",
            "KYF38",
            "KYX31",
            "KYF39",
            "KYF41",
            "DLF",
            "KYF42",
    };

    private static final String[] CARRIER_MODELS = new String[]{
            "SCT21",
            "SOT31",
            "KYT31",
            "HWT31",
            "LGT31",
            "LGT32",
            "KYT32",
            "KYT33",
            "KYT34",
    };

    /**
     * Only the first call does any matching: it stores its argument and scans the list, and every
     * later call returns that stored answer whatever model it passes. The method is synchronized
     * so two first calls cannot both fill the cache. A null first argument leaves the cache empty,
     * and so does the next call.
     */
    public synchronized static boolean isSpecialModel(String model) {
        if (cachedModel == null) {
            cachedModel = model;
            for (String m: SPECIAL_MODELS) {
                if (TextUtils.equals(m, cachedModel)) {
                    specialModelFound = true;
                    break;
                }
            }
        }
        return specialModelFound;
    }

    public static boolean isSmallScreen(Context context) {
        // Below 600 dp on the shortest side counts as small, so the result follows the device's
        // narrow edge and does not change with rotation.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isBackupServiceRunning(Context context) {
        // A null context falls back to the application context, so callers without an activity can
        // still ask.
        if (context == null) context = WelsavioBaseApplication.getAppContext();
        List<ActivityManager.RunningServiceInfo> runningServices;

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service, so a backup or restore service
            // anywhere in the list is found.
            runningServices = (am == null ? null : am.getRunningServices(Integer.MAX_VALUE));
            if (runningServices != null) {
                for (ActivityManager.RunningServiceInfo s : runningServices) {
                    // Matching is by fully qualified class name, so either the restore service or
                    // the backup service counts as a running backup.
                    if (TextUtils.equals(RestoreProcessService.class.getCanonicalName(), s.service.getClassName()) ||
                            TextUtils.equals(BackupProcessService.class.getCanonicalName(), s.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a security or system-service error, is logged and treated as
            // "not running".
            DebugLog.logException(e);
        }

        return false;
    }

    public static boolean hasPendingBackupFiles() {
        // From API 23 on this always reports nothing pending; only older releases look at the slot
        // option paths.
        if (API_AT_LEAST_23) {
            return false;
        }
        List<?> slotOptionPaths = BaseStorageUtility.getSlotOptionPaths();
        // A null list and an empty list both mean no pending files.
        return (slotOptionPaths != null && slotOptionPaths.size() > 0);
    }

    /**
     * Returns true when the last path element is a link; links higher up the path are resolved
     * first, so they do not count.
     */
    public static boolean isSymbolicLink(File src) throws IOException{
        if(src == null){
            throw new NullPointerException("File must not be null");
        }
        File canonical;
        // A file with no parent is compared as given, because there is no directory to
        // canonicalise.
        if (src.getParent() == null) {
            canonical = src;
        } else {
            // Canonicalising only the parent removes links above the file, so the final comparison
            // sees just the file's own name.
            File canonDir = src.getParentFile().getCanonicalFile();
            canonical = new File(canonDir, src.getName());
        }
        // If the file's canonical form differs from its absolute form, its last element resolves
        // somewhere else, which means it is a link.
        return !canonical.getCanonicalFile().equals(canonical.getAbsoluteFile());
    }

    private static boolean isMailZipFile(File pathname) {
        // Accepts names such as "mail_12345678901234.zip": exactly fourteen digits after "mail_",
        // with the extension matched case-insensitively because the inline (?i) applies to the
        // rest of the pattern.
        return pathname.getName().matches("mail_[0-9]{14}\\.(?i)zip");
    }

    /**
     * Returns the children of a directory, filtered when a filter is given, or null when listing
     * fails. Scoped-storage paths (API 29 only, outside app data) are listed through DocumentFile
     * and turned back into File objects; every other path uses File.listFiles.
     */
    public static File[] listFilesCompat(File path, FileFilter filter) {
        File[] res = null;

        String uuid = BaseStorageUtility.getStorageUuid(path);
        // The DocumentFile route also needs a storage UUID to find the volume root; without one
        // the plain File listing below is used.
        if (isScopedStorageFile(path) && StringUtils.isNotEmpty(uuid)) {
            try {
                DocumentFile df = BaseStorageUtility.getDocumentFile(path);
                File root = BaseStorageUtility.getExternalStorageRoot(uuid);
                // An unknown volume root means children cannot be mapped back to files, so the
                // whole listing fails with null.
                if (root == null) {
                    return null;
                }
                List<File> files = new ArrayList<>();
                for (DocumentFile child : df.listFiles()) {
                    if (child != null) {
                        final String lastPathSegment = child.getUri().getLastPathSegment();
                        if (!StringUtils.isEmpty(lastPathSegment)) {
                            // A document id has the form "volume:relative/path";
                            // File.pathSeparator is ":" on Android, so for "X:dir/a.json" split[1]
                            // is "dir/a.json", which is resolved under the volume root.
                            String[] split = lastPathSegment.split(File.pathSeparator);
                            if (split.length >= 2 && !StringUtils.isEmpty(split[1])) {
                                File file = new File(root, split[1]);
                                // Children whose mapped File does not exist are logged and
                                // skipped, so the result holds only files the caller can open by
                                // path.
                                if (!file.exists()) {
                                    DebugLog.warn(LOG_TAG, "[listFiles] not exists file\n\tlastPathSegment=" + lastPathSegment +
                                            "\n\tfile=" + file);
                                } else if (filter == null || filter.accept(file)) {
                                    files.add(file);
                                }
                            }
                        }
                    }
                }
                res = files.toArray(new File[0]);
            } catch (Exception e) {
                DebugLog.error(LOG_TAG, "[listFiles]", e);
                return null;
            }
        } else if (filter != null) {
            res = path.listFiles(filter);
        } else {
            res = path.listFiles();
        }

        return res;
    }

    /**
     * Moves the children of from into to, one at a time, and deletes from once they are all moved.
     * It falls back to recursing into subdirectories that cannot be renamed, and returns false as
     * soon as a plain file cannot be renamed.
     */
    private static boolean moveEntries(File from, File to) {
        DebugLog.debug(LOG_TAG, "[migrationEntryMove]\n\tsrc=" + from + "\n\tdst=" + to);
        boolean success = false;
        try {
            try {
                DebugLog.debug(LOG_TAG, "[migrationEntryMove] dst mkdirs");
                // mkdirs returns false when the target already exists, so an existing destination
                // also aborts the move before anything is touched.
                success = to.mkdirs();
                if (!success) {
                    DebugLog.warn(LOG_TAG, "[migrationEntryMove] Cannot mkdirs");
                    return false;
                }
            } catch (Exception e) {
                DebugLog.warn(LOG_TAG, "[migrationEntryMove] Cannot mkdirs", e);
                return false;
            }
            File[] files = from.listFiles();
            if (files == null) {
                DebugLog.debug(LOG_TAG, "[migrationEntryMove] src entry list null");
                // success already holds the mkdirs result here, so the finally block deletes an
                // unlistable or empty source after the destination is created.
                return true;
            } else if (files.length <= 0) {
                DebugLog.debug(LOG_TAG, "[migrationEntryMove] src entry list count 0");
                return true;
            }
            for (File child : files) {
                File childTo = new File(to, child.getName());
                DebugLog.debug(LOG_TAG, "[migrationEntryMove] rename" +
                        "\n\tsrc=" + child +
                        "\n\tdst=" + childTo);
                boolean isDir = child.isDirectory();
                try {
                    // renameTo moves an entry only within one filesystem; a false result sends
                    // directories to the recursive fallback below.
                    success = child.renameTo(childTo);
                    if (!success) {
                        DebugLog.debug(LOG_TAG, "[migrationEntryMove] Cannot rename isDirectory=" + isDir);
                    }
                } catch (Exception e) {
                    DebugLog.logError(LOG_TAG, "[migrationEntryMove] Cannot rename isDirectory=" + isDir, e);
                }
                if (!success) {
                    if (isDir) {
                        success = moveEntries(child, childTo);
                        if (!success) {
                            return false;
                        }
                    } else {
                        DebugLog.warn(LOG_TAG, "[migrationEntryMove] File copy?");
                        // A file that cannot be renamed is not copied; the move stops here, and
                        // entries already moved stay in the destination.
                        return false;
                    }
                }
            }
        } finally {
            // from is deleted only when the last step succeeded; delete removes only an empty
            // directory, so a partly moved source is kept.
            if (success) {
                DebugLog.debug(LOG_TAG, "[migrationEntryMove] Delete src=" + from);
                if (!from.delete()) {
                    DebugLog.warn(LOG_TAG, "[migrationEntryMove] Cannot delete");
                }
            }
        }
        return true;
    }

    /**
     * Moves an old backup folder on the SD card to "auBackupApps" at the card root. It runs only
     * when a card exists and the API level allows access: API 30 and later always stop, 28–29 need
     * removable-storage read access, and older releases need WRITE_MEDIA_STORAGE. Every failure is
     * logged and ends the call.
     */
    public static void migrateSdBackupData(Context context) {
        try {
            File sdDir = getSdCardDirectory();
            DebugLog.debug(LOG_TAG, "[migrationSDBackupData] sd=" + sdDir);
            if (sdDir == null) {
                DebugLog.debug(LOG_TAG, "[migrationSDBackupData] Not exists SD card");
                return;
            } else if (API_AT_LEAST_30) {
                DebugLog.debug(LOG_TAG, "[migrationSDBackupData] Android OS(" +
                        Build.VERSION.SDK_INT + ") grater than R. Package name that cannot be migrated:" +
                        "com.lanretix.android.welsavio");
                return;
            } else if (API_AT_LEAST_28) {
                if (!BaseStorageUtility.canReadRemovableStorage(context)) {
                    DebugLog.debug(LOG_TAG, "[migrationSDBackupData] Android OS(" +
                            Build.VERSION.SDK_INT + ") grater than P. Access to " +
                            "external storage is not allowed.");
                    return;
                }
            } else {
                if (!PermissionGroupResolver.hasAppPermission(context, "android.permission.WRITE_MEDIA_STORAGE")) {
                    DebugLog.debug(LOG_TAG, "[migrationSDBackupData] Android OS(" +
                            Build.VERSION.SDK_INT + ") less than O. WRITE_MEDIA_STORAGE Permission is not granted.");
                    return;
                }
            }

            // The date starts at 0 and detectBackupStatusWithDate overwrites it only when backup
            // files are found directly under the card root; it later names the renamed old
            // destination.
            final Date date = new Date(0);
            BaseStorageUtility.BackupMode status = detectBackupStatusWithDate(sdDir.getAbsolutePath(), date);
            DebugLog.debug(LOG_TAG, "[migrationSDBackupData] status=" + status);

            final File srcPath;
            // Only the two older layouts have something to move; NORMAL means the data already
            // sits in the current layout, and NON means no backup was found.
            switch (status) {
                case KITKAT:
                    srcPath = new File(sdDir, BaseStorageUtility.ausdBackupSuffix + File.separator + "auBackupApps");
                    break;
                case KITKAT_GOOGLE_PLAY:
                    srcPath = new File(sdDir, BaseStorageUtility.ausdBackupForGpSuffix + File.separator + "auBackupApps");
                    break;
                case NORMAL:
                    DebugLog.debug(LOG_TAG, "[migrationSDBackupData] Already migrated.");
                    return;
                default:
                    DebugLog.debug(LOG_TAG, "[migrationSDBackupData] No data to migrate.");
                    return;
            }
            DebugLog.debug(LOG_TAG, "[migrationSDBackupData] src path=" + srcPath);
            if (!srcPath.exists()) {
                DebugLog.warn(LOG_TAG, "[migrationSDBackupData] No exists:" + srcPath);
                return;
            }

            final File destPath = new File(sdDir, "auBackupApps");
            boolean destExists = destPath.exists();
            DebugLog.debug(LOG_TAG, "[migrationSDBackupData] dest path=" + destPath
                    + " exists=" + destExists);

            // On API 28–29 the card must be changed through the Storage Access Framework, so this
            // branch renames, creates and moves documents instead of files and always returns at
            // its end.
            if (isSdMigrationRequired()) {
                final ContentResolver resolver = context.getContentResolver();
                DocumentFile src = null;
                DocumentFile dest = null;
                DocumentFile rootDocFile = null;
                try {
                    src = BaseStorageUtility.getDocumentFile(srcPath);
                    rootDocFile = BaseStorageUtility.getDocumentFile(sdDir);
                } catch (Exception e) {
                    // src is converted first, so a null src here means that conversion threw, and
                    // otherwise the card root failed.
                    DebugLog.error(LOG_TAG, "[migrationSDBackupData] Cannot convert " +
                            (src == null ? "src" : "dest") + " path", e);
                }
                if (src == null || rootDocFile == null) {
                    return;
                }
                try {
                    // A failed lookup leaves dest null, which is treated as "no existing
                    // destination" and goes straight to creating one.
                    dest = rootDocFile.findFile("auBackupApps");
                } catch (Exception e) {
                    // nop
                }
                // Rename the existing directory of move destination.
                if (dest != null && dest.isDirectory()) {
                    // The existing folder is kept under a suffixed name, for example
                    // "auBackupApps.<timestamp>" formatted from the date, so the new directory can
                    // take the plain name.
                    String newName = "auBackupApps" + "." + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(date);
                    DebugLog.debug(LOG_TAG, "[migrationSDBackupData] dest rename to " + newName);
                    Uri resultUri = null;
                    try {
                        resultUri = DocumentsContract.renameDocument(resolver, dest.getUri(), newName);
                        if (resultUri == null) {
                            DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Cannot rename dest");
                            return;
                        }
                    } catch (Exception e) {
                        DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Cannot rename dest", e);
                        return;
                    }
                }
                try {
                    // A new, empty "auBackupApps" directory is created after any old one has been
                    // moved aside, so the moves below land in a known-empty folder.
                    dest = rootDocFile.createDirectory("auBackupApps");
                    if (dest == null) {
                        DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Failed to create auBackupApps in root directory.");
                        return;
                    }
                } catch (Exception e) {
                    DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Failed to create auBackupApps in root directory.", e);
                    return;
                }
                Uri resultUri;
                // Move the directories and files under auBackupApps one by one.
                for (DocumentFile child : src.listFiles()) {
                    DebugLog.debug(LOG_TAG, "[migrationSDBackupData] move \n\tsrc:" + child.getUri().getLastPathSegment() +
                            "\n\tsrc parent:" + src.getUri().getLastPathSegment() +
                            "\n\tdst:" + dest.getUri().getLastPathSegment());
                    try {
                        // moveDocument moves each child from the old parent to the new directory;
                        // the first failure stops the loop, leaving the earlier children already
                        // moved.
                        resultUri = DocumentsContract.moveDocument(resolver,
                                child.getUri(), src.getUri(), dest.getUri());
                        if (resultUri == null) {
                            DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Cannot move");
                            return;
                        }
                    } catch (Exception e) {
                        DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Cannot move", e);
                        return;
                    }
                }
                // Delete Original Directory
                try {
                    // The old directory is removed only after every child has been moved; a failed
                    // delete is only logged, since the data is already in place.
                    boolean res = src.delete();
                    if (!res) {
                        DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Cannot delete src");
                    }
                } catch (Exception e) {
                    DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Cannot delete src", e);
                }
                return;
            }

            // Next, prepare the destination.
            if (destExists) {
                if (API_AT_LEAST_30) {
                    File destAuBackupApps = new File(sdDir, "auBackupApps");
                    DebugLog.debug(LOG_TAG, "[migrationSDBackupData] delete " + destAuBackupApps);
                    int res = ModuleHelper.cleanDirectory(destAuBackupApps, true);
                    // A result of 1 from cleanDirectory is treated as an error, and the source is
                    // then left where it is.
                    if (res == 1) {
                        DebugLog.debug(LOG_TAG, "[migrationSDBackupData] cleanDirectory: error=" + res);
                        return;
                    }
                } else {
                    // Rename the existing destination directory aside.
                    File rename = new File(sdDir, "auBackupApps" + "." +
                            new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(date));
                    DebugLog.debug(LOG_TAG, "[migrationSDBackupData] dest rename to " + rename);
                    try {
                        boolean renameTo = destPath.renameTo(rename);
                        if (!renameTo) {
                            DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Cannot rename dest");
                            return;
                        }
                    } catch (Exception e) {
                        DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Cannot rename dest", e);
                        return;
                    }
                }
            }

            DebugLog.debug(LOG_TAG, "[migrationSDBackupData] path move");
            // A single rename moves the whole tree when source and destination share a filesystem;
            // otherwise moveEntries moves the entries one by one.
            boolean renameTo = srcPath.renameTo(destPath);
            if (!renameTo) {
                DebugLog.debug(LOG_TAG, "[migrationSDBackupData] Cannot move src to dest");
                boolean moveEntries = moveEntries(srcPath, destPath);
                if (moveEntries) {
                    DebugLog.debug(LOG_TAG, "[migrationSDBackupData] Success entry move src to dest");
                    return;
                } else {
                    DebugLog.warn(LOG_TAG, "[migrationSDBackupData] Cannot entry move src to dest");
                }
            }
        } catch (Throwable t) {
            // Throwable is caught so that a failed migration, even an unchecked error, never
            // propagates to the caller.
            DebugLog.error(LOG_TAG, "[migrationSDBackupData]", t);
        }
    }

    /** A folder in the app's own data area, which the app uses without asking for storage access. */
    public static boolean isAppUseDir(File dir) {
        return BaseStorageUtility.isAppDataPath(dir);
    }

    public static boolean isSdMigrationRequired() {
        // True only on API 28 and 29; this range decides whether paths outside app data go through
        // DocumentFile.
        return API_AT_LEAST_28 && !API_AT_LEAST_30;
    }

    /**
     * Outside API 28–29 this always returns false. Inside that range, emulated storage needs a
     * DocumentFile only on API 29 and only outside app data; removable storage needs one whenever
     * the path is outside app data.
     */
    public static boolean isDocumentFileRequired(File file) {
        if (isSdMigrationRequired()) {
            try {
                // External storage and removable storage must be DocumentFile.
                if (Environment.isExternalStorageEmulated(file)) {
                    if (!API_AT_LEAST_29 || BaseStorageUtility.isAppDataPath(file)) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (Environment.isExternalStorageRemovable(file)) {
                    if (BaseStorageUtility.isAppDataPath(file)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return false;
    }

    public static boolean isScopedStorageApplicable() {
        // True only on API 29, the single level where isScopedStorageFile and listFilesCompat use
        // DocumentFile listing.
        return API_AT_LEAST_29 && !API_AT_LEAST_30;
    }

    public static boolean isScopedStorageFile(File file) {
        if (isScopedStorageApplicable()) {
            try {
                // On API 29, any emulated or removable path outside the app's own data folder
                // counts as scoped; a path on no known volume throws and counts as not scoped.
                if ((Environment.isExternalStorageEmulated(file) ||
                        Environment.isExternalStorageRemovable(file)) &&
                        !BaseStorageUtility.isAppDataPath(file)) {
                    return true;
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return false;
    }

    /**
     * Opens the URL in a Custom Tab with the app's toolbar colour, a back-arrow close icon and a
     * share item. Returns true once the launch call returns; a missing browser shows a toast, and
     * any other error is logged, with false returned in both cases.
     */
    public static boolean openCustomTab(Context context, String url) {
        try {
            Resources resources = context.getResources();
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .setToolbarColor(resources.getColor(R.color.aui_deftitlebar2))
                    .setCloseButtonIcon(BitmapFactory.decodeResource(resources, R.drawable.systemnavi_back))
                    .addDefaultShareMenuItem()
                    .build()
                    ;
            customTabsIntent.launchUrl(context, Uri.parse(url));
            DebugLog.debug(LOG_TAG, "[openBrowser] url : " + url);
            return true;

        } catch (ActivityNotFoundException e) {
            DebugLog.warn(LOG_TAG, "[openBrowser] ActivityNotFoundException");
            Toast.makeText(context, R.string.browser_unusable, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "[openBrowser]", e);
        }
        return false;
    }

    public static void openExternalBrowser(Context context, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            browserIntent.setData(Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as the
            // application context.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
            DebugLog.debug(LOG_TAG, "[openExternalBrowser] url : " + url);

        } catch (ActivityNotFoundException e) {
            // No app can handle the VIEW intent, so the user is told that a browser is unavailable
            // instead of getting a crash.
            DebugLog.warn(LOG_TAG, "ActivityNotFoundException");
            Toast.makeText(context, R.string.browser_unusable, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "[openExternalBrowser]", e);
        }
    }

    /**
     * Null-tolerant close that swallows errors, for use in finally blocks where a close failure
     * must not hide the original result.
     */
    public static void closeCursor(Cursor c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ex) {
            // nop
        }
    }

    /**
     * Same as closeCursor for any Closeable: null is ignored and close errors are discarded.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ex) {
            // ignore quietly
        }
    }

    /**
     * Throws CopyException when the write would not leave room. A non-positive size is raised to
     * 4096 bytes, so even an empty write needs at least one block. For example, size 0 becomes
     * 4096, and if usable space is 4096 the check 4096 >= 4096 throws.
     */
    public static void checkFreeSpace(File destFile, long srcSize) throws CopyException {
        if (srcSize <= 0) {
            srcSize = 4096;
        }
        long usableSpace = getUsableSpace(destFile);
        if (srcSize >= usableSpace) {
            throw new CopyException("writeSize(" + srcSize + ") >= space(" + usableSpace + ")");
        }
    }

    /**
     * Deletes everything inside an existing directory but keeps the directory itself. Every entry
     * is tried, and the last IOException is rethrown after the loop, so one failure does not stop
     * the others.
     */
    private static void cleanDirectory(final File directory) throws IOException {
        if (!directory.exists()) {
            throw new IllegalArgumentException("[cleanDirectory] " + directory + " does not exist");
        } else if (!directory.isDirectory()) {
            throw new IllegalArgumentException("[cleanDirectory] " + directory + " is not a directory");
        } else {
            IOException exception = null;
            // Listing goes through listFilesCompat so that scoped-storage directories are listed
            // through DocumentFile too; null means the listing failed and is reported as an
            // IOException.
            File[] files = listFilesCompat(directory, null);
            if (files == null) {
                throw new IOException("[cleanDirectory] Failed to list contents of " + directory);
            } else {
                for (File file : files) {
                    try {
                        forceDelete(file);
                    } catch (IOException ioException) {
                        // Only the most recent IOException is kept; unchecked exceptions from
                        // single entries are swallowed and do not fail the clean.
                        exception = ioException;
                    } catch (Exception e) {
                        // nop
                    }
                }
                if (exception != null) {
                    throw exception;
                }
            }
        }
    }

    /**
     * Copies a file to a content URI in 4 KB chunks and returns the source length measured before
     * the copy. Free space is measured for destFile, not for the URI, so the caller must pass the
     * file the URI points to.
     */
    public static long copyFileToUri(final File srcFile, final File destFile, final Uri destUri) throws IOException {
        long fileSize = 0;
        long srcFreeSpace = getUsableSpace(destFile);
        fileSize = srcFile.length();
        // A file whose length equals the free space is also refused, because the comparison uses
        // >=.
        if (fileSize >= srcFreeSpace) {
            throw new CopyException("[doCopyFile] Free space is " + srcFreeSpace + ". but copy file size is " + fileSize + ".");
        }

        try(InputStream fis = BaseStorageUtility.openInputStream(srcFile)) {
            try (OutputStream fos = BaseStorageUtility.openOutputStreamByUri(destUri)) {
                // The null checks run inside both try-with-resources blocks so that whichever
                // stream did open is still closed when the other is missing.
                if (fis == null) {
                    throw new FileNotFoundException("[copyFile] srcFile:" + srcFile + " cannot open");
                }
                if (fos == null) {
                    throw new FileNotFoundException("[copyFile] uri:" + destUri.getLastPathSegment() + " cannot open");
                }
                byte[] buf = new byte[1024 * 4];
                int len = 0;
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            }
        }
        return fileSize;
    }

    /**
     * Validates the arguments, makes sure the destination's parent exists, then delegates the copy
     * to doCopyFile. It rejects a missing or directory source and a destination that resolves to
     * the same canonical path, since copying a file onto itself would truncate it.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (srcFile == null) {
            throw new NullPointerException("[copyFile] srcFile is null");
        } else if(destFile == null) {
            throw new NullPointerException("[copyFile] destFile is null");
        } else if(!srcFile.exists()) {
            throw new FileNotFoundException("[copyFile] srcFile:" + srcFile + " does not exist");
        } else if(srcFile.isDirectory()) {
            throw new IOException("[copyFile] srcFile:" + srcFile + " is directory");
        } else if(srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("[copyFile] srcFile:" + srcFile + " and destFile:" + destFile + " are same");
        } else {
            File parentFile = destFile.getParentFile();
            boolean usingDocFile = isDocumentFileRequired(destFile);
            if (parentFile != null) {
                boolean created = false;
                if (parentFile.exists()) {
                    created = true;
                } else {
                    // With DocumentFile access, the parent is not created with mkdirs; any
                    // existing document at the destination is deleted, and the parent counts as
                    // present when the DocumentFile has one.
                    if (usingDocFile) {
                        DocumentFile dst = BaseStorageUtility.getDocumentFile(destFile);
                        dst.delete();
                        created = (dst.getParentFile() != null);
                    } else
                    if (parentFile.mkdirs()) {
                        created = true;
                    }
                }
                if (!created) {
                    // A failed creation is only an error when the parent is still not a directory,
                    // which covers a parent that another process created at the same moment.
                    if (!parentFile.isDirectory()) {
                        throw new IOException("[copyFile] parent:" + parentFile + " directory cannot be created");
                    }
                }
            }

            // The read-only check applies only to plain files; DocumentFile destinations are
            // opened through the document provider, where File.canWrite does not reflect access.
            if (destFile.exists() && !usingDocFile && !destFile.canWrite()) {
                throw new IOException("[copyFile] destFile:" + destFile + " is read-only");
            } else {
                doCopyFile(srcFile, destFile);
            }
        }
    }

    /**
     * Builds, but does not show, a non-cancelable dialog with an optional title and OK/Cancel
     * buttons. Each button is added only when its listener is non-null, so passing two nulls gives
     * a dialog the user cannot dismiss.
     */
    public static AlertDialog.Builder createAlertDialog(Context context, int titleId, int messageId, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        if (context == null) {
            context = WelsavioBaseApplication.getAppContext();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title is skipped when titleId's text equals the tag_none string, so callers pass
        // that string resource to mean "no title".
        if (!context.getText(R.string.tag_none).equals(context.getText(titleId))) {
            builder.setTitle(titleId);
        }
        builder.setMessage(messageId);
        builder.setCancelable(false);
        if (positiveListener != null) {
            builder.setPositiveButton(android.R.string.ok, positiveListener);
        }
        if (negativeListener != null) {
            builder.setNegativeButton(android.R.string.cancel, negativeListener);
        }
        return builder;
    }

    /**
     * Removes a directory and its contents, and does nothing if the directory is missing. A
     * symbolic link is not emptied, so only the link itself is deleted and the files it points to
     * are kept.
     */
    private static void deleteDirectory(File directory) throws IOException {
        if(!directory.exists()) {
            return;
        }
        if (!isSymbolicLink(directory)) {
            cleanDirectory(directory);
        }
        final boolean result;
        // Removal goes through the document provider when isDocumentFileRequired says so, and
        // through File.delete otherwise; a false result from either becomes an IOException.
        if (isDocumentFileRequired(directory)) {
            result = BaseStorageUtility.deleteDocument(directory);
        } else {
            result = directory.delete();
        }
        if (!result) {
            throw new IOException("[deleteDirectory] Unable to delete directory " + directory + ".");
        }
    }

    /**
     * Best-effort delete that never throws: a directory is emptied first with errors ignored, then
     * the entry itself is deleted. Returns false for null, on any error, or when the delete call
     * reports failure.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
        } catch (Exception e) {
        }
        try {
            if (isDocumentFileRequired(file)) {
                return BaseStorageUtility.getDocumentFile(file).delete();
            } else {
                return file.delete();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes a directory with its contents, or a single file. For a file, existence is recorded
     * before the delete, so a failure can be reported as FileNotFoundException when nothing was
     * there, or as IOException when it could not be removed.
     */
    private static void forceDelete(File file) throws IOException {
        if(file.isDirectory()) {
            deleteDirectory(file);
        } else {
            boolean filePresent = file.exists();
            if(!BaseStorageUtility.deleteFile(file)) {
                if(!filePresent) {
                    throw new FileNotFoundException("[forceDelete] File does not exist: " + file);
                } else {
                    throw new IOException("[forceDelete] Unable to delete file: " + file);
                }
            }
        }

    }

    /**
     * Performs the copy itself, without the argument checks done in copyFile. It opens the
     * destination through DocumentFile or as a plain file, checks free space against the source
     * size, copies, then checks that both lengths match and copies the modification time.
     */
    public static void doCopyFile(File srcFile, File destFile) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("[doCopyFile] destFile:" + destFile + " exists but is a directory");
        } else {
            // Free space is measured on the parent directory, which must already exist, since the
            // destination file may not exist yet.
            long destFreeSpace = getUsableSpace(destFile.getParentFile());
            final boolean usingDocFile = isDocumentFileRequired(destFile);
            if (usingDocFile) {
                DebugLog.debug(LOG_TAG, "[doCopyFile] fos open DocumentFile");
            } else {
                DebugLog.debug(LOG_TAG, "[doCopyFile] fos open File");
            }
            DebugLog.debug(LOG_TAG, "[doCopyFile] destDirectory = " + destFile.getPath());

            try(FileInputStream fis = new FileInputStream(srcFile)) {
                try (FileOutputStream fos = usingDocFile ? (BaseStorageUtility.openFileOutputStream(destFile))
                        : new FileOutputStream(destFile)) {
                    try (FileChannel input = fis.getChannel(); FileChannel output = fos.getChannel()) {
                        final long size = input.size();
                        if (size >= destFreeSpace) {
                            throw new CopyException("[doCopyFile] Free space is " + destFreeSpace + ". but copy file size is " + size + ".");
                        } else {
                            // Sizes at or above Integer.MAX_VALUE are copied with a 4 KB stream
                            // loop; smaller files use channel transfers.
                            if (size >= 0x7FFFFFFF) {
                                final byte[] data = new byte[1024 * 4];
                                int len = 0;
                                while ((len = fis.read(data)) > 0) {
                                    fos.write(data, 0, len);
                                }
                            } else {
                                long pos = 0;
                                long count = 0;
                                while (pos < size) {
                                    // Each transfer asks for at most 4096 bytes and advances by
                                    // the count actually moved, so a partial transfer is continued
                                    // from the correct offset; for example, a 10000-byte file is
                                    // sent as 4096, 4096 and 1808.
                                    count = (size - pos) > (1024 * 4) ? (1024 * 4) : (size - pos);
                                    pos += input.transferTo(pos, count, output);
                                }
                            }
                        }
                    }
                }
            }

            // The length comparison catches truncated copies that raised no exception.
            if (srcFile.length() != destFile.length()) {
                throw new IOException("[doCopyFile] Failed to copy full contents from \'" + srcFile + "\' to \'" + destFile + "\'");
            }
            // Failing to copy the timestamp is only logged; the copied data is still kept.
            if (!destFile.setLastModified(srcFile.lastModified())) {
                DebugLog.warn(LOG_TAG, "[doCopyFile] not set last modified: destFile=" + destFile);
            }
        }
    }

    /**
     * Writes an intent's action, categories, flags in hex, MIME type, data URI with its last
     * segment, and every extra on one debug log line under the caller's tag.
     */
    public static void dumpIntent(String tag, Intent i) {
        BaseBundle bundle = i.getExtras();
        Uri data = i.getData();

        StringBuilder sb = new StringBuilder();
        sb.append("[dumpIntent]");
        sb.append("\n\tintent=");
        sb.append(i);
        sb.append("\n\taction=");
        sb.append(i.getAction());
        sb.append("\n\tcategories=");
        sb.append(i.getCategories());
        sb.append("\n\tflags=");
        sb.append(Integer.toHexString(i.getFlags()));
        sb.append("\n\ttype=");
        sb.append(i.getType());
        sb.append("\n\tdata=");
        sb.append(data);
        if (data != null) {
            sb.append("\n\tdata lastSeg=");
            sb.append(data.getLastPathSegment());
        }
        if (bundle != null) {
            sb.append("\n\textra:");
            for (String key : bundle.keySet()) {
                sb.append("\n\t\t");
                sb.append(key);
                sb.append("=");
                // BaseBundle.get is used for each key to show values of any type.
                sb.append(bundle.get(key));
            }
        }
        DebugLog.debug(tag, sb.toString());
    }

    public static boolean hasSdCard() {
        // A card counts only when getSdCardDirectory finds it with nonzero total space.
        return getSdCardDirectory() != null;
    }

    /**
     * Returns the removable SD root only when its path is known and getTotalSpace reports more
     * than zero; that method returns 0 for unwritable paths, so a read-only or unmounted card
     * counts as absent.
     */
    public static File getSdCardDirectory() {
        String sdRemovablePath = BaseStorageUtility.getRemovableSDPath();
        if (StringUtils.isNotEmpty(sdRemovablePath)) {
            File sdFile = new File(sdRemovablePath);
            long totalSpace = getTotalSpace(sdFile);
            DebugLog.debug(LOG_TAG, "[existExternalSDCard] RemovableSD=" + sdFile + " Space size=" + totalSpace);
            if (totalSpace > 0) {
                return sdFile;
            }
        }
        return null;
    }

    /**
     * Returns the newest modification time among the files, skipping null entries; a null or empty
     * array gives 0.
     */
    public static long getLatestModified(File[] files) {
        long latest = 0;
        if (files != null) {
            for (File f : files) {
                if (f == null) {
                    continue;
                }
                long modified = f.lastModified();
                if (modified > latest) {
                    latest = modified;
                }
            }
        }
        return latest;
    }

    /**
     * Returns the most recently modified file, or null. Ties keep the first one seen, and files
     * whose lastModified is 0, as reported for missing files, are never chosen because the
     * comparison is strictly greater than.
     */
    public static File getNewestFile(Collection files) {
        File latest = null;
        if (files != null) {
            long date = 0;
            for (File f : (Collection<File>)files) {
                if (f == null) {
                    continue;
                }
                long modified = f.lastModified();
                if (modified > date) {
                    latest = f;
                    date = modified;
                }
            }
        }
        return latest;
    }

    /**
     * Same selection as getNewestFile, for an array instead of a raw collection.
     */
    public static File getNewestFileFromArray(File[] files) {
        File latest = null;
        if (files != null) {
            long date = 0;
            for (File f : files) {
                if (f == null) {
                    continue;
                }
                long modified = f.lastModified();
                if (modified > date) {
                    latest = f;
                    date = modified;
                }
            }
        }
        return latest;
    }

    /**
     * Measures restored video or image data as the whole folder size minus the .json files at its
     * top level; any other module type throws IllegalArgumentException.
     */
    public static long getMediaUsedSize(ModuleType moduleType) {
        File file;
        switch (moduleType) {
            case VIDEO:
                file = new File((BaseStorageUtility.getRemovableSDRestorePath() + BackupFolders.videoPath));
                break;
            case IMAGE:
                file = new File((BaseStorageUtility.getRemovableSDRestorePath() + BackupFolders.imagePath));
                break;
            default:
                throw new IllegalArgumentException();
        }
        // getFileSize walks every subfolder, while the subtraction only counts readable, non-empty
        // .json files directly in the folder; for example, 10 MB in total with 2 KB of top-level
        // JSON gives 10 MB minus 2 KB.
        return StorageUtils.getFileSize(file)
                - StorageUtils.getDirectorySize(false, "json", file);
    }

    /**
     * Decides which backup layout on the card holds the newest data and, when files sit directly
     * under the card root, writes their newest time into date. It compares the newest matching
     * file in the two older subfolders with the one at the root; when none exist, it falls back to
     * looking for mail backups.
     */
    public static BaseStorageUtility.BackupMode detectBackupStatusWithDate(final String sdPath, Date date) {
        if (StringUtils.isEmpty(sdPath)) {
            return BaseStorageUtility.BackupMode.NON;
        }
        long nonSharpModDate = 0;
        long sharpModKitKatDate = 0;
        long normalModDate = 0;
        // The filter allows unreadable files when the path is scoped, since on API 29 canRead can
        // be false for files that DocumentFile can still reach.
        FileFilter filter = new ExtensionFileFilter(isScopedStorageFile(new File(sdPath)), BACKUP_EXTENSIONS);
        // KitKat's file status
        Collection files = new LinkedList();

        // check old pattern for Aubackup KitKat
        collectMatchingFiles(files, sdPath + BaseStorageUtility.ausdBackupSuffix, BackupPaths.backupPathPatterns);
        // A collection is non-empty only when at least one pattern matched, so getNewestFile can
        // return a file here; files.clear() makes sure each location is measured on its own.
        if (files.size() > 0) {
            nonSharpModDate = getNewestFile(files).lastModified();
        }
        files.clear();

        // check old pattern for KitKat AuBackup for Google Play
        collectMatchingFiles(files, sdPath + BaseStorageUtility.ausdBackupForGpSuffix, BackupPaths.backupPathPatterns);
        if (files.size() > 0) {
            sharpModKitKatDate = getNewestFile(files).lastModified();
        }
        files.clear();

        // check old pattern
        collectMatchingFiles(files, sdPath, BackupPaths.backupPathPatterns);
        if (files.size() > 0) {
            normalModDate = getNewestFile(files).lastModified();
            // Only the root layout updates the caller's date; the two older layouts leave it as
            // passed.
            if (date != null) {
                date.setTime(normalModDate);
            }
        }
        // check Status
        long maxDate = Math.max(Math.max(nonSharpModDate, sharpModKitKatDate), normalModDate);
        if (maxDate > 0) {
            if (maxDate == nonSharpModDate) {
                return BaseStorageUtility.BackupMode.KITKAT;

            } else  if (maxDate == sharpModKitKatDate) {
                return BaseStorageUtility.BackupMode.KITKAT_GOOGLE_PLAY;

            } else {
                return  BaseStorageUtility.BackupMode.NORMAL;
            }
        }
        files.clear();
        // With no pattern matches, any readable, non-empty backup-extension file anywhere under
        // the mail folder still counts as a current-layout backup.
        collectFiles(files, new File(sdPath + "/PRIVATE/SHARP/BACKUP/MAIL"), filter, true);
        if (files.size() > 0) {
            return BaseStorageUtility.BackupMode.NORMAL;
        }
        return BaseStorageUtility.BackupMode.NON;
    }

    /**
     * Same check as detectBackupStatusWithDate but only for the current layout at the card root,
     * so it returns NORMAL or NON and never one of the KitKat modes.
     */
    public static BaseStorageUtility.BackupMode detectBackupStatus(final String sdPath) {
        if (StringUtils.isEmpty(sdPath)) {
            return BaseStorageUtility.BackupMode.NON;
        }
        File sdFile = new File(sdPath);
        FileFilter filter = new ExtensionFileFilter(isScopedStorageFile(sdFile), BACKUP_EXTENSIONS);
        long normalModDate = 0;
        Collection files = new LinkedList();

        // check old pattern
        collectMatchingFiles(files, sdPath, BackupPaths.backupPathPatterns);
        if (files.size() > 0) {
            normalModDate = getNewestFile(files).lastModified();
        }
        // check Status
        if (normalModDate > 0) {
            return BaseStorageUtility.BackupMode.NORMAL;
        }
        files.clear();
        collectFiles(files, new File(sdFile, "PRIVATE/SHARP/BACKUP/MAIL"), filter, true);
        if (files.size() > 0) {
            return BaseStorageUtility.BackupMode.NORMAL;
        }
        return BaseStorageUtility.BackupMode.NON;
    }

    /**
     * Returns the volume's total size, or 0 for a null path, an unwritable path or an error. From
     * API 28 the path is first mapped with resolveAppDir before it is checked.
     */
    public static long getTotalSpace(File path) {
        if (path == null) {
            return 0;
        }
        if (API_AT_LEAST_28) {
            path = BaseStorageUtility.resolveAppDir(path);
        }
        // An unwritable path reports 0 instead of its real size, so callers such as
        // getSdCardDirectory treat read-only storage as absent.
        if (!path.canWrite()) {
            return 0;
        }
        try {
            return path.getTotalSpace();
        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "[getTotalSpace]", e);
        }
        return 0;
    }

    /**
     * Returns the bytes available for writing at the path, or 0 when no existing ancestor can be
     * found. From API 26 it asks StorageManager, which includes space the system can free; if that
     * fails it uses File.getUsableSpace on the nearest existing ancestor.
     */
    public static long getUsableSpace(File path) {
        // From API 28 the path is first mapped with getAppPath, and a null result gives 0.
        path = API_AT_LEAST_28 ? BaseStorageUtility.getAppPath(path) : path;
        if (path == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                StorageManager storageManager =
                        (StorageManager) WelsavioBaseApplication.getAppContext()
                                    .getSystemService(Context.STORAGE_SERVICE);
                if (storageManager != null) {
                    // getUuidForPath throws FileNotFoundException for paths on no known volume,
                    // which falls through to the File-based measure below.
                    return storageManager.getAllocatableBytes(storageManager.getUuidForPath(path));
                }
            } catch (FileNotFoundException e) {
                // fall back to File#getUsableSpace
            } catch (Exception e) {
                DebugLog.error(LOG_TAG, "[getUsableSpace]", e);
            }
        }
        // getUsableSpace on a missing path returns 0, so the loop climbs to the nearest existing
        // ancestor; for example, a destination inside a folder that does not exist yet is measured
        // on its parent volume.
        while (!path.exists()) {
            path = path.getParentFile();
            if (path == null) {
                return 0;
            }
        }
        return path.getUsableSpace();
    }

    /**
     * Adds every non-directory entry accepted by the filter to files, descending into
     * subdirectories only when isRecurse is set. An unlistable directory adds nothing.
     */
    private static void collectFiles(Collection files, File dir, FileFilter filter, boolean isRecurse) {
        File[] list = listFilesCompat(dir, filter);
        if (list == null) {
            return;
        }
        for (File f : list) {
            // ExtensionFileFilter accepts directories so that recursion can reach them; without
            // isRecurse they are skipped and never added.
            if (f.isDirectory()) {
                if (isRecurse) {
                    collectFiles(files, f, filter, isRecurse);
                }
            } else {
                files.add(f);
                DebugLog.debug(LOG_TAG, f.getAbsolutePath());
            }
        }
    }

    /**
     * Gathers files for each pattern under targetPath. A pattern with "*" after its first
     * character lists that folder for one extension without recursing; any other pattern is
     * treated as a literal relative path and added if it exists.
     */
    private static void collectMatchingFiles(Collection files, String targetPath, String[] patterns) {
        File targetFile = new File(targetPath);
        boolean allowScoped = StorageUtils.isScopedStorageFile(targetFile);
        for (String pattern : patterns) {
            int index = pattern.indexOf('*');
            if (index > 0) {
                String directoryName = pattern.substring(0, index);
                String extension = pattern.substring(index + 2);
                // Patterns that leave an empty directory or extension are skipped instead of
                // matching every file.
                if (!StringUtils.isNotEmpty(directoryName) || !StringUtils.isNotEmpty(extension)) {
                    continue;
                }
                FileFilter filter = new ExtensionFileFilter(allowScoped, extension);
                File targetSubPath = new File(targetFile, directoryName);
                if (targetSubPath.exists() && targetSubPath.isDirectory()) {
                    // check directory
                    collectFiles(files, targetSubPath, filter, false);
                }
                continue;
            }
            File newFile = new File(targetFile, pattern);
            if (newFile.exists()) {
                files.add(newFile);
            }
        }
    }

    /**
     * Sums the lengths of readable, non-empty files whose extension matches suffix, recursing when
     * asked; unlistable directories count as 0.
     */
    public static long getDirectorySize(boolean isRecurse, String suffix, File root) {
        FileFilter filter = new ExtensionFileFilter(isScopedStorageFile(root), suffix);
        Collection files = new LinkedList();
        collectFiles(files, root, filter, isRecurse);

        long totalSize = 0;
        for (File file : (Collection<File>)files) {
            totalSize += file.length();
        }
        return totalSize;
    }

    /**
     * Recursive total length of a file or directory tree; unlistable directories add 0, and a
     * plain file returns its own length.
     */
    public static long getFileSize(File file) {
        long size = 0;

        if (!file.isDirectory()) {
            size = file.length();
        } else {
            File[] files = listFilesCompat(file, null);
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        size += getFileSize(f);
                    } else {
                        size += f.length();
                    }
                }
            }
        }

        return size;
    }

    /**
     * Returns true as soon as any backup location on the restore path holds data. Mail locations
     * count only while the mail app state is Normal: the mail folder needs a correctly named zip,
     * the message boxes need any entry, and every other location only needs to exist.
     */
    public static boolean hasAnyBackupData() {
        final String rootPath = BaseStorageUtility.getRemovableSDRestorePath();
        if (StringUtils.isEmpty(rootPath)) {
            return false;
        }
        boolean checkMail = MailAppRegistry.getAppState() == PackageUtils.Status.Normal;
        File f = null;
        FileFilter filter = file -> isMailZipFile(file);
        for (String path : BackupPaths.backupPaths) {
            f = new File(rootPath + path);
            if (BackupFolders.mailPath.equals(path)) {
                if (checkMail) {
                    File[] files = listFilesCompat(f, filter);
                    if (files != null && files.length > 0) {
                        return true;
                    }
                }
            } else if (BackupFolders.inboxPath.equals(path) || BackupFolders.outboxPath.equals(path) || BackupFolders.sentboxPath.equals(path)) {
                // The inbox, outbox and sent folders are resolved against the removable SD path,
                // not the restore path used for the other locations.
                f = new File((BaseStorageUtility.getRemovableSDPath() + path));
                if (checkMail) {
                    File[] files = listFilesCompat(f, null);
                    if (files != null && files.length > 0) {
                        return true;
                    }
                }
            } else {
                if (f.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * File extensions that count as backup data when searching the mail folder in the detect
     * methods.
     */
    private static final String[] BACKUP_EXTENSIONS = new String[] {
            "json",
            "zip",
            "vmg",
            "backup",
    };

    /**
     * Accepts every directory and only those plain files that are non-empty, readable unless
     * allowUnreadable is set, and have one of the listed extensions. The flag lets scoped-storage
     * listings keep files that File.canRead reports as unreadable.
     */
    private static class ExtensionFileFilter implements FileFilter {
        boolean allowUnreadable;
        String[] extensions;
        public ExtensionFileFilter(boolean allowUnreadable, String ... extensions) {
            this.allowUnreadable = allowUnreadable;
            this.extensions = extensions;
        }

        /**
         * The extension is the text after the last dot, compared case-insensitively. A name with
         * no dot, or one ending in a dot, matches only when the list holds an empty entry. For
         * example, "a.tar.gz" gives "gz". A null list accepts every name.
         */
        private boolean matchesExtension(String src) {
            if (extensions == null) return true;
            int index = src.lastIndexOf(".");
            String extension = index == -1 ? null : src.substring(index + 1);
            for (String str : extensions) {
                if (StringUtils.isEmpty(extension)) {
                    if (StringUtils.isEmpty(str)) {
                        return true;
                    }
                    continue;
                }
                if (extension.equalsIgnoreCase(str)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean accept(File f) {
            // directory is ok
            if (f.isDirectory()) {
                return true;
            }
            // only plain file
            return (f.isFile() &&
                    (allowUnreadable || f.canRead()) &&
                    (f.length() > 0) &&
                    matchesExtension(f.getName()));
        }
    }
}
