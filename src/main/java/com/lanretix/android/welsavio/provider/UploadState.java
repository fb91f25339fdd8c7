/*
 * Maps upload states to the integer codes stored in upload_status; the codes do not follow
 * declaration order.
 */
package com.lanretix.android.welsavio.provider;

/**
 * メディアファイルのアップロード状態
 */
public enum UploadState {
    NOT_UPLOAD(0),  // アップロードされていない
    COMPLETE(5),    // アップロード完了
    WAIT(1),        // アップロード待ち
    UPLOADING(2),   // アップロード中
    ERROR(-1);      // エラー

    final int code;

    UploadState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search by code; an unknown code returns null instead of throwing, unlike
     * MediaType.getType.
     */
    public static UploadState valueOf(int code) {
        for (UploadState state : UploadState.values()) {
            if (state.getCode() == code) {
                return state;
            }
        }
        return null;
    }
}
