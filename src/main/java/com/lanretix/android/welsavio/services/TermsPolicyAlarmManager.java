/*
 * Keeps one RTC_WAKEUP alarm that sends the terms policy agree recommend action to
 * AutoBackupReceiver, and stores its trigger time in WelsavioPreferences. The intent shares its
 * receiver with the auto backup alarm but uses a different action, so the two PendingIntents stay
 * separate. scheduleAlarm runs only once until resetTriggered. rescheduleAlarm always cancels and
 * re-arms three days from now.
 */
package com.lanretix.android.welsavio.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.contacts.StorageUtils;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PendingIntentFactory;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.receivers.AutoBackupReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class TermsPolicyAlarmManager {

    /**
     * One day, 86,400,000 ms.
     */
    private static final long dayMillis = TimeUnit.DAYS.toMillis(1);

    /**
     * Set by the first scheduleAlarm call and cleared only by resetTriggered; it is false again in
     * a new process.
     */
    private static boolean triggered = false;

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Finds the existing PendingIntent without creating one; cancelling leaves the stored
        // alarm time in place.
        PendingIntent operation = PendingIntentFactory.getBroadcastIntent(context, 0,
                createAgreeIntent(context), PendingIntent.FLAG_NO_CREATE);

        DebugLog.log("[clearAlarm] operation = " + operation);
        if (operation != null) {
            alarmManager.cancel(operation);
            // Cancelling the PendingIntent as well makes isAlarmSet return false afterwards.
            operation.cancel();
            DebugLog.log("[clearAlarm] cancel.");
        }
    }

    /**
     * アラームが登録されているか
     *
     * @param context コンテキスト
     * @return true:登録済み false:未設定
     */
    public static boolean isAlarmSet(Context context) {
        PendingIntent operation = PendingIntentFactory.getBroadcastIntent(context, 0,
                createAgreeIntent(context), PendingIntent.FLAG_NO_CREATE);

        DebugLog.log("[isAlarmSet] operation = " + operation);
        // True while the PendingIntent exists, even after the alarm has fired, until cancelAlarm
        // runs.
        return operation != null;
    }

    /**
     * The action differs from the auto backup start action, so cancelling or replacing this alarm
     * leaves that one alone.
     */
    private static Intent createAgreeIntent(Context context) {
        Intent intent = new Intent(context, AutoBackupReceiver.class);
        intent.setAction("com.lanretix.android.welsavio.action.ACTION_TERMS_POLICY_AGREE_RECOMMEND");
        return intent;
    }

    private static void logWithTimestamp(final String message, long targetTime) {
        if (!DebugLog.isEnabled()) {
            return;
        }

        // Uses the default locale but always the Asia/Tokyo zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String formattedTargetTime = dateFormat.format(new Date(targetTime));
        DebugLog.log(message + formattedTargetTime);
    }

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
        // Under the class lock only the first call schedules; later calls return at once, even
        // with another startTime.
        if (triggered) {
            return;
        }
        triggered = true;

        // 既存のアラームを取り消して再登録する
        cancelAlarm(context);

        setAlarmAt(context, startTime);
    }

    private static void scheduleDefaultAlarm(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        logWithTimestamp("[setExactAlarm] currentTimeMillis = ", currentTimeMillis);
        // Three days is 259,200,000 ms, so a call at 10:00 arms the alarm for 10:00 three days
        // later.
        setAlarmAt(context, currentTimeMillis + (dayMillis * 3L));
    }

    private static void setAlarmAt(Context context, long startTime) {
        logWithTimestamp("[setExactAlarm] startTimeMillis = ", startTime);
        // FLAG_CANCEL_CURRENT replaces any matching PendingIntent, so only one alarm of this kind
        // exists.
        PendingIntent pendingIntent = PendingIntentFactory.getBroadcastIntent(context, 0,
                createAgreeIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // API_AT_LEAST_31 selects the inexact set, which may fire late; otherwise setExact is
        // used.
        if (StorageUtils.API_AT_LEAST_31) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        }
        WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        prefs.setTermsPolicyAlarmTime(startTime);
    }

    /**
     * Neither checks nor sets the triggered flag.
     */
    public static void rescheduleAlarm(Context context) {
        cancelAlarm(context);
        scheduleDefaultAlarm(context);
    }
}
