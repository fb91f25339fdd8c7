/*
 * Fetches the device information endpoint and turns its categories into entries in DeviceStore.
 * assetsInit gets a response from getAssets. Depending on the stored version, it either refills
 * only the cached model list or hands the whole response to setPreference, which writes
 * model-to-product-name pairs for every Android category and then records the version. On both
 * paths, device lists from Android categories flagged SP go to setAuMarketMailTypeModels on the
 * parent class.
 */
package com.lanretix.android.welsavio.connection.file;

import android.content.Context;

import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.DeviceStore;

import java.util.List;

public class DeviceInfoRequest extends BaseDeviceInfoRequest {
    private static final String TAG = "DeviceInfoRequest";

    /**
     * Threshold checked against the stored version in assetsInit, and the version written when the
     * stored one is lower. For example, a stored 41 leads to setPreference(..., 42), while a
     * stored 42 or higher skips the full write.
     */
    private static final int DEFAULT_VERSION = 42;

    public DeviceInfoRequest(int requestId) {
        super(requestId);
    }

    @Nullable
    @Override
    public String getUrl() {
        return FileEndpoints.deviceInfoUrl();
    }

    public static void assetsInit(Context context) {
        if (context == null) {
            DebugLog.error(TAG, "[assetsInit] context null");
            return;
        }

        DeviceStore store = DeviceStore.getInstance(context);
        int version = store.getVersion();
        final DeviceInfoResponse response = getAssets(context);
        if (response == null) {
            DebugLog.warn(TAG, "[assetsInit] assets response null");
        } else if (version >= DEFAULT_VERSION) {
            DebugLog.debug(TAG, "[assetsInit] version " + version + " >= " + DEFAULT_VERSION);
            // At or above the threshold, the model-to-name entries are left as they are. Only the
            // model list is refilled, and only when the store reports none cached.
            if (!store.hasCachedModels()) {
                DebugLog.debug(TAG, "[assetsInit] hasAuMarketMailTypeModels false");
                List<DeviceInfoResponse.Category> categories = response.getCategories();
                if (categories != null) {
                    for (DeviceInfoResponse.Category cat : categories) {
                        // Both flags must hold here. By contrast, setPreference writes names for
                        // every Android category and checks isSP only for the model list.
                        if (cat.isAndroid() && cat.isSP()) {
                            List<DeviceInfoResponse.Device> devices = cat.getDevices();
                            if (devices != null) {
                                BaseDeviceInfoRequest.setAuMarketMailTypeModels(devices, store);
                            }
                        }
                    }
                }
            }
        } else {
            setPreference(response, store, DEFAULT_VERSION);
        }
    }

    /**
     * Stores each device's model as key and product name as value, skipping non-Android categories
     * and those without devices. A null category list ends the method early, but the finally block
     * still stores version. A null response throws NullPointerException from getCategories, and
     * the version is still written before the exception propagates.
     */
    public static void setPreference(DeviceInfoResponse response, DeviceStore store, int version) {
        try {
            List<DeviceInfoResponse.Category> categories = response.getCategories();
            if (categories == null) {
                DebugLog.error(TAG, "[setPreference] categories null");
                return;
            }
            for (DeviceInfoResponse.Category cat : categories) {
                if (!cat.isAndroid()) {
                    DebugLog.debug(TAG, "[setPreference] category=" + cat.getCategoryName());
                    continue;
                }
                List<DeviceInfoResponse.Device> devices = cat.getDevices();
                if (devices == null) {
                    DebugLog.error(TAG, "[setPreference] devices null category=" + cat.getCategoryName());
                    continue;
                }
                for (DeviceInfoResponse.Device device : devices) {
                    store.putString(device.getModel(), device.getProductName());
                }
                if (cat.isSP()) {
                    BaseDeviceInfoRequest.setAuMarketMailTypeModels(devices, store);
                }
            }
        } finally {
            // The version is stored even when the categories are missing
            store.setVersion(version);
        }
    }

    public static DeviceInfoResponse debug() {
        return null;
    }
}
