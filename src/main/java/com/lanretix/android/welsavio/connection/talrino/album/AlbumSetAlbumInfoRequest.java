/*
 * Describes a setAlbumInfo call that takes an album id and a new title. getParams adds each to the
 * base parameter map only once it is non-null. method returns 1, as the other modifying requests
 * here do.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class AlbumSetAlbumInfoRequest extends TalriNoApiRequest<AlbumSetAlbumInfoResponse>
{
	private String mAlbumId = null;
	private String mAlbumTitle = null;

	@Override
	public Class<AlbumSetAlbumInfoResponse> clazz()
	{
		return AlbumSetAlbumInfoResponse.class;
	}

	@Override
	public Map<String, String> getParams()
	{
		Map<String, String> params = super.getParams();
		if (mAlbumId != null)
		{
			params.put("album_id", mAlbumId);
		}
		// A null title leaves album_title out entirely, while an empty string is still put into
		// the map as an empty value.
		if (mAlbumTitle != null)
		{
			params.put("album_title", mAlbumTitle);
		}
		return params;
	}

	@Override
	protected String getServiceMethod()
	{
		return "auone.photoapi.album.setAlbumInfo";
	}

	@Override
	public int method()
	{
		return 1;
	}

	public AlbumSetAlbumInfoRequest setAlbumId(String albumId)
	{
		mAlbumId = albumId;
		return this;
	}

	public AlbumSetAlbumInfoRequest setAlbumTitle(String albumTitle)
	{
		mAlbumTitle = albumTitle;
		return this;
	}

}
