/*
 * Describes a setCover call naming an album and the album-media id to use as its cover. Unlike the
 * set-info and remove-media requests, it extends AlbumBaseRequest. getParams adds only the
 * non-null ids to the parent's map.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import java.util.Map;

public class AlbumSetCoverRequest extends AlbumBaseRequest<AlbumSetCoverResponse>
{
	private String mAlbumId = null;
	private String mAlbumMediaId = null;

	@Override
	public Class<AlbumSetCoverResponse> clazz()
	{
		return AlbumSetCoverResponse.class;
	}

	@Override
	public Map<String, String> getParams()
	{
		Map<String, String> params = super.getParams();
		if (mAlbumId != null)
		{
			params.put("album_id", mAlbumId);
		}
		if (mAlbumMediaId != null)
		{
			params.put("album_media_id", mAlbumMediaId);
		}
		return params;
	}

	@Override
	protected String getServiceMethod()
	{
		return "auone.photoapi.album.setCover";
	}

	/**
	 * Returns 1, like the remove-media and set-info requests, while search returns 0.
	 */
	@Override
	public int method()
	{
		return 1;
	}

	public AlbumSetCoverRequest setAlbumId(String albumId)
	{
		mAlbumId = albumId;
		return this;
	}

	public AlbumSetCoverRequest setAlbumMediaId(String albumMediaId)
	{
		mAlbumMediaId = albumMediaId;
		return this;
	}

}
