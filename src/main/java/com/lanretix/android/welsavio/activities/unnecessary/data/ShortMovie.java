/*
 * Holds one media row that reports itself as a video, adding a shoot_dtime_month_year value to the
 * base fields. Instances come from a cursor through fromCursor or from a Parcel through CREATOR.
 * CREATOR calls the Parcel constructor, which runs the overridden readFromParcel.
 */
package com.lanretix.android.welsavio.activities.unnecessary.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ShortMovie extends UnnecessaryMediaBase {
    public static final Parcelable.Creator<ShortMovie> CREATOR = new Parcelable.Creator<ShortMovie>() {
        @Override
        public ShortMovie createFromParcel(Parcel parcel) {
            return new ShortMovie(parcel);
        }

        @Override
        public ShortMovie[] newArray(int size) {
            return new ShortMovie[size];
        }
    };

    /**
     * Has no initializer, so the value read by readFromParcel during the superclass constructor
     * survives; an initializer here would overwrite it in parcelled copies.
     */
    private int shootDtimeMonthYear;

    protected ShortMovie(long id, String mediaId, String shootDTime, long size, int page, int shootDtimeMonthYear) {
        super(id, mediaId, shootDTime, size, page);
        this.shootDtimeMonthYear = shootDtimeMonthYear;
    }

    public static final ShortMovie fromCursor(Cursor cursor) {
        return new ShortMovie(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("media_id")), cursor.getString(cursor.getColumnIndexOrThrow("shoot_dtime")), cursor.getLong(cursor.getColumnIndexOrThrow("file_size")), cursor.getInt(cursor.getColumnIndexOrThrow("page")), cursor.getInt(cursor.getColumnIndexOrThrow("shoot_dtime_month_year")));
    }

    /**
     * Overrides the base class default of false, so callers that check isVideo treat this item as
     * a movie.
     */
    @Override
    public boolean isVideo() {
        return true;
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

    protected ShortMovie(Parcel parcel) {
        super(parcel);
    }
}
