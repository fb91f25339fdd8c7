/*
 * Finishes a cloud media restore for one module, adding a success flag and a CloudBrowseMedia
 * reference to the FinishEvent counters. The success flag is appended as an int after
 * FinishEvent's parcel fields. CREATOR rebuilds instances through the private Parcel constructor
 * in that same order.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

import android.os.Parcel;

import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;

public class CloudMediaRestoreFinishEvent extends RestoreFinishEvent
{
    public CloudMediaRestoreFinishEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // writeToParcel stores 1 or 0; any nonzero int reads back as true.
        success = in.readInt() != 0;
    }

    private CloudBrowseMedia browseMedia;

    public CloudBrowseMedia getBrowseMedia()
    {
        return browseMedia;
    }

    private boolean success = false;

    @Override
    public String toString()
    {
        return super.toString()
                + "\n\t{ [CloudMediaBackupFinishEvent] mCloudBrowsMedia="
                + browseMedia + " mSuccess=" + success + " }";
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setBrowseMedia(CloudBrowseMedia browseMedia)
    {
        this.browseMedia = browseMedia;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // Must stay last, matching where readFromParcel reads it.
        dest.writeInt(success ? 1 : 0);
    }

    /**
     * Runs readFromParcel in this body, after the success = false initializer, so the parsed flag
     * stays. Reading through FinishEvent(Parcel) would have the initializer reset it afterwards.
     */
    private CloudMediaRestoreFinishEvent(Parcel in)
    {
        readFromParcel(in);
    }

    public static final Creator<CloudMediaRestoreFinishEvent> CREATOR = new Creator<CloudMediaRestoreFinishEvent>()
    {
        @Override
        public CloudMediaRestoreFinishEvent createFromParcel(Parcel in)
        {
            return new CloudMediaRestoreFinishEvent(in);
        }

        @Override
        public CloudMediaRestoreFinishEvent[] newArray(int size)
        {
            return new CloudMediaRestoreFinishEvent[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
