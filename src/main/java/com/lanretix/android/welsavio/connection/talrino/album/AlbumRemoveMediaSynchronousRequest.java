/*
 * Chainable front for AlbumRemoveMediaRequest. Each method forwards its value to the request from
 * getRequest and returns this. createRequest supplies the request that starts with no album id and
 * no media ids.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import java.util.List;

public class AlbumRemoveMediaSynchronousRequest extends SynchronousBaseRequest<AlbumRemoveMediaRequest, AlbumRemoveMediaResponse>
{
	public AlbumRemoveMediaSynchronousRequest(String zipToken, int type)
	{
		super(zipToken, type);
	}

	public AlbumRemoveMediaSynchronousRequest addMediaId(String mediaId)
	{
		getRequest().addMediaId(mediaId);
		return this;
	}

	/**
	 * A null list is ignored by the wrapped request. Repeated calls append to the ids already
	 * added rather than replacing them.
	 */
	public AlbumRemoveMediaSynchronousRequest addMediaIds(List<String> mediaIds)
	{
		getRequest().addMediaIds(mediaIds);
		return this;
	}

	public AlbumRemoveMediaSynchronousRequest setAlbumId(String albumId)
	{
		getRequest().setAlbumId(albumId);
		return this;
	}

	@Override
	protected AlbumRemoveMediaRequest createRequest()
	{
		return new AlbumRemoveMediaRequest();
	}

}
