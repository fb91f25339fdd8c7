/*
 * Gson maps a file search reply: a response object with a list count and a list of FileInfo
 * entries. Count and size arrive as strings and are converted when read, giving 0 for empty or
 * non-digit text. FileInfo is Parcelable, so entries can travel in a Parcel, and its fields are
 * written and read in one fixed order.
 */
package com.lanretix.android.welsavio.connection.talrino.file;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

import java.util.ArrayList;

public class FileSearchResponse extends TalriNoApiResponse {

    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }


    public static class Response {
        @SerializedName("file_list_count")
        private String mFileListCount;

        @SerializedName("file_list")
        private ArrayList<FileInfo> mFileInfos;

        public ArrayList<FileInfo> getFileInfoList() {
            return mFileInfos;
        }

        /**
         * Parses only non-empty, all-digit text: 12 gives 12, while -1 or abc give 0, because
         * isDigitsOnly rejects any sign or letter.
         */
        public int getFileListCount() {
            int count = 0;
            if (StringUtils.isNotEmpty(mFileListCount) && TextUtils.isDigitsOnly(mFileListCount)) {
                count = Integer.parseInt(mFileListCount);
            }
            return count;
        }

        public static class FileInfo implements Parcelable {

            @SerializedName("id")
            private String mId;

            @SerializedName("name")
            private String mName;

            @SerializedName("type")
            private String mType;

            @SerializedName("size")
            private String mSize;

            @SerializedName("backup_date")
            private String mBackupDate;

            @SerializedName("uploaded_date")
            private String mUploadedDate;

            public String getBackupDate() {
                return mBackupDate;
            }

            public String getId() {
                return mId;
            }

            public String getName() {
                return mName;
            }

            /**
             * Same rule as the count, so a missing, empty or signed size returns 0 and can't be
             * told apart from a real size of 0.
             */
            public long getSize() {
                long size = 0;
                if (StringUtils.isNotEmpty(mSize) && TextUtils.isDigitsOnly(mSize)) {
                    size = Long.parseLong(mSize);
                }
                return size;
            }

            public String getType() {
                return mType;
            }

            public String getUploadedDate() {

                return mUploadedDate;
            }

            public void setBackupDate(String backupDate) {
                mBackupDate = backupDate;
            }

            public void setId(String backupFileId) {
                mId = backupFileId;
            }

            /**
             * Stores the raw string; getSize applies the digit check when the size is read.
             */
            public void setSize(String fileSize) {
                mSize = fileSize;
            }

            @Override
            public String toString() {
                // Returns only the backup date, null when unset, so anything that prints a
                // FileInfo shows that date.
                return mBackupDate;
            }

            @Override
            public int describeContents() {
                // 0 because no file descriptors are written.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This order must match the reads in the private Parcel constructor; a new field
                // must be added to both at the same position.
                dest.writeString(mId);
                dest.writeString(mName);
                dest.writeString(mType);
                dest.writeString(mSize);
                dest.writeString(mBackupDate);
                dest.writeString(mUploadedDate);
            }

            /**
             * Parcelable requires this public static CREATOR to rebuild single entries and arrays.
             */
            public static final Parcelable.Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
                @Override
                public FileInfo createFromParcel(Parcel source) {
                    return new FileInfo(source);
                }

                @Override
                public FileInfo[] newArray(int size) {
                    return new FileInfo[size];
                }
            };

            private FileInfo(Parcel source) {
                mId = source.readString();
                mName = source.readString();
                mType = source.readString();
                mSize = source.readString();
                mBackupDate = source.readString();
                mUploadedDate = source.readString();

            }

            /**
             * Public no-argument constructor for building entries with the setters; Gson can also
             * use it.
             */
            public FileInfo() {

            }
        }
    }
}
