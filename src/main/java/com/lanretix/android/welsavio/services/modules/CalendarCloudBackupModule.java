/*
 * Backs up the device calendar to a cloud server and restores it from there. Backup exports all
 * events into a one-entry zip while computing an MD5 of the JSON text. It skips the upload when
 * that hash equals the one stored after the last completed upload, and otherwise uploads the zip
 * with the event count. Restore downloads the zip into a cache directory and probes its JSON to
 * choose an event reader. It then loads the events into a temporary database through
 * readFromStream and hands that database to the inherited runRestore. The token, device info and
 * backup info come from the ScanRequest constructor or the setters, and requestStop cancels
 * whichever request is in flight.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.ModuleListener;
import app.backup.modules.ModuleType;

import app.backup2.MediaScanListener;

import app.backupmode.CloudAwareProcess.CloudProcessType;
import app.backupmode.ProcessHost.ProcessMode;

import app.contacts.AccountPreferences;
import app.contacts.PermissionGroupResolver;
import app.contacts.ZipUtils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanretix.android.ausdbackup.data.calendar.EventData;
import com.lanretix.android.ausdbackup.data.calendar.EventDataOld;
import com.lanretix.android.ausdbackup.process.sdbackup.CalendarBackupProcessor.BackupCount;
import com.lanretix.android.ausdbackup.process.sdbackup.CalendarBackupProcessor.CalendarDbHelper;
import com.lanretix.android.ausdbackup.process.sdbackup.CalendarBackupProcessor.CalendarJsonWriter;
import com.lanretix.android.ausdbackup.process.sdbackup.CalendarBackupProcessor.EventReader;
import com.lanretix.android.ausdbackup.process.sdbackup.CalendarBackupProcessor.FileSpaceChecker;
import com.lanretix.android.ausdbackup.process.sdbackup.CalendarBackupProcessor.ProgressListener;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.Md5Utils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.ScanRequest;

import errors.NoSpaceException;
import com.google.gson.stream.JsonReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Fields such as context, label, account, backupCount and statusListener are not declared here;
 * this class reads and sets them but relies on the inherited definitions.
 */
public class CalendarCloudBackupModule extends BaseCalendarModule implements ModuleListener {

    private final static String TAG = "f";

    private final ZipBackupModule notifier = new ZipBackupModule(context, this);

    /**
     * Passed to readFromStream only when isValidCalendarArchive finds one of EVENT_JSON_KEYS in
     * the downloaded JSON; each event is then parsed as EventDataOld and copied into EventData.
     */
    private final EventReader eventConverter = (reader, gson) -> convertEventData(reader, gson);

    /**
     * Set from the request label or by setPath and sent with every upload and download request;
     * runRestore throws IllegalStateException when it is empty.
     */
    private String auToken;
    /**
     * Its IMEI selects the backup to download whenever no history file id is chosen.
     */
    private AbstractDevice deviceInfo;
    /**
     * Size and count drive the progress totals of both backup and restore; it is assigned only by
     * the ScanRequest constructor.
     */
    private BRInfo backupInfo;

    /**
     * Kept in fields so requestStop can cancel them from another thread; downloadRequest is reset
     * to null once the download ends, uploadRequest keeps its last value.
     */
    private BackupUploadRequest uploadRequest;
    private BackupDownloadSynchronousRequest downloadRequest;

    /**
     * This constructor and the next leave auToken, deviceInfo and backupInfo null, so runRestore
     * throws until the token is set and cannot pass with a null backupInfo.
     */
    public CalendarCloudBackupModule(Context context, ProcessMode processMode) {
        super(context, processMode);
    }

    public CalendarCloudBackupModule(Context context) {
        super(context);
    }

    public CalendarCloudBackupModule(Context context, MediaScanListener listener, ScanRequest request) {
        super(context, listener, request);
        auToken = request.getLabel();
        deviceInfo = request.getConfig();
        backupInfo = request.getInfo();
    }

    /**
     * Returns null when Gson yields null for the next value, for example a JSON null; otherwise
     * each listed field is copied one to one from the old event type to the new one.
     */
    private static EventData convertEventData(JsonReader reader, Gson gson) {
        EventDataOld oldEvent = (EventDataOld) gson.fromJson(reader, EventDataOld.class);
        if (oldEvent == null) return null;
        EventData newEvent = new EventData();
        newEvent.setAccessLevel(oldEvent.getAccessLevel());
        newEvent.setAccountName(oldEvent.getAccountName());
        newEvent.setAccountType(oldEvent.getAccountType());
        newEvent.setAllDay(oldEvent.getAllDay());
        newEvent.setCalendarId(oldEvent.getCalendarId());
        newEvent.setDescription(oldEvent.getDescription());
        newEvent.setDtend(oldEvent.getDtend());
        newEvent.setDtstart(oldEvent.getDtstart());
        newEvent.setDuration(oldEvent.getDuration());
        newEvent.setEventLocation(oldEvent.getEventLocation());
        newEvent.setEventTimeZone(oldEvent.getEventTimeZone());
        newEvent.setHasAlarm(oldEvent.getHasAlarm());
        newEvent.setId(oldEvent.getId());
        newEvent.setLastDate(oldEvent.getLastDate());
        newEvent.setOrganizer(oldEvent.getOrganizer());
        newEvent.setRrule(oldEvent.getRrule());
        newEvent.setTitle(oldEvent.getTitle());
        return newEvent;
    }

    /**
     * Sends an analytics event whose second argument is the inherited label wrapped in brackets
     * and whose third is the result text; logRestoreResult below does the same for restore.
     */
    private void logBackupResult(String result) {
        AnalyticsTracker.logAndTrackEvent("【Imp】auサーバーに預ける（エラーあり）",
                String.format("【%s】", label),
                result
        );
    }

    private void logRestoreResult(String result) {
        AnalyticsTracker.logAndTrackEvent(
                "【Imp】auサーバーから戻す＿完了（エラーあり）",
                String.format("【%s】", label),
                result
        );
    }

    /**
     * Runs export, hash comparison and upload in that order, reporting progress so that export
     * fills at most half of the total and a finished upload fills the rest. The work directory is
     * emptied first and deleted in the finally block on every path.
     */
    public void runBackup() {
        statusListener.onMessage(getTitle(BackupTarget.CALENDAR.getName()));

        final BRInfo info = backupInfo;
        final long total = info.getSize();
        // Starts progress with the full total as both current and maximum before any work begins.
        notifyProgress(ModuleType.CALENDAR, info.getCount(), total, total);

        final File workDir = createCacheTempDir(context, ".exportCalendar");
        ModuleHelper.cleanDirectory(workDir, false);
        final File output = new File(workDir, "calendar.zip");
        // Example: total 1000 bytes for 50 events gives backupMax 500 and sizeRatio 20; if a
        // previous export set backupCount, its total replaces the info count as the divisor.
        final int backupMax = Math.round(total / 2f);
        final float sizeRatio = total
                / (float) (backupCount != null ? backupCount.getTotal() : info.getCount());
        final AtomicInteger exportedCount = new AtomicInteger(0);
        final String hash;
        final ProgressListener progressListener
                = new ProgressListener() {
            // Event ratio from onCounted; offsets are multiplied by it before the size ratio is
            // applied, and it stays 1 until counts arrive or when they are null.
            float scale = 1.0f;

            @Override
            public void onStart(int count) {
                exportedCount.set(count);
            }

            @Override
            public void onProgress(int offset) {
                // Example with scale 1 and sizeRatio 20: offset 10 gives 200, offset 30 gives 600
                // but is capped at backupMax 500, so export never reports past half.
                int exportSize = (int) (offset * scale);
                setTotalSize(Math.min((int) (exportSize * sizeRatio), backupMax));
            }

            @Override
            public void onCounted(BackupCount counts) {
                this.scale = counts == null ? 1f : counts.getEventRatio();
            }

            @Override
            public void onError(Throwable t) {
                // I/O failures report BU-02 plus a free space error, NoSpaceException reports
                // BU-01, and every other throwable only reaches the analytics log below.
                if (t instanceof IOException || t instanceof IOError) {
                    onResult("BU-02", 0);
                    sendFreeSpaceError(CloudProcessType.CLOUD_BACKUP);
                } else if (t instanceof NoSpaceException) {
                    onResult("BU-01", 0);
                }
                logBackupResult("テンポラリーファイルエラー");
            }
        };
        try {
            FileSpaceChecker spaceChecker = new FileSpaceChecker(output);
            // Requires room for twice the expected size before writing the zip; a throw here skips
            // the export and goes through onError in the catch.
            spaceChecker.checkSize(total * 2);
            hash = exportCalendarToZip(output, progressListener);
            // Checked in this order because an export failure has already reported through
            // onError, so only a stop, a missing hash or an unchanged hash is logged here.
            if (isStopRequested()) {
                logBackupResult("ユーザによる中止");
                return;
            }
            if (isErrorState()) {
                return;
            }
            if (StringUtils.isEmpty(hash)) {
                logBackupResult("ハッシュ値取得失敗");
                return;
            }
            setTotalSize(backupMax);
            final String lastHash = CloudPreferences.create(context)
                    .getLastCompletedStringHash(ModuleType.CALENDAR);
            DebugLog.print("\n\thash=" + hash + "\n\tlast=" + lastHash);
            // An unchanged hash means the data matches the last completed upload, so only the
            // completion time is refreshed and nothing is uploaded.
            if (StringUtils.isNotEmpty(lastHash) && TextUtils.equals(hash, lastHash)) {
                CloudPreferences.create(context).setLastCompletedTime(ModuleType.CALENDAR,
                        System.currentTimeMillis());
                logBackupResult("同一MD5ハッシュ");
                return;
            }
            // Count captured by onStart during export; it is sent as the upload's data count and
            // recorded as the number backed up.
            int backupSize = exportedCount.get();
            if (uploadCalendarFile(output, hash, backupSize)) {
                recordResults(backupSize, true);
                setTotalSize(total);
            } else {
                logBackupResult("アップロード時のエラー");
            }
        } catch (Throwable t) {
            DebugLog.logException(t);
            progressListener.onError(t);
        } finally {
            ModuleHelper.cleanDirectory(workDir, true);
        }
    }

    /**
     * Quoted JSON keys of lengths 9, 7, 7 and 14; finding any of them marks the archive for the
     * converting event reader during restore.
     */
    private static final String[] EVENT_JSON_KEYS = new String[]{
            "\"dtStart\"", "\"dtEnd\"", "\"rRule\"", "\"reminderData\""
    };

    /**
     * Streams calendar.json in 1024-byte chunks and returns true as soon as any key appears, false
     * at end of stream or on any exception. Between reads the last eventKeyMax bytes are kept so a
     * key split across a chunk boundary is still found.
     */
    boolean isValidCalendarArchive(File input) {
        int eventKeyMin = EVENT_JSON_KEYS[0].length();
        int eventKeyMax = EVENT_JSON_KEYS[0].length();
        for (String event : EVENT_JSON_KEYS) {
            eventKeyMin = Math.min(eventKeyMin, event.length());
            eventKeyMax = Math.max(eventKeyMax, event.length());
        }
        byte[] buffer = new byte[1024];
        // Longest key is 14, so the buffer holds 1040 bytes: 14 carried bytes plus a full
        // 1024-byte read, with 2 spare.
        byte[] bufferLong = new byte[buffer.length + eventKeyMax + 2];
        int eventKeyReserve = 0;
        try (ZipFile zipFile = new ZipFile(input);
             InputStream entryStream = ZipUtils.openZipEntry(zipFile, "calendar.json")) {
            CHECK_EVENT_KEY:
            while (true) {
                int read = entryStream.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    return false;
                }
                // Zeroes everything after the carried bytes so a short read cannot match leftover
                // text from the previous chunk; zero bytes decode to characters that never form a
                // key.
                for (int i = eventKeyReserve; i < bufferLong.length; i++) {
                    bufferLong[i] = 0;
                }
                System.arraycopy(buffer, 0, bufferLong, eventKeyReserve, read);
                read += eventKeyReserve;
                // The keys are ASCII, so a multibyte character cut at the chunk edge cannot hide
                // or fake a match.
                String event = new String(bufferLong, StandardCharsets.UTF_8);
                for (String key : EVENT_JSON_KEYS) {
                    if (event.contains(key)) {
                        break CHECK_EVENT_KEY;
                    }
                }
                // Carry the tail over so a key split between two reads is still found
                System.arraycopy(bufferLong,
                        read - eventKeyMax, bufferLong, 0, eventKeyMax);
                // Example: after a full first read, bytes 1010 to 1023 move to 0 to 13, and the
                // next read is copied in from offset 14.
                eventKeyReserve = eventKeyMax;
            }
            return true;
        } catch (Throwable t) {
            DebugLog.logException(t);
            return false;
        }
    }

    /**
     * Writes all events as the single zip entry calendar.json and returns the MD5 hex of the JSON
     * text, or null when writing fails or writeCalendarJson returns no counts. It also sets the
     * inherited account and backupCount, which runBackup and getSizeInfo read afterwards.
     */
    protected String exportCalendarToZip(File output, ProgressListener listener) {
        this.account = AccountPreferences.getDeviceModel();
        String hash = null;
        try (ZipOutputStream os = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(output)))) {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            os.putNextEntry(new ZipEntry("calendar.json"));
            // The digest wraps the zip stream inside the entry, so the hash covers the
            // uncompressed JSON characters rather than the compressed zip bytes.
            DigestOutputStream digestStream = new DigestOutputStream(os, messageDigest);
            OutputStreamWriter writer = new OutputStreamWriter(digestStream);
            BackupCount counts = writeCalendarJson(new CalendarJsonWriter(null, writer), listener);
            // Flushing the writer first pushes buffered characters through the digest into the
            // entry; closing the entry before that would lose them from both.
            writer.flush();
            os.closeEntry();
            os.flush();
            // Null counts mean the export did not complete, so no hash is produced and callers
            // treat the result as a failure.
            if (counts != null) {
                hash = Md5Utils.bytesToHex(messageDigest.digest());
            }
            // Assigned even when null, so a failed export clears any count left by an earlier run.
            backupCount = counts;
        } catch (Throwable t) {
            DebugLog.logException(t);
            listener.onError(t);
        }
        return hash;
    }

    /**
     * Uploads the zip and returns true only on a successful response. On success it stores the
     * timestamp and hash that later backups compare against; a storage error reports BU-01, and
     * cancellation, other failures and exceptions just return false.
     */
    private boolean uploadCalendarFile(File file, String hash, int count) {
        try {
            long timeStamp = System.currentTimeMillis();
            long size = file.length();
            WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);
            // Upload mode is auto or manual by the process mode; the device id comes from
            // MultiDeviceUtils for this token and the calendar target.
            uploadRequest = (BackupUploadRequest) new BackupUploadRequest(auToken, preferences.getSocketTimeout())
                    .setName(file.getName())
                    .setDataCount(count)
                    .setType(FileTypes.CALENDAR)
                    .setUploadMode(getMode() == ProcessMode.Auto ? "auto" : "manual")
                    .setIMEI(MultiDeviceUtils.getNextBackupDeviceId(context, auToken, BackupTarget.CALENDAR))
                    .setBackupDate(timeStamp)
                    .setFilePath(file.getAbsolutePath());
            BackupUploadResponse response = uploadRequest.run(context);
            if (response != null) {
                if (response.isSuccess()) {
                    DebugLog.debug(TAG, "[requestUpload] upload Success. id=" + response.getUploaded().getId() + ", date=" + response.getUploaded().getUploadDateString());
                    // Adds the zip's byte length to progress; runBackup then sets the full total.
                    addSize(size);

                    CloudPreferences cloudPreferences = CloudPreferences.create(context);
                    cloudPreferences.setLastCompletedTime(ModuleType.CALENDAR, timeStamp);
                    // Saved only after a successful upload, so an unchanged calendar is skipped
                    // next time by runBackup and reported as completed by getSizeInfo.
                    cloudPreferences.setLastCompletedStringHash(ModuleType.CALENDAR, hash);

                    // Writes the stored auto-backup target value back unchanged.
                    if (isAutoMode()) {
                        preferences.setAutoBackupTargetValue(BackupTarget.CALENDAR,
                                preferences.getAutoBackupTargetValue(BackupTarget.CALENDAR));
                    }
                    return true;
                } else {
                    if (response.isStorageError()) {
                        // A storage-full response is thrown as NoSpaceException and then caught
                        // below, where it is reported as BU-01; this method still returns false.
                        throw new NoSpaceException();
                    } else {
                        DebugLog.warn(TAG, "[requestUpload] Upload Failed. message=" + response.message);
                    }
                }
            } else {
                // A null response is treated as a cancelled request and only logged.
                DebugLog.debug(TAG, "[requestUpload] cancel");
            }
        } catch (NoSpaceException e) {
            DebugLog.error(TAG, "[requestUpload] NoSpaceException", e);
            onResult("BU-01", 0);
        } catch (BackupUploadRequest.BackupUploadException e) {
            DebugLog.error(TAG, "[requestUpload] BackupUploadException", e);
        } catch (Throwable t) {
            DebugLog.error(TAG, "[backupCloud] Throwable", t);
        }
        return false;
    }

    /**
     * Restores only when account info and calendar permission are both available, otherwise it
     * logs each missing one. The finally block deletes the temporary database, sets progress to
     * the full total and removes the work directory, whether restore succeeded, failed or was
     * stopped.
     */
    public void runRestore() {
        if (StringUtils.isEmpty(auToken) || backupInfo == null) {
            throw new IllegalStateException("auToken null");
        }
        statusListener.onMessage(getTitleForType(BackupTarget.CALENDAR.getName(), BackupTarget.CALENDAR.toModuleType()));
        final boolean isAccountInfo = isProcessAllowed(CloudProcessType.CLOUD_RESTORE);
        // A null list of denied permissions for group 8 is treated as granted.
        final boolean isCalendarPermission =
                PermissionGroupResolver.getDeniedPermissions(context, 8) == null;
        if (isAccountInfo && isCalendarPermission) {
            long total = backupInfo.getSize();
            int count = backupInfo.getCount();
            notifyProgress(ModuleType.CALENDAR, count, total, total);
            // Zero size means the chosen backup holds nothing, so no download is attempted.
            if (total == 0) {
                logRestoreResult("抽出件数無し");
                return;
            }
            File workDir = null;
            CalendarDbHelper dbHelper = null;
            try {
                workDir = createCacheTempDir(context, ".importCalendar");
                ModuleHelper.cleanDirectory(workDir, false);

                final String path = downloadCalendarFile(workDir);
                if (isStopRequested()) {
                    logRestoreResult("ユーザによる中止");
                    return;
                }
                if (isErrorState()) {
                    return;
                }
                // An empty path means the download failed and has already reported, so only a
                // failed result for the expected count is recorded.
                if (StringUtils.isEmpty(path)) {
                    recordResults(count, false);
                    return;
                }
                File zipFile = new File(path);
                // Probes the archive on its own before reopening it, because the probe result
                // decides which event reader readFromStream uses.
                boolean validArchive = isValidCalendarArchive(zipFile);
                try (ZipFile file = new ZipFile(zipFile);
                     InputStream entryStream = ZipUtils.openZipEntry(file, "calendar.json")) {
                    dbHelper = readFromStream(entryStream,
                            validArchive ? eventConverter : null);
                    if (dbHelper == null) {
                        logRestoreResult("テンポラリDBエラー");
                    }
                } catch (Throwable e) {
                    logRestoreResult("テンポラリーファイルエラー");
                    DebugLog.logException(e);
                }
                // A missing or empty temporary database records the whole expected count as
                // failed.
                if (dbHelper == null || dbHelper.getEventCount() <= 0) {
                    if (dbHelper != null && dbHelper.getEventCount() <= 0) {
                        logRestoreResult("テンポラリDB内にイベント情報なし");
                    }
                    recordResults(count, false);
                    return;
                }

                // Progress jumps to half after download and parsing, and the inherited runRestore
                // carries it toward the full total.
                setTotalSize(Math.round(total / 2f));
                runRestore(dbHelper, CloudProcessType.CLOUD_RESTORE, backupInfo);
                addSize(total);
            } catch (Throwable t) {
                throw t;
            } finally {
                if (dbHelper != null) {
                    dbHelper.deleteDatabaseFile();
                }
                setTotalSize(total);
                if (workDir != null) {
                    ModuleHelper.cleanDirectory(workDir, true);
                }
            }
        } else {
            if (!isAccountInfo) {
                logRestoreResult("アカウント情報無し");
            }
            if (!isCalendarPermission) {
                logRestoreResult("パーミッション不許可");
            }
        }
    }

    /**
     * Downloads calendar.zip into outputDir and returns the saved file path, or null on any
     * failure or cancellation. Errors are reported only when no stop was requested; type 3 becomes
     * a storage error with BU-02, any other type BU-06 with a temporary file error.
     */
    private String downloadCalendarFile(File outputDir) {
        String path = null;
        boolean isLogged = false;
        try {
            WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);
            downloadRequest = (BackupDownloadSynchronousRequest) new BackupDownloadSynchronousRequest(auToken, preferences.getSocketTimeout())
                    .setFilePath(outputDir.getAbsolutePath())
                    .setFileName("calendar.zip");
            // A history entry with a selected id downloads that exact file; otherwise the calendar
            // file of the stored device IMEI is requested.
            if (backupInfo instanceof BRHistoryInfo) {
                String id = ((BRHistoryInfo) backupInfo).getSelectId();
                if (StringUtils.isNotEmpty(id)) {
                    downloadRequest.setFileId(id);
                } else {
                    downloadRequest.setType(FileTypes.CALENDAR)
                            .setIMEI(deviceInfo.getImei());
                }
            } else {
                downloadRequest.setType(FileTypes.CALENDAR)
                        .setIMEI(deviceInfo.getImei());
            }
            BackupDownloadResponse response = downloadRequest.run(context);
            if (response != null) {
                if (response.isSuccess() && response.getFile() != null) {
                    TalriNoApiDownloadResponse.FileInfo info = response.getFile();
                    DebugLog.debug(TAG, "[requestDownload] Download Success. id=" + info.getId() + ", date=" + info.getUploadDate());
                    path = info.getFilePath();
                } else {
                    DebugLog.warn(TAG, "[requestDownload] Download Failed. message=" + response.message);
                }
            } else {
                DebugLog.debug(TAG, "[requestDownload] cancel");
            }
        } catch (BackupDownloadSynchronousRequest.BackupDownloadException e) {
            DebugLog.error(TAG, "[requestDownload] BackupDownloadException", e);
            if (!isStopRequested()) {
                if (e.getType() == 3) {
                    isLogged = true;
                    logRestoreResult("ストレージエラー");
                    onResult("BU-02", 0);
                    sendFreeSpaceError(CloudProcessType.CLOUD_RESTORE);
                } else {
                    DebugLog.debug(TAG, "BackupDownloadException TYPE : " + e.getType());
                    onResult("BU-06", 0);
                    sendTemporaryFileError(CloudProcessType.CLOUD_RESTORE);
                }
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "[requestDownload] ", e);
        } finally {
            // Logs the generic temporary file result once for every failed path except the storage
            // error, which has already logged its own.
            if (!isLogged && path == null) {
                logRestoreResult("テンポラリーファイルエラー");
            }
            // Cleared so a later requestStop does not cancel a download that has already finished.
            downloadRequest = null;
        }
        return path;
    }

    @Override
    protected void onRestoreFinished() {
        logRestoreResult("端末に戻せないカレンダーがある");
    }

    /**
     * Uses an empty info when none is given; data with both a positive count and a positive size
     * gets a permission check, anything else is marked as having no data.
     */
    @Override
    public BRInfo applyInfo(BRInfo result) {
        if (result == null) {
            result = createEmptyInfo();
        }
        if (result.getCount() > 0 && result.getSize() > 0) {
            checkPermission(result);
        } else {
            result.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
        }
        return result;
    }

    /**
     * Only creates an empty info and marks it when calendar permission is missing; no events are
     * read here.
     */
    @Override
    public BRInfo getCountInfo() {
        CalenderBRInfo info = (CalenderBRInfo) createEmptyInfo();
        boolean calendarPermission = checkPermission(info);
        if (!calendarPermission) {
            info.addState(BRInfo.BRInfoState.STATE_NEED_CALENDAR_PERMISSION);
        }
        return info;
    }

    /**
     * Runs a full silent export to measure the zip and count events, then deletes it. The result
     * is marked as a conform error when no hash was produced, as no data when no events were
     * written, and as completed when the hash matches the last upload.
     */
    @Override
    public BRInfo getSizeInfo() {
        CalenderBRInfo info = (CalenderBRInfo) createEmptyInfo();
        boolean calendarPermission = checkPermission(info);
        if (!calendarPermission) {
            return info;
        }
        account = AccountPreferences.getDeviceModel();
        final File workDir = createCacheTempDir(context, ".exportCalendar");
        ModuleHelper.cleanDirectory(workDir, false);
        final File output = new File(workDir, "calendar.zip");
        try {
            String hash = exportCalendarToZip(output, new ProgressListener() {
                @Override
                public void onStart(int count) {
                }

                @Override
                public void onProgress(int offset) {
                }

                @Override
                public void onCounted(BackupCount counts) {
                }

                @Override
                public void onError(Throwable t) {
                }
            });
            // Reads the backupCount that exportCalendarToZip has just set, treating null as zero
            // events.
            final int itemCount = backupCount != null ? backupCount.eventCount : 0;
            if (StringUtils.isEmpty(hash)) {
                info.addState(BRInfo.BRInfoState.STATE_DATA_CONFORM_ERROR);
            } else if (itemCount <= 0) {
                info.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
            } else {
                String lastHash = CloudPreferences.create(context)
                        .getLastCompletedStringHash(ModuleType.CALENDAR);
                DebugLog.debug(TAG, "[getBackupCloudInfo] lastHash:" + lastHash);
                if (StringUtils.isNotEmpty(lastHash)) {
                    DebugLog.debug(TAG, "[getBackupCloudInfo] hash:" + hash);
                    // Matching hashes also refresh the completion time, as runBackup does, without
                    // uploading.
                    if (TextUtils.equals(hash, lastHash)) {
                        CloudPreferences.create(context)
                                .setLastCompletedTime(getModuleType(), System.currentTimeMillis());
                        info.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
                        return info;
                    }
                }
                // Returns a new info holding the zip size and event count, with the zip size also
                // set as the first size.
                return (CalenderBRInfo) createInfo(output.length(), itemCount).setFirstSize(output.length());
            }
        } finally {
            ModuleHelper.cleanDirectory(workDir, true);
        }
        return info;
    }

    @Override

    public void setEnabled(boolean enabled) {
        // do nothing
    }

    @Override

    public void setPath(String path) {
        // Stores the given value as the token used by the upload and download requests.
        auToken = path;
    }

    @Override

    public void setProgressListener(AbstractDevice progressListener) {
        // Stores the given device; its IMEI is used when downloading without a history file id.
        deviceInfo = progressListener;
    }

    /**
     * Cancels in-flight requests on a new thread so the caller is not blocked by cancel, then
     * applies the inherited stop.
     */
    @Override
    public void requestStop() {
        if (uploadRequest != null || downloadRequest != null) {
            new Thread() {
                @Override
                public void run() {
                    // Copies each field into a local before the null check, since the download
                    // field is reset to null when a download finishes.
                    BackupUploadRequest upload = uploadRequest;
                    if (upload != null) {
                        upload.cancel();
                    }
                    BackupDownloadSynchronousRequest download = downloadRequest;
                    if (download != null) {
                        download.cancel();
                    }
                }
            }.start();
        }
        super.requestStop();
    }
}
