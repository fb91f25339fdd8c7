/*
 * Carries an in-flight progress snapshot for one module: a long progress value against its
 * maximum, an item count against its maximum, a total progress figure, a boolean flag and a label.
 * The producing side fills it through the setters and sends it as a Parcelable. CREATOR rebuilds
 * it by reading the ModuleEvent fields and then six values in the exact order writeToParcel wrote
 * them. BackupProgressEvent and RestoreProgressEvent reuse it unchanged apart from their
 * constructors.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressUpdateEvent extends ModuleEvent implements Parcelable
{

    /**
     * progress and maxProgress are longs and go through readLong and writeLong, while the counts
     * stay ints; changing either type on one side only would shift every later field.
     */
    private long progress, maxProgress;
    private int count, maxCount, totalProgress;
    private boolean flag;
    private String label;

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        progress = in.readLong();
        maxProgress = in.readLong();
        count = in.readInt();
        maxCount = in.readInt();
        totalProgress = in.readInt();
        // Only an int equal to 1 reads as true; writeToParcel writes exactly 1 or 0, so the two
        // stay in step.
        flag = in.readInt() == 1;
    }

    public int getCount()
    {
        return count;
    }

    public int getMaxCount()
    {
        return maxCount;
    }

    public long getMaxProgress()
    {
        return maxProgress;
    }

    public long getProgress()
    {
        return progress;
    }

    public int getTotalProgress()
    {

        return totalProgress;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setMaxCount(int maxCount)
    {
        this.maxCount = maxCount;
    }

    public void setMaxProgress(long maxProgress)
    {
        this.maxProgress = maxProgress;
    }

    public void setProgress(long progress)
    {
        this.progress = progress;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setTotalProgress(int totalProgress)
    {
        this.totalProgress = totalProgress;
    }

    @Override
    public String toString()
    {
        return super.toString()
                + "\n\t{ [ProgressUpdateEvent] mTotalProgress="
                + totalProgress + " mMaxProgress=" + maxProgress
                + " mProgress=" + progress + " mMaxCount=" + maxCount
                + " mCount=" + count + " mBoolObject=" + flag + " }";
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
        // The order here defines the layout: two longs, three ints, then the flag.
        dest.writeLong(progress);
        dest.writeLong(maxProgress);
        dest.writeInt(count);
        dest.writeInt(maxCount);
        dest.writeInt(totalProgress);
        dest.writeInt(flag ? 1 : 0);
    }

    public static final Creator<ProgressUpdateEvent> CREATOR = new Creator<ProgressUpdateEvent>()
    {
        @Override
        public ProgressUpdateEvent createFromParcel(Parcel in)
        {
            return new ProgressUpdateEvent(in);
        }

        @Override
        public ProgressUpdateEvent[] newArray(int size)
        {
            return new ProgressUpdateEvent[size];
        }
    };

    public ProgressUpdateEvent()
    {
    }

    public ProgressUpdateEvent(ModuleType typeCode, ProcessHost.ProcessMode mode)
    {
        super(typeCode, mode);
    }

    /**
     * Used only by CREATOR; the no-argument ModuleEvent constructor leaves every field at its
     * default until readFromParcel fills them.
     */
    private ProgressUpdateEvent(Parcel in)
    {
        readFromParcel(in);
    }
}
