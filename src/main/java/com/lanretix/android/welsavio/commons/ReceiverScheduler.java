/*
 * Calls getInstance on three receiver classes in fixed order with the given context and discards
 * the returned instances.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;

import app.backupmode.StorageLinkageReceiver;

import com.lanretix.android.welsavio.receivers.AutoBackupReceiver;
import com.lanretix.android.welsavio.receivers.AutoRevokePermissionReceiver;

public abstract class ReceiverScheduler {
    public static void scheduleReceivers(Context context) {
        StorageLinkageReceiver.getInstance(context);
        AutoBackupReceiver.getInstance(context);
        AutoRevokePermissionReceiver.getInstance(context);
    }
}
