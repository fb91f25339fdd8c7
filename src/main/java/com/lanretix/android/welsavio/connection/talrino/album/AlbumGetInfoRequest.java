/*
 * Builds the album getInfo call with paging: album id, page, page size and media id condition are
 * each added to the inherited parameters only when set or positive, and the reply maps to
 * AlbumGetInfoResponse.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import java.util.Map;

public class AlbumGetInfoRequest extends AlbumBaseRequest<AlbumGetInfoResponse> {

    public static final int MIN_PER_PAGE = 0;
    public static final int MAX_PER_PAGE = 500;

    private String mAlbumId = null;
    private int mPerPage = 0;
    private int mPage = 0;
    private AlbumMediaIDCondition mMediaIDCondition = AlbumMediaIDCondition.POSTED_DATE;

    @Override
    public Class<AlbumGetInfoResponse> clazz() {
        return AlbumGetInfoResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = super.getParams();
        if (mAlbumId != null) {
            map.put("album_id", mAlbumId);
        }
        // Zero means unset, so the default of 0 and setPerPage(0) both leave per_page out.
        if (mPerPage > 0) {
            map.put("per_page", String.valueOf(mPerPage));
        }
        if (mPage > 0) {
            map.put("page", String.valueOf(mPage));
        }
        if (mMediaIDCondition != null) {
            map.put("album_media_id_condition", mMediaIDCondition.getParam());
        }

        return map;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.photoapi.album.getInfo";
    }

    public AlbumGetInfoRequest setAlbumId(String albumId) {
        mAlbumId = albumId;

        return this;
    }

    public AlbumGetInfoRequest setMediaIDCondition(AlbumMediaIDCondition mediaIDCondition) {
        mMediaIDCondition = mediaIDCondition;

        return this;
    }

    /**
     * ページを設定する
     *
     * @param page ページ番号
     */
    public AlbumGetInfoRequest setPage(int page) {
        // Any int is stored unchecked, but only positive values reach the request, so a page of 0
        // or below omits page.
        mPage = page;

        return this;
    }

    /**
     * 1ページに含まれるデータ数を設定する
     *
     * @param perPage データ数 (0-500)
     */
    public AlbumGetInfoRequest setPerPage(int perPage) {
        // Values outside 0 to 500 are ignored and the earlier value stays, so setPerPage(50)
        // followed by setPerPage(600) still sends per_page=50.
        if (perPage >= MIN_PER_PAGE && perPage <= MAX_PER_PAGE) {
            mPerPage = perPage;
        }

        return this;
    }
}
