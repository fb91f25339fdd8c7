package app.unnecessary.media;

/**
 * The three kinds of deletion candidates. type is the value stored in the database and passed in
 * the "key_type" argument; typeString names the kind in the del_type request parameter (the same
 * prefix the response fields carry) and in the "id" of a deep link.
 */
public enum MediaType {
    SIMILAR(1, "similar"),
    OUT_OF_FOCUS(2, "out_of_focus"),
    SHORT_MOVIE(3, "short_movie");

    /** Page size of every list request. */
    private static final int LIST_PER_PAGE = 100;

    private final int type;
    private final String typeString;

    MediaType(int type, String typeString) {
        this.type = type;
        this.typeString = typeString;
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
