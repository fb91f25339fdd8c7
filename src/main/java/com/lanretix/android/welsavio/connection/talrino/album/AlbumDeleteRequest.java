/*
 * Builds the album delete call, sending album_id only when an id has been set, overriding method()
 * to return 1, and naming AlbumDeleteResponse as its reply type; setAlbumId returns this for
 * chaining and accepts null to drop the parameter.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import java.util.Map;

public class AlbumDeleteRequest extends AlbumBaseRequest<AlbumDeleteResponse> {

    private String mAlbumId = null;

    @Override
    public Class<AlbumDeleteResponse> clazz() {
        return AlbumDeleteResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = super.getParams();
        if (mAlbumId != null) {
            map.put("album_id", mAlbumId);
        }

        return map;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.photoapi.album.delete";
    }

    @Override
    public int method() {
        return 1;
    }

    public AlbumDeleteRequest setAlbumId(String albumId) {
        mAlbumId = albumId;

        return this;
    }

}
