/*
 * Finishes a cloud media backup for one module, adding a success flag and a MediaInfo to the
 * FinishEvent counters. The success flag is appended as an int after FinishEvent's parcel fields.
 * CREATOR rebuilds an instance through the private Parcel constructor, which reads fields in the
 * order writeToParcel wrote them.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

import android.os.Parcel;

import com.lanretix.android.welsavio.provider.MediaInfo;

public class CloudMediaBackupFinishEvent extends BackupFinishEvent
{
    public CloudMediaBackupFinishEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // writeToParcel stores 1 or 0; any nonzero value is read back as true.
        success = in.readInt() != 0;
    }

    private MediaInfo mediaInfo;

    public MediaInfo getMediaInfo()
    {
        return mediaInfo;
    }

    private boolean success = false;

    @Override
    public String toString()
    {
        return super.toString()
                + "\n\t{ [CloudMediaBackupFinishEvent] mMediaInfo="
                + mediaInfo + " mSuccess=" + success + " }";
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setMediaInfo(MediaInfo mediaInfo)
    {
        this.mediaInfo = mediaInfo;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(success ? 1 : 0);
    }

    /**
     * Reading in this body, after the success = false initializer has run, keeps the parsed flag.
     * Passing the parcel to the protected FinishEvent(Parcel) instead would let that initializer
     * overwrite it with false.
     */
    private CloudMediaBackupFinishEvent(Parcel in)
    {
        readFromParcel(in);
    }

    public static final Creator<CloudMediaBackupFinishEvent> CREATOR = new Creator<CloudMediaBackupFinishEvent>()
    {
        @Override
        public CloudMediaBackupFinishEvent createFromParcel(Parcel in)
        {
            return new CloudMediaBackupFinishEvent(in);
        }

        @Override
        public CloudMediaBackupFinishEvent[] newArray(int size)
        {
            return new CloudMediaBackupFinishEvent[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
