/*
 * Builds the download call for an address-book backup. Callers fill in type, device identity and
 * address type through the setters, and getParams turns them into request parameters. Optional
 * values are added only when set, while network_type and address_type are always sent. The
 * multipart-aware base class parses the reply into BackupAddrDownloadResponse, and the URL comes
 * from the host lookup keyed by the service method name. createDebugReponse runs a debug string
 * through the same multipart reader.
 */
package com.lanretix.android.welsavio.connection.talrino.backupaddr;

import android.content.Context;

import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiHost;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiMultipartResponseRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class BackupAddrDownloadRequest extends TalriNoApiMultipartResponseRequest<BackupAddrDownloadResponse> {
    private static final String TAG =  BackupAddrDownloadRequest.class.getSimpleName();

    private static final String SERVICE_METHOD = "auone.api.backupaddr.download";

    private FileTypes mType;
    private String mIMEI = null;
    private String mDevice = null;
    /**
     * Defaults to "1" and is always sent as address_type, so the server gets a value even when
     * setFileType is never called.
     */
    private String mFileType = "1";

    private Context mContext;

    public BackupAddrDownloadRequest(Context context) {
        this.mContext = context;
    }

    @Override
    public int method() {
        return 0;
    }

    @Override
    public Class<BackupAddrDownloadResponse> clazz() {
        return BackupAddrDownloadResponse.class;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // The header set by the base class is dropped here and is not sent with this call.
        headers.remove("Content-Type");
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        // Optional parameters are added only when set; an unset type, or a null or empty IMEI or
        // device, leaves the key out of the map entirely.
        if(mType != null){
            params.put("file_type", mType.getType());
        }

        if(StringUtils.isNotEmpty(mIMEI)){
            params.put("imei", mIMEI);
        }

        if(StringUtils.isNotEmpty(mDevice)){
            params.put("device", mDevice);
        }

        // network_type is read from the context each time getParams runs, so it reflects the
        // network state at the moment the request is built.
        params.put("network_type", NetworkUtils.getNetworkType(mContext));

        params.put("address_type", mFileType);

        return params;
    }

    @Override
    protected String getServiceMethod() {
        return SERVICE_METHOD;
    }

    public void setDevice(String device) {
        mDevice = device;
    }

    /**
     * A null device leaves any IMEI and device name set earlier unchanged; otherwise both are
     * overwritten, and empty values are then omitted by getParams.
     */
    public void setDeviceData(AbstractDevice device) {
        if (device != null) {
            setIMEI(device.getImei());
            setDevice(device.getDeviceName());
        }
    }

    public void setFileType(String fileType) {
        this.mFileType = fileType;
    }

    public void setIMEI(String imei) {
        mIMEI = imei;
    }

    public void setType(FileTypes type) {
        this.mType = type;
    }

    @Override
    public String url() {
        return TalriNoApiHost.getHost(getServiceMethod());
    }

    /**
     * Encodes the debug text as UTF-8 and parses it as a multipart body with the fixed boundary
     * "___bound___". Any encoding, API or IO exception is printed, and null is returned instead of
     * a response.
     */
    @Override
    protected BackupAddrDownloadResponse createDebugReponse(String debug_response) {

        BackupAddrDownloadResponse response = null; // デバッグ用response

        // デバッグ用ダミーレスポンス
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(debug_response.getBytes("utf-8"));
            response = readMultipartResponse(stream, "___bound___");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (TalriNoApiRequest.TalriNoApiRequestException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }
}
