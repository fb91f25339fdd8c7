/*
 * Holds one media row, adding a shoot_dtime_month_year value to the fields kept by
 * UnnecessaryMediaBase. It is built either from a database cursor through fromCursor or from a
 * Parcel through CREATOR, and writeToParcel writes it back in the same field order.
 */
package com.lanretix.android.welsavio.activities.unnecessary.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class OutOfFocusMedia extends UnnecessaryMediaBase {
    public static final Parcelable.Creator<OutOfFocusMedia> CREATOR = new Parcelable.Creator<OutOfFocusMedia>() {
        @Override
        public OutOfFocusMedia createFromParcel(Parcel parcel) {
            return new OutOfFocusMedia(parcel);
        }

        @Override
        public OutOfFocusMedia[] newArray(int size) {
            return new OutOfFocusMedia[size];
        }
    };
    /**
     * Has no initializer, so the value that readFromParcel sets while the superclass constructor
     * runs is not reset afterwards; adding one would zero it in parcelled copies.
     */
    private int shootDtimeMonthYear;

    protected OutOfFocusMedia(long id, String mediaId, String shootDTime, long size, int page, int shootDtimeMonthYear) {
        super(id, mediaId, shootDTime, size, page);
        this.shootDtimeMonthYear = shootDtimeMonthYear;
    }

    public static final OutOfFocusMedia fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if any of the six columns is
        // absent from the cursor.
        return new OutOfFocusMedia(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("media_id")), cursor.getString(cursor.getColumnIndexOrThrow("shoot_dtime")), cursor.getLong(cursor.getColumnIndexOrThrow("file_size")), cursor.getInt(cursor.getColumnIndexOrThrow("page")), cursor.getInt(cursor.getColumnIndexOrThrow("shoot_dtime_month_year")));
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.shootDtimeMonthYear = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.shootDtimeMonthYear);
    }

    protected OutOfFocusMedia(Parcel parcel) {
        super(parcel);
    }
}
