/*
 * Holds one cloud album as a Parcelable browse item and thumbnail source. It keeps two identities.
 * equals, hashCode and isSameItem compare the album ID, while getMediaId, getItemHash, matchesItem
 * and isSameMediaAs compare the album media ID, so two albums can be equal yet not match, or the
 * reverse. Instances come from the full constructor, from create, or from a Parcel, and
 * writeToParcel and readFromParcel must share the same field order.
 */
package com.lanretix.android.welsavio.activities.datamove.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.StringUtils;

/**
 * アルバムデータ
 */

public class CloudAlbum implements Parcelable, CloudMediaThumbnailLoader.MediaInterface {
    /**
     * The default album's ID is null; create stores it, and isDefaultAlbum compares mAlbumId
     * against it.
     */
    public static final String EMPTY_ID = null;
    private int mPage;
    private String mAlbumMediaId;
    private int mMediaCount;
    private String mTitle;
    private String mAlbumId;
    private long mId;
    private String mCreateDate;
    private String mUpdateDate;

    public CloudAlbum(long id, String albumId, String title, String albumMediaId, int mediaCount,
                      String createDate, String updateDate, int page) {
        mId = id;
        mAlbumId = albumId;
        mTitle = title;
        mAlbumMediaId = albumMediaId;
        mMediaCount = mediaCount;
        mCreateDate = createDate;
        mUpdateDate = updateDate;
        mPage = page;
    }

    /**
     * Leaves media count and page at 0 and both dates null; the int id widens into the long field.
     */
    public CloudAlbum(int id, String albumId, String title, String albumMediaId) {
        mId = id;
        mAlbumId = albumId;
        mTitle = title;
        mAlbumMediaId = albumMediaId;
    }

    /**
     * Builds an album with id -1 and the EMPTY_ID album ID, so only the title and album media ID
     * carry data.
     */
    public static CloudAlbum create(String title, String albumMediaId) {
        return new CloudAlbum(-1, EMPTY_ID, title, albumMediaId);
    }

    @Override
    public String getMediaId() {
        return getAlbumMediaId();
    }

    public boolean matchesMediaId(String albumMediaId) {
        return StringUtils.isEqual(getMediaId(), albumMediaId, false);
    }

    @Override
    public boolean isSameMediaAs(ICloudMedia other) {
        // Compares only media IDs, so any ICloudMedia whose getMediaId equals this album media ID
        // counts as the same; a null other throws NullPointerException.
        return matchesMediaId(other.getMediaId());
    }

    @Override
    public boolean isSameItem(BrowseItem other) {
        if (other instanceof CloudAlbum) {
            String otherId = ((CloudAlbum) other).getAlbumId();
            return StringUtils.isEqual(getAlbumId(), otherId, false);
        }
        return false;
    }

    @Override
    public boolean isSelectable() {
        // アルバムメディアIDがない と "0"の場合は選択不可
        return StringUtils.isNotEmpty(mAlbumMediaId)
                && !StringUtils.isEqual("0", mAlbumMediaId, false);
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    /**
     * Hashes the album media ID to agree with matchesItem; a null media ID hashes to 0.
     */
    @Override
    public int getItemHash() {
        return mAlbumMediaId != null ? mAlbumMediaId.hashCode() : 0;
    }

    @Override
    public boolean matchesItem(BrowseItem other) {
        if (other instanceof CloudAlbum) {
            return isSameMediaAs((CloudAlbum) other);
        } else {
            return false;
        }
    }

    /**
     * Hashes the album ID so it stays consistent with equals, which delegates to isSameItem;
     * changing one without the other breaks hash-based collections.
     */
    @Override
    public int hashCode() {
        return mAlbumId != null ? mAlbumId.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CloudAlbum) {
            return isSameItem((CloudAlbum) obj);
        }
        return false;
    }

    protected CloudAlbum(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CloudAlbum> CREATOR = new Creator<CloudAlbum>() {
        @Override
        public CloudAlbum createFromParcel(Parcel in) {
            return new CloudAlbum(in);
        }

        @Override
        public CloudAlbum[] newArray(int size) {
            return new CloudAlbum[size];
        }
    };

    public String getAlbumId() {
        return mAlbumId;
    }

    public String getAlbumMediaId() {
        return mAlbumMediaId;
    }

    public long getId() {
        return mId;
    }

    public int getMediaCount() {
        return mMediaCount;
    }

    public int getPage() {
        return mPage;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isDefaultAlbum() {
        return StringUtils.isEqual(EMPTY_ID, mAlbumId, true);
    }

    /**
     * Reads the long id, album ID, title, album media ID, count, create date, update date and
     * page; this sequence must mirror writeToParcel exactly, or every later field is misread.
     */
    public void readFromParcel(Parcel in) {
        mId = in.readLong();
        mAlbumId = in.readString();
        mTitle = in.readString();
        mAlbumMediaId = in.readString();
        mMediaCount = in.readInt();
        mCreateDate = in.readString();
        mUpdateDate = in.readString();
        mPage = in.readInt();
    }

    /**
     * Changing the album media ID alters getItemHash and matchesItem but not equals or hashCode,
     * so a set keyed by equals still finds the album.
     */
    public void setAlbumMediaId(String albumMediaId) {
        mAlbumMediaId = albumMediaId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prefixes Object's class-name-and-hash string to the field dump.
     */
    @Override
    public String toString() {
        return super.toString()
                + "[mId:" + mId
                + ", mAlbumId=" + mAlbumId
                + ", mTitle:" + mTitle
                + ", mAlbumMediaId=" + mAlbumMediaId
                + ", mMediaCount=" + mMediaCount
                + ", mCreateDate:" + mCreateDate
                + ", mUpdateDate:" + mUpdateDate
                + ", mPage:" + mPage
                + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mAlbumId);
        dest.writeString(mTitle);
        dest.writeString(mAlbumMediaId);
        dest.writeInt(mMediaCount);
        dest.writeString(mCreateDate);
        dest.writeString(mUpdateDate);
        dest.writeInt(mPage);
    }

}
