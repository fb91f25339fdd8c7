/*
 * Blocking wrapper for the backup media search call, adding chainable setters to the request.
 * createRequest supplies a fresh BackupMediaSearchRequest that the base class holds, and each
 * setter forwards to it through getRequest and returns this.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import java.util.List;

public class BackupMediaSearchSynchronousRequest extends SynchronousBaseRequest<BackupMediaSearchRequest, BackupMediaSearchResponse>
{
	public BackupMediaSearchSynchronousRequest(String fileId, int targetVersionId)
	{
		super(fileId, targetVersionId);
	}

	/**
	 * Setters must run before the base class sends the request, since they only change the held
	 * request object.
	 */
	public BackupMediaSearchSynchronousRequest setGetDelete(boolean getDelete)
	{
		getRequest().setGetDelete(getDelete);
		return this;
	}

	public BackupMediaSearchSynchronousRequest setGetTrash(boolean getTrash)
	{
		getRequest().setGetTrash(getTrash);
		return this;
	}

	public BackupMediaSearchSynchronousRequest setMediaHash(List<String> mediaHash)
	{
		getRequest().setMediaHash(mediaHash);
		return this;
	}

	public BackupMediaSearchSynchronousRequest setMediaType(List<FileTypes> mediaTypes)
	{
		getRequest().setMediaType(mediaTypes);
		return this;
	}

	public BackupMediaSearchSynchronousRequest setPage(int page)
	{
		getRequest().setPage(page);
		return this;
	}

	public BackupMediaSearchSynchronousRequest setPerPage(int perPage)
	{
		getRequest().setPerPage(perPage);
		return this;
	}

	/**
	 * Called by the base class to build the request that getRequest later returns.
	 */
	@Override
	protected BackupMediaSearchRequest createRequest()
	{
		return new BackupMediaSearchRequest();
	}
}
