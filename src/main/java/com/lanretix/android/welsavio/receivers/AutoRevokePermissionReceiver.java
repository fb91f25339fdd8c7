/*
 * Handles the auto-revoke alarm broadcast on a worker thread. It clears the stored alarm time and
 * schedules the next daily alarm. When auto backup has a target and the app is subject to
 * permission auto-revoke, it posts a reminder at up to three milestones counted from the stored
 * last boot time.
 */
package com.lanretix.android.welsavio.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.AutoRevokePermissionAlarm;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoRevokePermissionReceiver extends BroadcastReceiver {

    private static final String TAG = AutoRevokePermissionReceiver.class.getSimpleName();
    protected static AutoRevokePermissionReceiver instance = null;

    /**
     * Registers one receiver for the auto-revoke action on the first call, not exported from
     * Android 13, and returns the same object afterwards.
     */
    public static synchronized AutoRevokePermissionReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new AutoRevokePermissionReceiver();
            IntentFilter filter = new IntentFilter("com.lanretix.android.welsavio.action.ACTION_AUTO_REVOKE_PERMISSION");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(instance, filter);
            }
        }
        return instance;
    }

    /**
     * The framework's form of androidx's unused-app-restrictions status (androidx.core 1.7, which
     * the pinned core 1.5 lacks): 1 not available below API 30, 2 when the app is exempt, else 4
     * (API 30) or 5 (API 31 and later).
     */
    private static int getUnusedAppRestrictionsStatus(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return 1;
        }
        if (context.getPackageManager().isAutoRevokeWhitelisted()) {
            return 2;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? 5 : 4;
    }

    /**
     * Statuses 1 and 2, meaning unavailable or exempt, give false; the restricted values give
     * true.
     */
    private static boolean isRevokeStatus(int autoRevokePermissions) {
        return autoRevokePermissions == 3
                || autoRevokePermissions == 4
                || autoRevokePermissions == 5;
    }

    /**
     * Blocks the caller until the status is known. The future completes at once, but its listener
     * is posted to the main thread, which counts the latch down. Any failure while reading the
     * result is logged and leaves the answer false.
     */
    public static boolean isAutoRevokePermissionEnabled(Context context) {
        final CountDownLatch latch = new CountDownLatch(1);

        final AtomicBoolean isEnableStatus = new AtomicBoolean(false);

        ListenableFuture<Integer> f = CallbackToFutureAdapter.getFuture(completer -> completer.set(getUnusedAppRestrictionsStatus(context)));

        f.addListener(() -> {
            try {
                isEnableStatus.set(isRevokeStatus(f.get()));
            } catch (Throwable th) {
                Logger.exception(th);
            } finally {
                latch.countDown();
            }
        }, ContextCompat.getMainExecutor(context));

        try {
            // An interrupted wait is logged, and the method returns the value set so far, which is
            // false if the listener hasn't run.
            latch.await();
        } catch (Throwable th) {
            Logger.exception(th);
        }

        Logger.trace("[isAutoRevokePermissionEnableStatus] isEnable = " + isEnableStatus);
        return isEnableStatus.get();
    }

    /**
     * The alarm time is cleared and the next daily alarm is scheduled before any check, so the
     * chain continues even without a backup target or when the check throws.
     */
    private void runAutoRevoke(Context context) {
        Context appContext = context.getApplicationContext();
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(appContext);

        preferences.clearAutoRevokePermissionAlarmTime();
        AutoRevokePermissionAlarm.scheduleDailyAlarm(appContext);

        if (!preferences.hasAutoBackupTarget()) {
            return;
        }

        boolean isAutoRevokePermissionEnabled;
        try {
            isAutoRevokePermissionEnabled = isAutoRevokePermissionEnabled(appContext);
            checkAndNotify(isAutoRevokePermissionEnabled, appContext, preferences);
        } catch (Throwable th) {
            Logger.exception(th);
        }
    }

    /**
     * Milestones are cumulative from the last boot time: 30, 60 and 75 days. dayCount is how many
     * have passed; for example, 65 days after boot gives 2. A reminder goes out when the count
     * exceeds the stored one, so each of the first two milestones notifies once, then every run
     * notifies once all three have passed. The count is stored even when notifications are
     * blocked, so that milestone is not retried.
     */
    private void checkAndNotify(boolean isAutoRevokePermissionEnabled, Context appContext, WelsavioPreferences preferences) {
        if (isAutoRevokePermissionEnabled) {
            Calendar now = Calendar.getInstance();
            Calendar notify = Calendar.getInstance();
            notify.setTimeInMillis(preferences.getLastBootTime());
            int dayCount = 0;
            int[] days = new int[]{30, 30, 15};
            for (int day : days) {
                notify.add(Calendar.DAY_OF_MONTH, day);
                if (notify.before(now)) {
                    dayCount++;
                }
            }
            if (dayCount == days.length || dayCount > preferences.getAutoRevokePermissionsNotificationCount()) {
                NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (NotificationBuilderBase.canNotify(manager)) {
                    Notification notification = CloudNotifier.createWithType(
                            appContext,
                            CloudNotifier.CloudChannelType.CLOUD,
                            NotificationBuilderBase.OperationType.BACKUP_AUTO).buildAutoRevokeNotification(appContext);
                    manager.notify(1050, notification);
                }
                preferences.setAutoRevokePermissionsNotificationCount(dayCount);
            }
        }
    }

    /**
     * Work moves to a new thread because isAutoRevokePermissionEnabled waits for a main-thread
     * callback and would never return if run on the main thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "[onReceive] action = " + action);
        if (StringUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("com.lanretix.android.welsavio.action.ACTION_AUTO_REVOKE_PERMISSION")) {
            new Thread(() -> runAutoRevoke(context)).start();
        }
    }
}
