package app.unnecessary.media;

import com.lanretix.android.welsavio.R;

/**
 * The three kinds of deletion candidates. type is the value stored in the database and passed in
 * the "key_type" argument; typeString names the kind in the del_type request parameter (the same
 * prefix the response fields carry) and in the "id" of a deep link.
 */
public enum MediaType {
    SIMILAR(1, "similar", R.string.unnecessary_title_similar, R.string.unnecessary_no_data_similar),
    OUT_OF_FOCUS(2, "out_of_focus", R.string.unnecessary_title_out_of_focus, R.string.unnecessary_no_data_out_of_focus),
    SHORT_MOVIE(3, "short_movie", R.string.unnecessary_title_short_movie, R.string.unnecessary_no_data_short_movie);

    /** Page size of every list request. */
    private static final int LIST_PER_PAGE = 100;

    private final int type;
    private final String typeString;
    /** The kind's screen title and the text shown when it has no items. */
    private final int titleRes;
    private final int noDataRes;

    MediaType(int type, String typeString, int titleRes, int noDataRes) {
        this.type = type;
        this.typeString = typeString;
        this.titleRes = titleRes;
        this.noDataRes = noDataRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getNoDataRes() {
        return noDataRes;
    }

    public int getType() {
        return type;
    }

    public String getTypeString() {
        return typeString;
    }

    public int getListPerPage() {
        return LIST_PER_PAGE;
    }

    /** Null when no kind has this value. */
    public static MediaType getFromType(int type) {
        for (MediaType mediaType : values()) {
            if (mediaType.type == type) {
                return mediaType;
            }
        }
        return null;
    }

    /** Null for a null or unknown id. */
    public static MediaType getFromSchemeId(String id) {
        for (MediaType mediaType : values()) {
            if (mediaType.typeString.equals(id)) {
                return mediaType;
            }
        }
        return null;
    }
}
