/*
 * Reduces an RCS response to one status code and maps it to a BRInfo state and an error flag. The
 * constructor picks the code, and getBrState and hasError both read it. The code is carried
 * through a Parcel as a nullable Integer value.
 */
package com.lanretix.android.ausdbackup.process.sms;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.services.modules.BRInfo;

import java.io.Serializable;

public class RcsStatus implements Parcelable, Serializable {
    private Integer statusCode;

    public RcsStatus(Integer rcsStatus, Integer userCondSettingStatus) {
        // The Integer arguments are unboxed for these comparisons. A null rcsStatus therefore
        // throws NullPointerException, and so does a null second argument when rcsStatus is 2000
        // or 2001. Example: (2000, 4007) stores 4007, (2000, 0) stores 2000, and (2002, 5) stores
        // 2002.
        if ((rcsStatus == ErrorCodes.RESTORE_RRS_OK ||
                rcsStatus == ErrorCodes.RESTORE_RRS_CONTINUE )
                && userCondSettingStatus > 0) {
            // 2000 or 2001の場合は第2引数の値が正ならそれを使用する
            this.statusCode = userCondSettingStatus;
        } else {
            this.statusCode = rcsStatus;
        }
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * @return ステータスコードに対応するBRInfoState
     */
    public BRInfo.BRInfoState getBrState() {
        // Switching on the Integer unboxes it. Codes with no case, such as 2003, fall through to
        // STATE_APP_BUSY.
        switch (statusCode) {
            case ErrorCodes.RESTORE_RRS_OK:
            case ErrorCodes.RESTORE_RRS_CONTINUE:
                return BRInfo.BRInfoState.STATE_NORMAL;
            case ErrorCodes.RESTORE_RRS_NG:
                return BRInfo.BRInfoState.STATE_NEED_PROVISIONING;
            case ErrorCodes.RESTORE_USER_CONDITION:
                return BRInfo.BRInfoState.STATE_RCS_PASS_CODE_LOCKED;
            case ErrorCodes.RESTORE_USER_CONDITION_SETTING_NG:
                return BRInfo.BRInfoState.STATE_RCS_APP_PERMISSION;
            default:
                return BRInfo.BRInfoState.STATE_APP_BUSY;
        }
    }

    public boolean hasError() {
        return ErrorCodes.isError(statusCode);
    }

    public abstract static class ErrorCodes {
        private static final int RESTORE_RRS_OK = 2000;
        private static final int RESTORE_RRS_CONTINUE = 2001;
        private static final int RESTORE_RRS_NG = 2002;

        private static final int RESTORE_USER_CONDITION = 2004;
        private static final int RESTORE_USER_CONDITION_SETTING_NG = 4007;

        /**
         * Only 2000 and 2001 count as success, so 2004 and 4007 are errors even though getBrState
         * gives them their own states.
         */
        public static boolean isError(int rcsStatus) {
            return rcsStatus != RESTORE_RRS_OK && rcsStatus != RESTORE_RRS_CONTINUE;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null code distinct from 0, and the Parcel constructor reads it back
        // in the same form with readValue.
        dest.writeValue(statusCode);
    }

    protected RcsStatus(Parcel in) {
        statusCode = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<RcsStatus> CREATOR = new Parcelable.Creator<RcsStatus>() {
        @Override
        public RcsStatus createFromParcel(Parcel source) {
            return new RcsStatus(source);
        }

        @Override
        public RcsStatus[] newArray(int size) {
            return new RcsStatus[size];
        }
    };
}
