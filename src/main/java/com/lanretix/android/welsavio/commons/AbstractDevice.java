package com.lanretix.android.welsavio.commons;

import android.content.Context;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetDeviceListResponse;
import com.lanretix.android.welsavio.preferences.DeviceStore;

import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class AbstractDevice implements Serializable {
    public abstract String getModelCode();

    public abstract String getModelName();

    public abstract String getDeviceName();

    public abstract String getImei();

    /** This phone's own entry: its id is the one this phone uses. */
    public boolean isLocalDevice() {
        Context context = WelsavioBaseApplication.getAppContext();
        return context != null && StringUtils.isNotEmpty(getImei())
                && getImei().equals(DeviceIdHelper.getImeiOrSaved(context));
    }

    /** The model's display name, or the model name when none is known. */
    public String getLabel(Context context) {
        String displayName = getDisplayName(context);
        return StringUtils.isEmpty(displayName) ? getModelName() : displayName;
    }

    /**
     * The display name comes from DeviceStore, keyed by model code, not from getModelName().
     */
    public String getDisplayName(Context context) {
        String modelCode = getModelCode();
        DeviceStore store = DeviceStore.getInstance(context);
        return store.getString(modelCode);
    }

    public boolean isUnknown() {
        String modelCode = getModelCode();
        return BackupGetDeviceListResponse.Response.Device.isUnknownDevice(modelCode);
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

    /**
     * Called before each status refresh. A device description keeps no per-refresh state, so
     * there is nothing to clear.
     */
    public void reset() {
    }
}
