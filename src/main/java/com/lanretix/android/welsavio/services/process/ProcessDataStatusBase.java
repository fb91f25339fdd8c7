/*
 * Abstract Parcelable that holds the progress of one item in a process: process number, success
 * count and size, failure count, a name resource id, and the selected, checked, initially-checked
 * and skipped flags. Subclasses supply the target through getTarget. The constructor resolves
 * nameId from the target it is given. writeToParcel and the Parcel constructor share one fixed
 * field order, and a subclass extends it by appending its own fields after calling super.
 */
package com.lanretix.android.welsavio.services.process;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.preferences.ModuleInfo;

/**
 * Base class for process status values
 */
public abstract class ProcessDataStatusBase implements Parcelable {
    protected int processNum;
    protected int successCnt;
    protected long successSize = 0;
    protected int failureCnt;
    protected int nameId;
    protected boolean selected;
    protected boolean checked;
    /**
     * Captures the checked value given at construction. setChecked changes only checked, so the
     * two can differ later, and both are parceled.
     */
    protected boolean initiallyChecked;
    protected boolean skipped = false;

    public abstract ModuleInfo getTarget();

    /**
     * @return id of the corresponding string resource for the given ModuleInfo.
     */
    public int resolveNameId(ModuleInfo target) {
        // The returned value is stored as nameId and is treated as a string resource id.
        return target.getName();
    }

    /**
     * @return The number of successful processes
     */
    public int getSuccessCnt() {
        return successCnt;
    }

    /**
     * @return Size processed successfully
     */
    public long getSuccessSize() {
        return successSize;
    }

    /**
     * @return Checked status
     */
    public boolean isChecked() {
        return this.checked;
    }

    /**
     * @return Is it skipped?
     */
    public boolean isSkipped() {
        return this.skipped;
    }

    /**
     * @return Selected status
     */
    public boolean isSelected() {
        return selected;
    }


    /**
     * Checked status
     */

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    /**
     * Set skip state
     */
    public void setSkipped(boolean flag) {
        this.skipped = flag;
    }

    /**
     * Selected status
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * error count
     */
    public void setFailureCnt(int failureCnt) {
        this.failureCnt = failureCnt;
    }

    /**
     * success count
     */
    public void setSuccessCnt(int successCnt) {
        this.successCnt = successCnt;
    }

    /**
     * size processed successfully
     */
    public void setSuccessSize(long successSize) {
        this.successSize = successSize;
    }

    /**
     * process number
     */
    public void setProcessNum(int processNum) {
        this.processNum = processNum;
    }

    public ProcessDataStatusBase(ModuleInfo target, boolean selected, boolean isChecked, int processNum) {
        this.selected = selected;
        this.checked = isChecked;
        this.initiallyChecked = isChecked;
        this.processNum = processNum;
        // Runs inside the base constructor, so an override of resolveNameId executes before any
        // subclass field is assigned and cannot rely on those fields.
        this.nameId = resolveNameId(target);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as ints and a long in declaration order, then each boolean as one byte, 1
        // for true and 0 for false.
        dest.writeInt(this.processNum);
        dest.writeInt(this.successCnt);
        dest.writeLong(this.successSize);
        dest.writeInt(this.failureCnt);
        dest.writeInt(this.nameId);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeByte((byte) (this.checked ? 1 : 0));
        dest.writeByte((byte) (this.initiallyChecked ? 1 : 0));
        dest.writeByte((byte) (this.skipped ? 1 : 0));
    }

    /**
     * Reads exactly in writeToParcel's order. Any flag byte other than 1 reads as false.
     */
    protected ProcessDataStatusBase(Parcel in) {
        this.processNum = in.readInt();
        this.successCnt = in.readInt();
        this.successSize = in.readLong();
        this.failureCnt = in.readInt();
        this.nameId = in.readInt();
        this.selected = in.readByte() == 1;
        this.checked = in.readByte() == 1;
        this.initiallyChecked = in.readByte() == 1;
        this.skipped = in.readByte() == 1;
    }
}
