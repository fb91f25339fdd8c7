/*
 * Holds one row of a combined listing, with a del_type code and a media_count alongside the base
 * fields. The page passed to the base class is fixed at 1 for rows built from a cursor, while a
 * parcelled copy keeps whatever page was written. Equality and hashing come from the base class
 * and use only the media id.
 */
package com.lanretix.android.welsavio.activities.unnecessary.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class UnnecessaryAllTypesMedia extends UnnecessaryMediaBase {
    public static final Parcelable.Creator<UnnecessaryAllTypesMedia> CREATOR = new Parcelable.Creator<UnnecessaryAllTypesMedia>() {
        @Override
        public UnnecessaryAllTypesMedia createFromParcel(Parcel parcel) {
            return new UnnecessaryAllTypesMedia(parcel);
        }

        @Override
        public UnnecessaryAllTypesMedia[] newArray(int size) {
            return new UnnecessaryAllTypesMedia[size];
        }
    };

    /**
     * Package-private, unlike the other fields, and left without initializers, so the values set
     * by readFromParcel inside the superclass constructor are kept.
     */
    int delType;

    int mediaCount;

    protected UnnecessaryAllTypesMedia(int delType, long id, String mediaId, String shootDTime, long size, int mediaCount) {
        // Rows built from a cursor always get page 1, because no page column is read.
        super(id, mediaId, shootDTime, size, 1);
        this.delType = delType;
        this.mediaCount = mediaCount;
    }

    public static UnnecessaryAllTypesMedia fromCursor(Cursor cursor) {
        return new UnnecessaryAllTypesMedia(cursor.getInt(cursor.getColumnIndexOrThrow("del_type")), cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("media_id")), cursor.getString(cursor.getColumnIndexOrThrow("shoot_dtime")), cursor.getLong(cursor.getColumnIndexOrThrow("file_size")), cursor.getInt(cursor.getColumnIndexOrThrow("media_count")));
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.delType = parcel.readInt();
        this.mediaCount = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.delType);
        parcel.writeInt(this.mediaCount);
    }

    protected UnnecessaryAllTypesMedia(Parcel parcel) {
        super(parcel);
    }
}
