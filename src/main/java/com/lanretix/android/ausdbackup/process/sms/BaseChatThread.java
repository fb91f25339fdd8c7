/*
 * Holds a room-list result taken from a Bundle of response extras: the room-list Uri, a thread
 * count, an estimated size and an error code. It checks the size against a fixed 4 GiB limit. The
 * same four fields can be written to a Parcel and read back in a fixed order, and subclasses reuse
 * this for their CREATOR.
 */
package com.lanretix.android.ausdbackup.process.sms;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.commons.DebugLog;

public abstract class BaseChatThread implements Parcelable {

    protected static final String logTag = BaseChatThread.class.getSimpleName();

    /**
     * Math.pow gives 1073741824.0, which is cast to long and multiplied by 4 to give 4294967296
     * bytes.
     */
    private static final long maxStorageSize = (long) Math.pow(1024, 3) * 4L;

    private Uri roomListUri;
    private int totalThreads;
    protected long estimatedSize;
    /** エラーコードを保持する */
    private int errorCode = 0;

    public BaseChatThread(Bundle extras) {
        // With no extras, every field keeps its default: a null Uri, zero threads, zero size and
        // error code 0.
        if (extras == null) {
            return;
        }

        final boolean status = extras.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS");
        // A missing status key reads as false. In that case only the error code is taken (0 if
        // absent), and the other fields stay at their defaults.
        if (!status) {
            errorCode = extras.getInt("com.lanretix.android.cmail.EXTRA_RESPONSE_ERROR_CODE");
            return;
        }

        if (extras.containsKey("com.lanretix.android.cmail.EXTRA_URI_ROOM_LIST")) {
            roomListUri = extras.getParcelable("com.lanretix.android.cmail.EXTRA_URI_ROOM_LIST");
        }

        if (extras.containsKey("com.lanretix.android.cmail.EXTRA_TOTAL_THREADS")) {
            totalThreads = extras.getInt("com.lanretix.android.cmail.EXTRA_TOTAL_THREADS");
        }

        if (extras.containsKey("com.lanretix.android.cmail.EXTRA_ESTIMATED_SIZE")) {
            estimatedSize = extras.getLong("com.lanretix.android.cmail.EXTRA_ESTIMATED_SIZE");
        }
        DebugLog.d(logTag, "uri: " + roomListUri + ", totalThreads: " + totalThreads + ", totalSize: " + estimatedSize);
    }

    public long getEstimatedSize() {
        return estimatedSize;
    }

    public Uri getRoomListUri() {
        return roomListUri;
    }

    public boolean isStorageExceeded() {
        return isSizeExceeded(estimatedSize);
    }

    /**
     * ストレージの上限データ量（4GB）に達したかどうか
     *
     * @param sizeByte データ量（バイト）
     * @return true:上限データ量以上, false:上限量未満
     */
    public boolean isSizeExceeded(long sizeByte) {
        DebugLog.d(logTag, "[isExceededMaxValueStorage] sizeByte:" + sizeByte);
        // The limit is inclusive: exactly 4294967296 bytes counts as exceeded, but 4294967295 does
        // not.
        return sizeByte >= maxStorageSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the Parcel constructor below: Uri, int, long, int. Changing
        // one side alone misreads every later field.
        parcel.writeParcelable(roomListUri, flags);
        parcel.writeInt(totalThreads);
        parcel.writeLong(estimatedSize);
        parcel.writeInt(errorCode);
    }

    protected BaseChatThread(Parcel in) {
        roomListUri = in.readParcelable(Uri.class.getClassLoader());
        totalThreads = in.readInt();
        estimatedSize = in.readLong();
        errorCode = in.readInt();
    }
}
