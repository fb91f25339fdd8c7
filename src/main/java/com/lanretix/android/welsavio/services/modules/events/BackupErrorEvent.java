/*
 * Carries a backup error across a Parcel with one extra flag, smart-pass membership, on top of
 * everything ErrorEvent holds. Instances come from the two public constructors or from CREATOR,
 * which rebuilds one by running readFromParcel over the same field order that writeToParcel
 * produced.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

import android.os.Parcel;

import app.contacts.StorageUtils;

public class BackupErrorEvent extends ErrorEvent
{
    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // Parcel.readBoolean exists only from API level 29; on older devices the flag arrives as
        // the int written in writeToParcel, and any nonzero value reads as true.
        smartPassMember = StorageUtils.API_AT_LEAST_29 ? in
                .readBoolean() : in.readInt() != 0;
    }

    public BackupErrorEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }

    /**
     * スマートパス会員の場合はtrue
     */
    private boolean smartPassMember;

    /**
     * スマートパス会員の場合はtrueを返します。
     *
     * @return true：会員
     */
    public boolean isSmartPassMember()
    {
        return smartPassMember;
    }

    public BackupErrorEvent(ModuleType typeCode, ProcessHost.ProcessMode processMode,
            boolean isSmartPassMember)
    {
        super(typeCode, processMode);
        smartPassMember = isSmartPassMember;
    }

    /**
     * The implicit ErrorEvent() and its field initializers run before this body, so the values
     * read here are not reset afterwards.
     */
    private BackupErrorEvent(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public String toString()
    {
        return super.toString()
                + "\n\t{ [BackupErrorEvent] isSmartPassMember="
                + smartPassMember + "}";
    }

    public static final Creator<BackupErrorEvent> CREATOR = new Creator<BackupErrorEvent>()
    {
        @Override
        public BackupErrorEvent createFromParcel(Parcel in)
        {
            return new BackupErrorEvent(in);
        }

        @Override
        public BackupErrorEvent[] newArray(int size)
        {
            return new BackupErrorEvent[size];
        }
    };

    @Override
	public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // Must take the same branch as readFromParcel; the flag is the last item, after all
        // superclass fields.
        if (StorageUtils.API_AT_LEAST_29)
            dest.writeBoolean(smartPassMember);
        else
            dest.writeInt(smartPassMember ? 1 : 0);
    }
}
