/*
 * Builds the parameters for the backup file search service method. Callers collect file types and
 * device data through the add and set methods, which create the lists on first use. getParams
 * turns them into comma-joined file_type and imei values plus the device model.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import android.os.Build;

import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BackupFileSearchRequest extends TalriNoApiRequest<BackupFileSearchResponse>
{

    private List<String>      mDeviceList    = null;

    private List<FileTypes>   mFileTypesList = null;

    private List<String>      mIMEIList      = null;

    private BackupFileSearchRequest addDevice(String device) {
        if (this.mDeviceList == null)
        {
            this.mDeviceList = new ArrayList<String>();
        }

        this.mDeviceList.add(device);

        return this;
    }

    private BackupFileSearchRequest addIMEI(String imei)
    {
        if (this.mIMEIList == null)
        {
            this.mIMEIList = new ArrayList<String>();
        }

        this.mIMEIList.add(imei);

        return this;
    }

    /**
     * Only a non-null device reporting isComplete() contributes. Its IMEI and the current
     * Build.MODEL are then appended together, so the two lists grow in step.
     */
    public BackupFileSearchRequest addDeviceData(AbstractDevice info)
    {
        if (info != null &&
            info.isComplete())
        {
            this.addIMEI(info.getImei());
            this.addDevice(Build.MODEL);
        }

        return this;
    }

    /**
     * Appends to the current list, creating it on the first call. After setFileTypes, the caller's
     * own list is the one appended to.
     */
    public BackupFileSearchRequest addFileTypes(FileTypes type)
    {
        if (this.mFileTypesList == null)
        {
            this.mFileTypesList = new ArrayList<FileTypes>();
        }

        this.mFileTypesList.add(type);

        return this;
    }

    @Override
    public Class<BackupFileSearchResponse> clazz()
    {
        return BackupFileSearchResponse.class;
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String,String> params = super.getParams();

        // 検索対象のタイプを要求
        if (this.mFileTypesList != null &&
            this.mFileTypesList.size() > 0)
        {
            // joinMapped calls the Object callback, which casts each element and delegates to the
            // typed overload, so the list must hold only FileTypes. For example, two types with
            // getType() "x" and "y" give "x,y".
            String value = StringUtils.joinMapped(this.mFileTypesList, ",", new StringUtils.ElementMapper()
                {
                    @Override
                    public Object callback(Object element)
                    {
                        return this.callback((FileTypes) element);
                    }

                    public String callback(FileTypes element)
                    {
                        return element.getType();
                    }
                });

            params.put("file_type", value);
        }

        // IMEIを要求
        if (this.mIMEIList != null &&
            this.mIMEIList.size() > 0)
        {
            String value = StringUtils.join(this.mIMEIList, ",");

            params.put("imei", value);
        }

        // モデルを要求
        params.put("device", Build.MODEL);

        return params;
    }

    @Override
    protected String getServiceMethod()
    {
        return "auone.api.backup.fileSearch";
    }

    /**
     * Each setter stores the given list itself, replacing anything added before. A null or empty
     * file type or IMEI list leaves that parameter out of getParams.
     */
    public BackupFileSearchRequest setDeviceList(List<String> list)
    {
        this.mDeviceList = list;
        return this;
    }

    public BackupFileSearchRequest setFileTypes(List<FileTypes> types)
    {
        this.mFileTypesList = types;
        return this;
    }

    public BackupFileSearchRequest setIMEIList(List<String> list)
    {
        this.mIMEIList = list;
        return this;
    }

}
