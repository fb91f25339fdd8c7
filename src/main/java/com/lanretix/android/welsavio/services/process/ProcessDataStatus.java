/*
 * Parcelable status record for one BackupTarget during a process. It adds the target to the
 * counters and flags kept by ProcessDataStatusBase. writeToParcel appends the target's enum name
 * after the base fields, and the private Parcel constructor used by CREATOR reads it back in that
 * same order.
 */
package com.lanretix.android.welsavio.services.process;

import android.os.Parcel;

import com.lanretix.android.welsavio.preferences.BackupTarget;

public class ProcessDataStatus extends ProcessDataStatusBase {
    private BackupTarget target;

    @Override
    public BackupTarget getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return "id = " + target + "processNum = " + processNum
                + ": mSuccessCnt=" + successCnt
                + ": mSuccessSize=" + successSize
                + ":mFailureCnt=" + failureCnt
                + ":nameId = " + nameId
                + ": isChecked = " + checked;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must be written after the base fields, because the Parcel constructor reads it only
        // after super(in). The target must be non-null here, since name() is called on it.
        dest.writeString(target.name());
    }

    public ProcessDataStatus(BackupTarget target, boolean selected, boolean isChecked) {
        // Delegates with processNum 0.
        this(target, selected, isChecked, 0);
    }

    public ProcessDataStatus(BackupTarget target,
                             boolean selected,
                             boolean isChecked,
                             int processNum) {
        super(target, selected, isChecked, processNum);
        // The base constructor keeps only the name id resolved from the target, so the enum itself
        // is stored here for getTarget and for parceling.
        this.target = target;
    }

    private ProcessDataStatus(Parcel in) {
        super(in);
        // Enum valueOf throws IllegalArgumentException if the read name matches no BackupTarget
        // constant.
        target = BackupTarget.valueOf(in.readString());
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProcessDataStatus> CREATOR = new Creator<ProcessDataStatus>() {
        @Override
        public ProcessDataStatus createFromParcel(Parcel in) {
            return new ProcessDataStatus(in);
        }

        @Override
        public ProcessDataStatus[] newArray(int size) {
            return new ProcessDataStatus[size];
        }
    };
}
