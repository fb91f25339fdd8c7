package com.lanretix.android.welsavio.commons;

import android.content.Context;

import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetDeviceListResponse;
import com.lanretix.android.welsavio.preferences.DeviceStore;

import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class AbstractDevice implements Serializable {
    public abstract String getModelCode();

    public abstract String getModelName();

    /**
     * The display name comes from DeviceStore, keyed by model code, not from getModelName().
     */
    public String getDisplayName(Context context) {
        String modelCode = getModelCode();
        DeviceStore store = DeviceStore.getInstance(context);
        String displayName = store.getString(modelCode);
        return displayName;
    }

    public boolean isUnknown() {
        String modelCode = getModelCode();
        boolean flag = BackupGetDeviceListResponse.Response.Device.isUnknownDevice(modelCode);
        return flag;
    }

    /**
     * Complete only when both name and code are non-empty. The non-short-circuit & calls both
     * getters every time.
     */
    public boolean isComplete() {
        String modelName = getModelName();
        boolean nameFlag = StringUtils.isNotNullOrEmpty(modelName);
        String modelCode = getModelCode();
        boolean codeFlag = StringUtils.isNotNullOrEmpty(modelCode);
        return nameFlag & codeFlag;
    }
}
