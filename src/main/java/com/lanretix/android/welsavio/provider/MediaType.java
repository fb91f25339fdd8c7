/*
 * Enumerates the two media kinds with the integer codes stored in the filetype column. getType
 * maps a code back and throws IllegalArgumentException for any code other than 0 or 1.
 */
package com.lanretix.android.welsavio.provider;

public enum MediaType {
    IMAGE(0),
    VIDEO(1);

    final int code;

    MediaType(int code) {
        this.code = code;
    }

    public static MediaType getType(int type) {
        MediaType result;
        switch (type) {
            case 0:
                result = IMAGE;
                break;
            case 1:
                result = VIDEO;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return result;
    }

    public int getCode() {
        return code;
    }
}
