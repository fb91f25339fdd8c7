/*
 * Marks a browse media item as a trash entry; it adds no fields, and its own CREATOR rebuilds this
 * type from a Parcel.
 */
package com.lanretix.android.welsavio.activities.datamove.data;

import android.database.Cursor;
import android.os.Parcel;

/**
 * ゴミ箱内ファイル一覧
 */

public class CloudTrashMedia extends CloudBrowseMedia{

    public CloudTrashMedia(Cursor cursor) {
        // Reads the same eleven columns as the base, so equality with other browse media rests on
        // the media ID alone.
        super(cursor);
    }

    public static final Creator<CloudTrashMedia> CREATOR = new Creator<CloudTrashMedia>() {
        @Override
        public CloudTrashMedia createFromParcel(Parcel in) {
            return new CloudTrashMedia(in);
        }

        @Override
        public CloudTrashMedia[] newArray(int size) {
            return new CloudTrashMedia[size];
        }
    };

    protected CloudTrashMedia(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return "CloudTrashMedia{} => " + super.toString();
    }
}
