/*
 * Builds the BRInfo summaries for image backup and restore on top of SdContactsTask's size and
 * count queries, and tags itself ModuleType.IMAGE. getBackupInfo and getRestoreInfo both run the
 * storage permission check first. When it fails they return at once carrying
 * STATE_NEED_STORAGE_PERMISSION. ImageBRInfo adds an optional list of MediaInfo items that travels
 * through Parcels after the parent's fields.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.ModuleType;
import app.backup.modules.BackupModule;

import app.backup2.MediaScanListener;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.ausdbackup.process.sdbackup.SdContactsTask;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.BRInfo.BRInfoState;

import app.backupmode.ProcessHost.ProcessMode;
import app.contacts.PermissionGroupResolver;

import java.util.List;

public abstract class BaseImageModule extends SdContactsTask implements BackupModule {

    /**
     * mShareImageList starts null. A null list round-trips as null, since writeTypedList(null)
     * writes a marker that createTypedArrayList reads back as null.
     */
    public static class ImageBRInfo extends BRInfo {
        private List mShareImageList;

        public ImageBRInfo() {
        }

        public ImageBRInfo(final long pVolume, final int pFileCount) {
            super(pVolume, pFileCount);
        }

        public List getShareImageList() {
            return mShareImageList;
        }

        public void setShareImageList(final List pShareImageList) {
            mShareImageList = pShareImageList;
        }

        /**
         * Private; CREATOR uses it to rebuild instances, reading the parent's fields first to
         * match writeToParcel.
         */
        private ImageBRInfo(final Parcel pParcel) {
            super(pParcel);
            mShareImageList = pParcel.createTypedArrayList(MediaInfo.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel pParcel, int pTypeFlag) {
            super.writeToParcel(pParcel, pTypeFlag);
            pParcel.writeTypedList(mShareImageList);
        }

        public static final Parcelable.Creator<ImageBRInfo> CREATOR = new Parcelable.Creator<ImageBRInfo>() {
            @Override
            public ImageBRInfo createFromParcel(Parcel pIn) {
                return new ImageBRInfo(pIn);
            }

            @Override
            public ImageBRInfo[] newArray(int pSize) {
                return new ImageBRInfo[pSize];
            }
        };

        @Override
        public String toString() {
            return "ImageBRInfo{" +
                    "mShareImageList=" + mShareImageList + "}\n" +
                    "parent=" + super.toString();
        }
    }

    public BaseImageModule(final Context pContext, final MediaScanListener pListener, final ScanRequest pScanRequest) {
        super(pContext, pListener, pScanRequest.getMode(), pScanRequest.getName());
    }

    public BaseImageModule(final Context pContext, final ProcessMode pProcessMode) {
        super(pContext, null, pProcessMode, null);
    }

    public BaseImageModule(final Context pContext) {
        super(pContext, null, ProcessMode.Manual, null);
    }

    public ModuleType getModuleType() {
        return ModuleType.IMAGE;
    }

    /**
     * ストレージの権限が無い場合は権限要求状態を設定する
     *
     */
    protected boolean checkStoragePermission(final BRInfo pBrInfo) {
        // Only a null result passes; any array, even an empty one, sets the permission state and
        // returns false.
        final String[] forbiddenPermission = PermissionGroupResolver.getDeniedPermissions(context, 1);
        if (forbiddenPermission != null) {
            pBrInfo.addState(BRInfoState.STATE_NEED_STORAGE_PERMISSION);
            return false;
        }
        return true;
    }

    public BRInfo createEmptyBRInfo() {
        return new ImageBRInfo();
    }

    public BRInfo createBRInfo(final long pVolume, final int pFileCount) {
        return new ImageBRInfo(pVolume, pFileCount);
    }

    @Override
    public BRInfo getBackupInfo() {
        // Volume and count are fetched before the permission check, so a denied result still
        // carries them.
        final long volume = getImageTotalSize();
        final int count = getFailedCount();
        final ImageBRInfo brInfo = (ImageBRInfo) createBRInfo(volume, count);
        if (!checkStoragePermission(brInfo)) {
            return brInfo;
        }

        // Backup marks no data only when volume and count are both zero or less, while restore
        // needs just one. Volume 0 with count 3 counts as data here but gets STATE_DATA_NONE in
        // getRestoreInfo.
        if ((0 >= volume) && (count <= 0)) {
            brInfo.addState(BRInfoState.STATE_DATA_NONE);
        }

        return brInfo;
    }

    @Override
    public BRInfo getRestoreInfo() {
        // On denied permission the returned info is empty, with no volume or count.
        final ImageBRInfo brInfo = (ImageBRInfo) createEmptyBRInfo();
        if (!checkStoragePermission(brInfo)) {
            return brInfo;
        }

        final long volume = getBackupSize();
        final int count = getPendingCount();
        final ImageBRInfo restoreInfo = (ImageBRInfo) createBRInfo(volume, count);
        // Either the count or the volume at or below zero is enough to mark no data.
        if ((count <= 0) || (volume <= 0)) {
            restoreInfo.addState(BRInfoState.STATE_DATA_NONE);
        }

        return restoreInfo;
    }

}
