/*
 * Sets up an album get-info call. The base class receives the token and type. createRequest
 * supplies a new AlbumGetInfoRequest. Each setter passes its value unchanged to the request
 * returned by getRequest and returns this, so settings can be chained.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class AlbumGetInfoSynchronousRequest extends SynchronousBaseRequest<AlbumGetInfoRequest, AlbumGetInfoResponse>
{
	public AlbumGetInfoSynchronousRequest(String zipToken, int type)
	{
		super(zipToken, type);
	}

	public AlbumGetInfoSynchronousRequest setAlbumId(String albumId)
	{
		getRequest().setAlbumId(albumId);
		return this;
	}

	public AlbumGetInfoSynchronousRequest setMediaIDCondition(AlbumBaseRequest.AlbumMediaIDCondition condition)
	{
		getRequest().setMediaIDCondition(condition);
		return this;
	}

	public AlbumGetInfoSynchronousRequest setPage(int page)
	{
		getRequest().setPage(page);
		return this;
	}

	public AlbumGetInfoSynchronousRequest setPerPage(int perPage)
	{
		getRequest().setPerPage(perPage);
		return this;
	}

	/**
	 * Gives the base class a new AlbumGetInfoRequest with nothing set. Album id, media-id
	 * condition and paging come only through the setters above.
	 */
	@Override
	protected AlbumGetInfoRequest createRequest()
	{
		return new AlbumGetInfoRequest();
	}
}
