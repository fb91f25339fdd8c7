/*
 * Builds the album create call: the album name, an optional album media id and a list of media ids
 * become album_name, album_media_id and a comma-joined media_id. Each is added to the inherited
 * parameters only when set, method() is overridden to return 1, and the reply maps to
 * AlbumCreateResponse.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumCreateRequest extends TalriNoApiRequest<AlbumCreateResponse> {

    private String mAlbumName = null;
    private String mAlbumMediaId = null;
    /**
     * Ids accumulate in insertion order across addMediaId and addMediaIds calls; null ids and null
     * lists are skipped, and duplicates are kept.
     */
    private List<String> mMediaIds = new ArrayList<>();

    @Override
    public Class<AlbumCreateResponse> clazz() {
        return AlbumCreateResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = super.getParams();
        // Only null is checked, so an empty name is still sent as album_name with an empty value.
        if (mAlbumName != null) {
            map.put("album_name", mAlbumName);
        }
        if (mAlbumMediaId != null) {
            map.put("album_media_id", mAlbumMediaId);
        }
        if (mMediaIds.size() > 0) {
            map.put("media_id", StringUtils.join(mMediaIds, ","));
        }

        return map;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.photoapi.album.create";
    }

    public AlbumCreateRequest addMediaId(String mediaId) {
        if (mediaId != null) {
            mMediaIds.add(mediaId);
        }

        return this;
    }

    public AlbumCreateRequest addMediaIds(List<String> mediaIds) {
        if (mediaIds != null) {
            mMediaIds.addAll(mediaIds);
        }

        return this;
    }

    @Override
    public int method() {
        return 1;
    }

    public AlbumCreateRequest setAlbumMediaId(String albumMediaId) {
        mAlbumMediaId = albumMediaId;

        return this;
    }

    public AlbumCreateRequest setAlbumName(String albumName) {
        mAlbumName = albumName;

        return this;
    }

}
