/*
 * Chainable front for AlbumSetAlbumInfoRequest. setAlbumId and setAlbumTitle pass their values,
 * null included, straight to the request from getRequest. createRequest supplies a new one.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class AlbumSetAlbumInfoSynchronousRequest extends SynchronousBaseRequest<AlbumSetAlbumInfoRequest, AlbumSetAlbumInfoResponse>
{
	public AlbumSetAlbumInfoSynchronousRequest(String zipToken, int type)
	{
		super(zipToken, type);
	}

	public AlbumSetAlbumInfoSynchronousRequest setAlbumId(String albumId)
	{
		getRequest().setAlbumId(albumId);
		return this;
	}

	public AlbumSetAlbumInfoSynchronousRequest setAlbumTitle(String albumTitle)
	{
		getRequest().setAlbumTitle(albumTitle);
		return this;
	}

	/**
	 * The new request starts with both album id and title unset.
	 */
	@Override
	protected AlbumSetAlbumInfoRequest createRequest()
	{
		return new AlbumSetAlbumInfoRequest();
	}

}
