/*
 * Blocking wrapper for the file search request. Its setters forward to the request returned by
 * getRequest and return this for chaining, and createRequest supplies a new
 * BackupFileSearchRequest. setDeviceData appends one device's IMEI and model, while setFileTypes
 * replaces the whole type list.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import java.util.List;

public class BackupFileSearchSynchronousRequest extends SynchronousBaseRequest<BackupFileSearchRequest, BackupFileSearchResponse>
{
	public BackupFileSearchSynchronousRequest(String request, int retryCount)
   {
		super(request, retryCount);
	}

    public BackupFileSearchSynchronousRequest setDeviceData(AbstractDevice info)
    {
        this.getRequest().addDeviceData(info);
        return this;
    }

    public BackupFileSearchSynchronousRequest setFileTypes(List<FileTypes> types)
    {
        this.getRequest().setFileTypes(types);
        return this;
    }

	@Override
	protected BackupFileSearchRequest createRequest()
	{
		return new BackupFileSearchRequest();
	}

}
