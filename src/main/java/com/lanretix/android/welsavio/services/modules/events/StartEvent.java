/*
 * Announces the start of a module run with a title, an item count and a total size, set through
 * the setters before the event is sent. Its parcel holds the ModuleEvent fields followed by title,
 * count and size. CREATOR rebuilds an instance through the private Parcel constructor in that
 * order.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

import android.os.Parcel;
import android.os.Parcelable;

public class StartEvent extends ModuleEvent implements Parcelable
{

    private String title;
    private int count;
    private long size;

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        title = in.readString();
        count = in.readInt();
        // size is a long, so it is read with readLong to match writeLong in writeToParcel; reading
        // an int here would return the wrong bytes.
        size = in.readLong();
    }

    public int getCount()
    {
        return count;
    }

    public long getSize()
    {
        return size;
    }

    public String getTitle()
    {
        return title;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public String toString()
    {
        return super.toString() + "\n\t{ [StartEvent] mTitle=" + title
                + " mSize=" + size + " mCount" + count + " }";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags)
    {
        // Must run first so the module fields come before title, count and size, as readFromParcel
        // expects.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(count);
        dest.writeLong(size);

    }

    public static final Creator<StartEvent> CREATOR = new Creator<StartEvent>()
    {
        @Override
        public StartEvent createFromParcel(Parcel in)
        {
            return new StartEvent(in);
        }

        @Override
        public StartEvent[] newArray(int size)
        {
            return new StartEvent[size];
        }
    };

    public StartEvent()
    {
    }

    public StartEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }

    private StartEvent(Parcel in)
    {
        readFromParcel(in);
    }
}
