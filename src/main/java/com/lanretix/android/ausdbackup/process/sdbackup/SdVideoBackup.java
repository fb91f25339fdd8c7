/*
 * Copies device videos listed in MediaStore to a video folder on the removable SD card and
 * restores them back. Backup queries MediaStore for videos outside the excluded backup paths and
 * builds a Video record per row with a de-duplicated backup filename. It hands that list through
 * BackupCallback: onStarted reports totals, and onCollected writes a JSON index followed by each
 * file's bytes. Restore reads the JSON index from the restore path, keeps entries whose files
 * still exist, and copies each into Movies through MediaStore (API 29+) or a direct file copy,
 * skipping hash duplicates and deleting restored sources. Progress goes through inherited
 * recordResult, setTotalSize and addSize, and the loops poll isStopRequested and isErrorState.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup.modules.ModuleType;

import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;

import app.backupmode.BaseProcess;
import app.backupmode.BaseProcess.BaseProcessType;
import app.backupmode.BaseProcess.ProcessType;
import app.backupmode.ProcessHost;

import app.contacts.BaseStorageUtility;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import errors.CopyException;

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
import com.lanretix.android.ausdbackup.data.Video;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ExifDateUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.provider.MediaType;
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
 * Abstract base for the SD video backup and restore steps; it relies on the inherited context,
 * statusListener and progress helpers from MediaStoreUpdateTask.
 */
public abstract class SdVideoBackup extends MediaStoreUpdateTask {
    private static final String
            TAG = "com.lanretix.android.ausdbackup.process.sdbackup.x";

    private static final Uri
            VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * The SIZE and COUNT projections are aggregates, so their queries return a single row whose
     * column 0 holds the total; BACKUP_PROJECTION lists the five columns runBackup reads per
     * video.
     */
    private static final String[]
            SIZE_PROJECTION = {"SUM(_size)"},
            COUNT_PROJECTION = {"COUNT(_id)"},
            BACKUP_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME
    };

    /**
     * Shared zero-length result returned on every failure path of readVideos, so callers can use
     * length without null checks.
     */
    private static final Video[]
            EMPTY_VIDEOS = new Video[]{};

    public SdVideoBackup(Context context, MediaScanListener statusListener, ProcessHost.ProcessMode mode, String logName) {
        super(context, statusListener, mode, logName);
    }

    /**
     * 実際に存在しているファイルのみを対象にする
     */
    private Video[] filterExistingVideos(Video[] lists) {
        // A null array, which Gson yields for an empty or "null" JSON document, becomes the shared
        // empty result.
        if (lists == null) return EMPTY_VIDEOS;
        List<Video> tmp = new ArrayList<>(Arrays.asList(lists));
        Iterator<Video> itr = tmp.iterator();
        while (itr.hasNext()) {
            Video video = itr.next();
            String path = null;
            // Null entries, which a JSON array can contain, are dropped along with entries whose
            // backup file is missing from the restore folder.
            if (video != null) {
                path = getVideoRootPath() + video.getBackupFilename();
            }

            if (path == null || !new File(path).exists()) {
                itr.remove();
            }
        }
        return tmp.toArray(new Video[0]);
    }

    /**
     * Parses the JSON index at the given path into Video records and filters them to files that
     * still exist; a missing file, a null stream or any parse error yields an empty array.
     */
    private Video[] readVideos(File file) {
        if (file.exists()) {
            try (InputStream in = BaseStorageUtility.openInputStream(file);
                 InputStreamReader reader = in == null ? null : new InputStreamReader(in)) {
                return reader == null
                        ? EMPTY_VIDEOS
                        : filterExistingVideos(new Gson().fromJson(reader, Video[].class));
            } catch (Exception e) {
                DebugLog.error(TAG, "[getVideos] file=" + file, e);
            }
        } else {
            DebugLog.d(TAG, "[getVideos] Not exists file=" + file);
        }
        return EMPTY_VIDEOS;
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved before the check; appending
     * the separator makes base "/a/b" reject "/a/bc/x". Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static void logScanCompleted(String path, Uri uri) {
        DebugLog.d(TAG, "[restore] scan completed"
                + "\n\tpath=" + path
                + "\n\turi=" + uri);
    }

    /**
     * Builds a MediaStore selection that excludes every given path prefix and mutates the array in
     * place so it can serve as the selection arguments. For {"/sd/bk"} the result is "_data not
     * like ?" and the array becomes {"/sd/bk%"}; null or empty input gives a null selection,
     * meaning no filter.
     */
    private static String buildExcludeSelection(String[] paths) {
        if (paths != null && paths.length > 0) {
            StringBuilder selection = new StringBuilder();
            for (int i = 0; i < paths.length; i++) {
                if (i != 0) {
                    selection.append(" AND ");
                }
                selection.append(MediaStore.Video.Media.DATA);
                selection.append(" not like ?");
                // This edit persists in the caller's array; runBackup clones the array beforehand
                // to keep the un-suffixed prefixes for its own startsWith check.
                paths[i] += "%";
            }
            return selection.toString();
        }

        return null;
    }

    @Override
    public int getPendingCount() {
        String[] paths = BaseStorageUtility.getBackupPaths();
        String selection = buildExcludeSelection(paths);

        try (Cursor cursor = context.getContentResolver().query(
                VIDEO_URI,
                COUNT_PROJECTION,
                selection,
                paths,
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.warn(TAG, "[getBackupCount]", e);
        }
        return 0;
    }

    @Override
    protected String getBackupDirPath() {
        return BaseStorageUtility.getRemovableSDBackupPath(context) + BackupFolders.videoPath;
    }

    @Override
    public int getFailedCount() {
        Video[] videos = readVideos(new File(getVideoJsonPath()));
        return videos.length;
    }

    /**
     * Entry point for SD backup: aborts on stop or error, posts the title, and aborts if the
     * permission resolver reports any denied permissions before querying MediaStore.
     */
    public void startBackup() {
        if (isStopRequested() || isErrorState()) {
            return;
        }
        statusListener.onMessage(getTitle(BackupTarget.VIDEO.getName()));
        if (PermissionGroupResolver.getDeniedPermissions(context, 1) != null) {
            return;
        }
        runBackup(BaseProcess.BaseProcessType.SD_BACKUP, null, new BackupCallback() {
            @Override
            public void onStarted(ProcessType processType, BRInfo brInfo) {
                // Totals are computed only after runBackup found at least one video, since it
                // returns before onStarted when the list is empty.
                long totalSize = getBackupSize();
                int fileCount = getPendingCount();
                notifyProgress(ModuleType.VIDEO, fileCount, totalSize, totalSize);
            }

            @Override
            public void onCollected(ProcessType processType, ArrayList<BRMediaData> metadata) {
                writeBackupToSd(metadata);
            }
        });
    }

    /**
     * MediaStoreから対象動画一覧を取得する
     */
    protected void runBackup(BaseProcess.ProcessType processType, BRInfo brInfo, BackupCallback callback) {
        // Collects one Video per MediaStore row, then renames duplicates and passes the list to
        // the callback; a stop or error during either loop returns without calling onCollected.
        DebugLog.d(TAG, "[backup] start processType:" + processType);
        String[] paths = BaseStorageUtility.getBackupPaths();
        // Cloned before buildExcludeSelection appends "%" to each element of paths, so the loop
        // below compares against the plain prefixes.
        String[] excludedPaths = paths == null ? null : paths.clone();
        String selection = buildExcludeSelection(paths);
        ArrayList<BRMediaData> metadata = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(
                VIDEO_URI,
                BACKUP_PROJECTION,
                selection,
                paths,
                null)) {

            // cursor has object
            if (cursor != null && cursor.moveToFirst()) {
                // getting the column indexes
                int
                        idxFilePath = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA),
                        videoId = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID),
                        mimeType = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE),
                        size = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE),
                        displayName = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);

                do {
                    if (isStopRequested() || isErrorState()) {
                        return;
                    }
                    String filePath = cursor.getString(idxFilePath);
                    boolean checkPath;
                    // With no backup paths there is no exclusion; otherwise the canonical file
                    // path is checked against each prefix, and a path that cannot be canonicalised
                    // is skipped rather than backed up.
                    if (paths == null) {
                        checkPath = true;
                    } else {
                        try {
                            String canonicalPath = new File(filePath).getCanonicalPath();
                            // 除外パス配下のファイルは対象外
                            boolean excluded = false;
                            for (String path : excludedPaths) {
                                if (canonicalPath.startsWith(path)) {
                                    excluded = true;
                                    break;
                                }
                            }
                            checkPath = !excluded;
                        } catch (Exception e) {
                            DebugLog.info(TAG, "[backup] file=" + filePath);
                            checkPath = false;
                        }
                    }
                    if (checkPath) {
                        BRMediaData data = new Video();
                        data.setUri(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(videoId)));
                        data.setData(filePath);
                        data.setMime_type(cursor.getString(mimeType));
                        data.setSize(cursor.getLong(size));
                        String OriginalFilename;
                        String[] split = null;
                        // The display name is used under scoped storage for SD backup, or on API
                        // 29+ for other process types; otherwise the last path segment is taken
                        // with the characters " | : < > * ? removed.
                        if ((processType == BaseProcessType.SD_BACKUP && StorageUtils.isScopedStorageApplicable())
                                || (processType != BaseProcessType.SD_BACKUP && StorageUtils.API_AT_LEAST_29)) {
                            OriginalFilename = cursor.getString(displayName);
                        } else {
                            if (!StringUtils.isEmpty(filePath)) {
                                split = filePath.split("/");
                                OriginalFilename = split[split.length - 1].replaceAll("[\"|:<>*?]", "");
                            } else {
                                OriginalFilename = cursor.getString(displayName);
                            }
                        }
                        // Backslashes and spaces are removed in every case: "my clip.mp4" becomes
                        // "myclip.mp4", and the backup filename below becomes "myclip".
                        OriginalFilename = OriginalFilename.replace("\\", "").replace(" ", "");
                        data.setOriginalFilename(OriginalFilename);

                        // The extension is cut only when a dot appears after the first character,
                        // so ".hidden" keeps its full name as the backup filename.
                        if (OriginalFilename.lastIndexOf(".") > 0) {
                            OriginalFilename = OriginalFilename.substring(0, OriginalFilename.lastIndexOf("."));
                        }
                        data.setBackupFilename(OriginalFilename);
                        metadata.add(data);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.warn(TAG, "[backup]", e);
        }
        // No matching videos means neither callback runs, so nothing is written to the SD card.
        if (metadata.isEmpty()) {
            return;
        }

        callback.onStarted(processType, brInfo);
        // For each name, every later case-insensitive match is suffixed with a running counter.
        // Three entries named "clip" become "clip", "clip(1)", "clip(2)": at i=0 both others are
        // renamed, and at i=1 "clip(1)" matches nothing. The original filename is edited the same
        // way, so "clip.mp4" becomes "clip(1).mp4".
        for (int i = 0; i < metadata.size(); i++) {
            String compareFilename = metadata.get(i).getBackupFilename();
            int duplicateSameCount = 1;
            for (int j = 0; j < metadata.size(); j++) {
                if (isStopRequested() || isErrorState()) {
                    return;
                }
                if (i != j) {
                    BRMediaData data2 = metadata.get(j);
                    if (StringUtils.isNotEmpty(compareFilename) &&
                            (compareFilename).equalsIgnoreCase(metadata.get(j).getBackupFilename())) {
                        String dataname = data2.getBackupFilename();
                        data2.setBackupFilename(dataname + "(" + (duplicateSameCount) + ")");
                        data2.setOriginalFilename(data2.getOriginalFilename()
                                .replace(dataname, data2.getBackupFilename()));
                        duplicateSameCount++;
                    }
                }
            }
        }

        callback.onCollected(processType, metadata);
    }

    /**
     * The JSON index written during backup, inside the SD backup video folder.
     */
    protected String getBackupJsonPath() {
        return getBackupDirPath() + "Video.json";
    }

    /**
     * Sums _size over the same excluded-path selection used for counting; returns 0 on no row or
     * on error.
     */
    public long getBackupSize() {
        String[] paths = BaseStorageUtility.getBackupPaths();
        String selection = buildExcludeSelection(paths);

        try (Cursor cursor = context.getContentResolver().query(
                VIDEO_URI,
                SIZE_PROJECTION,
                selection,
                paths,
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "[getBackupSize]", e);
        }
        return 0L;
    }

    /**
     * Restore-side folder on the removable SD card; both the JSON index and the video files are
     * looked up here during restore.
     */
    public String getVideoRootPath() {
        return BaseStorageUtility.getRemovableSDRestorePath() + BackupFolders.videoPathAlias;
    }

    protected String getVideoJsonPath() {
        return getVideoRootPath() + "Video.json";
    }

    public long getUsedVideoSize() {
        return StorageUtils.getMediaUsedSize(ModuleType.VIDEO);
    }

    /**
     * Restores videos listed in the restore folder's JSON into Movies/auBackup/<restore folder
     * name>, deleting each successfully restored source, and the whole folder once every attempted
     * entry succeeded.
     */
    public void restoreVideos() {
        if (isStopRequested() || isErrorState()) {
            return;
        }
        statusListener.onMessage(getTitleForType(BackupTarget.VIDEO.getName(), BackupTarget.VIDEO.toModuleType()));
        if (PermissionGroupResolver.getDeniedPermissions(context, 1) != null) {
            return;
        }

        // 現在のアルバム/ビデオメディア情報を更新
        MediaStoreManager mediaStoreManager = MediaStoreManager.getInstance();
        // Refreshed before copying so that the duplicate hash lookups below compare against
        // current device media.
        mediaStoreManager.updateInternalMediaData(MediaType.VIDEO);

        Video[] videos = readVideos(new File(getVideoJsonPath()));
        if (videos.length <= 0) {
            return;
        }
        List<Boolean> restoreCheck = new ArrayList<>();
        long totalSize = getUsedVideoSize();
        notifyProgress(ModuleType.VIDEO, getFailedCount(), totalSize, totalSize);

        File dir = new File(getVideoRootPath());
        // 内部ストレージルートディレクトリ
        String storageInternal = BaseStorageUtility.getInternalStoragePath();
        if (dir.exists() && !StringUtils.isEmpty(storageInternal)) {
            if (isStopRequested() || isErrorState()) {
                return;
            }

            File restoreDir = BackupTaskBase.createBackupFile(BackupTaskBase.DirectoryType.MOVIES);
            File dstFile;
            // MediaStore RELATIVE_PATH for the API 29+ insertions, built from the same folder name
            // as restoreDir so both branches target the same location.
            String relativePath = Environment.DIRECTORY_MOVIES + File.separator + "auBackup" + File.separator + restoreDir.getName();
            if (!StorageUtils.API_AT_LEAST_29) {
                DebugLog.d(TAG, "[restore] Less equal P mkdir:" + restoreDir + " result:" + restoreDir.mkdirs());
            }

            long writeSize = 0;
            for (BRMediaData data : videos) {
                if (isStopRequested() || isErrorState()) {
                    return;
                }
                File srcFile = new File(dir, data.getBackupFilename());
                dstFile = new File(restoreDir, data.getOriginalFilename());
                // Names come from the JSON, so a name that resolves outside its folder through
                // ".." or separators is counted as a failure and not copied.
                if (!isInsideDirectory(dir, srcFile) || !isInsideDirectory(restoreDir, dstFile)) {
                    DebugLog.d(TAG, "[restore] invalid file name"
                            + "\n\tsrc=" + srcFile
                            + "\n\tdst=" + dstFile);
                    restoreCheck.add(false);
                    recordResult(false);
                    continue;
                }
                // Added before the existence check; File.length returns 0 for a missing file, so
                // skipped entries do not inflate the total.
                writeSize += srcFile.length();
                // A missing source with an existing destination is treated as already restored;
                // neither case is added to restoreCheck.
                if (!srcFile.exists()) {
                    if (dstFile.exists()) {
                        recordResult(true);
                        setTotalSize(writeSize);
                    }
                    continue;
                }

                boolean success = false;
                try {
                    if (StorageUtils.API_AT_LEAST_29) {
                        ContentResolver resolver = context.getContentResolver();

                        // フォルダにビデオを保存するのに必要な情報を設定する
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DISPLAY_NAME, dstFile.getName());
                        values.put(MediaStore.Video.Media.MIME_TYPE, data.getMime_type());
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
                        // The entry stays pending while its bytes are written, and is published by
                        // the update that clears IS_PENDING.
                        values.put(MediaStore.Video.Media.IS_PENDING, 1);

                        Uri uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

                        if (uri == null) {
                            DebugLog.d(TAG, "[restoreVideoFiles] uri is null");
                            success = false;
                        } else {
                            long fileSize;
                            try {
                                fileSize = StorageUtils.copyFileToUri(srcFile, restoreDir, uri);
                            } catch (Throwable t) {
                                // A failed copy removes the half-created MediaStore row before the
                                // error is rethrown to the outer handlers.
                                resolver.delete(uri, null, null);
                                throw t;
                            }
                            Date date = ExifDateUtils.parseExifDate(ExifDateUtils.getTakenDateFromUri(context, uri));
                            values.clear();

                            values.put(MediaStore.Video.Media.IS_PENDING, 0);
                            values.put(MediaStore.Video.Media.SIZE, fileSize);
                            // DATE_MODIFIED is in seconds: the video's taken date when it can be
                            // parsed, otherwise the current time.
                            values.put(MediaStore.Video.Media.DATE_MODIFIED, date == null ? System.currentTimeMillis() / 1000 : date.getTime() / 1000);
                            resolver.update(uri, values, null, null);

                            String srcHash = mediaStoreManager.createHashFromUri(uri, MediaType.VIDEO);
                            // Success requires a non-empty hash; if hashing yields nothing, the
                            // source file is kept for a later attempt.
                            if (StringUtils.isNotEmpty(srcHash)) {
                                success = true;
                                // When device media with the same hash already exist, the new copy
                                // is deleted but the entry still counts as a success, so the SD
                                // source is removed too.
                                if (!mediaStoreManager.getLocalMediaInfo(srcHash, MediaType.VIDEO).isEmpty()) {
                                    DebugLog.d(TAG, "[restoreVideoFiles] 重複メディア uri=" + uri);
                                    resolver.delete(uri, null, null);
                                }
                                success = true;
                            }
                        }
                    } else {
                        // Before API 29 the file is copied directly, then either deleted as a hash
                        // duplicate or handed to the media scanner so it appears in MediaStore.
                        StorageUtils.copyFile(srcFile, dstFile);
                        String srcHash = mediaStoreManager.createHashFromFile(dstFile.getAbsolutePath());
                        if (!mediaStoreManager.getLocalMediaInfo(srcHash, MediaType.VIDEO).isEmpty()) {
                            DebugLog.d(TAG, "[restore] 重複メディア " + dstFile);
                            BaseStorageUtility.deleteFile(dstFile);
                        } else {
                            MediaScannerConnection.scanFile(
                                    context,
                                    new String[]{dstFile.getAbsolutePath()},
                                    null,
                                    SdVideoBackup::logScanCompleted);
                        }
                        success = true;
                    }
                    addSize(srcFile.length());
                    if (success) {
                        BaseStorageUtility.deleteFile(srcFile);
                    }
                } catch (CopyException e) {
                    DebugLog.error(TAG, "[restore] copy error"
                            + "\n\tsrc=" + srcFile
                            + "\n\tdst=" + dstFile, e);
                    // A CopyException is treated as lack of free space and ends the whole restore;
                    // other errors only fail the current entry.
                    sendFreeSpaceError(BaseProcessType.SD_RESTORE);
                    return;
                } catch (Throwable t) {
                    DebugLog.error(TAG, "[restore] error"
                            + "\n\tsrc=" + srcFile
                            + "\n\tdst=" + dstFile, t);
                } finally {
                    // Runs after both success and failure, including the CopyException return, so
                    // every attempted entry is recorded exactly once.
                    restoreCheck.add(success);
                    recordResult(success);
                    setTotalSize(writeSize);
                }
            }
            if (restoreCheck.size() > 0) {
                // The restore folder is deleted only when no attempted entry failed, leaving
                // failed files and the JSON in place for a retry.
                if (!restoreCheck.contains(false)) {
                    StorageUtils.deleteFile(dir);
                }
            }
        }
    }

    /**
     * Writes the JSON index and then each video's bytes into the SD backup folder; any early exit
     * after the folder is created deletes that folder in the finally block.
     */
    protected void writeBackupToSd(ArrayList<BRMediaData> metaData) {
        // json
        File file = new File(getBackupJsonPath());
        String json;
        try {
            json = toJson(metaData);
            // The free-space check for the index happens before any directory or file is created,
            // so a full card aborts without leaving partial output.
            StorageUtils.checkFreeSpace(file, json.length());
        } catch (CopyException e) {
            DebugLog.error(TAG, "[writeBackupSD] json", e);
            sendFreeSpaceError(BaseProcessType.SD_BACKUP);
            return;
        } catch (Exception e) {
            DebugLog.error(TAG, "[writeBackupSD] json", e);
            return;
        }

        File videoFolder = new File(getBackupDirPath());
        DebugLog.d(TAG, "[writeBackupSD] " + videoFolder + "\n\tmkdirs result=" + videoFolder.mkdirs());
        // 最後まで完了しなかった場合はバックアップフォルダを削除する
        boolean completed = false;
        try {
            // Opening with append set to false replaces any index left by an earlier backup.
            try (FileOutputStream stream = new FileOutputStream(file, false);
                 OutputStreamWriter writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8)) {
                writer.write(json);
                writer.flush();
            } catch (Exception e) {
                DebugLog.error(TAG, "[writeBackupSD] wirte", e);
                return;
            }

            long videoSize = 0;
            for (BRMediaData data : metaData) {
                // A stop or error mid-copy marks the run unsuccessful, and leaving with completed
                // false removes the partial folder.
                if (isStopRequested() || isErrorState()) {
                    invalidateSuccess();
                    return;
                }
                Uri uri = data.getUri();
                File src = (StringUtils.isEmpty(data.getData())
                        ? null
                        : new File(data.getData()));
                File dst = new File(videoFolder, data.getBackupFilename());

                boolean success = false;
                try {
                    // Without scoped storage and with a known path, the on-disk length is used;
                    // otherwise the size MediaStore reported is used.
                    long size = !StorageUtils.isScopedStorageApplicable() && src != null
                            ? src.length()
                            : data.getSize();
                    StorageUtils.checkFreeSpace(dst, size);
                    // Bytes are read through the content URI rather than the path, so the copy
                    // does not depend on direct file access.
                    BackupTaskBase.copyStreamToFile(uri, dst);
                    videoSize += size;
                    success = true;
                    addSize(size);
                } catch (CopyException e) {
                    DebugLog.error(TAG, "[writeBackupSD] Cannot copy"
                            + "\n\tsrc=" + src
                            + " (uri=" + uri + ")"
                            + "\n\tdst=" + dst, e);
                    sendFreeSpaceError(BaseProcessType.SD_BACKUP);
                    return;
                } catch (Exception e) {
                    DebugLog.error(TAG, "[writeBackupSD] Cannot copy"
                            + "\n\tsrc=" + src
                            + " (uri=" + uri + ")"
                            + "\n\tdst=" + dst, e);
                    return;
                } finally {
                    recordResult(success);
                    setTotalSize(videoSize);
                }
            }

            // SDカード移行が必要な場合は状態を更新する
            if (StorageUtils.isSdMigrationRequired()) {
                moveBackupSdFile();
            }
            completed = true;
        } finally {
            if (!completed) {
                StorageUtils.deleteFile(videoFolder);
            }
        }
    }

    /**
     * Hooks runBackup calls in order: onStarted once the video list is non-empty, then onCollected
     * with the de-duplicated list.
     */
    protected interface BackupCallback {
        void onStarted(BaseProcess.ProcessType processType, BRInfo brInfo);
        void onCollected(BaseProcess.ProcessType processType, ArrayList<BRMediaData> metadata);
    }
}
