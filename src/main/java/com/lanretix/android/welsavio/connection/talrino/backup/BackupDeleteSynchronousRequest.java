/*
 * Blocking wrapper for the delete request. Each setter forwards its value to the
 * BackupDeleteRequest returned by getRequest and returns this, so the target can be described in
 * one chain before the request runs; createRequest supplies a new BackupDeleteRequest.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import java.util.List;

public class BackupDeleteSynchronousRequest extends SynchronousBaseRequest<BackupDeleteRequest, BackupDeleteResponse>
{

    public BackupDeleteSynchronousRequest(String request, int retryCount)
    {
        super(request, retryCount);
    }

    public BackupDeleteSynchronousRequest setAddressId(String addressId)
    {
        getRequest().setAddressId(addressId);
        return this;
    }

    public BackupDeleteSynchronousRequest setFileId(String fileId)
    {
        getRequest().setFileId(fileId);
        return this;
    }

    public BackupDeleteSynchronousRequest setFileType(List<FileTypes> types)
    {
        getRequest().setFileType(types);
        return this;
    }

    /**
     * A null IMEI is ignored rather than forwarded, so it cannot clear a value set earlier. An
     * empty string is still passed on.
     */
    public BackupDeleteSynchronousRequest setIMEI(String imei)
    {
        if (imei != null)
            getRequest().setIMEI(imei);
        return this;
    }

    public BackupDeleteSynchronousRequest setMediaId(String mediaId)
    {
        getRequest().setMediaId(mediaId);
        return this;
    }

    @Override
    protected BackupDeleteRequest createRequest()
    {
        return new BackupDeleteRequest();
    }

    public BackupDeleteSynchronousRequest setFileType(FileTypes type)
    {
        getRequest().setFileType(type);
        return this;
    }

}
