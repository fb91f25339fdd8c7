/*
 * Adds an error code and a free-form string to ModuleEvent and appends both to the parcel after
 * the module fields. Subclasses set errorCode directly, since it is protected, and chain their own
 * parcel fields after these two strings.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseErrorEvent extends ModuleEvent implements Parcelable
{
    public BaseErrorEvent()
    {
    }

    public BaseErrorEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }

    private String stringObject = null;

    /**
     * Protected so ErrorEvent can read and set it; it is parceled ahead of stringObject.
     */
    protected String errorCode;

    public void setStringObject(String stringObject)
    {
        this.stringObject = stringObject;
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        errorCode = in.readString();
        stringObject = in.readString();
    }

    @Override
    public String toString()
    {
        return super.toString() + "\n\t{ [BaseErrorEvent] mErrorCode="
                + errorCode + " mStringObject="
                + stringObject + " }";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // Written in the order readFromParcel reads them: errorCode first, then stringObject.
        dest.writeString(errorCode);
        dest.writeString(stringObject);
    }
}
