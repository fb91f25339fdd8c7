/*
 * Models one media file: its name, path, size, media store id, type, dates, upload status and a
 * content hash. Instances travel between Android components as a Parcelable and are stored as JSON
 * through Gson. getHash fills in a missing hash from the name, size and date taken, and caches the
 * result in the hash field. equals and hashCode build on that field, and so does containsInfo,
 * which relies on List.contains.
 */
package com.lanretix.android.welsavio.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ExifDateUtils;
import com.lanretix.android.welsavio.commons.MediaHashHelper;
import com.lanretix.android.welsavio.commons.StringUtils;

import app.util.MillisFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseMediaInfo implements Parcelable
{
    private static final transient String tag = "BaseMediaInfo";

    /**
     * The SerializedName keys keep the stored JSON names fixed with their "m" prefix, so renaming
     * a Java field leaves existing JSON readable as long as its annotation stays.
     */
    @SerializedName("mFileName")
    protected String fileName;
    @SerializedName("mSize")
    protected long size;
    @SerializedName("mFilePath")
    protected String filePath;
    @SerializedName("mMediaStoreId")
    protected long mediaStoreId;
    @SerializedName("mFileType")
    protected int fileType;
    @SerializedName("mDateAdded")
    protected long dateAdded;
    @SerializedName("mIds")
    protected List<String> ids;

    @SerializedName("mHash")
    protected String hash;
    @SerializedName("mDateTaken")
    protected String dateTaken;
    @SerializedName("mDateTakenValue")
    protected long dateTakenValue;
    @SerializedName("mYearMonth")
    protected int yearMonth;

    @SerializedName("mUpLoadStatus")
    protected int upLoadStatus;

    public BaseMediaInfo() {
    }

    /**
     * Delegates to readFromParcel, so the order of reads there must match the order of writes in
     * writeToParcel.
     */
    protected BaseMediaInfo(Parcel in) {
        readFromParcel(in);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setMediaStoreId(long mediaStoreId) {
        this.mediaStoreId = mediaStoreId;
    }

    public void setDateTaken(String time) {
        this.dateTaken = time;
    }

    public void setDateTakenValue(long time) {
        this.dateTakenValue = time;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateTakenValue() {
        return dateTakenValue;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public boolean equals(Object obj) {
        // Anything that is not a MediaInfo, null included, is unequal; both objects must also
        // agree on hash.
        boolean retval = false;

        if (obj instanceof MediaInfo) {
            MediaInfo target = (MediaInfo) obj;

            // The path is compared only when both sides have one; otherwise the two mediaStoreId
            // values decide, for example two entries without paths but with id 42.
            if (StringUtils.isNotEmpty(target.filePath) && StringUtils.isNotEmpty(this.filePath)) {
                retval = StringUtils.isSameText(target.filePath, this.filePath, false);
            } else {
                retval = target.mediaStoreId == this.mediaStoreId;
            }

            retval &= StringUtils.isSameText(target.hash, this.hash, true);
        }

        return retval;
    }

    @Override
    public int hashCode() {
        int hashcode = 0;

        // equals may match by mediaStoreId instead of filePath, so only hash takes part here.
        if (StringUtils.isNotEmpty(this.hash)) {
            // The hash is lowercased before hashing, so two hash strings that differ only in
            // letter case land in the same bucket.
            hashcode += this.hash.toLowerCase(Locale.ROOT).hashCode();
        }

        return hashcode;
    }

    /**
     * Despite being a getter, this may compute and store the hash. hashCode reads the field
     * directly, so it returns 0 for an object whose hash has not yet been set or computed here.
     */
    public String getHash() {
        String target = this.hash;

        if (!StringUtils.isNotEmpty(target)) {
            String time = this.dateTaken;
            String[] dateTimes = (StringUtils.isEmpty(time)) ? null : time.split(" ");

            // A date whose first space-separated token contains ':' is taken as EXIF style
            // (colon-separated date, a space, then the time) and converted to display form before
            // hashing.
            if (dateTimes != null && 0 < dateTimes.length && dateTimes[0].contains(":")) {
                time = ExifDateUtils.toDisplayDate(time);
            } else if (dateTimes != null) {
                // A non-empty date in any other form is logged with a stack trace and then hashed
                // unchanged; an empty or null date skips both branches and is passed through as
                // is.
                DebugLog.error(tag, "[getHash] mDateTaken error:" + this.dateTaken, new Throwable());
            }

            target = MediaHashHelper.getHashString(this.fileName, this.size, time);
            // The computed value is cached so that later calls, equals and hashCode all see the
            // same hash.
            this.hash = target;
        }

        return target;
    }

    public long getSize() {
        return size;
    }

    public UploadState getUpLoadStatus() {
        return UploadState.valueOf(upLoadStatus);
    }

    public String toJson() {
        // Gson serializes the runtime class, so subclass fields are written as well, under their
        // SerializedName keys.
        return new Gson().toJson(this);
    }

    /**
     * True only when name, hash and path are all empty; size, ids, dates and status play no part.
     */
    public boolean isEmpty() {
        return (StringUtils.isEmpty(this.fileName)
                && StringUtils.isEmpty(this.hash)
                && StringUtils.isEmpty(this.filePath));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields are written in a fixed order that differs from their declaration order (hash is
     * third); readFromParcel must read them in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeLong(size);
        dest.writeString(hash);
        dest.writeString(filePath);
        dest.writeLong(mediaStoreId);
        dest.writeInt(fileType);
        dest.writeLong(dateAdded);
        dest.writeStringList(ids);
        dest.writeString(dateTaken);
        dest.writeLong(dateTakenValue);
        dest.writeInt(yearMonth);
        dest.writeInt(upLoadStatus);
    }

    public void readFromParcel(Parcel in) {
        fileName = in.readString();
        size = in.readLong();
        hash = in.readString();
        filePath = in.readString();
        mediaStoreId = in.readLong();
        fileType = in.readInt();
        dateAdded = in.readLong();
        // readStringList fills an existing list, so a fresh one is created first rather than
        // reusing whatever ids held before.
        ids = new ArrayList<>();
        in.readStringList(ids);
        dateTaken = in.readString();
        dateTakenValue = in.readLong();
        yearMonth = in.readInt();
        upLoadStatus = in.readInt();
    }

    /**
     * 年月を整数で取得する. 0 の場合は 0 を返す.
     */
    public static int toYearMonth(long timeMillis) {
        int result = 0;

        // A zero input skips formatting and returns 0 as the "no date" value.
        if (0 != timeMillis) {
            String timeString = StringUtils.formatMillis(timeMillis, Locale.JAPAN);
            result =  MillisFormatter.parseYearMonth(timeString);
        }

        return result;
    }

    public static boolean containsInfo(MediaInfo target, List group) {
        // Null target or null group yields false; otherwise membership is decided by equals above,
        // so a match can come from path, or from mediaStoreId, together with hash.
        return target != null && group != null && group.contains(target);
    }

    @Override
    public String toString() {
        return "BaseMediaInfo{" +
                "mFileName='" + fileName + '\'' +
                ", mSize=" + size +
                ", mFilePath='" + filePath + '\'' +
                ", mMediaStoreId=" + mediaStoreId +
                ", mFileType=" + fileType +
                ", mDateAdded=" + dateAdded +
                ", mIds=" + ids +
                ", mHash='" + hash + '\'' +
                ", mDateTaken='" + dateTaken + '\'' +
                ", mDateTakenValue=" + dateTakenValue +
                ", mYearMonth=" + yearMonth +
                ", mUpLoadStatus=" + upLoadStatus +
                '}';
    }
}
