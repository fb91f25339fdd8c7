/*
 * Chainable front for AlbumSetCoverRequest. Both setters forward their value unchanged to the
 * request from getRequest, and createRequest supplies a new one.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class AlbumSetCoverSynchronousRequest extends SynchronousBaseRequest<AlbumSetCoverRequest, AlbumSetCoverResponse>
{
	public AlbumSetCoverSynchronousRequest(String zipToken, int type)
	{
		super(zipToken, type);
	}

	public AlbumSetCoverSynchronousRequest setAlbumId(String albumId)
	{
		getRequest().setAlbumId(albumId);
		return this;
	}

	/**
	 * The media id stays a string and is not checked as a number on this path.
	 */
	public AlbumSetCoverSynchronousRequest setAlbumMediaId(String albumMediaId)
	{
		getRequest().setAlbumMediaId(albumMediaId);
		return this;
	}

	@Override
	protected AlbumSetCoverRequest createRequest()
	{
		return new AlbumSetCoverRequest();
	}

}
