/*
 * Builds the album addMedia call: an album id and a growing list of media ids become album_id and
 * a comma-joined media_id on top of the inherited parameters, and method() is overridden to return
 * 1.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumAddMediaRequest extends TalriNoApiRequest<AlbumAddMediaResponse> {

    private String mAlbumId = null;
    /**
     * Ids accumulate across calls and are never de-duplicated or cleared, so adding the same id
     * twice sends it twice.
     */
    private List<String> mMediaIds = new ArrayList<>();

    @Override
    public Class<AlbumAddMediaResponse> clazz() {
        return AlbumAddMediaResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = super.getParams();
        if (mAlbumId != null) {
            map.put("album_id", mAlbumId);
        }
        // An empty list omits media_id; ids 10 and 11 go out as media_id=10,11.
        if (mMediaIds.size() > 0) {
            map.put("media_id", StringUtils.join(mMediaIds, ","));
        }

        return map;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.photoapi.album.addMedia";
    }

    public AlbumAddMediaRequest addMediaId(String mediaId) {
        if (mediaId != null) {
            mMediaIds.add(mediaId);
        }

        return this;
    }

    public AlbumAddMediaRequest addMediaIds(List<String> mediaIds) {
        if (mediaIds != null) {
            mMediaIds.addAll(mediaIds);
        }

        return this;
    }

    @Override
    public int method() {
        return 1;
    }

    public AlbumAddMediaRequest setAlbumId(String albumId) {
        mAlbumId = albumId;

        return this;
    }
}
