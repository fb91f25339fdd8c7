/*
 * Builds the getUnnecessaryMediaList backup call. A bit mask chooses which media kinds (similar,
 * out of focus, short movie) are listed, and each kind has its own per-page size and page number.
 * getParams turns the mask into a comma-separated "del_type" value and adds only the paging values
 * that are positive.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import app.unnecessary.media.MediaType;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class UnnecessaryMediaListRequest extends TalriNoApiRequest<UnnecessaryMediaListResponse> {
    /**
     * The flags are separate bits and can be OR-ed together; for example SIMILAR | SHORT_MOVIE
     * gives 0x05.
     */
    public static final int DEL_TYPE_FLAG_SIMILAR = 0x01;
    public static final int DEL_TYPE_FLAG_OUT_OF_FOCUS = 0x01 << 1;
    public static final int DEL_TYPE_FLAG_SHORT_MOVIE = 0x01 << 2;

    /**
     * Starts at 0, which selects no kinds and makes "del_type" an empty string.
     */
    private int mDelTypeFlag;
    /**
     * Paging fields left at their default of 0 are not sent.
     */
    private int mOutOfFocusPerPage;
    private int mOutOfFocusPage;
    private int mSimilarPerPage;
    private int mSimilarPage;
    private int mShortMoviePerPage;
    private int mShortMoviePage;

    public UnnecessaryMediaListRequest() {
        mDelTypeFlag = 0;
    }

    private void appendMediaType(StringBuilder sb, MediaType type) {
        // A comma is added only between entries, so there is no leading or trailing separator.
        if (sb.length() > 0) {
            sb.append(",");
        }

        sb.append(type.getTypeString());
    }

    /**
     * Kinds are always emitted in the order similar, out of focus, short movie, whatever order the
     * flags were added in. For example a mask of 0x05 yields the SIMILAR type string, a comma,
     * then the SHORT_MOVIE type string.
     */
    private String getDelTypeParam() {
        StringBuilder sb = new StringBuilder();

        if ((mDelTypeFlag & DEL_TYPE_FLAG_SIMILAR) != 0) {
            appendMediaType(sb, MediaType.SIMILAR);
        }
        if ((mDelTypeFlag & DEL_TYPE_FLAG_OUT_OF_FOCUS) != 0) {
            appendMediaType(sb, MediaType.OUT_OF_FOCUS);
        }
        if ((mDelTypeFlag & DEL_TYPE_FLAG_SHORT_MOVIE) != 0) {
            appendMediaType(sb, MediaType.SHORT_MOVIE);
        }

        return sb.toString();
    }

    public UnnecessaryMediaListRequest addDelTypeFlag(int delTypeFlag) {
        // Adds bits to the existing mask, whereas setDelTypeFlag replaces it.
        mDelTypeFlag = mDelTypeFlag | delTypeFlag;
        return this;
    }

    public UnnecessaryMediaListRequest setDelTypeFlag(int delTypeFlag) {
        mDelTypeFlag = delTypeFlag;
        return this;
    }

    /**
     * Takes the per-page size from the MediaType itself, so callers only pass the page number.
     */
    public UnnecessaryMediaListRequest setListPaging(MediaType type, int page) {
        switch (type) {
            case SIMILAR: {
                setSimilarPaging(type.getListPerPage(), page);
                break;
            }

            case OUT_OF_FOCUS: {
                setOutOfFocusPaging(type.getListPerPage(), page);
                break;
            }

            case SHORT_MOVIE: {
                setShortMoviePaging(type.getListPerPage(), page);
                break;
            }
        }
        return this;
    }

    public UnnecessaryMediaListRequest setOutOfFocusPaging(final int perPage, final int page) {
        mOutOfFocusPerPage = perPage;
        mOutOfFocusPage = page;
        return this;
    }

    public UnnecessaryMediaListRequest setShortMoviePaging(final int perPage, final int page) {
        mShortMoviePerPage = perPage;
        mShortMoviePage = page;
        return this;
    }

    public UnnecessaryMediaListRequest setSimilarPaging(final int perPage, final int page) {
        mSimilarPerPage = perPage;
        mSimilarPage = page;
        return this;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // "del_type" is always sent, even when it is empty.
        params.put("del_type", getDelTypeParam());
        // Zero or negative sizes and pages are left out, so a kind without paging set sends no
        // paging parameters.
        if (mOutOfFocusPerPage > 0) {
            params.put("out_of_focus_per_page", String.valueOf(mOutOfFocusPerPage));
        }
        if (mOutOfFocusPage > 0) {
            params.put("out_of_focus_page", String.valueOf(mOutOfFocusPage));
        }
        if (mSimilarPerPage > 0) {
            params.put("similar_per_page", String.valueOf(mSimilarPerPage));
        }
        if (mSimilarPage > 0) {
            params.put("similar_page", String.valueOf(mSimilarPage));
        }
        if (mShortMoviePerPage > 0) {
            params.put("short_movie_per_page", String.valueOf(mShortMoviePerPage));
        }
        if (mShortMoviePage > 0) {
            params.put("short_movie_page", String.valueOf(mShortMoviePage));
        }
        return params;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.api.backup.getUnnecessaryMediaList";
    }

    @Override
    public Class<UnnecessaryMediaListResponse> clazz() {
        return UnnecessaryMediaListResponse.class;
    }

}
