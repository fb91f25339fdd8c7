/*
 * Adds a check of the estimated size against a server upload limit read from preferences, on top
 * of the fixed limit kept by BaseChatThread. It adds no fields, so its Parcel layout and CREATOR
 * rely entirely on the base class.
 */
package com.lanretix.android.ausdbackup.process.sms;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public class ChatThread extends BaseChatThread {

    protected static final String chatLogTag = ChatThread.class.getSimpleName();

    /**
     * Rebuilds instances through the protected Parcel constructor, which reads the four base
     * fields in write order.
     */
    public static final Creator<ChatThread> CREATOR = new Creator<ChatThread>() {
        @Override
        public ChatThread createFromParcel(Parcel in) {
            return new ChatThread(in);
        }

        @Override
        public ChatThread[] newArray(int size) {
            return new ChatThread[size];
        }
    };

    public ChatThread(Bundle extras) {
        super(extras);

    }

    /**
     * サーバーの上限データ量に達したかどうか.
     *
     * @param context 情報の取得に使用
     * @return true:上限データ量以上, false:上限量未満
     */
    public boolean isEstimatedSizeExceeded(Context context) {
        return isSizeExceededServer(context, estimatedSize);
    }

    /**
     * @param context 情報の取得に使用
     * @param sizeByte 判定するデータ量
     */
    public boolean isSizeExceededServer(Context context, long sizeByte) {
        DebugLog.d(chatLogTag, "[isExceededMaxValueServer] sizeByte:" + sizeByte);
        // The limit is read from preferences on every call, so a changed limit applies on the next
        // check. A size equal to the limit counts as exceeded.
        long maxStorageSizeServer = WelsavioPreferences.getInstance(context).getUploadFileLimitSpecSize();
        return sizeByte >= maxStorageSizeServer;
    }

    /**
     * パーセルからロードする.
     *
     * @param in パーセル
     */
    protected ChatThread(Parcel in) {
        super(in);
    }
}
