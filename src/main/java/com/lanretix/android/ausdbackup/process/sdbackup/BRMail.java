/*
 * MailInfo is a parcelable summary of one FileSearchResponse file entry, holding its id, backup
 * date and size. A static helper converts a raw list of such entries into MailInfo objects in the
 * same order. The task class itself adds nothing beyond SdMailTask and only forwards its
 * constructor arguments.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.connection.talrino.file.FileSearchResponse;

import java.util.ArrayList;

public class BRMail extends SdMailTask {

    public static class MailInfo implements Parcelable {
        private final String id;
        private final String backupDate;
        private long size;

        public MailInfo(FileSearchResponse.Response.FileInfo fileInfo) {
            this.id = fileInfo.getId();
            this.backupDate = fileInfo.getBackupDate();
            this.size = fileInfo.getSize();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.backupDate);
            dest.writeLong(this.size);
        }

        public String getId() {
            return this.id;
        }

        public long getSize() {
            return size;
        }

        /**
         * Returns only the backup date, so any display that relies on toString shows the date.
         */
        public String toString() {
            return this.backupDate;
        }

        /**
         * Reads the fields in the order writeToParcel writes them: id, backup date, size. Changing
         * one side alone breaks unparceling.
         */
        private MailInfo(Parcel in) {
            this.id = in.readString();
            this.backupDate = in.readString();
            this.size = in.readLong();
        }

        static public final Parcelable.Creator<MailInfo> CREATOR = new Parcelable.Creator<MailInfo>() {
            public MailInfo createFromParcel(Parcel source) {
                return new MailInfo(source);
            }

            public MailInfo[] newArray(int size) {
                return new MailInfo[size];
            }
        };
    }

    /**
     * Each element is cast as it is read, so an entry that is not a FileSearchResponse FileInfo
     * throws ClassCastException. An empty input gives an empty list.
     */
    public static ArrayList toMailInfoList(ArrayList fileList) {
        ArrayList mailList = new ArrayList();
        for (FileSearchResponse.Response.FileInfo fi : (ArrayList<FileSearchResponse.Response.FileInfo>)fileList) {
            mailList.add(new MailInfo(fi));
        }
        return mailList;
    }

    public BRMail(Context context, MediaScanListener listener, ProcessHost.ProcessMode processMode, String auid) {
        super(context, listener, processMode, auid);
    }

}
