/*
 * Holds one media row that also carries a grouping media id and a shoot_dtime_month_year value on
 * top of the base fields. It is created from a cursor through fromCursor or from a Parcel through
 * CREATOR. Equality still comes from the base class, so only the media id counts and the grouping
 * id does not.
 */
package com.lanretix.android.welsavio.activities.unnecessary.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class SimilarMedia extends UnnecessaryMediaBase {
    public static final Parcelable.Creator<SimilarMedia> CREATOR = new Parcelable.Creator<SimilarMedia>() {
        @Override
        public SimilarMedia createFromParcel(Parcel parcel) {
            return new SimilarMedia(parcel);
        }

        @Override
        public SimilarMedia[] newArray(int size) {
            return new SimilarMedia[size];
        }
    };

    /**
     * Like shootDtimeMonthYear, this field has no initializer, so the values read during the
     * superclass constructor are kept.
     */
    private String groupingMediaId;

    private int shootDtimeMonthYear;

    protected SimilarMedia(long id, String groupingMediaId, String mediaId, String shootDTime, long size, int page, int shootDtimeMonthYear) {
        super(id, mediaId, shootDTime, size, page);
        this.groupingMediaId = groupingMediaId;
        this.shootDtimeMonthYear = shootDtimeMonthYear;
    }

    public static final SimilarMedia fromCursor(Cursor cursor) {
        // The grouping id is passed second, before media_id, to match the constructor's parameter
        // order; swapping them would silently mix up the two strings.
        return new SimilarMedia(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("grouping_media_id")), cursor.getString(cursor.getColumnIndexOrThrow("media_id")), cursor.getString(cursor.getColumnIndexOrThrow("shoot_dtime")), cursor.getLong(cursor.getColumnIndexOrThrow("file_size")), cursor.getInt(cursor.getColumnIndexOrThrow("page")), cursor.getInt(cursor.getColumnIndexOrThrow("shoot_dtime_month_year")));
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Read in the same order writeToParcel writes them: the grouping id first, then the
        // month-year value, both after the base fields.
        this.groupingMediaId = parcel.readString();
        this.shootDtimeMonthYear = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.groupingMediaId);
        parcel.writeInt(this.shootDtimeMonthYear);
    }

    protected SimilarMedia(Parcel parcel) {
        super(parcel);
    }
}
