/*
 * Reports the outcome of one module run: success, failure and total counts, total byte length,
 * total progress, a cancel flag and a label. Producers fill it through the setters, and
 * isIncomplete compares the counts to tell whether every item was accounted for. The parcel
 * carries the ModuleEvent fields followed by six values in a fixed order. Subclasses such as the
 * cloud media finish events extend it by appending their own fields.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

import android.os.Parcel;
import android.os.Parcelable;

public class FinishEvent extends ModuleEvent implements Parcelable
{
    private int successCount, failedCount, totalCount;
    private long totalLength;
    private String label;
    private boolean cancelled;
    private int totalProgress;

    public FinishEvent()
    {

    }

    public FinishEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }

    /**
     * Protected for subclasses. readFromParcel dispatches to the subclass override, so any field
     * initializers in a subclass run after it and overwrite what it read.
     */
    protected FinishEvent(Parcel dest)
    {
        readFromParcel(dest);
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        successCount = in.readInt();
        failedCount = in.readInt();
        totalCount = in.readInt();
        totalLength = in.readLong();
        totalProgress = in.readInt();
        // writeToParcel stores cancelled as 1 or 0; any nonzero int reads as true.
        cancelled = in.readInt() != 0;
    }

    public int getFailedCount()
    {
        return failedCount;
    }

    public int getSuccessCount()
    {
        return successCount;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public long getTotalLength()
    {
        return totalLength;
    }

    public int getTotalProgress()
    {
        return totalProgress;
    }

    public boolean isIncomplete()
    {
        // True when nothing was counted, or when success plus failure differs from the total. For
        // example, a total of 10 with 7 succeeded and 3 failed is complete, while 7 and 2 is
        // incomplete, as is any event with a total of 0.
        if (totalCount == 0 || totalCount != (successCount + failedCount))
            return true;
        return false;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    public void setFailedCount(int failedCount)
    {
        this.failedCount = failedCount;
    }

    public void setSuccessCount(int successCount)
    {
        this.successCount = successCount;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public void setTotalLength(long totalLength)
    {
        this.totalLength = totalLength;
    }

    public void setTotalProgress(int totalProgress)
    {
        this.totalProgress = totalProgress;
    }

    @Override
    public String toString()
    {
        return super.toString() + "\n\t{ [FinishEvent] mTotalLength="
                + totalLength + " mTotalProgress=" + totalProgress
                + " mTotalCount=" + totalCount + " mSuccessCount="
                + successCount + " mFailedCount=" + failedCount + " mCancel="
                + cancelled + " }";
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
        // Keep this order identical to readFromParcel: three ints, the long length, total
        // progress, then the cancel flag.
        dest.writeInt(successCount);
        dest.writeInt(failedCount);
        dest.writeInt(totalCount);
        dest.writeLong(totalLength);
        dest.writeInt(totalProgress);
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<FinishEvent> CREATOR = new Creator<FinishEvent>()
    {
        @Override
        public FinishEvent createFromParcel(Parcel in)
        {
            return new FinishEvent(in);
        }

        @Override
        public FinishEvent[] newArray(int size)
        {
            return new FinishEvent[size];
        }
    };
}
