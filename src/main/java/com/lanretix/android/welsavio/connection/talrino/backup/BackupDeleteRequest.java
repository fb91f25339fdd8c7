/*
 * Builds the parameters for the backup delete service method. Callers fill in the target through
 * the setters, some chainable and some void. getParams later adds each optional field only when it
 * is set, while the device model is always sent.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import android.os.Build;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BackupDeleteRequest extends TalriNoApiRequest<BackupDeleteResponse>
{

    private String           mAddressId;
    private String           mFileId;
    private List<FileTypes>  mFileType;
    private String           mIMEI     = null;
    private String           mMediaId;

    @Override
    public Class<BackupDeleteResponse> clazz()
    {
        return BackupDeleteResponse.class;
    }

    /**
     * Starts from the base class's parameters and adds to that same map. Example: file types whose
     * getType() values are "a" and "b" become type=a,b, while a null or empty list leaves type
     * out.
     */
    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> params = super.getParams();

        if (mFileType != null && !mFileType.isEmpty())
        {
            StringBuilder typeStr = new StringBuilder();
            for (FileTypes type : mFileType)
            {
                // A comma goes before every value except the first, so no separator leads or
                // trails.
                if (typeStr.length() != 0)
                {
                    typeStr.append(",");
                }

                typeStr.append(type.getType());
            }

            params.put("type", typeStr.toString());
        }

        if (StringUtils.isNotEmpty(mMediaId))
        {
            params.put("media_id", mMediaId);
        }

        if (StringUtils.isNotEmpty(mFileId))
        {
            params.put("file_id", mFileId);
        }

        if (StringUtils.isNotEmpty(mIMEI))
        {
            params.put("imei", mIMEI);
        }

        // Build.MODEL is added unconditionally, so even a request with no other field set carries
        // device.
        params.put("device", Build.MODEL);

        if (StringUtils.isNotEmpty(mAddressId))
        {
            params.put("address_id", mAddressId);
        }

        return params;
    }

    @Override
    protected String getServiceMethod()
    {
        return "auone.api.backup.delete";
    }

    @Override
    public int method()
    {
        return 1;
    }

    public BackupDeleteRequest setAddressId(String id)
    {
        mAddressId = id;
        return this;
    }

    public void setFileId(String id)
    {
        mFileId = id;
    }

    public void setFileType(List<FileTypes> type)
    {
        mFileType = type;
    }

    public BackupDeleteRequest setIMEI(String imei)
    {
        mIMEI = imei;
        return this;
    }

    public void setMediaId(String id)
    {
        mMediaId = id;
    }

    /**
     * Wraps the single type in a fixed-size one-element list from Arrays.asList, replacing any
     * list given earlier; getParams only reads it.
     */
    public BackupDeleteRequest setFileType(FileTypes type)
    {
        mFileType = Arrays.asList(type);
        return this;
    }
}
