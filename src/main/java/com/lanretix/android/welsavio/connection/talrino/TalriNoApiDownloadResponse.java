/*
 * Describes an API response listing downloadable files, each exposed as a FileInfo whose id, name
 * and type come from JSON keys and whose local file path is set separately. Subclasses supply the
 * list, the per-file counts and the upload date string; the base class converts that string to a
 * Date and fans dummy-response requests out to every entry.
 */
package com.lanretix.android.welsavio.connection.talrino;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.Date;

public abstract class TalriNoApiDownloadResponse extends TalriNoApiResponse {
    private static final String TAG = "TalriNoApiDownloadResponse";

    public static abstract class FileInfo {
        private String mFilePath;
        @SerializedName("id")
        private String mId;
        @SerializedName("name")
        private String mName;
        @SerializedName("type")
        private String mType;

        /**
         * No-op here, so a FileInfo subclass that does not override it ignores addDummyResponse.
         */
        public void addDumyResponse(File file) {
        }

        public abstract long getBytes();

        public abstract long getDataCount();

        public abstract String getDataCountString();

        public String getFilePath() {
            return this.mFilePath;
        }

        public String getId() {
            return this.mId;
        }

        public String getName() {
            return this.mName;
        }

        public String getType() {
            return this.mType;
        }

        public abstract String getUploadDateString();

        public Date getUploadDate() {
            // Parsing and any bad-format handling belong to TalriNoApiUtil.string2Date.
            return TalriNoApiUtil.string2Date(getUploadDateString());
        }

        public void setFilePath(String filePath) {
            this.mFilePath = filePath;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public void setType(String type) {
            this.mType = type;
        }
    }

    public abstract FileInfo getDownloadFile();

    public abstract FileInfo getDownloadFile(int i);

    public abstract FileInfo getDownloadFile(String str);

    public abstract int getDownloadFileCount();

    public abstract FileInfo[] getDownloadFileList();

    /**
     * Visits indices 0 to count-1, so getDownloadFile(i) must return an entry for each of them; a
     * count of 0 makes no calls.
     */
    public void addDummyResponse(File file) {
        int count = getDownloadFileCount();
        for (int i = 0; i < count; i++) {
            getDownloadFile(i).addDumyResponse(file);
        }
    }
}
