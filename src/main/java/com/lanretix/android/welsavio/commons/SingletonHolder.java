package com.lanretix.android.welsavio.commons;

import store.DeviceStoreKey;
import store.SharedDeviceStore;

public abstract class SingletonHolder {
    /**
     * Created once when the class loads and shared by every caller.
     */
    private static final SharedDeviceStore instance = new SharedDeviceStore(DeviceStoreKey.DEFAULT);

    public static SharedDeviceStore getInstance() {
        return instance;
    }
}
