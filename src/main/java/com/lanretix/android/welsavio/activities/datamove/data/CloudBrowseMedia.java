/*
 * Represents one cloud photo or video row as a Parcelable browse item and thumbnail source.
 * Objects are built from a database Cursor row, from explicit values, or from a Parcel; the Cursor
 * path reads eleven named columns and delegates to the value constructor. Identity in equals,
 * hashCode, isSameItem, matchesItem and getItemHash is the media ID. getCloudHash fills a missing
 * hash lazily and caches it in the field, so later parceling carries the computed value.
 */
package com.lanretix.android.welsavio.activities.datamove.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.commons.MediaHashHelper;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.db.MediaTableColumn;

import java.util.Date;

/**
 * データ管理で扱うクラウドメディアアイテム
 */

public class CloudBrowseMedia implements Parcelable, CloudMediaThumbnailLoader.MediaInterface {

    /**
     * Row _id; used only by the Parcel methods and toString, never in comparisons.
     */
    protected long id;
    protected String mediaId;
    protected String title;
    /**
     * Raw kind string; isVideo and getMediaKind interpret it through MediaKind.
     */
    protected String mediaKind;
    /**
     * Taken date text, parsed by getTakenDate with the yyyy-MM-dd HH:mm:ss pattern.
     */
    protected String takenDate;
    protected int takenYearMonth;
    protected long size;
    protected String createDate;
    protected String updateDate;
    protected int page;
    protected String cloudHash;

    public CloudBrowseMedia(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if any named column is missing, so
        // the query projection must include all eleven.
        this(cursor.getLong(cursor.getColumnIndexOrThrow(MediaTableColumn._id.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaTableColumn.media_id.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaTableColumn.title.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaTableColumn.media_kind.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaTableColumn.taken_date.name())),
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaTableColumn.taken_date_year_month.name())),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaTableColumn.size.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaTableColumn.create_date.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaTableColumn.update_date.name())),
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaTableColumn.page.name())),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaTableColumn.hash.name()))
        );
    }

    public CloudBrowseMedia(long id, String mediaId, String title, String mediaKind,
                            String takenDate, int takenYearMonth, long size,
                            String createDate, String updateDate, int page, String cloudHash) {
        this.id = id;
        this.mediaId = mediaId;
        this.title = title;
        this.mediaKind = mediaKind;
        this.takenDate = takenDate;
        this.takenYearMonth = takenYearMonth;
        this.size = size;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.page = page;
        this.cloudHash = cloudHash;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public boolean isSameMediaAs(ICloudMedia other) {
        // Only media IDs are compared, so a CloudAlbum whose album media ID equals this media ID
        // also counts as the same; a null other throws NullPointerException.
        return isMediaIdMatch(other.getMediaId());
    }

    @Override
    public boolean isSameItem(BrowseItem other) {
        // Accepts any CloudBrowseMedia subclass, so a CloudTrashMedia and a CloudAlbumMedia with
        // the same media ID are the same item.
        return other instanceof CloudBrowseMedia && isSameMediaAs((CloudBrowseMedia) other);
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
    public boolean matchesItem(BrowseItem other) {
        // Gives the same answer as isSameItem: both require a CloudBrowseMedia with an equal media
        // ID.
        return other instanceof CloudBrowseMedia
                && isSameItem(other);
    }

    @Override
    public boolean isVideo() {
        // True only when the kind string is exactly "video", compared case-sensitively; null and
        // other values give false.
        return ICloudMedia.MediaKind.VIDEO.isParam(mediaKind);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CloudBrowseMedia
                && isSameItem((CloudBrowseMedia) obj);
    }

    /**
     * readFromParcel is overridable and called here, so a subclass override runs before the
     * subclass's own constructor body.
     */
    protected CloudBrowseMedia(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CloudBrowseMedia> CREATOR = new Creator<CloudBrowseMedia>() {
        @Override
        public CloudBrowseMedia createFromParcel(Parcel in) {
            return new CloudBrowseMedia(in);
        }

        @Override
        public CloudBrowseMedia[] newArray(int size) {
            return new CloudBrowseMedia[size];
        }
    };

    public String getCloudHash() {
        // hashが未設定の場合は、タイトル・サイズ・撮影日から再計算
        if(StringUtils.isEmpty(cloudHash)){
            // Logs the missing hash as an exception, then rebuilds it. The taken date is passed
            // only when the kind is photo; video and unknown kinds pass null. The result is stored
            // in the field, so this runs once per instance, though per setCloudHash it is not
            // persisted.
            DebugLog.logException(new IllegalStateException("Not exists cloud hash"));
            cloudHash = MediaHashHelper.getHashString(title, size, ICloudMedia.MediaKind.PHOTO.isParam(mediaKind)?getTakenDate():null);
        }
        return cloudHash;
    }

    public String getCreateDate() {
        return createDate;
    }

    @Override
    public int hashCode() {
        // A null media ID hashes to 0; this stays in step with equals, which also compares the
        // media ID.
        return mediaId == null ? 0 : mediaId.hashCode();
    }

    public ICloudMedia.MediaKind getMediaKind() {
        // Returns UNKNOWN for a null, empty or unrecognised kind string.
        return ICloudMedia.MediaKind.findKind(mediaKind);
    }

    public int getPage() {
        return page;
    }

    public long getSize() {
        return size;
    }

    public Date getTakenDate() {
        // Null or empty text returns null without calling the parser.
        return StringUtils.isNotEmpty(takenDate) ? StringUtils.parseDate(takenDate, "yyyy-MM-dd HH:mm:ss") : null;
    }

    public String getTakenDateString(){
        return takenDate;
    }

    public int getTakenYearMonth() {
        return takenYearMonth;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public boolean isMediaIdMatch(String oMediaId) {
        return StringUtils.isEqual(mediaId, oMediaId, false);
    }

    /**
     * Field order, from id through cloudHash, must mirror writeToParcel exactly; subclasses append
     * their own fields after this sequence.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        mediaId = in.readString();
        title = in.readString();
        mediaKind = in.readString();
        takenDate = in.readString();
        takenYearMonth = in.readInt();
        size = in.readLong();
        createDate = in.readString();
        updateDate = in.readString();
        page = in.readInt();
        cloudHash = in.readString();
    }

    /**
     * hashをセット.
     * 作成後、セットしても永続化されない
     */
    public void setCloudHash(String cloudHash) {
        this.cloudHash = cloudHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CloudBrowseMedia{" +
                "mId=" + id +
                ", mMediaId='" + mediaId + '\'' +
                ", mTitle='" + title + '\'' +
                ", mMediaKind='" + mediaKind + '\'' +
                ", mTakenDate='" + takenDate + '\'' +
                ", mTakenYearMonthValue=" + takenYearMonth +
                ", mSize=" + size +
                ", mCreateDate='" + createDate + '\'' +
                ", mUpdateDate='" + updateDate + '\'' +
                ", mPage=" + page +
                ", mCloudHash='" + cloudHash + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mediaId);
        dest.writeString(title);
        dest.writeString(mediaKind);
        dest.writeString(takenDate);
        dest.writeInt(takenYearMonth);
        dest.writeLong(size);
        dest.writeString(createDate);
        dest.writeString(updateDate);
        dest.writeInt(page);
        dest.writeString(cloudHash);
    }

}
