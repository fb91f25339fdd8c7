/*
 * Decodes the backup file search reply: a result code and a list of File entries, each describing
 * one stored backup through raw string fields. Numeric fields are parsed on demand behind a
 * digits-only check that falls back to 0, and both dates use one fixed pattern. getBRInfo turns an
 * entry into the BRInfo object used by the backup modules, with extra setup chosen by the file
 * type.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;
import com.lanretix.android.welsavio.services.modules.BaseWiFiSettingModule;
import com.lanretix.android.welsavio.services.modules.ZipBackupModule;

import java.util.Date;
import java.util.List;

public class BackupFileSearchResponse extends TalriNoApiResponse
{

    @SerializedName("response")
    private Response response;

    public Response getResponse()
    {
        return this.response;
    }

    public static class Response
    {

        @SerializedName("file_list")
        private List<File> mFileList;

        @SerializedName("file_result")
        private String     mFileResult;

        public List<File> getFileList()
        {
            return mFileList;
        }

        /**
         * Parses the result only when it is non-empty and all digits, otherwise returns 0. For
         * example, "3" gives 3, while "-1" or "" give 0. An all-digit value beyond int range still
         * reaches Integer.parseInt, which then throws NumberFormatException.
         */
        public int getFileResult()
        {
            if (StringUtils.isNotEmpty(mFileResult) &&
                TextUtils.isDigitsOnly(mFileResult))
            {
                return Integer.parseInt(mFileResult);
            }

            return 0;
        }

        public static class File
        {

            /**
             * Pattern for both the backup and upload dates, passed to StringUtils.parseDate.
             */
            private static final String DATE_FORMAT      = "yyyy-MM-dd HH:mm:ss";

            @SerializedName("address_id")
            private String              mAddressId;

            @SerializedName("data_count")
            private String              mDataCount;

            @SerializedName("device")
            private String              mDevice;

            @SerializedName("file_backup_date")
            private String              mFileBackupDate;

            @SerializedName("file_bytes")
            private String              mFileBytes;

            @SerializedName("file_id")
            private String              mFileId;

            @SerializedName("file_name")
            private String              mFileName;

            @SerializedName("file_type")
            private String              mFileType;

            @SerializedName("file_upload_date")
            private String              mFileUploadDate;

            @SerializedName("imei")
            private String              mIMEI;

            @SerializedName("protect")
            private String              mProtect;

            public String getAddressId()
            {
                return mAddressId;
            }

            /**
             * Returns null when the file type is UNKNOWN or BackupTarget.valueOf gives null.
             * Otherwise ZipBackupModule builds the info from the parsed byte and data counts. The
             * casts in the switch assume that builder returns a WifiSettingBRInfo for WIFI_SETTING
             * and an SmsBRInfo for SMS.
             */
            public BRInfo getBRInfo()
            {
                FileTypes type = this.getFileType();
                if(FileTypes.UNKNOWN == type)
                {
                    return null;
                }

                BackupTarget targetType = BackupTarget.valueOf(type);
                if(null == targetType)
                {
                    return null;
                }

                BRInfo info = ZipBackupModule.createInfoForTypeWithData(targetType, getFileBytes(), getDataCount());

                switch (targetType)
                {
                case WIFI_SETTING:
                    ((BaseWiFiSettingModule.WifiSettingBRInfo) info).setUploadedDate(this.getFileUploadDate());
                    break;
                // The whole name must match: "sms_", fourteen digits, any single character (the
                // dot is unescaped), then "zip" in any case. For example, "sms_12345678901234.ZIP"
                // gives DATA_SMS, and any other name gives DATA_RCS. mFileName is used directly,
                // so it must be non-null here.
                case SMS:
                    if(this.mFileName.matches("sms_[0-9]{14}.(?i)zip"))
                    {
                        ((BaseSmsModule.SmsBRInfo) info).setDataType(BaseSmsModule.SmsBRInfo.DataType.DATA_SMS);
                    }
                    else
                    {
                        ((BaseSmsModule.SmsBRInfo) info).setDataType(BaseSmsModule.SmsBRInfo.DataType.DATA_RCS);
                    }
                    break;
                default:
                    break;
                }

                // An info that is a BRHistoryInfo also gets the file id as its select id, whatever
                // its target.
                if(info instanceof BRHistoryInfo) {
                    ((BRHistoryInfo) info).setSelectId(mFileId);
                }

                return info;
            }

            /**
             * Same digits-only check and 0 fallback as getFileResult; for example, "25" gives 25
             * and "2a" gives 0.
             */
            public int getDataCount()
            {
                if(StringUtils.isNotEmpty(mDataCount) && TextUtils.isDigitsOnly(mDataCount))
                {
                    return Integer.parseInt(mDataCount);
                }

                return 0;
            }

            public String getDataCountString()
            {
                return this.mDataCount;
            }

            public String getDevice()
            {
                return mDevice;
            }

            public Date getFileBackupDate()
            {
                return StringUtils.parseDate(mFileBackupDate, DATE_FORMAT);
            }

            public String getFileBackupDateString()
            {
                return mFileBackupDate;
            }

            /**
             * Uses Long.parseLong under the same digits-only check, so sizes beyond int range are
             * kept; empty or non-digit text gives 0.
             */
            public long getFileBytes()
            {
                if(StringUtils.isNotEmpty(mFileBytes) && TextUtils.isDigitsOnly(mFileBytes))
                {
                    return Long.parseLong(mFileBytes);
                }

                return 0;
            }

            public String getFileBytesString()
            {
                return mFileBytes;
            }

            public String getFileId()
            {
                return this.mFileId;
            }

            public String getFileName()
            {
                return this.mFileName;
            }

            /**
             * Maps the raw type string through FileTypes.findType; getBRInfo treats a
             * FileTypes.UNKNOWN result as no info.
             */
            public FileTypes getFileType()
            {
                return FileTypes.findType(this.mFileType);
            }

            public Date getFileUploadDate()
            {
                return StringUtils.parseDate(mFileUploadDate, DATE_FORMAT);
            }

            public String getFileUploadDateString()
            {
                return mFileUploadDate;
            }

            public String getIMEI()
            {
                return mIMEI;
            }

            public String getProtect()
            {
                return mProtect;
            }

            /**
             * Lists every raw string field as received, without parsing.
             */
            @Override
            public String toString()
            {
                return "File{" +
                       "mFileId='" + mFileId + '\'' +
                       ", mFileName='" + mFileName + '\'' +
                       ", mFileType='" + mFileType + '\'' +
                       ", mFileBytes='" + mFileBytes + '\'' +
                       ", mFileBackupDate='" + mFileBackupDate + '\'' +
                       ", mFileUploadDate='" + mFileUploadDate + '\'' +
                       ", mDataCount='" + mDataCount + '\'' +
                       ", mIMEI='" + mIMEI + '\'' +
                       ", mDevice='" + mDevice + '\'' +
                       ", mAddressId='" + mAddressId + '\'' +
                       ", mProtect='" + mProtect + '\'' +
                       '}';
            }
        }
    }
}
