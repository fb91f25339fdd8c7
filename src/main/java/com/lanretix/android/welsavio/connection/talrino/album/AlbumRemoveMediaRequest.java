/*
 * Describes a removeMedia call on the photo API for one album and any number of media ids.
 * getParams starts from the base parameter map and adds album_id and a single media_id value that
 * joins every collected id with commas.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumRemoveMediaRequest extends TalriNoApiRequest<AlbumRemoveMediaResponse>
{
	private String mAlbumId = null;
	/**
	 * Keeps insertion order and duplicates. addMediaId skips a null, while addMediaIds copies a
	 * list's elements without checking each one.
	 */
	private List<String> mMediaIds = new ArrayList<String>();

	public AlbumRemoveMediaRequest addMediaId(String mediaId)
	{
		if (mediaId != null)
		{
			mMediaIds.add(mediaId);
		}
		return this;
	}

	public AlbumRemoveMediaRequest addMediaIds(List<String> mediaIds)
	{
		if (mediaIds != null)
		{
			mMediaIds.addAll(mediaIds);
		}
		return this;
	}

	@Override
	public Class<AlbumRemoveMediaResponse> clazz()
	{
		return AlbumRemoveMediaResponse.class;
	}

	@Override
	public Map<String, String> getParams()
	{
		Map<String, String> params = super.getParams();
		if (mAlbumId != null)
		{
			params.put("album_id", mAlbumId);
		}

		// An empty list leaves media_id out entirely, so no empty value is sent.
		if (mMediaIds.size() > 0)
		{
			params.put("media_id",
					StringUtils.join(mMediaIds, ","));
		}
		return params;
	}

	@Override
	protected String getServiceMethod()
	{
		return "auone.photoapi.album.removeMedia";
	}

	@Override
	public int method()
	{
		// Returns 1, like the set-info and set-cover requests, while AlbumSearchRequest returns 0.
		return 1;
	}

	public AlbumRemoveMediaRequest setAlbumId(String albumId)
	{
		mAlbumId = albumId;
		return this;
	}

}
