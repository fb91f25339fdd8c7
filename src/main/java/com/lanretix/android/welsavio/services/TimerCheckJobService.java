/*
 * Runs a periodic job that re-arms missing alarms. scheduleJob registers job id 1 every three
 * hours. Each run starts runBackupCheck on a new thread, which takes a static lock and walks every
 * ScheduledTask, asking AutoBackupReceiver to schedule those found unset. It then schedules the
 * auto backup alarm when a target is configured, no backup is running and nextCheckTime has
 * passed. nextCheckTime stays 0 until this process first schedules the auto backup alarm; after
 * that, each run treats all other tasks as unset, resets their one-shot flags and schedules them
 * again.
 */
package com.lanretix.android.welsavio.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import app.contacts.StorageUtils;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.ProcessPreferences;
import com.lanretix.android.welsavio.receivers.AutoBackupReceiver;

public class TimerCheckJobService extends JobService {

    /**
     * Static, so two job runs never check or schedule at the same time.
     */
    private static final Object lock = new Object();
    /**
     * 0 until this process first schedules the auto backup alarm; afterwards it holds the alarm
     * time plus a margin.
     */
    private static long nextCheckTime;

    /**
     * 定期ジョブを登録する
     * @param context コンテキスト
     */
    public synchronized static void scheduleJob(Context context) {
        JobScheduler jobScheduler;
        jobScheduler  = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName componentName = new ComponentName(context, TimerCheckJobService.class);
        // Job id 1 is fixed, so calling again replaces the earlier job rather than adding another.
        JobInfo jobInfo = new JobInfo.Builder(1, componentName)
                .setPeriodic(10800000L) // 3時間
                .build();

        jobScheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The check runs on its own thread because onStartJob is called on the main thread.
        Thread thread = new Thread(this::runBackupCheck);
        thread.start();

        // Returning false tells JobScheduler the work is finished, so it does not wait for the
        // thread or expect jobFinished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule this run.
        return false;
    }

    private void runBackupCheck() {
        synchronized (lock) {
            long now = System.currentTimeMillis();

            WelsavioPreferences welsavioPrefs = WelsavioPreferences.getInstance(this);
            ProcessPreferences processPrefs = CloudBackupPrefs.getInstance(this);

            // On the first run after process start nextCheckTime is 0, so each alarm is really
            // checked; once a run has armed the auto backup alarm, every later run skips these
            // checks.
            boolean isResetOff = nextCheckTime != 0;
            DebugLog.log("reset off=" + isResetOff);

            for (AutoBackupReceiver.ScheduledTask item : AutoBackupReceiver.ScheduledTask.values()) {
                boolean isSet;
                if (isResetOff) {
                    isSet = false;
                } else {
                    switch (item) {
                        case AUTO_BACKUP:
                            // Auto backup is handled after the loop, so this value is not used.
                            isSet = true;
                            break;
                        case AUTO_REVOKE_PERMISSION:
                            isSet = AutoRevokePermissionAlarm.isAlarmSet(this);
                            break;
                        case TERMS_POLICY_AGREE_RECOMMEND:
                            isSet = TermsPolicyAlarmManager.isAlarmSet(this);
                            break;
                        case GET_INFORMATION:
                            isSet = NotificationAlarms.isAlarmSet(this,
                                    NotificationAlarms.getNotificationInfoIntent(this));
                            break;
                        case DISPLAY_INFORMATION:
                            isSet = NotificationAlarms.isAlarmSet(this,
                                    NotificationAlarms.displayNotificationIntent(this));
                            break;
                        default:
                            // Reached only if ScheduledTask has a constant not listed here.
                            throw new IncompatibleClassChangeError();
                    }
                }

                if (!AutoBackupReceiver.ScheduledTask.AUTO_BACKUP.equals(item)) {
                    // おまかせ自動保存以外

                    DebugLog.log(item.name() + " alarm set=" + isSet);
                    if (!isSet) {
                        // The one-shot flags are cleared only in the forced case, so
                        // AutoRevokePermissionAlarm and TermsPolicyAlarmManager accept a new
                        // schedule call instead of ignoring it.
                        if (isResetOff) {
                            switch (item) {
                                case GET_INFORMATION:
                                    NotificationAlarms.clearGetInformationFlag();
                                    break;
                                case DISPLAY_INFORMATION:
                                    NotificationAlarms.resetDisplayInformationFlag();
                                    break;
                                case AUTO_REVOKE_PERMISSION:
                                    AutoRevokePermissionAlarm.resetTriggered();
                                    break;
                                case TERMS_POLICY_AGREE_RECOMMEND:
                                    TermsPolicyAlarmManager.resetTriggered();
                                    break;
                            }
                        }

                        DebugLog.log(item.name() + " set Alarm");
                        AutoBackupReceiver.scheduleAlarm(this, item);
                    }
                }
            }

            //おまかせ自動保存を使う設定になっているがアラームが無いかチェック
            boolean isTaskInactive = !welsavioPrefs.hasAutoBackupTarget();
            // When nextCheckTime is 0 this is false for any current time, so the first check is
            // never held back by time.
            boolean isBeforeNextCheck = now <= nextCheckTime;

            int processPState = processPrefs.getBackupProcessRunning();

            // Process state 2 counts as running; no other value does.
            boolean isProcessRunning = processPState == 2;

            /* 以降 いずれか1つでも true であればチェックしない
             * 1.有効なおまかせ自動保存のアラーム項目が無い
             * 2.次に確認する時間が過ぎていない
             * 3.処理中サービスが動いている
             */
            DebugLog.log("Check" +
                    "\n\tAutomatic backup not set =" + isTaskInactive +
                    "\n\tTime not reached         =" + isBeforeNextCheck +
                    " (time now=" + now + "[" + AnalyticsTracker.formatMillis(now) +
                    "] next=" + nextCheckTime + "[" + AnalyticsTracker.formatMillis(nextCheckTime) + "])" +
                    "\n\tBackup in progress       =" + isProcessRunning);

            // An early return leaves nextCheckTime unchanged, so the next job run checks again.
            if (isTaskInactive || isBeforeNextCheck || isProcessRunning) {
                return;
            }

            // おまかせ自動保存がスケジュールされていないので登録する
            if (isResetOff) {
                // Clearing the flag lets AutoBackupAlarm.scheduleAlarm run again; on a first run
                // it is left as it is.
                AutoBackupAlarm.resetTriggered();
            }

            AutoBackupReceiver.ScheduledTask item = AutoBackupReceiver.ScheduledTask.AUTO_BACKUP;
            DebugLog.log(item + " set Alarm");

            // Logs an analytics event with no value.
            AnalyticsTracker.logAndTrackEvent(
                    "\u3010Imp\u3011\u81ea\u52d5\u304a\u9810\u304b\u308a\u65e5\u6642\u30ed\u30b0",
                    "\u3010\u81ea\u52d5\u304a\u9810\u304b\u308a\u8a2d\u5b9a\u5b9a\u671f\u78ba\u8a8d\u3011",
                    null);
            AutoBackupReceiver.scheduleAlarm(this, item);

            // Reads the stored auto backup alarm time so the next check is placed after it.
            long alarmTime = welsavioPrefs.getAutoBackupAlarmTime();
            nextCheckTime = alarmTime + 60_000L; // 余裕を1分もたせる
            // With both flags true the margin is 1 + 90 + 30 = 121 minutes, so an alarm at 12:00
            // means no new check before 14:01.
            if (StorageUtils.API_AT_LEAST_23) {
                nextCheckTime += 90 * 60_000L;
            }
            if (StorageUtils.API_AT_LEAST_31) {
                nextCheckTime += 30 * 60_000L;
            }

            DebugLog.log("next time\n\tAutomatic backup=" + alarmTime + "[" + AnalyticsTracker.formatMillis(alarmTime) +
                    "]\n\tTime not reached="  + nextCheckTime  + "[" + AnalyticsTracker.formatMillis(nextCheckTime) + "]");
        }
    }
}
