/*
 * Holds the outcome of an operation as a dialog type code, an error kind and optional wording,
 * mapped to JSON through Gson field names, and decides whether the outcome calls for a dialog.
 */
package com.lanretix.android.welsavio.preferences;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.StringUtils;

public class DialogResult {
    public enum DialogErrorType {
        WORDING,
        NO_PERMISSION,
        NON,
        VALID,
        DO_NOT,
        NO_DATA,
        COMPLETE,
        ADDRESS_OVER_COUNT,
        DATA_CONFIRM,
        DISABLE,
        NEED_APP_UPDATE,
        NO_INSTALL_PERMISSION,
        LOCKED,
        APP_NO_PERMISSION,
        BUSY,
        SIZE_OVER,
        EXTRA_UNKNOWN,
        SKIP,
        EMPTY_MAIL,
        UNPROVISIONED,
    }

    @SerializedName("dialogType")
    int dialogType;

    @SerializedName("dialogErrorType")
    DialogErrorType dialogErrorType = DialogErrorType.NON;

    @SerializedName("wording")
    String wording = null;

    public int getDialogType() {
        return dialogType;
    }

    public DialogErrorType getDialogErrorType() {
        return dialogErrorType;
    }

    public String getWording() {
        return wording;
    }

    /**
     * Every other kind, including COMPLETE, counts as displayable.
     */
    public boolean isDisplayable() {
        // NON、DO_NOT、SKIPの場合は表示しない
        return dialogErrorType != DialogErrorType.NON &&
                dialogErrorType != DialogErrorType.DO_NOT &&
                dialogErrorType != DialogErrorType.SKIP;
    }

    public boolean isComplete() {
        return DialogErrorType.COMPLETE.equals(dialogErrorType);
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * Ignores null or empty input, so wording that has been set cannot be cleared through this
     * setter.
     */
    public void setWording(String wording) {
        if (StringUtils.isEmpty(wording)) {
            return;
        } else {
            this.wording = wording;
        }
    }

    public DialogResult() {
    }

    public DialogResult(DialogErrorType dialogErrorType) {
        this.dialogErrorType = dialogErrorType;
    }
}
