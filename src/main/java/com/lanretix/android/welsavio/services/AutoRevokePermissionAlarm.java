/*
 * Keeps one RTC_WAKEUP alarm that broadcasts the auto revoke permission action to
 * AutoRevokePermissionReceiver, and stores its trigger time in WelsavioPreferences. All scheduling
 * goes through setAlarm, which works on the application context. It skips the alarm entirely under
 * certain API and permission conditions, and otherwise replaces any existing alarm. A static flag
 * limits scheduleAlarmOnce to one call until resetTriggered, while scheduleDailyAlarm always
 * re-arms 17 hours ahead.
 */
package com.lanretix.android.welsavio.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PendingIntentFactory;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.receivers.AutoRevokePermissionReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class AutoRevokePermissionAlarm {

    /**
     * Tag used by the logWithTag calls; logWithTimestamp logs without it.
     */
    private static final String TAG = "g";

    /**
     * Set by scheduleAlarmOnce and cleared only by resetTriggered. Being static, it is false again
     * in a new process.
     */
    private static boolean triggered = false;

    /**
     * 自動権限取り消し用アラームをキャンセルする。
     *
     * @param context コンテキスト
     */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Only looks up an existing PendingIntent. Unlike the auto backup alarm, cancelling leaves
        // the stored alarm time in preferences untouched.
        PendingIntent operation = PendingIntentFactory.getBroadcastIntent(context, 0,
                createIntent(context), PendingIntent.FLAG_NO_CREATE);
        DebugLog.logWithTag(TAG, "[clearAlarm] operation = " + operation);
        if (operation != null) {
            alarmManager.cancel(operation);
            // Cancelling the PendingIntent as well makes isAlarmSet return false afterwards.
            operation.cancel();
            DebugLog.logWithTag(TAG, "[clearAlarm] cancel.");
        }
    }

    /**
     * 自動権限取り消し用アラームが登録されているか
     *
     * @param context コンテキスト
     * @return true:登録済み false:未設定
     */
    public static boolean isAlarmSet(Context context) {
        PendingIntent operation = PendingIntentFactory.getBroadcastIntent(context, 0,
                createIntent(context), PendingIntent.FLAG_NO_CREATE);

        DebugLog.logWithTag(TAG, "[isAlarmSet] operation = " + operation);
        // True as long as the PendingIntent exists, even after the alarm has fired, until
        // cancelAlarm runs.
        return operation != null;
    }

    private static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AutoRevokePermissionReceiver.class);
        intent.setAction("com.lanretix.android.welsavio.action.ACTION_AUTO_REVOKE_PERMISSION");
        return intent;
    }

    private static void logWithTimestamp(final String message, long startTime) {
        if (!DebugLog.isEnabled()) {
            return;
        }

        // Locale and zone are fixed, so the log text does not depend on device settings; startTime
        // 0 logs as 1970/01/01 09:00:00:000.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.JAPAN);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String formattedStartTime = dateFormat.format(new Date(startTime));
        DebugLog.log(message + formattedStartTime);
    }

    /**
     * Allows scheduleAlarmOnce to schedule again; TimerCheckJobService calls it before re-arming.
     */
    public static void resetTriggered() {
        triggered = false;
    }

    /**
     * アラームの起動間隔
     */
    private static final long AUTO_REVOKE_INTERVAL = TimeUnit.HOURS.toMillis(17);

    /**
     * 現在時刻から起動間隔後にアラームをセットする
     *
     * @param context コンテキスト
     */
    public static void scheduleDailyAlarm(Context context) {
        long now = System.currentTimeMillis();
        // 17 hours is 61,200,000 ms, so a call at 08:00 arms the alarm for 01:00 the next day.
        // This path ignores the triggered flag.
        long nextTrigger = now + AUTO_REVOKE_INTERVAL;

        setAlarm(context, nextTrigger);
    }

    private static void setAlarm(Context context, long startTime) {
        Context applicationContext = context.getApplicationContext();
        // When API_AT_LEAST_23 is false, nothing is scheduled or stored.
        if (!StorageUtils.API_AT_LEAST_23) {
            return;
        }
        // Also skipped when API_AT_LEAST_30 is false and the app holds WRITE_MEDIA_STORAGE; any
        // alarm already set is left as it is.
        if (!StorageUtils.API_AT_LEAST_30
                && PermissionGroupResolver.hasAppPermission(applicationContext, "android.permission.WRITE_MEDIA_STORAGE")) {
            return;
        }

        // Removes the existing alarm first; FLAG_CANCEL_CURRENT below also replaces its
        // PendingIntent.
        if (isAlarmSet(applicationContext)) {
            cancelAlarm(applicationContext);
        }
        logWithTimestamp("[setAlarm] startTime = ", startTime);
        PendingIntent pendingIntent = PendingIntentFactory.getBroadcastIntent(applicationContext, 0,
                createIntent(applicationContext), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        // API_AT_LEAST_31 selects the inexact set, which may be delivered late; otherwise setExact
        // is used.
        if (StorageUtils.API_AT_LEAST_31) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        }
        WelsavioPreferences prefs = WelsavioPreferences.getInstance(applicationContext);
        prefs.setAutoRevokePermissionAlarmTime(startTime);
    }

    /**
     * 指定時刻にアラームを一度だけセットする
     *
     * @param context コンテキスト
     * @param startTime 実行時刻
     */
    public synchronized static void scheduleAlarmOnce(Context context, long startTime) {
        Context applicationContext = context.getApplicationContext();
        // The flag is set even if setAlarm then returns early on the API or permission checks, so
        // later calls are ignored until resetTriggered.
        if (triggered) {
            return;
        }
        triggered = true;

        setAlarm(applicationContext, startTime);
    }
}
