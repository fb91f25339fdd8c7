/*
 * Availability rests on one delegated check, StorageLinkageReceiver.isLowBattery, given the
 * context unchanged.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;

import app.backupmode.StorageLinkageReceiver;

public abstract class DeviceAvailability {
    public static boolean isAvailable(Context context) {
        return StorageLinkageReceiver.isLowBattery(context);
    }
}
