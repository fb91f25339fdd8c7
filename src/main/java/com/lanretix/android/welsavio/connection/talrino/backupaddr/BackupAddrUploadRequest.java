/*
 * Describes the upload of an address-book backup file. Setters collect the name, type, upload
 * mode, file path, device identity, backup date, count and address type. getParams emits only the
 * optional values that are set, plus network_type and address_type, and getHeaders also carries
 * the upload mode. The file itself is not a parameter: BackupAddrUploadSynchronousRequest reads
 * getFilePath, getName and getFileMediaType to attach it as a separate multipart part.
 */
package com.lanretix.android.welsavio.connection.talrino.backupaddr;

import android.content.Context;

import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiHost;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;

import okhttp3.MediaType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * マイファイルアドレス帳バックアップ アップロード処理
 *
 */
public class BackupAddrUploadRequest extends TalriNoApiRequest<BackupAddrUploadResponse> {
    private static final String TAG =  BackupAddrUploadRequest.class.getSimpleName();

    /**
     * Values for setUploadMode, which are sent both as the X-Uploadmode header and as the
     * uploadmode parameter.
     */
    public static final String MODE_MANUAL = "manual";
    public static final String MODE_AUTO = "auto";

    private static final String SERVICE_METHOD = "auone.api.backupaddr.upload";
    private static final int MAX_RETRY = 3;

    private FileTypes mType;
    private String mName;
    private String mUploadMode;
    private String mFilePath;
    private String mIMEI = null;
    private String mDevice = null;
    private String mBackupDate;
    /**
     * -1 marks the count as unset; getParams sends data_count only when it is above zero, so 0 is
     * omitted as well.
     */
    private long mDataCount = -1;
    /**
     * Defaults to "1" and is always sent as address_type.
     */
    private String mFileType = "1";

    private Context mContext;

    public BackupAddrUploadRequest(Context context) {
        this.mContext = context;
    }

    @Override
    public int method() {
        return 1;
    }

    @Override
    public Class<BackupAddrUploadResponse> clazz() {
        return BackupAddrUploadResponse.class;
    }

    /**
     * Media type given to the file part when the multipart body is built.
     */
    public MediaType getFileMediaType(){
        return MediaType.parse("text/plain");
    }

    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.remove("Content-Type");
        // The uploadmode parameter is skipped when empty, but this header is put with no check on
        // mUploadMode.
        headers.put("X-Uploadmode", mUploadMode);
        return headers;
    }

    public String getName() {
        return mName;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        if(StringUtils.isNotEmpty(mName)){
            params.put("name", mName);
        }

        if(mType != null){
            params.put("file_type", mType.getType());
        }

        if(StringUtils.isNotEmpty(mUploadMode)){
            params.put("uploadmode", mUploadMode);
        }

        if(StringUtils.isNotEmpty(mIMEI)){
            params.put("imei", mIMEI);
        }

        if(StringUtils.isNotEmpty(mDevice)){
            params.put("device", mDevice);
        }

        // backup_date appears only after setBackupDate has been called, because nothing else
        // assigns mBackupDate.
        if (StringUtils.isNotEmpty(mBackupDate)) {
            params.put("backup_date", mBackupDate);
        }

        if (mDataCount > 0) {
            params.put("data_count", String.valueOf(mDataCount));
        }

        params.put("address_type", mFileType);

        params.put("network_type", NetworkUtils.getNetworkType(mContext));

        return params;
    }

    @Override
    protected String getServiceMethod() {
        return SERVICE_METHOD;
    }

    /**
     * Formats epoch milliseconds as yyyyMMddHHmmss in the Asia/Tokyo zone. The Calendar only
     * carries the instant; the formatter's zone decides the text. For example, 0 ms (UTC midnight,
     * 1 January 1970) gives "19700101090000".
     */
    public void setBackupDate(long date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(date);

        mBackupDate = sdf.format(cal.getTime());
    }

    public void setDataCount(long dataCount) {
        this.mDataCount = dataCount;
    }

    public void setDevice(String device) {
        mDevice = device;
    }

    /**
     * A null device leaves any IMEI and device name set earlier unchanged; otherwise both are
     * replaced.
     */
    public void setDeviceData(AbstractDevice device) {
        if (device != null) {
            setIMEI(device.getImei());
            setDevice(device.getDeviceName());
        }
    }

    /**
     * Must be set before the synchronous request builds its body, which opens this path as the
     * file part.
     */
    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public void setFileType(String fileType) {
        this.mFileType = fileType;
    }

    public void setIMEI(String imei) {
        mIMEI = imei;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(FileTypes type) {
        mType = type;
    }

    public void setUploadMode(String uploadMode) {
        this.mUploadMode = uploadMode;
    }

    @Override
    public String url() {
        return TalriNoApiHost.getHost(getServiceMethod());
    }
}
