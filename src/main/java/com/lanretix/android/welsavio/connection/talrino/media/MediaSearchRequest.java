/*
 * Collects search conditions for a photo and video listing call and turns them into request
 * parameters. Setters and add methods only store values in fields. getParams reads those fields
 * when the request is built and sends only the values that are set, so conditions can be set in
 * any order before that. An album id list takes precedence over the album title, and a media id
 * list takes precedence over media kind and title. debugFileResponse builds a key string from the
 * same fields and passes it to the inherited overload.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * AUクラウド 「データ取得（写真・動画一覧）」
 */
public class MediaSearchRequest extends TalriNoApiRequest<MediaSearchResponse> {

    /** ゴミ箱 */
    public enum Trash {

        /** フォトロールを表示 */
        NONE("0"),
        /** ゴミ箱のコンテンツのみ一覧表示 */
        TRASH("1"),
        /** フォトロール+ゴミ箱のコンテンツを一覧表示 */
        ALL("2");

        /**
         * Value sent as media_gettrash; NONE's value is never sent because getParams skips NONE.
         */
        private final String param;

        Trash(final String param) {
            this.param = param;
        }

        public String getParam() {
            return param;
        }
    }

    /** 並び順 */
    public enum Sort {

        /** 撮影日(降順) */
        TAKEN_DATE2_DESC("taken_date2_desc");

        /**
         * Value sent as the sort parameter.
         */
        private final String param;

        Sort(final String param) {
            this.param = param;
        }

        public String getParam() {
            return param;
        }
    }

    /**
     * 最大件数
     */
    public static final int MAX_PER_PAGE = 500;

    /**
     * mPerPage and mPage stay out of the request while they are 0 or negative; getParams sends
     * them only when they are positive.
     */
    private int mPerPage = 0;
    private int mPage = 0;
    /**
     * Null dates are left out; a set date is sent as a 14-digit string formatted with DATE_FORMAT.
     */
    private Date mMinTakenDate = null;
    private Date mMaxTakenDate = null;
    private ICloudMedia.MediaKind mMediaKind = null;
    /**
     * Defaults to the only sort value, so sort is sent on every request unless setSort(null) is
     * called.
     */
    private Sort mSort = Sort.TAKEN_DATE2_DESC;
    private String mAlbumTitle = null;
    /**
     * Id lists are joined with commas by getIds; a null list and an empty list both count as
     * unset.
     */
    private ArrayList<String> mAlbumId = null;
    private String mMediaTitle = null;
    private ArrayList<String> mMediaId = null;
    /**
     * The default NONE means media_gettrash is left out.
     */
    private Trash mTrash = Trash.NONE;

    /**
     * Joins ids with commas, e.g. ["a", "b", "c"] gives "a,b,c". Returns null for a null or empty
     * list, so callers fall back to the title or kind conditions.
     */
    private static String getIds(final ArrayList<String> mediaIds) {
        if (mediaIds == null || mediaIds.isEmpty()) {
            return null;
        }
        StringBuilder val = new StringBuilder();
        for (String id : mediaIds) {
            if (val.length() > 0) {
                val.append(",");
            }
            val.append(id);
        }
        return val.toString();
    }

    // 日付のフォーマット
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);

    /**
     * アルバムIDを追加する。nullの場合は設定済みのアルバムIDをクリアする。
     *
     * @param albumId アルバムID
     */
    public void addAlbumId(final String albumId) {
        // Null clears the whole list; it is not added as an entry.
        if (null == albumId) {
            mAlbumId = null;
            return;
        }
        if (null == mAlbumId) {
            mAlbumId = new ArrayList<>();
        }
        // Duplicates are ignored, so adding the same id twice sends it once.
        if (!mAlbumId.contains(albumId)) {
            mAlbumId.add(albumId);
        }
    }

    /**
     * メディアIDを追加する。
     *
     * @param mediaId メディアID
     */
    public void addMediaId(final String mediaId) {
        // Same rules as addAlbumId: null clears every media id and duplicates are skipped.
        if (null == mediaId) {
            mMediaId = null;
            return;
        }
        if (null == mMediaId) {
            mMediaId = new ArrayList<>();
        }
        if (!mMediaId.contains(mediaId)) {
            mMediaId.add(mediaId);
        }
    }

    @Override
    public Class<MediaSearchResponse> clazz() {
        return MediaSearchResponse.class;
    }

    /**
     * Builds key=value pairs separated by dots, using the same precedence as getParams. For
     * example, album ids ["10","11"], trash TRASH and page 2 give
     * "album_id=10,11.media_gettrash=1.page=2". Unlike getParams, page is appended even when it is
     * 0, and media_title comes before media_kind.
     */
    public MediaSearchResponse debugFileResponse() {
        StringBuilder debugFile = new StringBuilder();
        String val = getIds(mAlbumId);
        if (val != null) {
            debugFile.append("album_id").append("=").append(val);
        } else if (mAlbumTitle != null) {
            debugFile.append("album_title").append("=").append(mAlbumTitle);
        }
        val = getIds(mMediaId);
        if (val != null) {
            if (debugFile.length() > 0) {
                debugFile.append(".");
            }
            debugFile.append("media_id").append("=").append(val);
        } else {
            if (mMediaTitle != null) {
                if (debugFile.length() > 0) {
                    debugFile.append(".");
                }
                debugFile.append("media_title").append("=").append(mMediaTitle);
            }
            if (mMediaKind != null) {
                if (debugFile.length() > 0) {
                    debugFile.append(".");
                }
                debugFile.append("media_kind").append("=").append(mMediaKind.getParam());
            }
        }
        if (!Trash.NONE.equals(mTrash)) {
            if (debugFile.length() > 0) {
                debugFile.append(".");
            }
            debugFile.append("media_gettrash").append("=").append(mTrash.getParam());
        }
        if (debugFile.length() > 0) {
            debugFile.append(".");
        }
        debugFile.append("page").append("=").append(mPage);
        return debugFileResponse(debugFile.length() > 0 ? debugFile.toString() : null);
    }

    @Override
    public Map<String, String> getParams() {
        // Adds the search conditions on top of the entries in the map returned by the superclass.
        Map<String, String> params = super.getParams();

        if (mPerPage > 0) {
            params.put("per_page", String.valueOf(mPerPage));
        }
        if (mPage > 0) {
            params.put("page", String.valueOf(mPage));
        }
        // SimpleDateFormat is not thread-safe and DATE_FORMAT is shared by all instances, so
        // formatting is done under its lock. Dates are formatted in the default time zone as
        // yyyyMMddHHmmss.
        synchronized (DATE_FORMAT) {
            if (null != mMinTakenDate) {
                params.put("min_taken_date", DATE_FORMAT.format(mMinTakenDate));
            }
            if (null != mMaxTakenDate) {
                params.put("max_taken_date", DATE_FORMAT.format(mMaxTakenDate));
            }
        }
        if (null != mSort) {
            params.put("sort", mSort.getParam());
        }

        // A non-empty album id list wins; album_title is sent only when no album id is set.
        String val = getIds(mAlbumId);
        if (val != null) {
            params.put("album_id", val);
        } else if (mAlbumTitle != null) {
            params.put("album_title", mAlbumTitle);
        }

        // When any media id is set, media_kind and media_title are not sent, even if they are set.
        val = getIds(mMediaId);
        if (val != null) {
            params.put("media_id", val);
        } else {
            if (mMediaKind != null) {
                params.put("media_kind", mMediaKind.getParam());
            }
            if (mMediaTitle != null) {
                params.put("media_title", mMediaTitle);
            }
        }
        // Only TRASH or ALL add media_gettrash.
        if (!Trash.NONE.equals(mTrash)) {
            params.put("media_gettrash", mTrash.getParam());
        }
        return params;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.api.backup.mediaExtSearch";
    }

    /**
     * アルバムIDを設定。
     *
     * @param albumId アルバムid(,区切りで送信される)
     */
    public void setAlbumId(final ArrayList<String> albumId) {
        // The list is stored by reference, so later addAlbumId calls add to the caller's list, and
        // later changes made by the caller show up in the request.
        this.mAlbumId = albumId;
    }

    /**
     * アルバムタイトルを設定。
     *
     * @param albumTitle アルバムタイトル
     * @return this
     */
    public MediaSearchRequest setAlbumTitle(final String albumTitle) {
        mAlbumTitle = albumTitle;
        return this;
    }

    /**
     * 写真・動画撮影最大日付を設定。
     *
     * @param maxTakenDate 写真・動画撮影最大日付(半角数字14桁 "yyyyMMddHHmmss" で送信される)
     * @return this
     */
    public MediaSearchRequest setMaxTakenDate(final Date maxTakenDate) {
        mMaxTakenDate = maxTakenDate;
        return this;
    }

    /**
     * メディアidを設定(,区切りで送信される)
     *
     * @param mediaId メディアid
     */
    public void setMediaId(final ArrayList<String> mediaId) {
        // Stored by reference like setAlbumId, so addMediaId afterwards adds to the caller's list.
        this.mMediaId = mediaId;
    }

    /**
     * メディア種別を設定。
     *
     * @param mediaKind メディア種別
     * @return this
     */
    public MediaSearchRequest setMediaKind(final ICloudMedia.MediaKind mediaKind) {
        mMediaKind = mediaKind;
        return this;
    }

    /**
     * 写真・動画撮影最小日付を設定。
     *
     * @param minTakenDate 写真・動画撮影最小日付(半角数字14桁 "yyyyMMddHHmmss" で送信される)
     * @return this
     */
    public MediaSearchRequest setMinTakenDate(final Date minTakenDate) {
        mMinTakenDate = minTakenDate;
        return this;
    }

    /**
     * ページ数を設定。
     *
     * @param page ページ数
     * @return this
     */
    public MediaSearchRequest setPage(final int page) {
        mPage = page;
        return this;
    }

    /**
     * 1ページをあたりの最大件数を設定。
     *
     * @param perPage 1ページをあたりの最大件数
     * @return this
     */
    public MediaSearchRequest setPerPage(final int perPage) {
        // Not checked against MAX_PER_PAGE; any positive value is sent as given.
        mPerPage = perPage;
        return this;
    }

    /**
     * ソートオプションを設定。
     *
     * @param sort 並び順
     * @return this
     */
    public MediaSearchRequest setSort(final Sort sort) {
        mSort = sort;
        return this;
    }

    /**
     * メディアタイトルを設定。
     *
     * @param mediaTitle メディアタイトル
     * @return this
     */
    public MediaSearchRequest setTitle(final String mediaTitle) {
        mMediaTitle = mediaTitle;
        return this;
    }

    /**
     * ゴミ箱の取得対象を設定。
     *
     * @param media_get_trash ゴミ箱
     */
    public void setTrash(final Trash media_get_trash) {
        mTrash = media_get_trash;
    }
}
