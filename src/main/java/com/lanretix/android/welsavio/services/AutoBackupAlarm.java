/*
 * Schedules, finds and cancels one RTC_WAKEUP alarm that broadcasts the auto backup start action
 * to AutoBackupReceiver, and stores the planned trigger time in WelsavioPreferences. Every lookup
 * rebuilds the same PendingIntent from request code 0 and the createIntent intent, which is how
 * cancelAlarm and isAlarmSet find what setExactAlarm registered. A static flag limits
 * scheduleAlarm to its first call after startup or after resetTriggered. scheduleNext and
 * scheduleUntil always cancel and re-arm at the current time plus a stored interval in minutes.
 */
package com.lanretix.android.welsavio.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.contacts.StorageUtils;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PendingIntentFactory;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.receivers.AutoBackupReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 自動おまかせ保存のアラーム管理ユーティリティ
 */
public abstract class AutoBackupAlarm {

    /**
     * Tag for every DebugLog.logWithTag call in this class.
     */
    private static final String TAG = "f";

    /**
     * Set by the first scheduleAlarm call and cleared only by resetTriggered; scheduleNext and
     * scheduleUntil neither read nor change it. Being static, it is false again whenever the
     * process starts anew.
     */
    private static boolean triggered = false;

    /**
     * アラームをクリア
     * @param context コンテキスト
     */
    public static void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE only looks up an existing PendingIntent that matches request code 0 and
        // the createIntent intent. A null result means no alarm was registered through this class,
        // so nothing is cancelled.
        PendingIntent operation = PendingIntentFactory.getBroadcastIntent(context, 0,
                createIntent(context), PendingIntent.FLAG_NO_CREATE);
        DebugLog.logWithTag(TAG, "[clearAlarm] operation = " + operation);
        if (operation != null) {
            // Cancelling only the alarm would leave the PendingIntent alive; cancelling it as well
            // makes later isAlarmSet calls return false.
            am.cancel(operation);
            operation.cancel();
            DebugLog.logWithTag(TAG, "[clearAlarm] cancel.");
        }
        // 情報のクリア
        WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        // The stored alarm time is cleared even when no PendingIntent was found.
        prefs.clearAutoBackupAlarmTime();
    }

    /**
     * アラームが登録されているか
     *
     * @param context コンテキスト
     * @return true:登録済み false:未設定
     */
    public static boolean isAlarmSet(Context context) {
        PendingIntent operation = PendingIntentFactory.getBroadcastIntent(context, 0,
                createIntent(context), PendingIntent.FLAG_NO_CREATE);

        DebugLog.logWithTag(TAG, "[isAlarmSet] operation = " + operation);
        // Reports whether the PendingIntent exists, not whether AlarmManager still holds an alarm,
        // so it stays true after the alarm has fired until cancelAlarm runs.
        return operation != null;
    }

    /**
     * Component and action are what make two PendingIntents match, so every method here builds its
     * intent through this one place.
     */
    private static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AutoBackupReceiver.class);
        intent.setAction("com.lanretix.android.welsavio.action.ACTION_AUTO_BACKUP_START");
        return intent;
    }

    private static void logWithTimestamp(final String message, long startTime) {
        if (!DebugLog.isEnabled()) {
            return;
        }
        // Formats in Asia/Tokyo whatever the device zone is; for example, startTime 0 logs as
        // 1970/01/01 09:00:00:000.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String formattedStartTime = dateFormat.format(new Date(startTime));
        DebugLog.logWithTag(TAG, message + formattedStartTime);
    }

    /**
     * Lets the next scheduleAlarm call run again; TimerCheckJobService calls it before re-arming
     * the auto backup alarm.
     */
    public static void resetTriggered() {
        triggered = false;
    }

    /**
     * アラームをセットする
     * 既にスケジュールされたあとは何度も呼び出しても無視されるため
     * クライアント側がトリガ済みのフラグを持つ必要はない
     *
     * @param context コンテキスト
     * @param startTime 実行時刻
     */
    public static synchronized void scheduleAlarm(Context context, long startTime) {
        // The check and set happen under the class lock, so only the first of repeated or
        // concurrent calls schedules, and a later call with a different startTime is ignored.
        if (triggered) {
            return;
        }
        triggered = true;

        // 既存のアラームを取り消して再登録する
        cancelAlarm(context);

        setExactAlarm(context, startTime);
    }

    /**
     * アラームをセットする
     *
     * @param context the context
     * @param startTime the start time
     */
    private static void setExactAlarm(Context context, long startTime) {
        logWithTimestamp("[setExactAlarm] startTime = ", startTime);
        // FLAG_CANCEL_CURRENT discards any matching PendingIntent and creates a fresh one, so the
        // alarm below replaces an earlier one instead of adding a second.
        PendingIntent pendingIntent = PendingIntentFactory.getBroadcastIntent(context, 0, createIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // When API_AT_LEAST_31 is true the inexact set is used, and the system may deliver it
        // late; otherwise setExact fires at startTime.
        if (StorageUtils.API_AT_LEAST_31) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        }
        WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        // TimerCheckJobService reads this time back to decide when to check the auto backup alarm
        // again.
        prefs.setAutoBackupAlarmTime(startTime);

        AnalyticsTracker.logAndTrackEvent(
                "\u3010Imp\u3011\u81ea\u52d5\u304a\u9810\u304b\u308a\u65e5\u6642\u30ed\u30b0",
                "\u3010\u6b21\u56de\u81ea\u52d5\u304a\u9810\u304b\u308a\u65e5\u6642\u3011",
                AnalyticsTracker.formatMillis(startTime));
    }

    /**
     * 次回のアラームを設定する
     *
     * @param context コンテキスト
     * @param wiFiOnly 間隔取得時のフラグ
     */
    private static void scheduleNextInterval(Context context, boolean wiFiOnly) {
        long currentTime = System.currentTimeMillis();
        logWithTimestamp("[setExactAlarm] currentTime = ", currentTime);
        WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        // wiFiOnly is passed to pickUploadInterval to choose the interval, which is in minutes, as
        // the conversion below shows.
        int setInterval = prefs.pickUploadInterval(wiFiOnly);
        AnalyticsTracker.logAndTrackEvent(
                "\u3010Imp\u3011\u81ea\u52d5\u304a\u9810\u304b\u308a\u65e5\u6642\u30ed\u30b0",
                "\u3010\u81ea\u52d5\u304a\u9810\u304b\u308a\u9593\u9694\u3011",
                String.valueOf(setInterval));

        // Casting to long before multiplying keeps large values exact: 60 minutes gives 3,600,000
        // ms, while int arithmetic would overflow above 35,791 minutes.
        long interval = (long) setInterval * 60 * 1000;
        DebugLog.logWithTag(TAG, "[setExactAlarm] interval = " + interval);
        AnalyticsTracker.logAndTrackEvent(
                "\u3010Imp\u3011\u81ea\u52d5\u304a\u9810\u304b\u308a\u65e5\u6642\u30ed\u30b0",
                "\u3010\u81ea\u52d5\u304a\u9810\u304b\u308a\u8a2d\u5b9a\u6642\u7aef\u672b\u65e5\u6642\u3011",
                AnalyticsTracker.formatMillis(System.currentTimeMillis()));
        // The trigger is based on currentTime read at the start, so time spent on logging and
        // analytics does not shift it.
        setExactAlarm(context, currentTime + interval);
    }

    /**
     * Schedule next backup
     *
     * @param context コンテキスト
     */
    public static void scheduleNext(Context context) {
        // 既に登録済みのアラームをクリア
        cancelAlarm(context);
        // Does not check or set the triggered flag, so it re-arms even after scheduleAlarm has
        // run; the interval is chosen with wiFiOnly false.
        scheduleNextInterval(context, false);
    }

    /**
     * Schedule next backup
     *
     * @param context コンテキスト
     * @param wiFiOnly 間隔取得時のフラグ
     */
    public static void scheduleUntil(Context context, boolean wiFiOnly) {
        // 既に登録済みのアラームをクリア
        cancelAlarm(context);
        // Sends the current time as an analytics event before the next alarm is computed from the
        // interval chosen for wiFiOnly.
        AnalyticsTracker.logAndTrackEvent(
                "\u3010Imp\u3011\u81ea\u52d5\u304a\u9810\u304b\u308a\u65e5\u6642\u30ed\u30b0",
                "\u3010\u81ea\u52d5\u304a\u9810\u304b\u308a\u7d42\u4e86\u65e5\u6642\u3011",
                AnalyticsTracker.formatMillis(System.currentTimeMillis()));
        scheduleNextInterval(context, wiFiOnly);
    }
}
