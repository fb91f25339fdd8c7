/*
 * Works out where the app's data lives across internal, emulated primary and removable external
 * storage, and opens, creates, moves or deletes files there through plain java.io or through a
 * stored tree Uri when a path needs document access. Volume roots come from the app's external
 * files dirs first and, failing that, from one of three fallbacks picked by API level: hex-named
 * mounts in /proc/mounts, a fixed USB-drive list, or email-config and vold.fstab parsing. The
 * detected removable and internal paths are kept in shared static fields that every detection pass
 * resets and rewrites, so the synchronized getters should be read straight after they run. Volume
 * uuids are taken from the third part of a split absolute path. Each document path is then walked
 * segment by segment under the volume's stored tree Uri.
 */
package app.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.backup2.BackupFolders;
import app.media.DocumentFile;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.StorageVolumePrefs;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Holds only static members, so all callers share the same detected paths and backup mode.
 */
public abstract class BaseStorageUtility {

    /**
     * Path relative to a volume root with no leading separator, such as Android/data/<app
     * package>/files, so it can be joined under a root or searched for after a separator.
     */
    public static final String appFilesDir;
    private static final String appDataDir, appCacheDir, androidDataDir;
    /**
     * Results of the last detection pass. checkStorage, checkSerialNumberPath, both email-config
     * readers and the slot-option branch of getRemovableSDPath reset or overwrite these; any
     * detected path ends up here and none is cleared otherwise.
     */
    private static String removableSDPath = null, internalStoragePath = null;
    /**
     * Unlike appFilesDir, these suffixes start with a separator, so they can be appended to or
     * stripped from a volume root directly.
     */
    public static final String ausdBackupSuffix, ausdBackupForGpSuffix;
    /**
     * Gates the long mount listing that checkStorage logs at its end.
     */
    private static final boolean debug = BackupFolders.enabled;

    /**
     * DEFAULT means not yet detected. getRemovableSDRestorePath resolves it once through
     * StorageUtils.detectBackupStatus, and NON makes that method return null.
     */
    public enum BackupMode {DEFAULT, KITKAT, KITKAT_GOOGLE_PLAY, NORMAL, NON;}

    static {
        // Builds every path fragment with the platform separator, so the fragments stay in step
        // with the indexOf and replace lookups later in this class.
        char separator = File.separatorChar;
        androidDataDir = "Android" + separator + "data";
        appDataDir = androidDataDir + separator + "com.lanretix.android.welsavio";
        appFilesDir = appDataDir + separator + "files";
        appCacheDir = appDataDir + separator + "cache";

        ausdBackupSuffix = separator + androidDataDir + separator + "com.lanretix.android.ausdbackup" + separator + "files";
        ausdBackupForGpSuffix = separator + androidDataDir + separator + "com.lanretix.android.ausdbackupforgp" + separator + "files";
    }

    /**
     * Process-wide and only changed through setBackupMode, including the detection step inside
     * getRemovableSDRestorePath.
     */
    private static BackupMode backupMode = BackupMode.DEFAULT;

    /**
     * Fixed USB mount points. getSlotOptionPaths returns these below API 23 when the preferences
     * mark this device model as having no SD slot for root search.
     */
    private static List usbDrivePaths = Arrays.asList(new String[]{
            "/storage/UsbDriveA/",
            "/storage/UsbDriveB/",
            "/storage/UsbDriveC/",
            "/storage/UsbDriveD/",
            "/storage/UsbDriveE/",
            "/storage/UsbDriveF/"
    });

    /**
     * A null, empty or "primary" uuid gives the primary root. Any other uuid is matched against
     * the third path part, compared case-sensitively, so "/storage/1234-ABCD/..." matches only
     * "1234-ABCD". The method returns null when no source matches.
     */
    public static File getExternalStorageRoot(final String uuid) {
        Context context = WelsavioBaseApplication.getAppContext();
        File root;

        // Returns getPrimaryStorageRoot's result directly, which can itself be null on API 29+
        // when the primary app dir cannot be found.
        if (StringUtils.isEmpty(uuid) || "primary".equals(uuid)) {
            root = getPrimaryStorageRoot();
            DebugLog.logDebug("BaseStorageUtility", "[getExternalStorageRoot] primary uuid=" + uuid + "\n\troot=" + root);
            return root;
        }

        try {
            // Entries for unmounted volumes can be null, so each one is checked before it is
            // matched and climbed back to its volume root.
            File[] files = context.getExternalFilesDirs(null);
            for (File cache : files) {
                if (cache != null && isStorageUuidMatch(cache, uuid)) {
                    // Climbs four levels from the files dir. If the layout does not match it
                    // yields null and the loop goes on to the next dir.
                    root = getRootDirFromAppDir(cache);
                    if (root != null) {
                        DebugLog.logDebug("BaseStorageUtility", "[getExternalStorageRoot] over L uuid=" + uuid + "\n\troot=" + root);
                        return root;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError("BaseStorageUtility", "[getExternalStorageRoot] Framework error", e);
        }

        // Fallback when the framework lists no matching dir: candidate roots come from
        // /proc/mounts on API 23+, from the USB list when StorageUtils.hasPendingBackupFiles is
        // true, and otherwise from the single path found by the email-config readers or by
        // checkStorage.
        try {
            List paths = null;
            String mode = null;

            if (StorageUtils.API_AT_LEAST_23) {
                mode = "serial";
                paths = getSerialNumberPaths();
            } else if (StorageUtils.hasPendingBackupFiles()) {
                mode = "slot opt";
                paths = getSlotOptionPaths();
            } else {
                // Each reader first nulls removableSDPath, so each next reader runs only while
                // nothing has been found yet.
                checkKDDIStorage();
                if (StringUtils.isEmpty(removableSDPath)) {
                    checkKDDIOemStorage();
                }
                if (StringUtils.isEmpty(removableSDPath)) {
                    checkStorage();
                }
                if (StringUtils.isNotEmpty(removableSDPath)) {
                    paths = new ArrayList();
                    paths.add(removableSDPath);

                    mode = "kddi";
                }
            }
            DebugLog.logDebug("BaseStorageUtility", "[getExternalStorageRoot] mode=" + mode + " paths=" + paths + " check");

            // paths stays null when no reader found a path, or when getSlotOptionPaths returned
            // null, and the method then falls through to the warning and returns null.
            if (paths != null) {
                for (int i = 0; i < paths.size(); i++) {
                    File file = new File((String) paths.get(i));
                    if (isStorageUuidMatch(file, uuid)) {
                        DebugLog.logDebug("BaseStorageUtility", "[getExternalStorageRoot] " + mode + " uuid=" + uuid + "\n\troot=" + file);
                        return file;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError("BaseStorageUtility", "[getExternalStorageRoot]", e);
        }

        DebugLog.logWarn("BaseStorageUtility", "[getExternalStorageRoot] error uuid=" + uuid + " root=null");
        return null;
    }

    /**
     * Maps any path to the app's own data directory on the volume that holds it: the parent of
     * getFilesDir for internal paths, or <volume root>/Android/data/<app package> for external
     * ones. Null is returned for null or unmatched input.
     */
    public static File getAppPath(File path) {
        DebugLog.logDebug("BaseStorageUtility", "[getAppPath] path=" + path);

        if (path == null) {
            return null;
        }

        Context context = WelsavioBaseApplication.getAppContext();

        String pathStr = path.getAbsolutePath();
        if (StringUtils.isEmpty(pathStr)) {
            return null;
        }

        // The parent of the internal files dir is the app's private data dir, so any path under it
        // maps back to that dir.
        File internal = context.getFilesDir();
        File root = internal == null ? null : internal.getParentFile();
        if (root != null && pathStr.startsWith(root.getAbsolutePath())) {
            DebugLog.logDebug("BaseStorageUtility", "[getAppPath] ret=" + root);
            return root;
        }

        // Roots are tested by plain string prefix in the order the framework lists the external
        // files dirs, and the first match wins.
        List<File> externalRootPaths = getExternalRootPaths();
        for (File roots : externalRootPaths) {
            if (pathStr.startsWith(roots.getAbsolutePath())) {
                File appData = resolveAppDir(roots);
                DebugLog.logDebug("BaseStorageUtility", "[getAppPath] ret=" + appData);
                return appData;
            }

        }

        return null;
    }

    /**
     * Returns the app's external files or cache dir, or a volume root on API 30+, with relPath
     * appended when it is not empty. existsAndWritable adds a check that the dir is writable and
     * has free space. Example: files, primary, relPath "backup" with a usable primary dir gives
     * .../Android/data/<app package>/files/backup. The method returns null when no candidate
     * passes.
     */
    public static File getAppExternalDir(Context context, boolean isFiles, boolean isPrimary, String relPath, boolean existsAndWritable) {
        DebugLog.logDebug("BaseStorageUtility"
                , "[getAppExternalDir] files=" + isFiles
                        + " primary=" + isPrimary
                        + " type=" + relPath
                        + " canWriteCheck=" + existsAndWritable
        );

        File[] files;

        try {
            File cache = isFiles ? context.getExternalFilesDir(null) : context.getExternalCacheDir();
            // The primary dir is used straight away only when it is usable, the caller asked for
            // primary storage and, if asked, it is writable. Short-circuit order keeps a null dir
            // from reaching isWritableWithSpace.
            if (!isUsableDirectory(cache) || !isPrimary || (existsAndWritable && !isWritableWithSpace(cache))) {
                DebugLog.logDebug("BaseStorageUtility", "[getAppExternalDir] over L or primaryDir=" + cache + " not null check");
                files = isFiles ? context.getExternalFilesDirs(null) : context.getExternalCacheDirs();

                for (File file : files) {
                    // A removable dir is picked only for a non-primary request and a non-removable
                    // dir only for a primary request, and the dir must be mounted.
                    if (file != null
                            && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(file))
                            && Environment.isExternalStorageRemovable(file) == !isPrimary) {
                        // On API 30+ the volume root is returned rather than the app dir, with no
                        // usable or writable check on either.
                        if (StorageUtils.API_AT_LEAST_30) {
                            // Strips the "/Android/data/<app package>/files" or "/cache" tail,
                            // e.g. "/storage/1234-5678/Android/data/<app package>/files" gives
                            // "/storage/1234-5678".
                            File volumeRoot = getExternalRootFromDir(file, isFiles);
                            if (volumeRoot != null) {
                                DebugLog.logDebug("BaseStorageUtility", "[getAppExternalDir] over R ret=" + volumeRoot);
                                return resolveChildFile(volumeRoot, relPath);
                            }
                        } else if (isUsableDirectory(file) && (!existsAndWritable || isWritableWithSpace(file))) {
                            DebugLog.logDebug("BaseStorageUtility", "[getAppExternalDir] over L ret=" + file);
                            return resolveChildFile(file, relPath);
                        }
                    }
                }
            } else {
                DebugLog.logDebug("BaseStorageUtility", "[getAppExternalDir] primary=" + cache);
                return resolveChildFile(cache, relPath);
            }
        } catch (Exception e) {
            DebugLog.logError("BaseStorageUtility", "[getAppExternalDir] Framework error", e);
        }

        // Reached when the framework gave no match or threw. The app dir is built by hand under
        // each candidate root and created if it is missing.
        try {
            if (isPrimary) {
                DebugLog.logDebug("BaseStorageUtility", "[getAppExternalDir] env primary check");
                File tempRoot = Environment.getExternalStorageDirectory();
                // The relPath argument passed here is null, so the result is the bare files or
                // cache dir. The caller's relPath is added later by resolveChildFile.
                File storage = new File(tempRoot, getAppExternalRelativePath(isFiles, null));
                createDir(storage);

                if (isUsableDirectory(storage) && (!existsAndWritable || isWritableWithSpace(storage))) {
                    DebugLog.logDebug("BaseStorageUtility", "[getAppExternalDir] env primary ret=" + storage);
                    return resolveChildFile(storage, relPath);
                }
            } else {

                // Same three-way candidate choice as in getExternalStorageRoot. candidatePaths
                // stays null when none of the readers finds a removable path.
                List candidatePaths;
                String mode = null;
                if (StorageUtils.API_AT_LEAST_23) {
                    mode = "serial";
                    candidatePaths = getSerialNumberPaths();
                } else if (StorageUtils.hasPendingBackupFiles()) {
                    mode = "slot opt";
                    candidatePaths = getSlotOptionPaths();
                } else {
                    checkKDDIStorage();
                    if (StringUtils.isEmpty(removableSDPath)) {
                        checkKDDIOemStorage();
                    }
                    if (StringUtils.isEmpty(removableSDPath)) {
                        checkStorage();
                    }
                    if (StringUtils.isNotEmpty(removableSDPath)) {
                        candidatePaths = new ArrayList();
                        candidatePaths.add(removableSDPath);

                        mode = "kddi";
                    } else {
                        candidatePaths = null;
                    }
                }

                DebugLog.logDebug("BaseStorageUtility", "[getAppExternalDir] mode=" + mode + " paths=" + candidatePaths + " check");

                if (candidatePaths != null) {
                    for (int i = 0; i < candidatePaths.size(); ++i) {
                        File file = new File((String) candidatePaths.get(i));
                        // Each candidate is a volume root, so the app's files or cache subpath is
                        // joined to it before the mount-state check.
                        file = new File(file, getAppExternalRelativePath(isFiles, null));

                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(file))) {
                            createDir(file);
                            if (isUsableDirectory(file) && (!existsAndWritable || isWritableWithSpace(file))) {

                                DebugLog.logDebug("BaseStorageUtility", "[getAppExternalDir] " + mode + " ret=" + file);
                                return resolveChildFile(file, relPath);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError("BaseStorageUtility", "[getAppExternalDir]", e);
        }

        DebugLog.logWarn("BaseStorageUtility", "[getAppExternalDir] error ret=null");

        return null;
    }

    /**
     * An empty or null relPath returns root itself, so callers get the bare directory.
     */
    private static File resolveChildFile(File root, String relPath) {
        return StringUtils.isNotEmpty(relPath) ? new File(root, relPath) : root;
    }

    /**
     * On API 29+ the public directory is built by hand under the primary root rather than taken
     * from Environment. It is null when that root cannot be found, and an empty type gives the
     * root itself.
     */
    public static File getExternalPublicDir(String type) {
        File file = null;

        if (StorageUtils.API_AT_LEAST_29) {
            File root = getPrimaryStorageRoot();
            if (root != null) {
                file = root;
                if (!StringUtils.isEmpty(type)) {
                    file = new File(root, type);
                }
            }
        } else {
            file = Environment.getExternalStoragePublicDirectory(type);
        }

        return file;
    }


    /**
     * Defaults to the app-path variant, so that form appends the app files dir whenever SD
     * migration is required.
     */
    public static synchronized String getRemovableSDBackupPath(Context context) {
        return getRemovableSDBackupPath(context, true);
    }

    /**
     * Returns the removable volume path used for backups, or null when none is detected. A null
     * context falls back to the application context.
     */
    public static synchronized String getRemovableSDBackupPath(Context context, boolean isUsingAppPath) {
        String sdPath;
        if (context == null) {
            context = WelsavioBaseApplication.getAppContext();
        }

        sdPath = getRemovableSDPath();
        if (StringUtils.isEmpty(sdPath)) {
            DebugLog.logDebug("BaseStorageUtility", "[getRemovableSDBackupPath] null");
            return null;
        }

        // With migration required, the result points inside the app files dir, e.g.
        // "/storage/1234-5678" becomes "/storage/1234-5678/Android/data/<app package>/files".
        if (StorageUtils.isSdMigrationRequired() && isUsingAppPath) {
            sdPath += File.separatorChar + appFilesDir;
        } else if (!StorageUtils.API_AT_LEAST_23) {

            // Below API 23 the framework dirs are matched against the detected root so that the
            // root is taken from the framework's own spelling of the path.
            File[] files = context.getExternalFilesDirs(null);
            checkKDDIStorage();

            if (StringUtils.isEmpty(removableSDPath)) {
                checkKDDIOemStorage();
            }

            if (StringUtils.isNotEmpty(removableSDPath)) {
                String path = null;
                for (File file : files) {
                    if (file != null) {
                        path = file.toString();
                        if (path.startsWith(removableSDPath)) {
                            // A dir belonging to the ausdbackup package has that package's suffix
                            // removed instead of this app's files suffix.
                            if (path.contains("com.lanretix.android.ausdbackup")) {
                                sdPath = path.replace(ausdBackupSuffix, "");

                                DebugLog.logDebug("BaseStorageUtility", "[getRemovableSDBackupPath] path=" + sdPath);
                                return sdPath;
                            }

                            // Example: "/storage/sdcard1/Android/data/<app package>/files" gives
                            // "/storage/sdcard1".
                            sdPath = path.replace(File.separator + appFilesDir, "");
                            DebugLog.logDebug("BaseStorageUtility", "[getRemovableSDBackupPath] path=" + sdPath);
                            return sdPath;
                        }
                    }
                }
            }

            // Second pass with the vold/proc detection when the email-config readers found nothing
            // or no framework dir lay under their path. If this also fails, the raw path from
            // getRemovableSDPath is returned.
            checkStorage();
            if (StringUtils.isNotEmpty(removableSDPath)) {
                String path = null;
                for (File file : files) {
                    if (file != null) {
                        path = file.toString();
                        if (path.startsWith(removableSDPath)) {
                            if (path.contains("com.lanretix.android.ausdbackup")) {
                                sdPath = path.replace(ausdBackupSuffix, "");

                                DebugLog.logDebug("BaseStorageUtility", "[getRemovableSDBackupPath] path=" + sdPath);
                                return sdPath;
                            }

                            sdPath = path.replace(File.separator + appFilesDir, "");
                            DebugLog.logDebug("BaseStorageUtility", "[getRemovableSDBackupPath] path=" + sdPath);
                            return sdPath;
                        }
                    }
                }
            }
        }

        DebugLog.logDebug("BaseStorageUtility", "[getRemovableSDBackupPath] sdPath=" + sdPath);
        return sdPath;
    }

    /**
     * Reruns detection on every call and returns the shared removableSDPath, which is null when no
     * removable volume is found.
     */
    public static synchronized String getRemovableSDPath() {
        if (StorageUtils.API_AT_LEAST_23) {
            checkSerialNumberPath();
        } else if (StorageUtils.hasPendingBackupFiles()) {
            // Picks the first USB candidate that reports a total space above zero, so an empty
            // mount point is skipped.
            removableSDPath = null;
            List<String> paths = getSlotOptionPaths();
            if (paths != null) {
                for (int i = 0; i < paths.size(); i++) {
                    File file = new File(paths.get(i));
                    if (StorageUtils.getTotalSpace(file) > 0) {
                        removableSDPath = paths.get(i);
                        break;
                    }
                }
            }
        } else {
            // Same reader order as elsewhere: /system config, then /oem config, then vold.fstab
            // with /proc/mounts.
            checkKDDIStorage();
            if (StringUtils.isEmpty(removableSDPath)) {
                checkKDDIOemStorage();
            }
            if (StringUtils.isEmpty(removableSDPath)) {
                checkStorage();
            }
        }
        DebugLog.logDebug("BaseStorageUtility", "[getRemovableSDPath] mRemovableSDPath=" + removableSDPath);
        return removableSDPath;
    }

    /**
     * Returns the removable root plus the suffix for the detected backup mode. NORMAL returns the
     * root as it is, and a missing root or the NON mode gives null.
     */
    public static synchronized String getRemovableSDRestorePath() {
        String sdPath = getRemovableSDPath();
        if (StringUtils.isEmpty(sdPath) || BackupMode.NON == backupMode) {
            DebugLog.logDebug("BaseStorageUtility", "[getRemovableSDRestorePath] null");
            return null;
        }

        switch (backupMode) {
            case KITKAT:
                sdPath += ausdBackupSuffix;
                break;
            case KITKAT_GOOGLE_PLAY:
                sdPath += ausdBackupForGpSuffix;
                break;
            // Stores the detected mode and calls this method again, so the new mode's branch
            // builds the path.
            case DEFAULT:
                setBackupMode(StorageUtils.detectBackupStatus(sdPath));
                sdPath = getRemovableSDRestorePath();
                break;
            case NORMAL:
                break;
        }
        DebugLog.logDebug("BaseStorageUtility", "[getRemovableSDRestorePath] " + sdPath);
        return sdPath;
    }

    /**
     * Unlike getRemovableSDPath, API 22 and below go straight to checkStorage here, skipping the
     * email-config readers and the USB list. The internal path may stay at an earlier value when
     * checkStorage exits early.
     */
    public static String getInternalStoragePath() {
        if (StorageUtils.API_AT_LEAST_23) {
            checkSerialNumberPath();
        } else {
            checkStorage();
        }
        DebugLog.logDebug("BaseStorageUtility", "[getInternalStoragePath] mInternalStoragePath=" + internalStoragePath);

        return internalStoragePath;
    }

    /**
     * Sets the internal path to the platform external dir, then takes as removable the first
     * serial-number path whose probed dir exists, is a writable directory and has free space.
     */
    private static void checkSerialNumberPath() {
        internalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        removableSDPath = null;

        List<String> paths = getSerialNumberPaths();
        if (paths.size() <= 0) {
            return;
        }

        for (String path : paths) {
            File storage = new File(path);

            // On API 28+ the probe is the app's data dir under the volume rather than the volume
            // root, but the stored result is still the root path.
            if (StorageUtils.API_AT_LEAST_28) {
                storage = resolveAppDir(storage);
                if (!storage.exists()) {
                    // Called only for its side effect on the app's external dirs; the result is
                    // discarded, and storage.exists() is queried again below.
                    WelsavioBaseApplication.getAppContext().getExternalFilesDir(null);
                }
            }

            if (storage.exists() && storage.isDirectory() && storage.canWrite() && storage.getFreeSpace() > 0) {
                removableSDPath = path;

                DebugLog.logDebug("BaseStorageUtility", "[checkSerialNumberPath] mRemovableSDPath=" + removableSDPath);
                return;
            }
        }
    }

    /**
     * On API 28+ and whenever /proc/mounts yields nothing, the roots come from the app's removable
     * external files dirs instead.
     */
    private static List getSerialNumberPaths() {
        if (StorageUtils.API_AT_LEAST_28) {
            return getExternalRemovablePaths();
        }

        List paths = new ArrayList();
        // Each mount line is split on spaces, with the mount point as the second token.
        try (Scanner scanner = new Scanner(new File("/proc/mounts"))) {
            String line;
            String path;
            while (scanner.hasNext()) {
                if (StringUtils.isEmpty(line = scanner.nextLine())) {
                    continue;
                }

                String[] words = line.split(" ");
                // 18 characters is "/storage/" plus nine more, the length of a name such as
                // "1234-ABCD".
                if (words.length < 2 || words[1].length() < 18 || !words[1].startsWith("/storage/")) {
                    continue;
                }

                // Volume directory name after "/storage/" must consist of hex digits and '-' only
                path = words[1].substring(9).toUpperCase();

                // Example: "/storage/1234-ABCD" passes, while "/storage/emulated/0" fails on 'M'
                // and "/storage/self/primary" fails on 'S'.
                for (int i = 0; i < path.length(); ++i) {
                    char c = path.charAt(i);
                    char upC = path.charAt(i);

                    if ((c >= '0' && c <= '9') ||
                            (upC >= 'A' && upC <= 'F') ||
                            (c == '-')) {
                    } else {
                        path = null;
                        break;
                    }
                }

                if (StringUtils.isNotEmpty(path)) {
                    DebugLog.logDebug("BaseStorageUtility", "[getSerialNumberPaths] words[1]=" + words[1]);
                    paths.add(words[1]);
                }
            }
        } catch (Throwable e) {
            DebugLog.logException("BaseStorageUtility", "[getSerialNumberPaths] /proc/mounts", e);
        }

        // Reads of /proc/mounts that throw are only logged, so this fallback also covers a missing
        // or unreadable mounts file.
        if (paths.isEmpty()) {
            paths = getExternalRemovablePaths();
        }

        return paths;
    }

    /**
     * Returns the USB list only below API 23 and only for models flagged in preferences, and null
     * in every other case.
     */
    public static List getSlotOptionPaths() {
        if (StorageUtils.API_AT_LEAST_23) {
            return null;
        }

        String model = Build.MODEL;
        WelsavioPreferences prefs = WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext());

        if (prefs.isNoSdSlotRootSearch(model)) {
            return usbDrivePaths;
        }

        return null;
    }

    /**
     * Finds the StorageVolume for a tree-root uuid: for "primary", the first volume that is not a
     * removable secondary one; for anything else, a removable non-primary volume whose uuid
     * matches without regard to case.
     */
    private static StorageVolume getStorageVolume(final Context context, final String uuid) {
        boolean isPrimary = TextUtils.equals(uuid, "primary");
        boolean isRemovable = isPrimary == false;
        String upUuid = uuid.toUpperCase();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return null;
        }

        for (StorageVolume volume : sm.getStorageVolumes()) {
            String volumeUuid = volume.getUuid();

            // Skips volumes whose removable-secondary status does not match what the uuid implies.
            if ((volume.isRemovable() && !volume.isPrimary()) != isRemovable) {
                continue;
            }

            if (isPrimary || (StringUtils.isNotEmpty(volumeUuid) && TextUtils.equals(upUuid, volumeUuid.toUpperCase()))) {
                return volume;
            }
        }

        return null;
    }

    /**
     * Matches by substring anywhere in the absolute path: the app's Android/data dir or a
     * directory named ausdbackupTemporary.
     */
    public static boolean isBackupPath(File path) {
        String pathString = path.getAbsolutePath();
        if (pathString.contains(appDataDir) ||
                pathString.contains(File.separator + "ausdbackupTemporary" + File.separator)) {
            return true;
        }

        return false;
    }

    /**
     * Emulated storage reports "primary". Otherwise the third split part is used, e.g.
     * "/storage/1234-ABCD/x" splits to "", "storage", "1234-ABCD", "x" and gives "1234-ABCD". A
     * framework exception gives null.
     */
    public static String getStorageUuid(File path) {
        try {
            if (Environment.isExternalStorageEmulated(path)) {
                return "primary";
            }

        } catch (Exception e) {
            return null;
        }

        String[] parts = path.getAbsolutePath().split(File.separator);
        if (parts.length < 3) {
            return null;
        }

        // Removable volumes are named like "XXXX-XXXX"
        String uuid = parts[2];
        // On API 23+ only names of nine characters with '-' at index 4 are accepted. Below that,
        // any third part such as "sdcard1" is returned.
        if (uuid.length() != 9
                || uuid.charAt(4) != '-') {
            if (StorageUtils.API_AT_LEAST_23) {
                return null;
            }
        }
        return uuid;
    }


    /**
     * Same third-part rule as getStorageUuid but without any format or emulated check, and the
     * comparison is case-sensitive.
     */
    private static boolean isStorageUuidMatch(File path, String uuid) {
        String[] parts = path.getAbsolutePath().split(File.separator);
        return parts.length >= 3 && TextUtils.equals(parts[2], uuid);
    }

    
    /**
     * False when no removable path is detected; otherwise defers to canReadStorage on that path.
     */
    public static boolean canReadRemovableStorage(Context context) {
        String path = BaseStorageUtility.getRemovableSDPath();
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return canReadStorage(context, new File(path));
    }


    /**
     * True only when a tree Uri is stored for the path's volume, the Uri is that volume's root and
     * the root document exists. Because checkRoot is called with isPrimary false, paths on primary
     * storage always return false.
     */
    public static boolean canReadStorage(Context context, File path) {
        String uuid = getStorageUuid(path);
        DebugLog.logDebug("BaseStorageUtility", "[canReadStorage] uuid=" + uuid);

        if (StringUtils.isEmpty(uuid)) {
            return false;
        }

        StorageVolumePrefs storagePrefs = StorageVolumePrefs.create(context);
        Uri uri = storagePrefs.getUri(uuid);
        DebugLog.logDebug("BaseStorageUtility", "[canReadStorage] uri=" + uri);
        // Rejects a stored grant that is for a subfolder or a volume that is no longer attached.
        if (uri == null || !checkRoot(context, uri, false)) {
            return false;
        }

        try {
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
            DebugLog.logDebug("BaseStorageUtility", "[canReadStorage] documentFile=" + (documentFile == null ? null : documentFile.getUri()));

            boolean isRead = documentFile != null && documentFile.exists();
            // Only on API 29 exactly, the read and write grant is taken again as persistable after
            // a successful read check.
            if (isRead && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                ContentResolver resolver = context.getContentResolver();
                resolver.takePersistableUriPermission(uri, flag);
            }
            return isRead;
        } catch (Exception e) {
            DebugLog.logException("BaseStorageUtility", "[canReadStorage]", e);
        }
        return false;
    }


    /**
     * Accepts a tree Uri only when its last segment names a whole volume, i.e. "<volume>:" with
     * nothing after the colon, its primary flag matches isPrimary, and StorageManager reports that
     * volume.
     */
    public static boolean checkRoot(final Context context, final Uri rootUri, final boolean isPrimary) {
        DebugLog.logDebug("BaseStorageUtility", "[checkRoot] uri=" + rootUri + " isPrimary=" + isPrimary);

        String pathStr = rootUri.getLastPathSegment();
        DebugLog.logDebug("BaseStorageUtility", "[checkRoot] path=" + pathStr);
        if (StringUtils.isEmpty(pathStr)) {
            return false;
        }

        // File.pathSeparator is ":" on Android. split drops trailing empties, so "1234-5678:"
        // gives one part and "1234-5678:Download" gives two, the second of which is rejected.
        String pathSep = File.pathSeparator;
        String[] separatePath = pathStr.split(pathSep);
        DebugLog.logDebug("BaseStorageUtility", "[checkRoot] " + pathSep + " separatePath.length=" + separatePath.length);

        if ((separatePath.length >= 3) ||
                (separatePath.length == 2 && StringUtils.isNotEmpty(separatePath[1]))) {
            return false;
        } else {
            DebugLog.logDebug("BaseStorageUtility", "[checkRoot] separatePath[0]=" + separatePath[0]);
            if (StringUtils.isEmpty(separatePath[0])) {
                return false;
            }

            // Example: "primary:" with isPrimary false is rejected here before any volume lookup.
            if (TextUtils.equals("primary", separatePath[0]) != isPrimary) {
                return false;
            }
            StorageVolume volume = getStorageVolume(context, separatePath[0]);
            DebugLog.logDebug("BaseStorageUtility", "[checkRoot] volume=" + volume);
            if (volume != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Legacy detection: mount points listed in vold.fstab and mounted from /dev/block/vold/ that
     * exist and are writable become candidates. The last candidate that is not the platform
     * external dir ends up removable, and the one before it internal.
     */
    private static void checkStorage() {
        removableSDPath = null;
        ArrayList<String> mounts = new ArrayList<String>();
        ArrayList<String> vold = new ArrayList<String>();

        // A dev_mount or fuse_mount line has the mount point as its third token, with any ":..."
        // suffix removed.
        try (Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"))) {
            String line;
            String[] parts;

            while (scanner.hasNext()) {
                if ((line = scanner.nextLine()).startsWith("dev_mount") ||
                        line.startsWith("fuse_mount")) {

                    parts = line.split(" ");
                    parts[2] = parts[2].replaceAll(":.*$", "");
                    vold.add(parts[2]);
                }
            }
        } catch (FileNotFoundException e) {
            // With no vold.fstab, vold stays empty, so every mount is dropped below and only the
            // environment variables can supply a removable path.
            internalStoragePath = Environment.getExternalStorageDirectory().toString();
            DebugLog.logError("BaseStorageUtility", "[checkStorage]\n\tmRemovableSDPath=" + removableSDPath + "\n\tmInternalStoragePath=" + internalStoragePath, e);
        } catch (Throwable e) {
            DebugLog.logException("BaseStorageUtility", "[checkStorage] /system/etc/vold.fstab", e);
            return;
        }

        // Search "/proc/mounts"
        try (Scanner scanner = new Scanner(new File("/proc/mounts"))) {
            String[] parts;
            String line;

            while (scanner.hasNext()) {
                // Only block-device mounts from vold are considered; their second token is the
                // mount point.
                if ((line = scanner.nextLine()).startsWith("/dev/block/vold/")) {
                    parts = line.split(" ");
                    parts[1] = parts[1].replaceAll(":.*$", "");
                    mounts.add(parts[1]);
                }
            }
        } catch (Throwable e) {
            DebugLog.logException("BaseStorageUtility", "[checkStorage] /proc/mounts", e);
            return;
        }

        //--- Check for real mounts
        for (int i = mounts.size() - 1; i >= 0; i--) {
            // Walks backward so remove(i) does not shift items that are still to be checked.
            File root = new File(mounts.get(i));

            if (!vold.contains(mounts.get(i)) || !root.exists() || !root.isDirectory() ||
                    !root.canWrite()) {
                mounts.remove(i);
            }
        }

        String path;
        String definedExternal = Environment.getExternalStorageDirectory().getAbsolutePath();
        //--- Check removable
        for (int i = 0; i < mounts.size(); i++) {
            path = mounts.get(i);
            // The platform external dir counts as removable only when the platform says so and no
            // removable path was set earlier; otherwise it becomes internal.
            if (definedExternal.equals(path)) {
                if (Environment.isExternalStorageRemovable()) {
                    if (removableSDPath != null) {
                        internalStoragePath = path;
                    } else {
                        removableSDPath = path;
                    }
                } else {
                    internalStoragePath = path;
                }
            } else {
                // Each further mount pushes the previous removable path down to internal, e.g.
                // mounts A and B with neither being the platform dir leave A internal and B
                // removable.
                if (removableSDPath != null) {
                    internalStoragePath = removableSDPath;
                }
                removableSDPath = path;
            }
        }

        // When the platform dir is not among the real mounts, it is taken as internal, overriding
        // any value set above.
        if (!mounts.contains(definedExternal)) {
            internalStoragePath = definedExternal;
        }

        //--- Check environment secondary
        if (removableSDPath == null) {
            // None removable sdcards?
            // Check environments
            String secondaryStorage = System.getenv("SECONDARY_STORAGE");
            // The second variable is read only when SECONDARY_STORAGE is unset, not when it is set
            // but reports no space.
            if (secondaryStorage != null) {
                if (StorageUtils.getTotalSpace(new File(secondaryStorage)) > 0) {
                    removableSDPath = secondaryStorage;
                }
            } else {
                secondaryStorage = System.getenv("EXTERNAL_STORAGE_DOCOMO");
                if (secondaryStorage != null && StorageUtils.getTotalSpace(new File(secondaryStorage)) > 0) {
                    removableSDPath = secondaryStorage;
                }
            }
        }
        if (debug) {
            StringBuilder message = new StringBuilder();
            message.append("\n\tmRemovableSDPath=")
                    .append(removableSDPath)
                    .append("\n\tmInternalStoragePath=")
                    .append(internalStoragePath)
                    .append("\n\tmounts:");

            for (String details : mounts) {
                message.append("\n\t\t")
                        .append(details);
            }
            DebugLog.logDebug("BaseStorageUtility", "[checkStorage]" + message.toString());
        }
    }

    /**
     * Same parsing as checkKDDIStorage, but reads the config under /oem/etc.
     */
    private static void checkKDDIOemStorage() {
        removableSDPath = null;
        try (Scanner scanner = new Scanner(new File("/oem/etc/kddi_email_config"))) {
            String line, checkMount = null;
            boolean isValid = false;

            while (scanner.hasNext()) {
                if (StringUtils.isEmpty(line = scanner.nextLine())) {
                    continue;
                }
                // Drops ASCII and ideographic spaces, so "[ storage ]" and "removable_storage_path
                // = /x" still match.
                line = line.replaceAll("[ \u3000]", "");
                // Each section header resets the flag, so only keys under [storage] are read.
                if (line.startsWith("[") && line.endsWith("]")) {
                    isValid = line.equals("[storage]");
                    continue;
                }

                if (isValid && line.startsWith("removable_storage_path")) {
                    // A key with no '=' throws here, which is caught by the Throwable handler and
                    // ends the scan with no path.
                    checkMount = line.split("=")[1].trim();
                    File file = new File(checkMount);
                    if (StorageUtils.getTotalSpace(file) > 0) {
                        // The canonical path resolves symlinks, so the stored path is the real
                        // mount point. The first entry with space above zero wins.
                        removableSDPath = file.getCanonicalPath();
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            DebugLog.logWarn("BaseStorageUtility", "[checkKDDIOemStorage] kddi_email_config is not found");
        } catch (Throwable e) {
            DebugLog.logException("BaseStorageUtility", "[checkKDDIOemStorage]", e);
        }
    }

    /**
     * Resets removableSDPath and then sets it from removable_storage_path in the [storage] section
     * of the /system/etc config, when that path reports space above zero.
     */
    private static void checkKDDIStorage() {
        removableSDPath = null;
        try (Scanner scanner = new Scanner(new File("/system/etc/kddi_email_config"))) {
            String line, checkMount = null;
            boolean isValid = false;

            while (scanner.hasNext()) {
                if (StringUtils.isEmpty(line = scanner.nextLine())) {
                    continue;
                }

                line = line.replaceAll("[ \u3000]", "");
                if (line.startsWith("[") && line.endsWith("]")) {
                    isValid = line.equals("[storage]");
                    continue;
                }

                if (isValid && line.startsWith("removable_storage_path")) {
                    checkMount = line.split("=")[1].trim();
                    File file = new File(checkMount);
                    if (StorageUtils.getTotalSpace(file) > 0) {
                        removableSDPath = file.getCanonicalPath();
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            DebugLog.logWarn("BaseStorageUtility", "[checkKDDIStorage] kddi_email_config is not found");
        } catch (Throwable e) {
            DebugLog.logException("BaseStorageUtility", "[checkKDDIStorage]", e);
        }
    }

    /**
     * Setting DEFAULT makes the next getRemovableSDRestorePath call detect the mode again.
     */
    public static void setBackupMode(BackupMode mode) {
        backupMode = mode;
    }

    /**
     * Both paths are resolved under their volumes' stored tree Uris, which creates any missing
     * segments of either path. dest is passed to moveDocument as the target parent.
     */
    public static void moveFileByDocumentFile(File src, File dest) throws IOException {
        DocumentFile srcDocument = BaseStorageUtility.getDocumentFile(src);
        DocumentFile desDocument = BaseStorageUtility.getDocumentFile(dest);
        DocumentFile srcDocumentParent = srcDocument.getParentFile();
        Context context = WelsavioBaseApplication.getAppContext();
        // IOException is thrown when the source document has no parent or the provider returns no
        // moved Uri.
        if (srcDocumentParent == null || DocumentsContract.moveDocument(context.getContentResolver(), srcDocument.getUri(), srcDocument.getParentFile().getUri(), desDocument.getUri()) == null) {
            throw new IOException("[moveFileByDocumentFile] Failed to move from '" + src + "' to '" + dest + "'");
        }
    }

    /**
     * Only the first row of the query is read. Query failures are logged and give null.
     */
    public static String uri2FilePath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor2FilePath(cursor);
            }
        } catch (Exception e) {
            DebugLog.logException("BaseStorageUtility", "[uri2FilePath] uri=" + uri, e);
        }
        return null;
    }

    /**
     * Uses the _data column when scoped storage does not apply, and otherwise, or when that column
     * is empty, on API 29+ rebuilds the path from volume name, relative path and display name.
     * Null when neither works.
     */
    public static String cursor2FilePath(Cursor cursor) {
        String filePath = null;
        int idxData;

        if (!StorageUtils.isScopedStorageApplicable()) {
            idxData = cursor.getColumnIndex("_data");
            if (idxData >= 0) {
                filePath = cursor.getString(idxData);
            } else {
                DebugLog.logWarn("BaseStorageUtility", "[cursor2FilePath]\n\tidxData=" + idxData);
            }
        }

        if (StringUtils.isEmpty(filePath)) {
            if (StorageUtils.API_AT_LEAST_29) {
                int idxVolume = cursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME);
                int idxPath = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
                int idxName = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);

                if (idxVolume >= 0 && idxPath >= 0 && idxName >= 0) {
                    String volume = cursor.getString(idxVolume);
                    String path = cursor.getString(idxPath);
                    String name = cursor.getString(idxName);

                    // Example: volume "external_primary", path "Download/" and name "a.jpg" give
                    // "/storage/emulated/0/Download/a.jpg". A volume such as "1234-abcd" maps to
                    // "/storage/1234-ABCD".
                    String volumePath = TextUtils.equals(volume, MediaStore.VOLUME_EXTERNAL_PRIMARY) ?
                            "/storage/emulated/0" :
                            "/storage" + File.separator + volume.toUpperCase(Locale.ROOT);
                    // A relative path that is exactly "/" is kept as the lone separator. Any other
                    // path gets a leading separator, and the name is appended directly after it.
                    volumePath += TextUtils.equals(path, File.separator) ? path : File.separator + path;
                    filePath = volumePath + name;
                } else {
                    DebugLog.logWarn("BaseStorageUtility", "[cursor2FilePath]\n\tidxVolumeName=" + idxVolume + "\n\tidxRelativePath=" + idxPath + "\n\tidxName=" + idxName);
                }
            }
        }
        DebugLog.logDebug("BaseStorageUtility", "[cursor2FilePath] " + filePath);
        return filePath;
    }

    /**
     * Document deletion goes through getDocumentFile, which creates any missing path segments
     * before delete runs.
     */
    public static boolean deleteFile(File path) throws IOException {
        if (StorageUtils.isDocumentFileRequired(path)) {
            return deleteDocument(path);
        }
        return path.delete();
    }

    public static boolean deleteDocument(final File document) throws IOException {
        return getDocumentFile(document).delete();
    }


    /**
     * Looks up the tree Uri stored for the file's volume uuid and walks the file's relative path
     * under it. IOException is thrown when no Uri is stored.
     */
    public static DocumentFile getDocumentFile(File file) throws IOException {
        String uuid = getStorageUuid(file);
        Context context = WelsavioBaseApplication.getAppContext();
        StorageVolumePrefs storagePrefs = StorageVolumePrefs.create(context);
        Uri uri = storagePrefs.getUri(uuid);

        if (uri == null) {
            throw new IOException("[getDocumentFile] No stored Uri for uuid:" + uuid + " from file:" + file);
        }

        return getDocumentFileFromUri(context, uri, file);
    }

    /**
     * Missing directories along the way are created, and a missing last segment is created as a
     * file unless the File reports itself as a directory. An empty relative path returns the tree
     * root document.
     */
    public static DocumentFile getDocumentFileFromUri(Context context, final Uri rootUri, File file) throws IOException {
        DocumentFile baseDoc = DocumentFile.fromTreeUri(context, rootUri);
        if (baseDoc == null) {
            throw new IOException("[getDocumentFile] No stored Uri:" + rootUri.toString());
        }

        String relativePath = getRelativePathInVolume(file);

        if (StringUtils.isNotEmpty(relativePath)) {
            String[] paths = relativePath.split(File.separator);

            for (int i = 0; i < paths.length; i++) {
                final String path = paths[i];
                // Only the last segment can become a file; every earlier missing segment is
                // created as a directory.
                baseDoc = getOrCreateDocumentFile(baseDoc, path, i == paths.length - 1 && !file.isDirectory());
            }
        }

        DebugLog.logDebug("BaseStorageUtility", "[getDocumentFile]\n\tfile=" + file + "\n\trelative=" + relativePath + "\n\tbase=" + rootUri + "\n\tret=" + baseDoc.getUri() + "\n\tlast=" + baseDoc.getUri().getLastPathSegment());

        return baseDoc;
    }

    /**
     * findFile matches by display name. A failed create throws rather than returning null.
     */
    public static DocumentFile getOrCreateDocumentFile(DocumentFile baseDoc, final String path, boolean isFile) throws IOException {
        DocumentFile doc = baseDoc.findFile(path);
        if (doc == null) {
            if (isFile) {
                doc = createNewFile(baseDoc, path);
            } else {
                doc = baseDoc.createDirectory(path);
            }

            if (doc == null) {
                throw new IOException("[getDocumentFile] could not create:" + path + " dir:" + baseDoc.getUri());
            }
        }
        return doc;
    }

    /**
     * An unknown extension passes an empty MIME type to createFile.
     */
    private static DocumentFile createNewFile(DocumentFile baseDoc, final String path) {
        String ext = getLowerCaseFileExtension(path);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        DebugLog.logDebug("BaseStorageUtility", "[createNewFile] mime=" + mime + " fileName=" + path);
        return baseDoc.createFile(mime == null ? "" : mime, path);
    }

    /**
     * Returns the path below the volume root, e.g. "/storage/emulated/0/Download/a.txt" gives
     * "Download/a.txt" and "/storage/1234-5678/Backup/x" gives "Backup/x". Null when the uuid is
     * unknown or the path is the root itself.
     */
    public static String getRelativePathInVolume(File file) throws IOException {
        String uuid = getStorageUuid(file);
        if (StringUtils.isEmpty(uuid)) {
            return null;
        }

        String relativePath = null;
        // Primary paths have one more root level (storage, emulated, 0) than removable ones
        // (storage, uuid), counting the leading empty part.
        int splitIndex = "primary".equals(uuid) ? 4 : 3;

        String[] paths = file.getAbsolutePath().split(File.separator);

        if (paths.length < splitIndex) {
            throw new IOException("cannot split entry path=" + file.getAbsolutePath() + " paths=" + Arrays.toString(paths));
        }

        for (int index = splitIndex; index < paths.length; ++index) {
            relativePath = StringUtils.isEmpty(relativePath) ? paths[index] : relativePath + File.separator + paths[index];
        }

        return relativePath;
    }

    /**
     * Failure is only logged. Callers check the directory afterwards with isUsableDirectory.
     */
    private static void createDir(File storage) {
        if (storage.exists()) {
            return;
        }

        try {
            DebugLog.logDebug("BaseStorageUtility", "[createDir] create=" + storage + " result:" + storage.mkdirs());

        } catch (Exception e) {
            DebugLog.logError("BaseStorageUtility", "[createDir] create=" + storage, e);
        }
    }

    /**
     * The document route resolves and, where needed, creates the file under the stored tree Uri
     * before opening it.
     */
    public static OutputStream openOutputStream(File file) throws IOException {
        if (StorageUtils.isDocumentFileRequired(file)) {
            Context context = WelsavioBaseApplication.getAppContext();
            return context.getContentResolver().openOutputStream(getDocumentFile(file).getUri());
        } else {
            return new FileOutputStream(file);
        }
    }

    /**
     * Input uses isScopedStorageFile to choose the content resolver, while openOutputStream uses
     * isDocumentFileRequired.
     */
    public static InputStream openInputStream(File file) throws IOException {
        if (StorageUtils.isScopedStorageFile(file)) {
            Context context = WelsavioBaseApplication.getAppContext();
            return context.getContentResolver().openInputStream(getDocumentFile(file).getUri());
        } else {
            return new FileInputStream(file);
        }
    }

    public static InputStream openInputStreamByUri(Uri uri) throws FileNotFoundException {
        return WelsavioBaseApplication.getAppContext().getContentResolver().openInputStream(uri);
    }

    public static OutputStream openOutputStreamByUri(Uri uri) throws FileNotFoundException {
        return WelsavioBaseApplication.getAppContext().getContentResolver().openOutputStream(uri);
    }

    /**
     * Closing the returned stream also closes the underlying ParcelFileDescriptor.
     */
    public static FileOutputStream openFileOutputStream(File file) throws IOException {
        return new ParcelFileDescriptor.AutoCloseOutputStream(openDocumentParcelFileDescriptor(file));
    }

    /**
     * Returns only the raw descriptor, opened in write mode, from the document path.
     */
    public static FileDescriptor getDocumentFileDescriptor(File file) throws IOException {
        return openDocumentParcelFileDescriptor(file).getFileDescriptor();
    }

    /**
     * Mode "w" opens for writing. A null descriptor from the provider becomes an IOException.
     */
    private static ParcelFileDescriptor openDocumentParcelFileDescriptor(File file) throws IOException {
        Context context = WelsavioBaseApplication.getAppContext();
        DocumentFile documentFile = getDocumentFile(file);
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(documentFile.getUri(), "w");
        if (pfd == null) {
            throw new IOException("[getFDFromDocumentFile] cannot open file=" + file + " uri=" + documentFile.getUri());
        }
        return pfd;
    }

    /**
     * True when the path is at or under Android/data/<app package> directly below its volume root.
     */
    public static boolean isAppDataPath(final File path) {
        String uuid = getStorageUuid(path);
        if (StringUtils.isEmpty(uuid)) {
            return false;
        }

        // Index of the package part: "/storage/emulated/0/Android/data/<pkg>" puts it at 6, and
        // "/storage/1234-5678/Android/data/<pkg>" at 5.
        int idxPackage = "primary".equals(uuid) ? 6 : 5;

        String[] paths = path.getAbsolutePath().split(File.separator);
        if (paths.length <= idxPackage) {
            return false;
        }

        return TextUtils.equals(paths[idxPackage - 2], "Android") && TextUtils.equals(paths[idxPackage - 1], "data") && TextUtils.equals(paths[idxPackage], "com.lanretix.android.welsavio");
    }

    /**
     * On API 29+ the root is derived by climbing from the primary app files dir rather than read
     * from Environment, and it is null when that dir cannot be found.
     */
    public static File getPrimaryStorageRoot() {
        if (StorageUtils.API_AT_LEAST_29) {
            Context context = WelsavioBaseApplication.getAppContext();
            // relPath is null and no writable check is asked for, so any usable primary files dir
            // is accepted.
            return getRootDirFromAppDir(getAppExternalDir(context, true, true, null, false));
        }

        return Environment.getExternalStorageDirectory();
    }

    /**
     * Null rather than an empty array when nothing is found. On API 23+ every hex-named or
     * removable root is returned.
     */
    public static String[] getBackupPaths() {
        String[] backupPaths = null;

        if (StorageUtils.API_AT_LEAST_23) {
            List<String> paths = getSerialNumberPaths();
            if (paths.size() > 0) {
                backupPaths = paths.toArray(new String[0]);
            }
        } else {
            String path = getRemovableSDPath();
            if (StringUtils.isNotEmpty(path)) {
                backupPaths = new String[]{path};
            }
        }

        return backupPaths;
    }

    /**
     * Lists roots of removable volumes by cutting each existing removable external files dir just
     * before "/Android/data/<app package>/files".
     */
    private static List getExternalRemovablePaths() {
        List paths = new ArrayList();

        for (File file : WelsavioBaseApplication.getAppContext().getExternalFilesDirs(null)) {
            if (file != null) {
                try {
                    if (Environment.isExternalStorageRemovable(file) && file.exists()) {
                        String path = file.getAbsolutePath();
                        // idx must be above zero, so a dir without this suffix, or one starting
                        // with it, is skipped.
                        int idx = path.indexOf(File.separatorChar + appFilesDir);
                        if (idx > 0) {
                            path = path.substring(0, idx);
                            paths.add(path);
                            DebugLog.logDebug("BaseStorageUtility", "[getExternalRemovablePaths] removable root=" + path);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logException("BaseStorageUtility", "[getExternalRemovablePaths] dir=" + file, e);
                }
            } else {
                DebugLog.logWarn("BaseStorageUtility", "[getExternalRemovablePaths] dir=null");
            }
        }

        return paths;
    }

    /**
     * Like getExternalRemovablePaths but keeps every volume, primary included, and does not
     * require the dir to exist.
     */
    private static List getExternalRootPaths() {
        List paths = new ArrayList();

        for (File file : WelsavioBaseApplication.getAppContext().getExternalFilesDirs(null)) {
            if (file != null) {
                try {
                    String pathString = file.getAbsolutePath();
                    int idx = pathString.indexOf(File.separatorChar + appFilesDir);

                    if (idx > 0) {
                        file = new File(pathString.substring(0, idx));
                        paths.add(file);
                        DebugLog.logDebug("BaseStorageUtility", "[getExternalRootPaths] root=" + file);
                    } else {
                        DebugLog.logWarn("BaseStorageUtility", "[getExternalRootPaths] not app path=" + pathString);
                    }
                } catch (Exception e) {
                    DebugLog.logException("BaseStorageUtility", "[getExternalRootPaths: dir=" + file, e);
                }
            } else {
                DebugLog.logWarn("BaseStorageUtility", "[getExternalRootPaths] dir=" + file);
            }
        }
        return paths;
    }

    /**
     * Climbs from a dir such as ".../0/Android/data/<app package>/files" through the package, data
     * and Android levels to ".../0". Null as soon as any level name differs.
     */
    private static File getRootDirFromAppDir(File file) {
        File root = file != null ? file.getParentFile() : null;
        root = root != null && TextUtils.equals(root.getName(), "com.lanretix.android.welsavio") ? root.getParentFile() : null;
        root = root != null && TextUtils.equals(root.getName(), "data") ? root.getParentFile() : null;
        root = root != null && TextUtils.equals(root.getName(), "Android") ? root.getParentFile() : null;

        DebugLog.logDebug("BaseStorageUtility", "[appDir2RootDir] \n\tapp=" + file + "\n\troot=" + root);
        return root;
    }

    /**
     * Null when the dir does not contain the expected files or cache suffix.
     */
    private static File getExternalRootFromDir(File dir, boolean isFiles) {
        String dirString = dir.getAbsolutePath();
        int idx = dirString.indexOf(File.separatorChar + (isFiles ? appFilesDir : appCacheDir));
        return idx > 0 ? new File(dirString.substring(0, idx)) : null;
    }

    /**
     * Needs read access only; write access is checked separately by isWritableWithSpace.
     */
    private static boolean isUsableDirectory(File root) {
        return root != null && root.exists() && root.isDirectory() && root.canRead();
    }

    /**
     * Expects a non-null root, so call sites test isUsableDirectory first.
     */
    private static boolean isWritableWithSpace(File root) {
        return root.exists() && root.canWrite() && root.getFreeSpace() > 0;
    }

    /**
     * relPath is appended only for the files dir; for cache it is ignored.
     */
    private static String getAppExternalRelativePath(boolean isFiles, String relPath) {
        return isFiles ? appFilesDir + (StringUtils.isEmpty(relPath) ? "" : File.separatorChar + relPath) : appCacheDir;
    }

    /**
     * Joins Android/data/<app package> under the given root, e.g. "/storage/1234-5678" gives
     * "/storage/1234-5678/Android/data/<app package>".
     */
    public static File resolveAppDir(File sdPath) {
        return new File(sdPath, appDataDir);
    }


    /**
     * Below API 24 the volume is never looked up, so the method always throws there.
     */
    public static Intent getVolumeIntent(Context context, String uuid) throws Exception {
        StorageVolume volume = StorageUtils.API_AT_LEAST_24 ? getStorageVolume(context, uuid) : null;
        if (volume == null) {
            throw new Exception("not exists volume uuid=" + uuid);
        }

        // createAccessIntent with a null directory asks for access to the whole volume, and the
        // tree intent serves the same role on API 29+.
        return StorageUtils.API_AT_LEAST_29 ? volume.createOpenDocumentTreeIntent() : volume.createAccessIntent(null);
    }

    /**
     * Takes the text after the last dot, e.g. "archive.tar.gz" gives "gz". A name without a dot
     * gives an empty string.
     */
    public static String getFileExtension(String name) {
        String ext = "";
        if (StringUtils.isNotEmpty(name) && name.contains(".")) {
            String[] extList = name.split("\\.");
            ext = extList[extList.length - 1];
        }
        return ext;
    }

    /**
     * Lowercases with a fixed locale so that MimeTypeMap lookups do not depend on the device
     * locale.
     */
    public static String getLowerCaseFileExtension(String name) {
        return getFileExtension(name).toLowerCase(Locale.JAPAN);
    }

}
