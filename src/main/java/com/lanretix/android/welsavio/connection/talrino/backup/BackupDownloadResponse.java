/*
 * Decodes the backup download reply, whose "response" object holds a list of BackupFileInfo
 * entries. It exposes them through the TalriNoApiDownloadResponse lookups: by index, as the first
 * entry, by id, by name or as a whole. Each lookup first checks that the response and its list
 * exist, so a reply without them yields null, zero or an empty array instead of throwing.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

public class BackupDownloadResponse extends TalriNoApiDownloadResponse {

    private static final String TAG = "BackupDownloadResponse";

    @SerializedName("response")
    private Response    response;

    /**
     * Returns null for a negative index or one at or past the list size. For example, with two
     * entries index 1 gives the second and index 2 gives null.
     */
    @Override
    public FileInfo getDownloadFile(int index) {
        if (index >= 0 &&
                response != null) {
            final List<BackupFileInfo> fInfoList = response.getFileList();

            if (fInfoList != null &&
                    fInfoList.size() > index) {
                return fInfoList.get(index);
            }
        }

        return null;
    }

    @Override
    public int getDownloadFileCount() {
        if (response != null &&
                response.getFileList() != null) {
            return response.getFileList().size();
        }

        return 0;
    }

    @Override
    public FileInfo getDownloadFile() {
        return getFile();
    }

    /**
     * Resolves the argument through getFileWithFileName, so it is matched against entry names.
     */
    @Override
    public FileInfo getDownloadFile(String fileId) {
        return getFileWithFileName(fileId);
    }

    /**
     * Copies the entries into a new FileInfo array sized to the list. With no response or list it
     * returns an empty array, never null.
     */
    @Override
    public FileInfo[] getDownloadFileList() {
        if (response != null) {
            final List<BackupFileInfo> fInfoList = response.getFileList();

            if (fInfoList != null) {
                return fInfoList.toArray(new FileInfo[fInfoList.size()]);
            }
        }

        return new FileInfo[]
                {};
    }

    /**
     * Takes the first entry; an empty list gives null, the same as a missing one.
     */
    public BackupFileInfo getFile()
    {
        if (response != null)
        {
            final List<BackupFileInfo> fInfoList = response.getFileList();

            if (fInfoList != null &&
                !fInfoList.isEmpty())
            {
                return fInfoList.get(0);
            }
        }

        return null;
    }

    /**
     * Scans in list order and returns the first non-null entry whose getId() StringUtils.isEqual
     * reports equal to the argument, with false as its third argument. Null entries are skipped,
     * and a null argument is not checked here.
     */
    public BackupFileInfo getFile(String fileName)
    {
        if (response != null)
        {
            final List<BackupFileInfo> fInfoList = response.getFileList();
            if (fInfoList != null)
            {
                for (BackupFileInfo info : fInfoList)
                {
                    if (info != null &&
                        StringUtils.isEqual(info.getId(), fileName, false))
                    {
                        return info;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same scan as getFile(String) but compares getName(), and returns null at once for a null
     * name.
     */
    public BackupFileInfo getFileWithFileName(String fileName)
    {
        if (fileName != null && response != null)
        {
            final List<BackupFileInfo> fInfoList = response.getFileList();
            if (fInfoList != null)
            {
                for (BackupFileInfo info : fInfoList)
                {
                    if (info != null &&
                        StringUtils.isEqual(info.getName(), fileName, false))
                    {
                        return info;
                    }
                }
            }
        }

        return null;
    }

    public Response getResponse()
    {
        return this.response;
    }

    public static class Response {
        @SerializedName("list")
        private List<BackupFileInfo> mFileList;

        public List<BackupFileInfo> getFileList()
        {
            return this.mFileList;
        }
    }

    /**
     * Fields map the per-file JSON keys. Gson reads bytes as a number, while the dates and the
     * data count stay strings and are converted in their getters.
     */
    public static class BackupFileInfo extends FileInfo
    {
        @SerializedName("backup_date")
        private String mBackupDate;

        @SerializedName("bytes")
        private long   mBytes;

        @SerializedName("data_count")
        private String mDataCount;

        @SerializedName("hash")
        private String mHash;

        @SerializedName("taken_date")
        private String mTakenDate;

        @SerializedName("upload_date")
        private String mUploadDate;

        /**
         * Parses the raw backup date string through TalriNoApiUtil.string2Date on each call; the
         * taken date works the same way.
         */
        public Date getBackupDate()
        {
            return TalriNoApiUtil.string2Date(this.getBackupDateString());
        }

        public String getBackupDateString()
        {
            return this.mBackupDate;
        }

        @Override
        public long getBytes()
        {
            return this.mBytes;
        }

        /**
         * Converts the raw count string with TalriNoApiUtil.string2Long on each call, while
         * getDataCountString returns it unparsed.
         */
        @Override
        public long getDataCount()
        {
            return TalriNoApiUtil.string2Long(this.mDataCount);
        }

        @Override
        public String getDataCountString()
        {
            return this.mDataCount;
        }

        public String getHash()
        {
            return this.mHash;
        }

        public Date getTakenDate()
        {
            return TalriNoApiUtil.string2Date(this.getTakenDateString());
        }

        public String getTakenDateString()
        {
            return this.mTakenDate;
        }

        @Override
        public String getUploadDateString()
        {
            return this.mUploadDate;
        }

        @Override
        public void addDumyResponse(File file) {
        }
    }

}
