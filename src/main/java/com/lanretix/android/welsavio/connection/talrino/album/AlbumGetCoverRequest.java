/*
 * Builds the album getCover call, adding album_id when it is set and album_media_id_condition from
 * the chosen AlbumMediaIDCondition; the reply maps to AlbumGetCoverResponse.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import java.util.Map;

public class AlbumGetCoverRequest extends AlbumBaseRequest<AlbumGetCoverResponse> {

    private String mAlbumId = null;
    /**
     * Defaults to POSTED_DATE, so posted_date is sent even if the setter is never called; passing
     * null to setMediaIDCondition removes the parameter.
     */
    private AlbumMediaIDCondition mMediaIDCondition = AlbumMediaIDCondition.POSTED_DATE;

    @Override
    public Class<AlbumGetCoverResponse> clazz() {
        return AlbumGetCoverResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = super.getParams();
        if (mAlbumId != null) {
            map.put("album_id", mAlbumId);
        }
        if (mMediaIDCondition != null) {
            map.put("album_media_id_condition", mMediaIDCondition.getParam());
        }

        return map;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.photoapi.album.getCover";
    }

    public AlbumGetCoverRequest setAlbumId(String albumId) {
        mAlbumId = albumId;

        return this;
    }

    public AlbumGetCoverRequest setMediaIDCondition(AlbumMediaIDCondition mediaIDCondition) {
        mMediaIDCondition = mediaIDCondition;

        return this;
    }

}
