/*
 * Gives the media row types in this listing a shared identity, parcel layout and browse-item
 * behaviour. Equality, hashing and the item-matching methods all come down to the media id, so two
 * rows of different subclasses with the same media id count as the same item. Subclasses extend
 * the parcel by calling super first and then appending their own fields in a fixed order.
 */
package com.lanretix.android.welsavio.activities.unnecessary.data;

import android.os.Parcel;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.StringUtils;

public abstract class UnnecessaryMediaBase implements CloudMediaThumbnailLoader.MediaInterface {
    private long mId;
    private String mMediaId;
    private String mShootDTime;
    private long mSize;
    private int page;

    protected UnnecessaryMediaBase(long id, String mediaId, String shootDTime, long size, int page) {
        this.mId = id;
        this.mMediaId = mediaId;
        this.mShootDTime = shootDTime;
        this.mSize = size;
        this.page = page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getMediaId() {
        return this.mMediaId;
    }

    @Override
    public boolean isSameMediaAs(ICloudMedia media) {
        // Needs a non-null argument, because getMediaId is called on it directly.
        return matchesMediaId(media.getMediaId());
    }

    @Override
    public boolean isSameItem(BrowseItem item) {
        if (item instanceof UnnecessaryMediaBase) {
            return isSameMediaAs((UnnecessaryMediaBase) item);
        }
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getItemHash() {
        return hashCode();
    }

    @Override
    public boolean matchesItem(BrowseItem item) {
        if (item instanceof UnnecessaryMediaBase) {
            return isSameItem(item);
        }
        return false;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // The call chain runs equals, then isSameItem, then isSameMediaAs, then matchesMediaId, so
        // only the media id decides, through StringUtils.equalsSafe.
        return (o instanceof UnnecessaryMediaBase) && isSameItem((UnnecessaryMediaBase) o);
    }

    public long getSize() {
        return this.mSize;
    }

    public boolean matchesMediaId(String mediaId) {
        return StringUtils.equalsSafe(this.mMediaId, mediaId, false);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; otherwise the id string's own hash is used, and getItemHash
        // returns the same value.
        if (this.mMediaId != null) {
            return this.mMediaId.hashCode();
        }
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; subclasses read their extra
     * fields only after this returns.
     */
    public void readFromParcel(Parcel parcel) {
        this.mId = parcel.readLong();
        this.mMediaId = parcel.readString();
        this.mShootDTime = parcel.readString();
        this.mSize = parcel.readLong();
        this.page = parcel.readInt();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[mId:" + this.mId + ", mMediaId=" + this.mMediaId + ", mShootDTime:" + this.mShootDTime + ", mFileSize:" + this.mSize + ", mPage:" + this.page + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.mId);
        parcel.writeString(this.mMediaId);
        parcel.writeString(this.mShootDTime);
        parcel.writeLong(this.mSize);
        parcel.writeInt(this.page);
    }

    protected UnnecessaryMediaBase(Parcel parcel) {
        // Calls the overridable readFromParcel, so a subclass's override runs here, before the
        // subclass's own constructor body.
        readFromParcel(parcel);
    }
}
