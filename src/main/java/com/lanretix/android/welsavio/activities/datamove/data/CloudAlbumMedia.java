/*
 * Extends the browse media record with the ID of the album that holds it. The ID is read from the
 * album_id column, or appended after the base fields in a Parcel. Equality still rests on the
 * media ID alone.
 */
package com.lanretix.android.welsavio.activities.datamove.data;

import android.database.Cursor;
import android.os.Parcel;

import com.lanretix.android.welsavio.db.MediaTableColumn;

/**
 * アルバム内に含まれるメディアデータ
 */

public class CloudAlbumMedia extends CloudBrowseMedia {
    private String mAlbumId;

    public CloudAlbumMedia(Cursor cursor) {
        super(cursor);
        mAlbumId = cursor.getString(cursor.getColumnIndexOrThrow(MediaTableColumn.album_id.name()));
    }

    public static final Creator<CloudAlbumMedia> CREATOR = new Creator<CloudAlbumMedia>() {
        @Override
        public CloudAlbumMedia createFromParcel(Parcel in) {
            return new CloudAlbumMedia(in);
        }

        @Override
        public CloudAlbumMedia[] newArray(int size) {
            return new CloudAlbumMedia[size];
        }
    };

    protected CloudAlbumMedia(Parcel in) {
        // The base constructor calls readFromParcel, which dispatches to this override, so
        // mAlbumId is set there; giving the field an initializer would reset it after super
        // returns.
        super(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mAlbumId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mAlbumId);
    }

    @Override
    public String toString() {
        return "CloudAlbumMedia{" +
                "mAlbumId='" + mAlbumId + '\'' +
                "} " + super.toString();
    }
}
