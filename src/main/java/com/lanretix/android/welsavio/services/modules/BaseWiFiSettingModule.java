/*
 * A Wi-Fi setting module built on DeleteModule, whose operations mostly just log that they are
 * unsupported. It only changes which info object createInfo returns. WifiSettingBRInfo extends the
 * history info with an upload date that is carried through Parcels.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup2.MediaScanListener;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.services.ScanRequest;

import app.backupmode.ProcessHost.ProcessMode;

import java.util.Date;

public abstract class BaseWiFiSettingModule extends DeleteModule {

    public static class WifiSettingBRInfo extends BRHistoryInfo {
        /**
         * Null until setUploadedDate is called; a null date round-trips through the Parcel as
         * null.
         */
        private Date uploadedDate = null;

        public WifiSettingBRInfo() {}

        public WifiSettingBRInfo(long pVolume, int pFileCount) {
            super(pVolume, pFileCount);
        }

        /**
         * Reads the date after the parent's fields, the same order writeToParcel writes them.
         */
        protected WifiSettingBRInfo(Parcel pIn) {
            super(pIn);
            uploadedDate = (Date) pIn.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel pParcel, int pTypeFlag) {
            super.writeToParcel(pParcel, pTypeFlag);
            pParcel.writeSerializable(uploadedDate);
        }

        public static final Parcelable.Creator<WifiSettingBRInfo> CREATOR = new Parcelable.Creator<WifiSettingBRInfo>() {
            @Override
            public WifiSettingBRInfo createFromParcel(Parcel in) {
                return new WifiSettingBRInfo(in);
            }

            @Override
            public WifiSettingBRInfo[] newArray(int size) {
                return new WifiSettingBRInfo[size];
            }
        };

        @Override
        public String toString() {
            return "WifiSettingBRInfo{" +
                    "mUploadedDate=" + uploadedDate +"}\n" +
                    "parent=" + super.toString();
        }

        public void setUploadedDate(final Date pDate) {
            uploadedDate = pDate;
        }
    }

    /**
     * Only the scan request's mode is passed on; its name and enabled flag are not used here.
     */
    public BaseWiFiSettingModule(final Context pContext, final MediaScanListener pListener, final ScanRequest pScanRequest) {
        super(pContext, pListener, pScanRequest.getMode());
    }

    public BaseWiFiSettingModule(final Context pContext, final ProcessMode pProcessMode) {
        super(pContext, null, pProcessMode);
    }

    public BaseWiFiSettingModule(final Context pContext) {
        super(pContext, null, ProcessMode.Manual);
    }

    /**
     * DeleteModule's applyInfo and getSizeInfo return createInfo(), so for this class they hand
     * back a WifiSettingBRInfo.
     */
    @Override
    public BRInfo createInfo() {
        return new WifiSettingBRInfo();
    }
}
