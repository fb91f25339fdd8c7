/*
 * Extends ProcessResult with a separate slot for the cloud media module's result, and with enums
 * whose integer values identify error kinds, run types and storage. Results and error details are
 * routed by module type. Cloud media goes to its own field, other results go to ProcessResult, and
 * six module types map to their own error setters. When a cloud media result is present, its
 * failure count decides both the image check and the video check.
 */
package com.lanretix.android.welsavio.preferences;

import app.backup.modules.ModuleType;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class BackupStatus extends ProcessResult {
    /**
     * Serialized with the rest of the status, and null until a CLOUD_MEDIA result is set.
     */
    @SerializedName("cloudMediaResult")
    protected BackupResult cloudMediaResult;

    @Override
    void setResultFor(ModuleType packageType, BackupResult packageResult) {
        // CLOUD_MEDIA stays out of the parent's storage, and getResult reads it back from this
        // field.
        if(packageType == ModuleType.CLOUD_MEDIA) {
            this.cloudMediaResult = packageResult;
            return;
        }

        super.setResultFor(packageType, packageResult);
    }

    public void setDetail(ModuleType type, DialogResult dialogResult) {

        // Only these six modules keep a detail. Any other type, CLOUD_MEDIA included, is ignored
        // because the switch has no default branch.
        switch (type) {

            case ADDRESS_BOOK:
                setAddressError(dialogResult);
                break;

            case IMAGE:
                setImageError(dialogResult);
                break;

            case VIDEO:
                setVideoError(dialogResult);
                break;

            case CALENDAR:
                setCalendarError(dialogResult);
                break;

            case MAIL:
                setEmailError(dialogResult);
                break;

            case SMS:
                setSmsError(dialogResult);
                break;

        }
    }

    public BackupResult getResult(ModuleType moduleType) {

        if(moduleType == ModuleType.CLOUD_MEDIA) {
            return this.cloudMediaResult;
        }

        return super.getResult(moduleType);
    }

    // クラウドメディアの結果があれば、その失敗件数で画像と動画の状態を判定する
    @Override
    public boolean hasImageResult() {
        if(this.cloudMediaResult == null) {
            return super.hasImageResult();
        } else {
            return (this.cloudMediaResult.getFailedCount() > 0);
        }
    }

    @Override
    public boolean hasVideoResult() {
        if(this.cloudMediaResult == null) {
            return super.hasVideoResult();
        } else {
            return (this.cloudMediaResult.getFailedCount() > 0);
        }
    }

    public BackupStatus(List<ModuleType> packageInfoList) {
        super(packageInfoList);
    }

    public BackupStatus() {
        super();
    }

    public enum ErrorType {
        OTHER_ERROR(0),
        VALID_STR_ERROR(1),
        SIZE_OVER_ERROR(2),
        UNSUPPORTED_MEDIA_ERROR(3),
        UNEXPECTED_MEDIA_ERROR(4);

        final Integer value;

        ErrorType(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * Looks up a constant by its integer value: 3 gives UNSUPPORTED_MEDIA_ERROR, while null or
         * an unknown value such as 9 falls back to OTHER_ERROR.
         */
        public static ErrorType findErrorType(Integer errorType) {
            if(errorType != null) {
                for (ErrorType e : ErrorType.values()) {
                    if (Objects.equals(e.getValue(), errorType)) {
                        return e;
                    }
                }
            }
            return OTHER_ERROR;
        }
    }

    /**
     * The value forms the second part of a stored run key, for example 2 for AUTO_BACKUP.
     */
    public enum BackupType {
        MANUAL_BACKUP(0),
        MANUAL_RESTORE(1),
        AUTO_BACKUP(2),
        AUTO_RESTORE(3);

        final Integer value;

        BackupType(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return this.value;
        }
    }

    /**
     * The value forms the first part of a stored run key: 0 for CLOUD and 1 for SD.
     */
    public enum StorageType {
        CLOUD(0),
        SD(1);

        final Integer value;

        StorageType(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return this.value;
        }
    }
}
