/*
 * Groups cloud backup files by device and by backup target, and works out which device id a new
 * backup should be stored under. The public lookups first fetch the account's device list through
 * paged device-list requests. They then run one file search per device and put each returned file
 * into a DeviceInfo (per base device id) or a DataType (per BackupTarget). Each network loop runs
 * on a new worker thread while the caller waits on a CountDownLatch. A failure from the worker is
 * stored in an AtomicReference and rethrown on the calling thread. Device ids can carry a "+n"
 * suffix; getId strips it, so ids that share a base count as the same device.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import app.backup.modules.ModuleType;

import api.ApiException;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.WifiSettingsPrefs;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Static helpers only; no instance state is kept between calls.
 */
public class MultiDeviceUtils {

    /**
     * Selects how the private getDeviceList collects devices: every page appended as is, every
     * page with duplicate IMEIs dropped, or just one short first page.
     */
    private enum GET_DEVICE_MODE {
        all,
        deviceId,
        other
    }

    /**
     * Regex form of the literal "+" that splits a device id into its base and a numeric slot
     * suffix.
     */
    private static final String NUMBER_SEPARATOR = "\\+";
    /**
     * Used as the number of "+n" slots in getNextBackupDeviceId and as the own-file threshold in
     * sortAllDevice.
     */
    private static final int HISTORY_COUNT = 5;
    /**
     * Builds the suffix for slot n, e.g. n=2 gives "+2".
     */
    private static final String NUMBER_FORMAT = "+%d";
    /**
     * Page size for full device listings; the "other" mode asks for 10 instead.
     */
    private static final int DEFAULT_BACKUP_GET_DEVICE_LIST_PER_PAGE = 500;

    /**
     * Orders a DataType can be sorted into; NONE marks a list that has had data added since its
     * last sort.
     */
    public enum DATA_SORT_TYPE {
        NONE,
        BACKUP_DATE,
        SELF_DEVICE_BACKUP_DATE
    }

    /**
     * Collects the backup data of one physical device: every raw id sharing one base id, plus one
     * DataType per backup target found for it.
     */
    public static class DeviceInfo {
        /**
         * Base id from getId; null when the constructor got an empty id, in which case isEqual is
         * always false.
         */
        private final String id;
        /**
         * Raw ids, suffixed or not, whose base equals id, e.g. "X" and "X+1" for id "X".
         */
        private final ArrayList<String> deviceIdList = new ArrayList<>();
        /**
         * At most one entry per target is expected, because getDeviceInfo adds one only after
         * get(FileTypes) finds none.
         */
        private final ArrayList<DataType> dataList = new ArrayList<>();

        public DeviceInfo(@NonNull String deviceId) {
            // The raw id is recorded only when it yields a non-empty base id.
            this.id = getId(deviceId);
            if (StringUtils.isNotEmpty(this.id)) {
                this.deviceIdList.add(deviceId);
            }
        }

        /**
         * Ids with a different base are silently ignored.
         */
        public void add(@NonNull  String deviceId) {
            if (this.isEqual(deviceId)) {
                this.deviceIdList.add(deviceId);
            }
        }

        public void add(@NonNull DataType data) {
            this.dataList.add(data);
        }

        /**
         * Compares base ids, so "X+3" matches a DeviceInfo built from "X".
         */
        public boolean isEqual(@NonNull String deviceId) {
            return StringUtils.isNotEmpty(this.id) && MultiDeviceUtils.isEqual(this.id, deviceId);
        }

        /**
         * Linear scan that returns the first DataType whose target maps to this file type, or
         * null.
         */
        @Nullable
        public DataType get(@NonNull FileTypes fileType) {
            for (DataType data : this.dataList) {
                if (fileType == data.target.getFileType()) {
                    return data;
                }
            }
            return null;
        }

        /**
         * Same scan as get(FileTypes), matched through BackupTarget.toModuleType.
         */
        @Nullable
        public DataType get(@NonNull ModuleType moduleType) {
            for (DataType data : this.dataList) {
                if (moduleType == data.target.toModuleType()) {
                    return data;
                }
            }
            return null;
        }

        /**
         * Matches the DataType holding exactly this target, or null.
         */
        @Nullable
        public DataType get(@NonNull BackupTarget target) {
            for (DataType data : this.dataList) {
                if (target == data.target) {
                    return data;
                }
            }
            return null;
        }

        public boolean isDataEmpty() {
            return this.dataList.isEmpty();
        }

        /**
         * Puts each DataType's files in newest-upload-first order, which getNextBackupDeviceId
         * relies on when it takes the last file as the oldest.
         */
        public void sortDataFile() {
            for (DataType data : this.dataList) {
                data.sortBackupDate();
            }
        }

        @NonNull
        @Override
        public String toString() {
            // Output is built only in debug mode; release builds get an empty string.
            if (DebugLog.isDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("DeviceInfo{\n");
                sb.append("\tid='").append(this.id).append("',\n");
                sb.append("\tdeviceIdList=[");
                int counter = 0;
                for (String did : this.deviceIdList) {
                    if (counter > 0) {
                        sb.append(",");
                    }
                    sb.append("\n\t\t'").append(did).append("'");
                    counter++;
                }
                sb.append("\n\t],\n");
                sb.append("\tdataList=[");
                counter = 0;
                for (DataType data : this.dataList) {
                    if (counter > 0) {
                        sb.append(",");
                    }
                    sb.append("\n\t\t").append(data.toString("\t\t"));
                    counter++;
                }
                sb.append("\n\t]\n}");
                return sb.toString();
            }
            return "";
        }
    }

    /**
     * The uploaded files of one BackupTarget. It remembers the order it was last sorted in, so
     * repeated reads in the same order do not sort again.
     */
    public static class DataType {
        /**
         * Kept in the order of the last sort; addData appends without re-sorting.
         */
        private final ArrayList<BackupFileSearchResponse.Response.File> dataList = new ArrayList<>();
        private final BackupTarget target;
        /**
         * Starts as BACKUP_DATE because an empty list is trivially in that order; any addData
         * resets it to NONE.
         */
        private DATA_SORT_TYPE sortType = DATA_SORT_TYPE.BACKUP_DATE;

        public DataType(@NonNull BackupTarget target) {
            this.target = target;
        }

        /**
         * Takes the first BackupTarget whose file type matches. The callers in this class catch
         * the IllegalArgumentException and skip the file.
         */
        public DataType(@NonNull FileTypes fileType) {
            for (BackupTarget target : BackupTarget.values()) {
                if (fileType == target.getFileType()) {
                    this.target = target;
                    return;
                }
            }
            // Reached only when no BackupTarget maps to this file type.
            throw new IllegalArgumentException("Unknown FileTypes=" + fileType);
        }

        /**
         * Same lookup as the FileTypes constructor, matched through toModuleType.
         */
        public DataType(@NonNull ModuleType moduleTypes) {
            for (BackupTarget target : BackupTarget.values()) {
                if (moduleTypes == target.toModuleType()) {
                    this.target = target;
                    return;
                }
            }
            throw new IllegalArgumentException("Unknown ModuleTypes=" + moduleTypes);
        }

        public BackupTarget getTarget() {
            return target;
        }

        public void addData(@NonNull BackupFileSearchResponse.Response.File data) {
            this.dataList.add(data);
            // Marks the list unsorted, so the next read by either date order sorts it again.
            sortType = DATA_SORT_TYPE.NONE;
        }

        public FileTypes getFileType() {
            return this.target.getFileType();
        }

        public ModuleType getModuleType() {
            return this.target.toModuleType();
        }

        /**
         * Never returns null despite the annotation; an empty list is returned unsorted.
         */
        @Nullable
        public ArrayList<BackupFileSearchResponse.Response.File> getDataList(@Nullable Context context, @NonNull DATA_SORT_TYPE sortType) {
            if (!this.dataList.isEmpty()) {
                sort(context, sortType);
            }
            return this.dataList;
        }

        /**
         * Returns the first file after sorting in the requested order, i.e. the newest upload for
         * both date orders, or null for an empty list.
         */
        @Nullable
        public BackupFileSearchResponse.Response.File getNew(@Nullable Context context, @NonNull DATA_SORT_TYPE sortType) {
            if (this.dataList.isEmpty()) {
                return null;
            }
            sort(context, sortType);
            // Under SELF_DEVICE_BACKUP_DATE this can be another device's file even when this
            // device's file is newer, if this device has fewer than HISTORY_COUNT files.
            return this.dataList.get(0);
        }

        /**
         * Counterpart of getNew: the last element after sorting, the oldest for both date orders.
         */
        @Nullable
        BackupFileSearchResponse.Response.File getOld(@Nullable Context context, @NonNull DATA_SORT_TYPE sortType) {
            if (this.dataList.isEmpty()) {
                return null;
            }
            sort(context, sortType);
            return this.dataList.get(this.dataList.size() - 1);
        }

        private void sort(@Nullable Context context, @NonNull DATA_SORT_TYPE sortType) {
            // Skips the sort when the list is already in the requested order. Asking for NONE
            // never sorts.
            if (sortType != this.sortType) {
                switch (sortType) {
                    case BACKUP_DATE:
                        sortBackupDate();
                        break;
                    case SELF_DEVICE_BACKUP_DATE:
                        sortAllDevice(context);
                        break;
                }
            }
        }

        /**
         * Sorts newest upload first, e.g. uploads at 10:00, 12:00, 11:00 become 12:00, 11:00,
         * 10:00.
         */
        public void sortBackupDate() {
            Collections.sort(this.dataList, (o1, o2) -> {
                Date date1 = o1.getFileUploadDate();
                Date date2 = o2.getFileUploadDate();
                // A file without an upload date sorts after any dated file, and two undated files
                // compare equal; a warning is logged for each such comparison.
                if (date1 == null || date2 == null) {
                    DebugLog.warn("date null\n\tfile1=" + o1 + "\n\tfile2=" + o2 + "\n\tdate1=" + date1 + "\n\t date2=" + date2);
                    return (date1 == date2) ? 0 : (date1 == null ? 1 : -1);
                }
                if (date1.after(date2)) {
                    return -1;
                } else if (date2.after(date1)) {
                    return 1;
                } else {
                    return 0;
                }
            });
            // Recorded after sorting so that sort() can skip an identical request.
            this.sortType = DATA_SORT_TYPE.BACKUP_DATE;
        }

        /**
         * Compares each file's IMEI with this device's IMEI by base id, so suffixed ids of this
         * device count as its own.
         */
        public void sortAllDevice(@Nullable Context context) {
            com.lanretix.android.welsavio.commons.DeviceInfo deviceInfo = com.lanretix.android.welsavio.commons.DeviceInfo.create(context);
            String selfDeviceId = deviceInfo.getImei();
            // Counts this device's files; the total decides whether they are pushed behind other
            // devices' files.
            int selfCount = 0;
            for (BackupFileSearchResponse.Response.File file : this.dataList) {
                if (MultiDeviceUtils.isEqual(selfDeviceId, file.getIMEI())) {
                    selfCount++;
                }
            }
            // Own-device files go last only while this device has fewer than HISTORY_COUNT of them
            boolean earlyExecution = selfCount < HISTORY_COUNT;
            // Order is: other devices before this device (only when earlyExecution), then newest
            // upload first, undated last, then larger getDataCount first. Example: this device has
            // 2 files and another device has 3, so the other device's 3 files come first, newest
            // first, then this device's 2.
            Collections.sort(this.dataList, (o1, o2) -> {
                // With 5 or more own files, own and other files are mixed purely by date.
                if (earlyExecution) {
                    boolean isEqual1 = MultiDeviceUtils.isEqual(selfDeviceId, o1.getIMEI());
                    boolean isEqual2 = MultiDeviceUtils.isEqual(selfDeviceId, o2.getIMEI());
                    if (isEqual1 && !isEqual2) {
                        return 1;
                    } else if (!isEqual1 && isEqual2) {
                        return -1;
                    }
                }
                Date date1 = o1.getFileUploadDate();
                Date date2 = o2.getFileUploadDate();
                if (date1 == null || date2 == null) {
                    DebugLog.warn("date null\n\tfile1=" + o1 + "\n\tfile2=" + o2 + "\n\tdate1=" + date1 + "\n\t date2=" + date2);
                    return (date1 == date2) ? 0 : (date1 == null ? 1 : -1);
                }
                if (date1.after(date2)) {
                    return -1;
                } else if (date2.after(date1)) {
                    return 1;
                }

                // Tie-break for equal upload dates: the file with more data comes first.
                return Integer.compare(o2.getDataCount(), o1.getDataCount());
            });
            // Recorded so getNew, getOld and getDataList with SELF_DEVICE_BACKUP_DATE reuse this
            // order.
            this.sortType = DATA_SORT_TYPE.SELF_DEVICE_BACKUP_DATE;
        }

        /**
         * Acts only on the WIFI_SETTING target; the file list is handed to WifiSettingsPrefs and
         * other targets are left alone.
         */
        public void deleteWiFiRestored(@Nullable Context context) {
            DebugLog.debug("target=" + this.target);
            if (this.target == BackupTarget.WIFI_SETTING) {
                WifiSettingsPrefs.removeRestoredFiles(context, this.dataList);
            }
        }

        /**
         * Every nested line is prefixed with tab so the output lines up inside
         * DeviceInfo.toString.
         */
        public String toString(@NonNull String tab) {
            if (DebugLog.isDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("DataType{\n");
                sb.append(tab).append("\ttarget=").append(this.target).append(",\n");
                sb.append(tab).append("\tdataList=[");
                int counter = 0;
                for (BackupFileSearchResponse.Response.File file : this.dataList) {
                    if (counter > 0) {
                        sb.append(",");
                    }
                    sb.append("\n").append(tab).append("\t\t").append(file);
                    counter++;
                }
                sb.append("\n").append(tab).append("\t],\n");
                sb.append(tab).append("\tsortType=").append(this.sortType).append(tab).append("\n}");
                return sb.toString();
            }
            return "";
        }

        @NonNull
        @Override
        public String toString() {
            return this.toString("");
        }
    }

    /**
     * Returns the part before the first "+", e.g. "X+2" gives "X" and "X" stays "X". Null or empty
     * input is reported and yields null.
     */
    @Nullable
    public static String getId(@Nullable String deviceId) {
        if (StringUtils.isEmpty(deviceId)) {
            DebugLog.report(new Throwable("deviceId=" + deviceId));
            return null;
        }
        // A limit of 2 keeps any later "+" inside the second part, so only the first one splits.
        String[] array = deviceId.split(NUMBER_SEPARATOR, 2);
        return array[0];
    }

    /**
     * Compares base ids only, so "X" and "X+4" are equal. Null or empty ids become null before the
     * StringUtils comparison.
     */
    public static boolean isEqual(@Nullable String deviceId1, @Nullable String deviceId2) {
        deviceId1 = getId(deviceId1);
        deviceId2 = getId(deviceId2);
        return StringUtils.isEqual(deviceId1, deviceId2, true);
    }

    /**
     * Lists every page of devices, keeping one device per non-empty IMEI.
     */
    public static List<BackupGetDeviceListResponse.Response.Device> getDeviceList(@NonNull Context context, @NonNull String getType) {
        return getDeviceList(context, getType, GET_DEVICE_MODE.deviceId);
    }

    /**
     * Lists every page of devices unfiltered; getDeviceInfo and getDataType use this.
     */
    public static List<BackupGetDeviceListResponse.Response.Device> getDeviceIdList(@NonNull Context context, @NonNull String getType) {
        return getDeviceList(context, getType, GET_DEVICE_MODE.all);
    }

    /**
     * Blocks until one page of up to 10 devices is fetched. The result is true when any of them is
     * not this device by Device.isDevice.
     */
    public static boolean isOtherDevice(@NonNull Context context, @NonNull String getType, @Nullable AtomicReference<com.lanretix.android.welsavio.commons.DeviceInfo> backupDeviceInfo) {
        // The "other" mode reads only the first page, so with more than 10 devices the rest are
        // never checked.
        List<BackupGetDeviceListResponse.Response.Device> deviceList = getDeviceList(context, getType, GET_DEVICE_MODE.other);
        if (deviceList.isEmpty()) {
            // The caller's reference is cleared when the account has no devices, so a stale value
            // is never left behind.
            if (backupDeviceInfo != null) backupDeviceInfo.set(null);
            return false;
        } else {
            // Holds the data of the first listed device, whether or not it is this one.
            if (backupDeviceInfo != null) backupDeviceInfo.set(deviceList.get(0).createDeviceData());
            boolean result = false;
            com.lanretix.android.welsavio.commons.DeviceInfo deviceInfo = com.lanretix.android.welsavio.commons.DeviceInfo.create(context);
            String selfDeviceId = deviceInfo.getImei();
            for (BackupGetDeviceListResponse.Response.Device device : deviceList) {
                if (!device.isDevice(selfDeviceId)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Runs the paged request loop on a new thread and blocks until it ends. Any error, including a
     * null or unsuccessful response, is rethrown here unchecked, and then no list is returned.
     */
    private static List<BackupGetDeviceListResponse.Response.Device> getDeviceList(@NonNull Context context, @NonNull String getType, @NonNull GET_DEVICE_MODE getMode) {
        final AtomicReference<Throwable> exception = new AtomicReference<>(null);
        final ArrayList<BackupGetDeviceListResponse.Response.Device> deviceList = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        // The list and exception reference are written only by the worker. The caller reads them
        // after latch.await returns, and the latch provides the needed happens-before ordering.
        new Thread(() -> {
            int readTimeout = WelsavioPreferences.getInstance(context).getSocketTimeout();
            // The "other" mode reads one page only, so it asks for a small page.
            int perPage = (getMode == GET_DEVICE_MODE.other) ? 10 : DEFAULT_BACKUP_GET_DEVICE_LIST_PER_PAGE;
            int page = 1;
            boolean hasNextPage = true;
            while (hasNextPage) {
                try {
                    BackupGetDeviceListResponse response = new BackupGetDeviceSynchronousRequest(getType, readTimeout)
                            .setPerPage(perPage)
                            .setPage(page)
                            .setMode(BackupGetDeviceListRequest.Mode.LIST_DEVICE)
                            .run();
                    // A null response is also passed to ApiException and ends the loop with that
                    // error.
                    if (response == null || !response.isSuccess()) {
                        throw new ApiException(response);
                    }

                    BackupGetDeviceListResponse.Response apiResponse = response.getResponse();
                    if (apiResponse == null) {
                        throw new ApiException();
                    }

                    List<BackupGetDeviceListResponse.Response.Device> responseDeviceList = apiResponse.getDeviceList();
                    // Each mode decides how the page's devices are added; only the "other" mode
                    // leaves the loop early.
                    switch (getMode) {
                        case all: {
                            if (responseDeviceList != null) {
                                deviceList.addAll(responseDeviceList);
                            }
                            break;
                        }

                        // Devices without an IMEI are skipped, and a device is dropped when one
                        // already kept reports isDevice for its IMEI. The check is linear per
                        // device, so it is quadratic in the device count.
                        case deviceId: {
                            if (responseDeviceList != null) {
                                for (BackupGetDeviceListResponse.Response.Device device : responseDeviceList) {
                                    String searchDeviceId = device.getIMEI();
                                    if (StringUtils.isNotEmpty(searchDeviceId)) {
                                        boolean add = true;
                                        // Searches the devices gathered so far across all pages,
                                        // not only the current one.
                                        for (BackupGetDeviceListResponse.Response.Device registeredDevice : deviceList) {
                                            if (registeredDevice.isDevice(searchDeviceId)) {
                                                add = false;
                                                break;
                                            }
                                        }
                                        if (add) {
                                            deviceList.add(device);
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        // The latch must be counted down before returning, or the caller would
                        // wait forever.
                        case other: {
                            if (responseDeviceList != null) {
                                deviceList.addAll(apiResponse.getDeviceList());
                            }
                            latch.countDown();
                            return;
                        }
                    }

                    // Pages are numbered from 1; the loop stops when the server reports no next
                    // page.
                    hasNextPage = apiResponse.hasNextPage();
                    ++page;
                } catch (Throwable th) {
                    exception.set(th);
                    latch.countDown();
                    return;
                }
            }
            latch.countDown();
        }).start();
        // An interrupt while waiting is rethrown as is, as an unchecked InterruptedException.
        try {
            latch.await();
        } catch (Throwable th) {
            throw rethrow(th);
        }
        // Read only after the latch opened, so the worker's write is visible.
        Throwable e = exception.get();
        if (e != null) {
            throw rethrow(e);
        }
        return deviceList;
    }

    /**
     * Returns one DeviceInfo per base device id, holding that device's files for targetFiles
     * sorted newest first. When deviceId is given, only devices matching it are searched.
     * targetFiles is changed by removeMainTarget after the first device's search.
     */
    public static List<DeviceInfo> getDeviceInfo(@NonNull Context context, @NonNull String getType, @NonNull String deviceId, @NonNull List<FileTypes>  targetFiles) {
        List<BackupGetDeviceListResponse.Response.Device> deviceList = getDeviceIdList(context, getType);
        ArrayList<DeviceInfo> result = new ArrayList<>();
        if (deviceList.isEmpty()) {
            return result;
        }
        // A given id that reduces to an empty base yields an empty result instead of a search
        // across all devices.
        if (StringUtils.isNotEmpty(deviceId)) {
            deviceId = getId(deviceId);
            if (StringUtils.isEmpty(deviceId)) {
                return result;
            }
        }
        List<BackupGetDeviceListResponse.Response.Device> finalDeviceList;
        // Both branches end with only devices matching deviceId. When no device differs from it,
        // the full list already is that set.
        if (!StringUtils.isEmpty(deviceId)) {
            boolean hasOtherDevice = false;
            for (BackupGetDeviceListResponse.Response.Device device : deviceList) {
                if (!device.isDevice(deviceId)) {
                    hasOtherDevice = true;
                    break;
                }
            }
            // Copies only matching devices, so other devices on the account are never searched.
            if (hasOtherDevice) {
                List<BackupGetDeviceListResponse.Response.Device> tmp = new ArrayList<>();
                for (BackupGetDeviceListResponse.Response.Device device : deviceList) {
                    if (device.isDevice(deviceId)) {
                        tmp.add(device);
                    }
                }
                finalDeviceList = tmp;
            } else {
                finalDeviceList = deviceList;
            }
        } else {
            finalDeviceList = deviceList;
        }

        // Same worker-and-latch pattern as getDeviceList; result is filled only by the worker
        // thread.
        final AtomicReference<Throwable> exception = new AtomicReference<>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(() -> {
            int readTimeout = WelsavioPreferences.getInstance(context).getSocketTimeout();

            // Stays true until the first device's search has been sent, so removeMainTarget runs
            // exactly once.
            boolean nothingFileType = true;

            // One file search per device, in device-list order. An error on any device discards
            // the whole result through the rethrow.
            for (BackupGetDeviceListResponse.Response.Device device : finalDeviceList) {
                try {
                    DebugLog.debug("device=" + device);
                    BackupFileSearchResponse response = new BackupFileSearchSynchronousRequest(getType, readTimeout)
                            .setFileTypes(targetFiles)
                            .setDeviceData(device.createDeviceIdData())
                            .run();
                    // Unlike getDeviceList, the response is not passed to ApiException here.
                    if (response == null || !response.isSuccess()) {
                        throw new ApiException();
                    }

                    BackupFileSearchResponse.Response apiResponse = response.getResponse();
                    if (apiResponse == null) {
                        throw new ApiException();
                    }

                    // Groups by getDeviceId, while the filter above used isDevice and the dedup in
                    // getDeviceList used getIMEI.
                    String deviceId1 = device.getDeviceId();
                    DeviceInfo deviceInfo = null;
                    // Devices sharing a base id, e.g. "X" and "X+1", end up in the same
                    // DeviceInfo.
                    for (DeviceInfo info : result) {
                        if (info.isEqual(deviceId1)) {
                            deviceInfo = info;
                            break;
                        }
                    }
                    // A base id not seen yet gets a new DeviceInfo, otherwise the raw id is added
                    // to the one found.
                    if (deviceInfo == null) {
                        deviceInfo = new DeviceInfo(deviceId1);
                        result.add(deviceInfo);
                    } else {
                        deviceInfo.add(deviceId1);
                    }
                    DebugLog.debug("device id=" + deviceInfo.id + " count=" + deviceInfo.deviceIdList.size());

                    List<BackupFileSearchResponse.Response.File> responseFileList = apiResponse.getFileList();
                    if (responseFileList != null) {
                        for (BackupFileSearchResponse.Response.File file : responseFileList) {
                            DebugLog.debug("file=" + file);

                            FileTypes fileType = file.getFileType();
                            // Files of unknown type are logged and dropped instead of failing the
                            // search.
                            if (fileType == FileTypes.UNKNOWN) {
                                DebugLog.warn("Unknown FileTypes file=" + file);
                                continue;
                            }
                            // The first file of each type creates its DataType; later files are
                            // appended to it.
                            DataType dataType = deviceInfo.get(fileType);
                            // A type that no BackupTarget maps to is logged and skipped, so one
                            // bad file does not abort the device.
                            if (dataType == null) {
                                try {
                                    dataType = new DataType(fileType);
                                    deviceInfo.add(dataType);
                                } catch (Throwable th) {
                                    DebugLog.error(th);
                                    continue;
                                }
                            }
                            dataType.addData(file);
                            DebugLog.debug("dataType target=" + dataType.target + " count=" + dataType.dataList.size());
                        }
                    }
                    // From the second device on, the main cloud targets are no longer requested,
                    // because targetFiles now lacks them.
                    if (nothingFileType) {
                        removeMainTarget(targetFiles);
                        nothingFileType = false;
                    }
                } catch (Throwable th) {
                    exception.set(th);
                    latch.countDown();
                    return;
                }
            }
            // Sorting happens only after every device is processed, so each DataType ends in
            // newest-first order.
            for (DeviceInfo deviceInfo: result) {
                deviceInfo.sortDataFile();
            }
            latch.countDown();
        }).start();
        // Blocks the caller for the whole multi-device search.
        try {
            latch.await();
        } catch (Throwable th) {
            throw rethrow(th);
        }
        Throwable e = exception.get();
        if (e != null) {
            throw rethrow(e);
        }
        return result;
    }

    /**
     * Forwards its second argument in the getType position, with no device filter.
     */
    public static List<DataType> getDataType(@NonNull Context context, @NonNull String deviceId, @NonNull List<FileTypes> fileTypes) {
        return getDataType(context, deviceId, null, fileTypes);
    }

    /**
     * Returns one DataType per file type, merging the files of every device, or only of devices
     * matching searchDeviceId, into one list. Each list is sorted by sortAllDevice, and
     * targetFiles is shrunk by removeMainTarget after the first search.
     */
    public static List<DataType> getDataType(@NonNull Context context, @NonNull String getType, @Nullable String searchDeviceId, @NonNull List<FileTypes> targetFiles) {
        List<BackupGetDeviceListResponse.Response.Device> deviceList = getDeviceIdList(context, getType);
        List<DataType> result = new ArrayList<>();
        if (deviceList.isEmpty()) {
            return result;
        }

        // A null searchDeviceId means no filter; otherwise the id is reduced to its base.
        String searchDeviceImei = (searchDeviceId == null) ? null : getId(searchDeviceId);
        DebugLog.debug("searchDeviceId=" + searchDeviceId + " imei=" + searchDeviceImei);
        // A given id that reduces to an empty base yields an empty list instead of every device's
        // files.
        if (searchDeviceId != null && StringUtils.isEmpty(searchDeviceImei)) {
            return result;
        }

        final AtomicReference<Throwable> exception = new AtomicReference<>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(() -> {
            int readTimeout = WelsavioPreferences.getInstance(context).getSocketTimeout();

            boolean nothingFileType = true;

            for (BackupGetDeviceListResponse.Response.Device device : deviceList) {
                try {
                    // Exact String.equals against the device's raw IMEI; no base-id reduction is
                    // done on that side.
                    if (StringUtils.isNotEmpty(searchDeviceImei) && !searchDeviceImei.equals(device.getIMEI())) {
                        continue;
                    }
                    DebugLog.debug("device=" + device);
                    BackupFileSearchResponse response = new BackupFileSearchSynchronousRequest(getType, readTimeout)
                            .setFileTypes(targetFiles)
                            .setDeviceData(device.createDeviceIdData())
                            .run();
                    if (response == null || !response.isSuccess()) {
                        throw new ApiException();
                    }

                    BackupFileSearchResponse.Response apiResponse = response.getResponse();
                    if (apiResponse == null) {
                        throw new ApiException();
                    }

                    List<BackupFileSearchResponse.Response.File> responseFileList = apiResponse.getFileList();
                    if (responseFileList != null) {
                        for (BackupFileSearchResponse.Response.File file : responseFileList) {
                            DebugLog.debug("file=" + file);

                            FileTypes fileType = file.getFileType();
                            if (fileType == FileTypes.UNKNOWN) {
                                DebugLog.warn("Unknown FileTypes file=" + file);
                                continue;
                            }
                            // DataTypes are shared across devices, so files of the same type from
                            // different devices land in one list.
                            DataType dataType = null;
                            for (DataType t : result) {
                                if (fileType == t.getFileType()) {
                                    dataType = t;
                                    break;
                                }
                            }
                            if (dataType == null) {
                                try {
                                    dataType = new DataType(fileType);
                                    result.add(dataType);
                                } catch (Throwable th) {
                                    DebugLog.error(th);
                                    continue;
                                }
                            }
                            dataType.addData(file);
                            DebugLog.debug("dataType target=" + dataType.target + " count=" + dataType.dataList.size());
                        }
                    }
                    // Counts only the searches actually sent, because filtered-out devices skip
                    // this point through continue.
                    if (nothingFileType) {
                        removeMainTarget(targetFiles);
                        nothingFileType = false;
                    }
                } catch (Throwable th) {
                    exception.set(th);
                    latch.countDown();
                    return;
                }
            }
            // Orders each merged list with this device's files behind other devices' files while
            // it has fewer than HISTORY_COUNT of them.
            for (DataType dataType : result) {
                dataType.sortAllDevice(context);
            }
            latch.countDown();
        }).start();
        try {
            latch.await();
        } catch (Throwable th) {
            throw rethrow(th);
        }
        Throwable e = exception.get();
        if (e != null) {
            throw rethrow(e);
        }
        return result;
    }

    /**
     * Returns the first entry whose base id matches, or null. Each non-matching entry visited
     * before it is reported as a Throwable.
     */
    public static DeviceInfo getDeviceInfo(List<DeviceInfo> deviceInfo, final String deviceId) {
        for (DeviceInfo info: deviceInfo) {
            if (info.isEqual(deviceId)) {
                return info;
            } else {
                // With several devices listed, every entry ahead of the match produces a report.
                DebugLog.report(new Throwable("search device id=" + deviceId + " Unknown id info=" + info));
            }
        }

        return null;
    }

    /**
     * Picks the id under which this device's next backup of target should be stored: the bare IMEI
     * or the IMEI plus "+n" for the lowest free slot below HISTORY_COUNT. When 5 or more files
     * exist, it reuses the id of the oldest file.
     */
    public static String getNextBackupDeviceId(@NonNull Context context, @NonNull String getType, @NonNull BackupTarget target) {
        com.lanretix.android.welsavio.commons.DeviceInfo selfDevice = com.lanretix.android.welsavio.commons.DeviceInfo.create(context);
        final String selfDeviceId = selfDevice.getImei();

        List<FileTypes> fileTypes = new ArrayList<>();
        fileTypes.add(target.getFileType());
        // Searches only this device's files, and only for the one target's file type.
        List<DeviceInfo> deviceInfoList = getDeviceInfo(context, getType, selfDeviceId, fileTypes);
        // Null when this device has no backups yet, and then the bare IMEI is used.
        DeviceInfo deviceInfo = getDeviceInfo(deviceInfoList, selfDeviceId);
        if (deviceInfo == null) {
            return selfDeviceId;
        }

        DataType dataType = deviceInfo.get(target);
        List<BackupFileSearchResponse.Response.File> dataList = (dataType == null) ? null : dataType.dataList;

        if (dataList == null || dataList.isEmpty()) {
            return selfDeviceId;
        }

        // The list is newest first, so the last file is the oldest. Example: 5 files give the IMEI
        // of the oldest one, whose slot is then reused.
        if (dataList.size() >= HISTORY_COUNT) {
            return dataList.get(dataList.size() - 1).getIMEI();
        }

        // imes[n] marks slot n as taken; no suffix means slot 0.
        boolean[] imes = new boolean[HISTORY_COUNT];
        for (BackupFileSearchResponse.Response.File file: dataList) {
            String imei = file.getIMEI();
            if (StringUtils.isEmpty(imei)) {
                DebugLog.report(new Throwable("Empty imei file=" + file));
                continue;
            }
            // Only the suffix is read; a missing "+" leaves n at 0.
            String[] array = imei.split(NUMBER_SEPARATOR, 2);
            int n = 0;
            // A suffix that is not a number is reported and does not mark any slot.
            if (array.length >= 2) {
                try {
                    n = Integer.parseInt(array[1]);
                } catch (Throwable th) {
                    DebugLog.report(new Throwable("Cannot parse number imei file=" + file));
                    continue;
                }
            }
            // Suffixes outside 0..4 are reported and ignored.
            if (n < 0 || n >= HISTORY_COUNT) {
                DebugLog.report(new Throwable("Illegal number imei file=" + file));
                continue;
            }

            // A slot used twice is reported; the slot stays marked either way.
            if (imes[n]) {
                DebugLog.report(new Throwable("Duplicate number imei file=" + file));
            } else {
                imes[n] = true;
            }
        }

        // Takes the lowest free slot. Example: files "X", "X+1" and "X+3" mark slots 0, 1 and 3,
        // so "X+2" is returned.
        for (int i = 0; i < imes.length; ++i) {
            if (!imes[i]) {
                // Slot 0 is the bare IMEI; other slots get the suffix, formatted with a fixed
                // locale so the digits stay ASCII.
                return (i == 0) ? selfDeviceId : selfDeviceId + String.format(Locale.JAPAN, NUMBER_FORMAT, i);
            }
        }

        // Reached when fewer than 5 files still fill all 5 slots, which the duplicate check above
        // makes unlikely; the oldest file's id is reused.
        DebugLog.report(new Throwable("The lowest number could not be found."));
        return dataList.get(dataList.size() - 1).getIMEI();
    }

    /**
     * Removes, in place, the file type of every main cloud target from the caller's list, so later
     * searches in the same loop skip those types.
     */
    private static void removeMainTarget(@Nullable List<FileTypes>  targetFiles) {
        if (targetFiles != null) {
            for (BackupTarget target : BackupTarget.valuesOfCloudBackupRestoreMain(false)) {
                // List.remove(Object) drops only the first occurrence; the result is only logged.
                boolean result = targetFiles.remove(target.getFileType());
                DebugLog.debug("Target=" + target + " FileTypes=" + target.getFileType() + " remove result=" + result);
            }
        }
    }

    /**
     * Finds the first DataType for searchTarget and returns the BRInfo of its newest file by
     * upload date. Null is returned when no type matches or the type has no files.
     */
    public static BRInfo getBRInfoWithDeviceInfo(@NonNull Context context, @NonNull List<MultiDeviceUtils.DataType> dataList, @NonNull BackupTarget searchTarget) {
        for (MultiDeviceUtils.DataType type : dataList) {
            if (searchTarget == type.target) {
                // Always orders by plain upload date, whatever order the list had before.
                BackupFileSearchResponse.Response.File data = type.getNew(context, MultiDeviceUtils.DATA_SORT_TYPE.BACKUP_DATE);
                BRInfo brInfo = (data == null) ? null : data.getBRInfo();
                if (brInfo instanceof BRHistoryInfo) {
                    BRHistoryInfo historyInfo = (BRHistoryInfo)brInfo;
                    historyInfo.loadBackupHistories(context, type);
                    // The selection is kept only when exactly one history entry was loaded;
                    // otherwise the user must choose.
                    if (historyInfo.getHistoryCount() != 1) {
                        historyInfo.setSelectId(null);
                    }
                }
                return brInfo;
            }
        }
        return null;
    }

    /**
     * Same as getBRInfoWithDeviceInfo, but the newest file and the loaded histories follow the
     * caller's sort order.
     */
    public static BRInfo getBRInfoWithNewBackupDate(@NonNull Context context, @NonNull MultiDeviceUtils.DATA_SORT_TYPE sortType, @NonNull List<MultiDeviceUtils.DataType> dataList, @NonNull BackupTarget searchTarget) {
        for (MultiDeviceUtils.DataType type : dataList) {
            if (searchTarget == type.target) {
                BackupFileSearchResponse.Response.File data = type.getNew(context, sortType);
                BRInfo brInfo = (data == null) ? null : data.getBRInfo();
                if (brInfo instanceof BRHistoryInfo) {
                    BRHistoryInfo historyInfo = (BRHistoryInfo)brInfo;
                    // Histories are loaded through loadHistories with the sort order, not through
                    // loadBackupHistories.
                    historyInfo.loadHistories(context, sortType, type);
                    if (historyInfo.getHistoryCount() != 1) {
                        historyInfo.setSelectId(null);
                    }
                }
                return brInfo;
            }
        }
        return null;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to a type parameter is erased, so it never throws ClassCastException. Callers
        // write "throw rethrow(e)" so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
