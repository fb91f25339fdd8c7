package com.lanretix.android.welsavio.preferences;

import V2.c_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.commons.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Outcome of one backup or restore run: a result slot for each module type, and an error slot for
 * six of them.
 */
public class ProcessResult implements Serializable {

    @c_2("processCode")
    protected String processCode;

    @c_2("processType")
    protected int processType;

    @c_2("executeType")
    protected int executeType;

    @c_2("isCompleted")
    protected boolean completed;

    @c_2("isCanceled")
    protected boolean canceled;

    @c_2("errorCode")
    protected String errorCode;

    @c_2("addressResult")
    protected BackupResult addressResult;

    @c_2("calendarResult")
    protected BackupResult calendarResult;

    @c_2("mailResult")
    protected BackupResult mailResult;

    @c_2("smsResult")
    protected BackupResult smsResult;

    @c_2("imageResult")
    protected BackupResult imageResult;

    @c_2("videoResult")
    protected BackupResult videoResult;

    @c_2("wifiSettingResult")
    protected BackupResult wifiSettingResult;

    @c_2("appSettingsResult")
    protected BackupResult appSettingsResult;

    @c_2("emailError")
    protected DialogResult emailError;

    @c_2("smsError")
    protected DialogResult smsError;

    @c_2("addressError")
    protected DialogResult addressError;

    @c_2("imageError")
    protected DialogResult imageError;

    @c_2("videoError")
    protected DialogResult videoError;

    @c_2("calendarError")
    protected DialogResult calendarError;

    /**
     * Leaves every result and error null, so no module counts as part of the run.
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
     * Types not listed here are ignored and leave every field unchanged. It is package-private, so
     * only code in this package can record results.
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
        // Any type outside these cases gives null, the same as a module that was never recorded.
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
        // True when a displayable error was recorded or at least one address item failed. A result
        // with only successes does not count.
        return (addressError != null && addressError.isDisplayable()) || (addressResult != null && addressResult.getFailedCount() > 0);
    }

    public boolean hasCalendarError() {
        // Unlike the address, image and video checks, this ignores failed counts; only a
        // displayable error counts.
        return calendarError != null && calendarError.isDisplayable();
    }

    public boolean hasEmailError() {
        return emailError != null && emailError.isDisplayable();
    }

    public boolean hasImageResult() {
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
        // Null and empty codes both count as having no error code.
        return StringUtils.isNotEmpty(errorCode);
    }

    /**
     * Each listed type starts with a fresh BackupResult, so getResult returns non-null for it even
     * if nothing is recorded later. Unlisted types stay null, and a duplicate only resets the same
     * slot.
     */
    public ProcessResult(@NonNull List<ModuleType> types) {
        for (ModuleType type : types) {
            setResultFor(type, new BackupResult());
        }
    }
}
