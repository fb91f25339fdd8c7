/*
 * Backs up the device's images to removable storage along with a JSON list that describes them,
 * and copies them back into DCIM on restore. Backup queries MediaStore for images outside the
 * backup paths and builds Image records with unique backup file names. It passes them through a
 * BackupListener to writeBackupJson, which writes the list and copies each file. Restore reads the
 * list back and keeps entries whose backup file still exists. It copies each one into DCIM through
 * MediaStore or a direct file copy, drops duplicates found by hash, and deletes each restored
 * source. Progress, per-file results and the stop or error state all go through the inherited task
 * methods.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backupmode.BaseProcess;

import app.backupmode.ProcessHost;

import app.backup2.MediaScanListener;

import app.backup2.BackupFolders;

import app.backup.modules.ModuleType;

import errors.CopyException;

import app.contacts.BaseStorageUtility;

import app.contacts.PermissionGroupResolver;

import app.contacts.StorageUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.lanretix.android.ausdbackup.data.BRMediaData;
import com.lanretix.android.ausdbackup.data.Image;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ExifDateUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.services.modules.BRInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Backup and restore use different roots: backup writes under getBackupDirPath and
 * getImageJsonPath, while restore reads from getBackupRootDirectory and getStorageJsonPath.
 */
public abstract class ImageBackupTask extends MediaStoreUpdateTask {

    private static final String TAG = "com.lanretix.android.ausdbackup.process.sdbackup.r";
    private static final Uri MEDIA_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Image[] EMPTY_IMAGES = new Image[0];
    /**
     * These aggregate projections make each query return a single row whose column 0 holds the
     * total bytes or the row count; getBackupSize and getPendingCount read that column.
     */
    private static final String[] SIZE_PROJECTION = new String[]{"SUM(_size)"};
    private static final String[] COUNT_PROJECTION = new String[]{"COUNT(_id)"};
    /**
     * Columns read for each image in backupImages; their indexes are looked up by name, so the
     * order here does not matter.
     */
    private static final String[] COLUMNS_PROJECTION = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME};

    public ImageBackupTask(Context context, MediaScanListener statusListener,
                           ProcessHost.ProcessMode mode, String tag) {

        super(context, statusListener, mode, tag);
    }

    /**
     * Lets backupImages report to its caller. The started callback fires only once at least one
     * image was collected, and the finished callback fires only after duplicate names were made
     * unique. A stop request in between means neither or only the first one runs.
     */
    protected interface BackupListener {

        /**
         * バックアップが開始されたコールバック
         */
        void onBackupStarted(BaseProcess.ProcessType processType, BRInfo brInfo);

        /***
         * バックアップが終了したコールバック
         * @param processType SDバックアップ種別
         * @param media バックアップデータ
         */
        void onBackupFinished(BaseProcess.ProcessType processType, ArrayList<? extends BRMediaData> media);
    }

    /**
     * Returns the entries listed in a JSON file whose backup file still exists. A missing file, a
     * null stream, a parse error or any other exception all give the shared empty array, so
     * callers never get null.
     */
    private Image[] readImageList(final File source) {

        if (source.exists()) {
            try (InputStream in = BaseStorageUtility.openInputStream(source);
                 InputStreamReader r = in == null ? null : new InputStreamReader(in)) {
                if (r == null) return EMPTY_IMAGES;
                Image[] images = new Gson().fromJson(r, Image[].class);
                return filterExistingImages(images);
            } catch (Exception e) {
                DebugLog.error(TAG, "[getImages] file=" + source, e);
            }
        } else {
            DebugLog.debug(TAG, "[getImages] Not exists file=" + source);
        }

        return EMPTY_IMAGES;
    }

    /**
     * Drops null entries and entries whose backup file is gone. The path is the backup root joined
     * to the backup file name by plain concatenation with no separator added, so root "/r/" and
     * name "IMG_1" check "/r/IMG_1".
     */
    private Image[] filterExistingImages(Image[] images) {
        if (images == null) return EMPTY_IMAGES;

        List<Image> validImages = new ArrayList<>(Arrays.asList(images));
        Iterator<Image> it = validImages.iterator();

        while (it.hasNext()) {
            Image image = it.next();
            String path = image != null ? getBackupRootDirectory()+ image.getBackupFilename() : null;
            File file = path != null ? new File(path) : null;

            if (file == null || !file.exists()) {
                it.remove();
            }
        }
        return validImages.toArray(new Image[0]);
    }

    /**
     * Counts MediaStore images whose DATA column matches none of the backup path prefixes. It
     * returns 0 when the cursor is null, empty or the query throws.
     */
    @Override
    public int getPendingCount() {
        String[] paths = BaseStorageUtility.getBackupPaths();
        String selection = buildNotLikeSelection(paths);

        try (Cursor c = context.getContentResolver().query(MEDIA_URI, COUNT_PROJECTION, selection, paths, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "[getBackupCount]", e);
        }

        return 0;
    }

    @Override
    protected String getBackupDirPath() {
        return BaseStorageUtility.getRemovableSDBackupPath(context) + BackupFolders.imagePath;
    }

    /**
     * Number of entries in the restore-side JSON whose backup file still exists. Restore deletes
     * each source file it copies successfully, so the count falls as files are restored.
     */
    @Override
    public int getFailedCount() {
        return readImageList(new File(getStorageJsonPath())).length;
    }

    /**
     * Ends early when stopped or in error. Otherwise it collects images and, through the listener,
     * reports progress and then writes the JSON and copies the files.
     */
    public void startBackup() {
        if (isStopRequested() || isErrorState()) return;

        statusListener.onMessage(getTitle(BackupTarget.IMAGE.getName()));
        // A non-null result from the permission lookup means something is denied, so the backup
        // ends without calling backupImages.
        if (PermissionGroupResolver.getDeniedPermissions(context, 1) != null) return;

        backupImages(BaseProcess.BaseProcessType.SD_BACKUP, null, new BackupListener() {
            @Override
            public void onBackupStarted(BaseProcess.ProcessType processType, BRInfo brInfo) {
                // The total size is passed as both size arguments, and the pending count is
                // queried again here with the same filter used for collection.
                long totalBackupSize = getBackupSize();
                int imageBackupStatus = getPendingCount();

                notifyProgress(ModuleType.IMAGE, imageBackupStatus, totalBackupSize, totalBackupSize);
            }

            @Override
            public void onBackupFinished(BaseProcess.ProcessType processType, ArrayList<? extends BRMediaData> media) {
                // backupImages only ever adds Image objects to its list, so this cast holds for
                // lists coming from that method.
                writeBackupJson((ArrayList<Image>) media);
            }
        });
    }

    /**
     * Works in two phases. The first reads every matching MediaStore row into an Image whose
     * backup name is the cleaned file name without its extension. The second renames clashing
     * backup names before handing the list to the listener. A failure while reading is logged, and
     * the images collected up to that point are still used.
     */
    public void backupImages(BaseProcess.ProcessType processType, BRInfo brInfo, BackupListener listener) {
        DebugLog.debug(TAG, "[backup] start processType:" + processType);

        String[] paths = BaseStorageUtility.getBackupPaths();
        // The clone is taken before buildNotLikeSelection appends "%" to each element of paths.
        // That keeps the prefix check below working on the raw paths.
        String[] excludedPaths = paths == null ? null : paths.clone();
        String selection = buildNotLikeSelection(paths);
        ArrayList<Image> media = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MEDIA_URI, COLUMNS_PROJECTION, selection, paths, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                int indexData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int indexId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int indexMime = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
                int indexSize = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int indexDisplayName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

                if (!cursor.moveToFirst()) {
                    return;
                }
                do {
                    // Returning here skips both listener callbacks, so no JSON or files are
                    // written.
                    if (isStopRequested() || isErrorState()) return;

                    String path = cursor.getString(indexData);

                    // Skip files whose real path lies under one of the excluded paths
                    if (paths != null) {
                        try {
                            // The canonical form resolves links and "..", so the prefix test
                            // matches the real location. If resolution throws, the row is skipped.
                            String canonicalPath = new File(path).getCanonicalPath();
                            boolean isInternal = false;
                            for (String internalPath : excludedPaths) {
                                if (canonicalPath.startsWith(internalPath)) {
                                    isInternal = true;
                                    break;
                                }
                            }
                            if (isInternal) {
                                continue;
                            }
                        } catch (Exception e) {
                            DebugLog.info(TAG, "[backup] file=" + path);
                            continue;
                        }
                    }

                    Image data = new Image();
                    data.setUri(Uri.withAppendedPath(MEDIA_URI, cursor.getString(indexId)));
                    data.setData(path);
                    data.setMime_type(cursor.getString(indexMime));
                    data.setSize(cursor.getLong(indexSize));
                    String originalFilename = null;
                    // The name is taken from the last DATA path segment only when neither case
                    // applies: an SD backup with scoped storage, or another process type on API 29
                    // or later. Otherwise it falls back to the DISPLAY_NAME column.
                    if (!(processType == BaseProcess.BaseProcessType.SD_BACKUP && StorageUtils.isScopedStorageApplicable()
                            || processType != BaseProcess.BaseProcessType.SD_BACKUP && StorageUtils.API_AT_LEAST_29)) {

                        String[] splitString = StringUtils.isEmpty(path) ? null : path.split(java.util.regex.Pattern.quote("/"));
                        if (splitString != null) {
                            // Strips the characters " | : < > * ?, so a last segment of a:b?.jpg
                            // becomes ab.jpg.
                            originalFilename = splitString[splitString.length - 1].replaceAll("[\"|:<>*?]", "");
                        }
                    }

                    if (originalFilename == null) {
                        originalFilename = cursor.getString(indexDisplayName);
                    }

                    // Backslashes and spaces are removed from both name sources, so "My Pic.jpg"
                    // is stored as "MyPic.jpg".
                    originalFilename = originalFilename.replace("\\", "");

                    originalFilename = originalFilename.replace(" ", "");
                    data.setOriginalFilename(originalFilename);




                    // The index must be greater than 0, so a name starting with its only dot, such
                    // as ".nomedia", keeps its full text as the backup name; "IMG_1.jpg" becomes
                    // "IMG_1".
                    if (originalFilename.lastIndexOf(".") > 0) {

                        int index = originalFilename.lastIndexOf(".");

                        originalFilename = originalFilename.substring(0, index);

                    }

                    data.setBackupFilename(originalFilename);
                    media.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.warn(TAG, "[backup]", e);
        }
        
        // With nothing collected, neither callback runs, so no JSON file is written.
        if (media.isEmpty()) return;

        listener.onBackupStarted(processType, brInfo);
        // Each name is compared with every other entry, ignoring case, and each match gets a
        // counter suffix. For example, names a, a and A: at i=0 the entry at j=1 becomes a(1) and
        // the entry at j=2 becomes A(2), after which no names clash.
        for (int i = 0; i < media.size(); i++) {

            String backupFilenameOne = media.get(i).getBackupFilename();

            int size = 1;

            for (int j = 0; j < media.size(); j++) {
                if (isStopRequested() || isErrorState()) return;

                if (i != j) {
                    Image data2 = media.get(j);

                    if (StringUtils.isNotEmpty(backupFilenameOne)
                            && backupFilenameOne.equalsIgnoreCase(media.get(j).getBackupFilename())) {
                        String backupFilenameTwo = data2.getBackupFilename();

                        data2.setBackupFilename(backupFilenameTwo + "(" + (size) + ")");

                        // The original name gets the same suffix, so IMG_1.jpg with backup name
                        // IMG_1 becomes IMG_1(1).jpg and the restored file keeps a distinct name.
                        data2.setOriginalFilename(data2.getOriginalFilename().replace(backupFilenameTwo, data2.getBackupFilename()));

                        size++;

                    }

                }
            }
        }

        listener.onBackupFinished(processType, media);

    }

    protected String getImageJsonPath() {
        return getBackupDirPath() + "Image.json";
    }

    /**
     * Sums the _size column over the same images that getPendingCount counts. It returns 0 on a
     * null or empty cursor or an exception.
     */
    public long getBackupSize() {
        long backupSize = 0;
        String[] paths = BaseStorageUtility.getBackupPaths();
        String selection = buildNotLikeSelection(paths);
        try (Cursor cursor = context.getContentResolver().query(MEDIA_URI, SIZE_PROJECTION, selection, paths, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                backupSize = cursor.getLong(0);
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "[getBackupSize]", e);
        }
        return backupSize;
    }

    /**
     * Restore-side root; filterExistingImages and restoreImages build source file paths from it.
     */
    public String getBackupRootDirectory(){
        return BaseStorageUtility.getRemovableSDRestorePath()
                +BackupFolders.imagePathAlias;
    }
    protected String getStorageJsonPath() {
        return getBackupRootDirectory() + "Image.json";
    }

    public long getImageTotalSize() {
        return StorageUtils.getMediaUsedSize(ModuleType.IMAGE);
    }

    /**
     * Restores every listed image whose backup file exists into a new DCIM folder. Each source is
     * deleted once it has been copied, and the whole source folder is deleted when every recorded
     * result is a success.
     */
    public void restoreImages() {
        if (isStopRequested() || isErrorState()) return;

        statusListener.onMessage(getTitleForType(BackupTarget.IMAGE.getName(), BackupTarget.IMAGE.toModuleType()));
        if (PermissionGroupResolver.getDeniedPermissions(context, 1) != null) return;

        MediaStoreManager manager = MediaStoreManager.getInstance();
        // The device media data is refreshed before any duplicate lookups by hash are made below.
        manager.updateInternalMediaData(com.lanretix.android.welsavio.provider.MediaType.IMAGE);

        Image[] images = readImageList(new File(getStorageJsonPath()));
        // Nothing is restored when the JSON is missing, unreadable or lists no existing files.
        if (images.length <= 0) return;

        List<Boolean> lResult = new ArrayList<>();
        long totalBackupSize = getImageTotalSize();
        // getFailedCount reads the JSON again, so the count reported here matches the filtered
        // list.
        notifyProgress(ModuleType.IMAGE, getFailedCount(), totalBackupSize, totalBackupSize);

        long lTotalSize = 0;

        File src = new File(getBackupRootDirectory());
        String storagePath = BaseStorageUtility.getInternalStoragePath();

        // Without a source folder or an internal storage path, the restore ends before creating
        // any destination.
        if (!src.exists() || StringUtils.isEmpty(storagePath)) return;
        if (isStopRequested() || isErrorState()) return;

        File destDir = BackupTaskBase.createBackupFile(BackupTaskBase.DirectoryType.DCIM);
        // The MediaStore relative path points at the same folder name as destDir, so both copy
        // paths below write into one location.
        String relativePath = Environment.DIRECTORY_DCIM + File.separator + "auBackup" + File.separator + destDir.getName();

        // Before API 29 the folder is created directly. On newer versions MediaStore places the
        // file by RELATIVE_PATH.
        if (!StorageUtils.API_AT_LEAST_29) {
            boolean result = destDir.mkdirs();
            DebugLog.debug(TAG, "[restore] " + "Less equal P mkdir:" + destDir + " result:" + result);
        }

        for (Image image : images) {
            if (isStopRequested() || isErrorState()) return;

            boolean isSuccess = false;
            File srcFile = new File(src, image.getBackupFilename());
            File dstFile = new File(destDir, image.getOriginalFilename());
            // Rejects backup or original names that resolve outside their folder, for example a
            // name containing "../". Each such entry is recorded as a failure.
            if (!isWithinDirectory(src, srcFile) || !isWithinDirectory(destDir, dstFile)) {
                DebugLog.debug(TAG, "[restore] invalid entry\n\tsrc=" + srcFile + "\n\tdst=" + dstFile);
                lResult.add(false);
                recordResult(false);
                setTotalSize(lTotalSize);
                continue;
            }
            // The size is added before the existence check, so missing sources still count toward
            // the reported total.
            lTotalSize += srcFile.length();
            // When the source is missing but the destination exists, the entry counts as a
            // success. When neither exists, it is skipped with no recorded result, so it cannot
            // block the final folder deletion.
            if (!srcFile.exists()) {
                if (dstFile.exists()) {
                    recordResult(true);
                    setTotalSize(lTotalSize);
                }
                continue;
            }

            try {

                if (StorageUtils.API_AT_LEAST_29) {
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, dstFile.getName());
                    values.put(MediaStore.Images.Media.MIME_TYPE, image.getMime_type());
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
                    // A pending row stays hidden from other apps until IS_PENDING is cleared after
                    // the copy.
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);

                    Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri("external_primary"), values);
                    if (uri != null) {

                        long size;
                        try {
                            size = StorageUtils.copyFileToUri(srcFile, destDir, uri);
                        } catch (Throwable t) {
                            // Removes the half-created row when the copy fails, then rethrows so
                            // the catch blocks below decide whether the loop stops.
                            resolver.delete(uri, null, null);
                            throw t;
                        }
                        String date = ExifDateUtils.getTakenDateFromUri(context, uri);
                        Date dateTime = ExifDateUtils.parseExifDate(date);
                        values.clear();
                        values.put(MediaStore.Images.Media.IS_PENDING, 0);
                        values.put(MediaStore.Images.Media.SIZE, size);
                        // DATE_MODIFIED is in seconds: the Exif date in milliseconds divided by
                        // 1000, or the current time when no date parses.
                        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTime == null ? System.currentTimeMillis() / 1000 : dateTime.getTime() / 1000);
                        resolver.update(uri, values, null, null);

                        String path = manager.createHashFromUri(uri, com.lanretix.android.welsavio.provider.MediaType.IMAGE);
                        if (StringUtils.isNotEmpty(path)) {

                            isSuccess = true;
                            // A non-empty hash counts as success even when the hash matches
                            // existing local media; in that case the new row is deleted, so the
                            // image is not stored twice.
                            if (!manager.getLocalMediaInfo(path, com.lanretix.android.welsavio.provider.MediaType.IMAGE).isEmpty()) {
                                DebugLog.debug(TAG, "[restoreImageFilesAriel] 重複メディア uri=" + uri);
                                resolver.delete(uri, null, null);
                            }
                        }
                    } else {
                        DebugLog.debug(TAG, "[restoreImageFiles] uri is null");
                    }
                } else {
                    // Pre-29 path: copies the file, then deletes it if its hash matches existing
                    // local media. Otherwise a media scan is requested so it shows up in
                    // MediaStore.
                    StorageUtils.copyFile(srcFile, dstFile);
                    String exifHashValue = manager.createHashFromFile(dstFile.getAbsolutePath());

                    if (!manager.getLocalMediaInfo(exifHashValue, com.lanretix.android.welsavio.provider.MediaType.IMAGE).isEmpty()) {
                        DebugLog.debug(TAG, "[restore] 重複メディア " + dstFile);
                        BaseStorageUtility.deleteFile(dstFile);
                    } else {

                        MediaScannerConnection.scanFile(context, new String[] {dstFile.getAbsolutePath()}, null, (path, uri) -> {logScanCompleted(path, uri);});
                    }

                    isSuccess = true;
                }

                // The source size is added to progress whether or not the copy succeeded, but the
                // source is deleted only on success.
                addSize(srcFile.length());
                if (isSuccess) {
                    BaseStorageUtility.deleteFile(srcFile);
                }

            } catch (CopyException e) {
                DebugLog.error(TAG, "[restore] copy error\n\tsrc=" + srcFile + "\n\tdst=" + dstFile, e);
                // A copy error from running out of free space stops the whole restore, while other
                // errors only fail the current entry. The finally block still records the result
                // either way.
                sendFreeSpaceError(BaseProcess.BaseProcessType.SD_RESTORE);
                return;
            } catch (Throwable e) {
                DebugLog.error(TAG, "[restore] error\n\tsrc=" + srcFile + "\n\tdst=" + dstFile, e);
            } finally {

                lResult.add(isSuccess);
                recordResult(isSuccess);
                setTotalSize(lTotalSize);
            }
        }

        // The source folder is deleted only when at least one result was recorded and none of them
        // is false.
        if (lResult.size() > 0 && !lResult.contains(false)) {
            StorageUtils.deleteFile(src);
        }
    }

    /**
     * Writes the image list as JSON, then copies each image into the backup folder. If the run
     * ends without every step done, including a stop, a free-space error or any copy failure, the
     * finally block deletes the whole folder, JSON included.
     */
    protected void writeBackupJson(ArrayList<Image> media) {
        File jsonFile = new File(getImageJsonPath());
        String json = null;
        try {
            json = toJson(media);
            // Free space is checked against the JSON text length before anything is created, so a
            // shortage reports an error and leaves no folder behind.
            StorageUtils.checkFreeSpace(jsonFile, json.length());
        } catch (CopyException e) {
            DebugLog.error(TAG, "[writeBackupSD] json", e);
            sendFreeSpaceError(BaseProcess.BaseProcessType.SD_BACKUP);
            return;
        } catch (Exception e) {
            DebugLog.error(TAG, "[writeBackupSD] json", e);
            return;
        }
        File dstDir = new File(getBackupDirPath());
        // mkdirs returns false when the folder already exists; the result is only logged.
        DebugLog.debug(TAG, "[writeBackupSD] " + dstDir + "\n\tmkdirs result=" + dstDir.mkdirs());
        boolean completed = false;
        try {
            // Opening with append set to false replaces any earlier JSON, and the text is written
            // as UTF-8.
            try (FileOutputStream fos = new FileOutputStream(jsonFile, false);
                 OutputStreamWriter w = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {
                w.write(json);
                w.flush();
            } catch (Exception e) {
                DebugLog.error(TAG, "[writeBackupSD] wirte", e);
                return;
            }

            long totalBackupSize = 0;
            for (Image data : media) {
                // Marks the run as unsuccessful before returning; the finally block then deletes
                // the partial folder.
                if (isStopRequested() || isErrorState()) {
                    invalidateSuccess();
                    return;
                }

                Uri uri = data.getUri();
                File file = StringUtils.isEmpty(data.getData()) ? null : new File(data.getData());
                File dstFile = new File(dstDir, data.getBackupFilename());
                boolean isSuccess = false;
                try {
                    long size;
                    // Uses the file's length on disk when scoped storage does not apply and a path
                    // is known. Otherwise it uses the size MediaStore reported.
                    if (!StorageUtils.isScopedStorageApplicable() && file != null) {
                        size = file.length();
                    } else {
                        size = data.getSize();
                    }
                    // The space check runs per file, so a shortage partway through stops the run
                    // with a free-space error.
                    StorageUtils.checkFreeSpace(dstFile, size);
                    BackupTaskBase.copyStreamToFile(uri, dstFile);
                    totalBackupSize += size;
                    isSuccess = true;
                    addSize(size);
                } catch (CopyException e) {
                    DebugLog.error(TAG, "[writeBackupSD] Cannot copy\n\tsrc=" + file + " (uri=" + uri + ")\n\tdst=" + dstFile, e);
                    sendFreeSpaceError(BaseProcess.BaseProcessType.SD_BACKUP);
                    return;
                } catch (Exception e) {
                    DebugLog.error(TAG, "[writeBackupSD] Cannot copy\n\tsrc=" + file + " (uri=" + uri + ")\n\tdst=" + dstFile, e);
                    return;
                } finally {
                    // Every attempted file records its result, and the running total only includes
                    // sizes that were copied.
                    recordResult(isSuccess);
                    setTotalSize(totalBackupSize);
                }
            }

            // Migration runs only after every file was copied; if it throws, completed stays false
            // and the folder is deleted.
            if (StorageUtils.isSdMigrationRequired()) {
                moveBackupSdFile();
            }
            completed = true;
        } finally {
            // The backup folder is kept only when every file was copied
            if (!completed) {
                StorageUtils.deleteFile(dstDir);
            }
        }
    }

    /**
     * Compares canonical paths against the base path with a trailing separator, so "/a/b2/x" is
     * not treated as inside "/a/b". Any IOException counts as outside.
     */
    private static boolean isWithinDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static void logScanCompleted(String path, Uri uri) {
        DebugLog.debug(TAG, "[restore] scan completed\n\tpath=" + path + "\n\turi=" + uri);
    }

    /**
     * Builds one "not like ?" clause per path, joined by AND, and appends "%" to each element of
     * the caller's array in place. For ["/a/", "/b/"] it returns two clauses with arguments "/a/%"
     * and "/b/%". A null or empty array gives null, meaning no filter.
     */
    private static String buildNotLikeSelection(String[] paths) {
        if (paths != null && paths.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < paths.length; i++) {
                if (i != 0) {
                    builder.append(" AND ");
                }
                builder.append(MediaStore.Images.Media.DATA)
                        .append(" not like ?");
                // This mutation is why callers pass the same array as the selection arguments, and
                // why backupImages clones the array first.
                paths[i] += "%";
            }
            return builder.toString();
        }
        return null;
    }
}
