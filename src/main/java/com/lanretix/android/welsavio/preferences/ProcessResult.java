/*
 * Holds the outcome of one backup or restore run in a form that both Gson and Java serialization
 * can handle: process code, process and execute type ints, completed and canceled flags, an error
 * code, a BackupResult for each of eight module types and a DialogResult error for six of them.
 * setResultFor and getResult map each ModuleType to its result field through matching switches,
 * and getError does the same for errors. Some has-methods look only at the error, while others
 * also count failures. The list constructor puts an empty BackupResult in place for each requested
 * type, so later updates find one there.
 */
package com.lanretix.android.welsavio.preferences;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.commons.StringUtils;

import java.io.Serializable;
import java.util.List;

public class ProcessResult implements Serializable {

    @SerializedName("processCode")
    protected String processCode;

    @SerializedName("processType")
    protected int processType;

    @SerializedName("executeType")
    protected int executeType;

    /**
     * The JSON keys "isCompleted" and "isCanceled" differ from the field names completed and
     * canceled.
     */
    @SerializedName("isCompleted")
    protected boolean completed;

    @SerializedName("isCanceled")
    protected boolean canceled;

    @SerializedName("errorCode")
    protected String errorCode;

    @SerializedName("addressResult")
    protected BackupResult addressResult;

    @SerializedName("calendarResult")
    protected BackupResult calendarResult;

    @SerializedName("mailResult")
    protected BackupResult mailResult;

    @SerializedName("smsResult")
    protected BackupResult smsResult;

    @SerializedName("imageResult")
    protected BackupResult imageResult;

    @SerializedName("videoResult")
    protected BackupResult videoResult;

    @SerializedName("wifiSettingResult")
    protected BackupResult wifiSettingResult;

    @SerializedName("appSettingsResult")
    protected BackupResult appSettingsResult;

    @SerializedName("emailError")
    protected DialogResult emailError;

    @SerializedName("smsError")
    protected DialogResult smsError;

    @SerializedName("addressError")
    protected DialogResult addressError;

    @SerializedName("imageError")
    protected DialogResult imageError;

    @SerializedName("videoError")
    protected DialogResult videoError;

    @SerializedName("calendarError")
    protected DialogResult calendarError;

    /**
     * Leaves every result and error null; Gson uses a no-argument constructor like this one when
     * it deserializes.
     */
    public ProcessResult() {
    }

    public void setAddressError(@Nullable DialogResult addressError) {
        this.addressError = addressError;
    }

    public void setCalendarError(@Nullable DialogResult calendarError) {
        this.calendarError = calendarError;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setEmailError(@Nullable DialogResult emailError) {
        this.emailError = emailError;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setExecuteType(int executeType) {
        this.executeType = executeType;
    }

    public void setImageError(@Nullable DialogResult imageError) {
        this.imageError = imageError;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public void setProcessType(int processType) {
        this.processType = processType;
    }

    public void setSmsError(@Nullable DialogResult smsError) {
        this.smsError = smsError;
    }

    /**
     * Package-private, so code outside this package cannot replace results. Eight constants map to
     * eight fields, and there is no default branch: a constant not listed changes nothing, and a
     * repeat call for the same type replaces the earlier result.
     */
    void setResultFor(@NonNull ModuleType moduleType, @NonNull BackupResult result) {
        switch (moduleType) {
            case WIFI_SETTING:
                wifiSettingResult = result;
                break;
            case APP_SETTINGS:
                appSettingsResult = result;
                break;
            case SMS:
                smsResult = result;
                break;
            case MAIL:
                mailResult = result;
                break;
            case VIDEO:
                videoResult = result;
                break;
            case IMAGE:
                imageResult = result;
                break;
            case CALENDAR:
                calendarResult = result;
                break;
            case ADDRESS_BOOK:
                addressResult = result;
                break;
        }
    }

    public void setVideoError(@Nullable DialogResult videoError) {
        this.videoError = videoError;
    }

    @Nullable
    public DialogResult getAddressError() {
        return addressError;
    }

    @Nullable
    public BackupResult getAddressResult() {
        return addressResult;
    }

    @Nullable
    public DialogResult getCalendarError() {
        return calendarError;
    }

    @Nullable
    public BackupResult getCalendarResult() {
        return calendarResult;
    }

    @Nullable
    public DialogResult getEmailError() {
        return emailError;
    }

    @Nullable
    public DialogResult getError(@NonNull ModuleType moduleType) {
        // WIFI_SETTING and APP_SETTINGS have no error field, so they break out to the final null,
        // as any unlisted constant would.
        switch (moduleType) {
            case WIFI_SETTING:
                break;
            case APP_SETTINGS:
                break;
            case SMS:
                return smsError;
            case MAIL:
                return emailError;
            case VIDEO:
                return videoError;
            case IMAGE:
                return imageError;
            case CALENDAR:
                return calendarError;
            case ADDRESS_BOOK:
                return addressError;
        }
        return null;
    }

    @Nullable
    public String getErrorCode() {
        return errorCode;
    }

    public int getExecuteType() {
        return executeType;
    }

    @Nullable
    public DialogResult getImageError() {
        return imageError;
    }

    @Nullable
    public BackupResult getImageResult() {
        return imageResult;
    }

    @Nullable
    public BackupResult getMailResult() {
        return mailResult;
    }

    public String getProcessCode() {
        return processCode;
    }

    @Nullable
    public BackupResult getResult(@NonNull ModuleType moduleType) {
        // Uses the same constant-to-field mapping as setResultFor, so a result is read back from
        // the field it was stored in; both switches must change together when a type is added.
        switch (moduleType) {
            case WIFI_SETTING:
                return wifiSettingResult;
            case APP_SETTINGS:
                return appSettingsResult;
            case SMS:
                return smsResult;
            case MAIL:
                return mailResult;
            case VIDEO:
                return videoResult;
            case IMAGE:
                return imageResult;
            case CALENDAR:
                return calendarResult;
            case ADDRESS_BOOK:
                return addressResult;
        }
        return null;
    }

    @Nullable
    public DialogResult getSmsError() {
        return smsError;
    }

    @Nullable
    public BackupResult getSmsResult() {
        return smsResult;
    }

    @Nullable
    public DialogResult getVideoError() {
        return videoError;
    }

    public BackupResult getVideoResult() {
        return videoResult;
    }

    public boolean hasAddressResult() {
        // True when the address error is displayable or the address result has at least one
        // failure. A failed count of 2 with no error gives true; a null error with 0 failures
        // gives false.
        return (addressError != null && addressError.isDisplayable()) || (addressResult != null && addressResult.getFailedCount() > 0);
    }

    public boolean hasCalendarError() {
        // Looks only at the error; calendar failure counts are not considered, unlike in
        // hasAddressResult.
        return calendarError != null && calendarError.isDisplayable();
    }

    public boolean hasEmailError() {
        return emailError != null && emailError.isDisplayable();
    }

    public boolean hasImageResult() {
        // Same rule as hasAddressResult, applied to the image error and image result.
        return (imageError != null && imageError.isDisplayable()) || (imageResult != null && imageResult.getFailedCount() > 0);
    }

    public boolean hasSmsError() {
        return smsError != null && smsError.isDisplayable();
    }

    public boolean hasVideoResult() {
        return (videoError != null && videoError.isDisplayable()) || (videoResult != null && videoResult.getFailedCount() > 0);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean hasErrorCode() {
        return StringUtils.isNotEmpty(errorCode);
    }

    /**
     * Gives each listed type a new empty BackupResult. A duplicate in the list only replaces the
     * first one, and types not listed keep null results, which getResult returns as null.
     */
    public ProcessResult(@NonNull List<ModuleType> types) {
        for (ModuleType type : types) {
            setResultFor(type, new BackupResult());
        }
    }
}
