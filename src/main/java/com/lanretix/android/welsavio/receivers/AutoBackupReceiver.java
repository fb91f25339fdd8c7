/*
 * Receives the auto-backup start and terms/policy reminder broadcasts, plus boot and
 * package-replaced events, and lets each action run only after a terms and privacy policy check.
 * onReceive refreshes the app info response, using a response already available or else a network
 * request on a worker thread, and saves the terms, policy and related settings. finishRequest then
 * either blocks the action with a notification and marks auto backup pending, or passes the intent
 * to doReceive. doReceive reschedules alarms, starts the backup service or records a
 * battery-optimisation failure. The auto-backup interval settings are refreshed alongside,
 * independent of that check.
 */
package com.lanretix.android.welsavio.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.backupmode.CloudAwareProcess;
import errors.ProcessException;
import androidx.legacy.content.WakefulBroadcastReceiver;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.LaunchActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.PendingIntentFactory;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.file.AutoBackupSettingRequest;
import com.lanretix.android.welsavio.connection.file.AutoBackupSettingResponse;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.BaseItems;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.BaseResponse;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.Items;
import com.lanretix.android.welsavio.connection.file.WelsavioInfoRequest;
import com.lanretix.android.welsavio.connection.file.WelsavioInfoResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.preferences.WordPreferences;
import com.lanretix.android.welsavio.services.AutoBackupAlarm;
import com.lanretix.android.welsavio.services.AutoRevokePermissionAlarm;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.NotificationAlarms;
import com.lanretix.android.welsavio.services.TermsPolicyAlarmManager;

import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * 自動お預かり開始、利用規約・プライバシーポリシー同意推奨のアクションを受け取る
 * またはBOOT_COMPLETED実行時スケジュールされたAlarmを再登録
 * </pre>
 */
public class AutoBackupReceiver extends AbstractMigrationReceiver {

    private static final String TAG = AutoBackupReceiver.class.getSimpleName();

    /**
     * Creates and registers the receiver on the first call only; later calls return the same
     * object without registering again. The filter covers only the two app-defined actions.
     */
    public static synchronized AutoBackupReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new AutoBackupReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lanretix.android.welsavio.action.ACTION_AUTO_BACKUP_START");
            filter.addAction("com.lanretix.android.welsavio.action.ACTION_TERMS_POLICY_AGREE_RECOMMEND");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 a receiver registered at runtime must state whether it is
                // exported; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
                context.registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(instance, filter);
            }
        }
        return (AutoBackupReceiver) instance;
    }

    /**
     * Runs on the worker thread started by fetchAutoBackupSetting and makes the blocking request.
     * Only a non-null, successful response is saved, as both the main interval settings and the
     * sub-settings; a null or failed response, or the request exception, just logs and leaves the
     * stored settings as they were.
     */
    private static void loadAutoBackupSetting(Context context, WelsavioPreferences preferences) {
        try {
            AutoBackupSettingResponse autoBackupSettingResponse =
                    new AutoBackupSettingRequest(WelsavioPreferences.getInstance(context).getSocketTimeout()).run();
            if (autoBackupSettingResponse != null && autoBackupSettingResponse.isSuccess()) {
                Logger.trace("success");
                preferences.setAutoBackupIntervalSettings(autoBackupSettingResponse.mAutoBackupIntervalSettings);
                preferences.setSubAutoBackupIntervalSettings(autoBackupSettingResponse);
                return;
            }
        } catch (AutoBackupSettingRequest.AutoBackupSettingException e) {
            Logger.exception(e);
        }
        Logger.trace("fail");
    }

    /**
     * Blocking network call, run on a worker thread. Each path ends in applyWelsavioInfo or
     * finishRequest, so the gated doReceive is still reached when the request fails.
     */
    private void requestWelsavioInfo(final Context context, Intent intent) {
        try {
            WelsavioInfoResponse response = new WelsavioInfoRequest(WelsavioPreferences.getInstance(context).getSocketTimeout()).run();
            // A null or unsuccessful response falls through to finishRequest, so the check is made
            // against the terms and policy versions already stored instead of being skipped.
            if (response != null && response.isSuccess()) {
                Logger.debug(TAG, "[requestXml] success ");
                applyWelsavioInfo(context, response, intent);
                return;
            }
        } catch (HttpRequestException e) {
            Logger.error(TAG, "[requestXml]", e);
        }
        Logger.debug(TAG, "[requestXml] fail");
        finishRequest(context, intent);
    }

    /**
     * Worker-thread fallback used by applyWelsavioInfo when no IDPW info was available without a
     * network call. It uses run(), a blocking fetch, so it must stay off the main thread. The
     * version is kept only when present and non-empty, and finishRequest is called on every path:
     * success, failure or exception.
     */
    private void handleIdpwInfo(Context context, WelsavioInfoResponse response, WelsavioPreferences preferences, Intent intent) {
        try {
            WelsavioInfoRequest request = new WelsavioInfoRequest(WelsavioPreferences.getInstance(context).getSocketTimeout());
            request.requestTalriNoServer(true);

            WelsavioInfoResponse welsavioInfoResponse = request.run();
            if (welsavioInfoResponse != null && welsavioInfoResponse.isSuccess()) {

                Items.IDPWInfo idPwInfo = welsavioInfoResponse.items.getIDPWInfo();
                if(idPwInfo != null) {
                    String serviceListVersion = idPwInfo.getVersion();
                    if(StringUtils.isNotEmpty(serviceListVersion)) {
                        Logger.debug(TAG, "[onResponse] Idpw ServiceListVersion = " + serviceListVersion);
                        preferences.setIdPasswordServiceListVersion(serviceListVersion);
                    }
                }
            }
        } catch (HttpRequestException e) {
            Logger.error(TAG, "[requestXml]", e);
        }
        Logger.debug(TAG, "[requestXml] fail");
        finishRequest(context, intent);
    }

    /**
     * Refreshes the interval settings without touching the intent, so nothing waits on it. A
     * non-null getResponse result is saved at once on the calling thread. Otherwise, when online,
     * the blocking request runs on a new thread; when offline, nothing happens.
     */
    private void fetchAutoBackupSetting(Context context) {

        WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);
        AutoBackupSettingRequest autoBackupSettingRequest = new AutoBackupSettingRequest(0);
        AutoBackupSettingResponse autoBackupSettingResponse = autoBackupSettingRequest.getResponse();
        if (autoBackupSettingResponse != null) {
            preferences.setAutoBackupIntervalSettings(autoBackupSettingResponse.mAutoBackupIntervalSettings);
            preferences.setSubAutoBackupIntervalSettings(autoBackupSettingResponse);
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            Logger.trace("offline");
            return;
        }
        new Thread(() -> loadAutoBackupSetting(context, preferences)).start();
        Logger.trace("end");
    }

    /**
     * Entry to the terms and policy check for every received action, with three outcomes. An
     * available getResponse result is applied on the receiving thread. When offline with no
     * response, it goes straight to finishRequest. Otherwise the blocking request moves to a new
     * thread, so doReceive then runs off the main thread, possibly after onReceive has returned.
     */
    private void requestWelsavioInfoAsync(Context context, Intent intent) {
        Logger.debug(TAG, "[requestXml]");
        WelsavioInfoRequest request = new WelsavioInfoRequest(0);
        WelsavioInfoResponse response = request.getResponse();
        if (response != null) {
            Logger.debug(TAG, "[requestXml] file xml");
            applyWelsavioInfo(context, response, intent);
            return;
        }
        if (!NetworkUtils.isOnline(context)) {
            Logger.debug(TAG, "[requestXml] offline");
            // Offline must still reach finishRequest: in this class doReceive is called only from
            // there, so returning without it would drop the action.
            finishRequest(context, intent);
            return;
        }
        Logger.debug(TAG, "[requestXml] request start");
        new Thread(() -> requestWelsavioInfo(context, intent)).start();
    }

    /**
     * Check that sits between the info refresh and doReceive. It applies only when auto backup has
     * a target or is already pending; otherwise message stays null and the action proceeds. Stored
     * terms or policy versions that don't match produce a message, which blocks the action; no
     * message lets doReceive run with the original intent.
     */
    private void finishRequest(Context context, Intent intent) {
        Logger.debug(TAG, "[requestXmlEnd]");
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);
        boolean isPending = preferences.isAutoBackupPending();
        boolean isEnabled = preferences.hasAutoBackupTarget();
        String message = null;
        if (isEnabled || isPending) {
            boolean containsTerm = preferences.isTermsVersionMatched();
            boolean containsPrivacyPolicy = preferences.isPolicyVersionMatched();
            // Exactly one message is chosen. When neither version matches, the combined text is
            // used; for example, terms matched but policy not picks the policy-only text. The
            // analytics events below are logged independently, so both fire when neither matches.
            if (!containsTerm && !containsPrivacyPolicy) {
                Logger.debug(TAG, "[onReceive] not terms and policy agreed. finish");
                message = context.getString(R.string.msg_backup_local_abort_unreconfirmed_terms_privacy_policy);
            } else if (!containsTerm) {
                Logger.debug(TAG, "[onReceive] not terms agreed. finish");
                message = context.getString(R.string.msg_backup_local_abort_unreconfirmed_terms);
            } else if (!containsPrivacyPolicy) {
                Logger.debug(TAG, "[onReceive] not policy agreed. finish");
                message = context.getString(R.string.msg_backup_local_abort_unreconfirmed_privacy_policy);
            }
            if (!containsTerm) {
                AnalyticsTracker.logAndTrackEvent(
                        "\u3010Imp\u3011\u81ea\u52d5\u304a\u9810\u304b\u308a\u306e\u4e2d\u6b62",
                        "\u3010\u5229\u7528\u898f\u7d04\u66f4\u65b0\u3011", null);
            }
            if (!containsPrivacyPolicy) {
                AnalyticsTracker.logAndTrackEvent(
                        "\u3010Imp\u3011\u81ea\u52d5\u304a\u9810\u304b\u308a\u306e\u4e2d\u6b62",
                        "\u3010\u30d7\u30e9\u30dd\u30ea\u66f4\u65b0\u3011", null);
            }
        }

        if (StringUtils.isNotEmpty(message)) {
            AutoBackupAlarm.cancelAlarm(context);
            // The pending flag is set once and not cleared here, so later receipts keep applying
            // the check even if the backup target is removed.
            if (!isPending) {
                preferences.setAutoBackupPending();
            }

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // When notifications are not allowed, nothing is posted and the reminder alarm is not
            // rescheduled; the pending flag and the cancelled backup alarm still stand.
            if (NotificationBuilderBase.canNotify(manager)) {
                Intent details = new Intent(context, LaunchActivity.class);
                details.putExtra("_direction_abolition", "backupsetting");
                details.putExtra("notification", true);

                Notification notification = CloudNotifier.buildNotification(context,
                        context.getString(R.string.notice_agree_update),
                        message,
                        PendingIntentFactory.getActivityIntent(context, 0, details, PendingIntent.FLAG_UPDATE_CURRENT));

                // With the fixed id 600, a later blocked receipt replaces this notification
                // instead of adding another, and FLAG_UPDATE_CURRENT refreshes the extras of an
                // existing PendingIntent.
                manager.notify(600, notification);
                TermsPolicyAlarmManager.rescheduleAlarm(context);
            }
        } else {
            // The check passed or didn't apply, so any reminder alarm is cancelled before the
            // action runs.
            TermsPolicyAlarmManager.cancelAlarm(context);
            doReceive(context, intent);
        }
    }

    /**
     * Saves the fields of a successful info response, then settles the IDPW service list version
     * before calling finishRequest. It runs on the receiving thread for an available response or
     * on a worker thread for a network one, and finishRequest and doReceive run on that same
     * thread. Terms, policy and app URL are saved only when present; the information list and both
     * settings holders are always loaded.
     */
    private void applyWelsavioInfo(Context context, WelsavioInfoResponse response, Intent intent) {
        Logger.debug(TAG, "[requestXmlSuccess]");
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);

        BaseItems.Terms terms = response.items.getTerms();
        if (terms != null) {
            preferences.saveTerms(
                    terms.getVersion(),
                    terms.getMinorVersion(),
                    terms.getUrl());
        }

        BaseItems.Policy policy = response.items.getPolicy();
        if (policy != null) {
            preferences.savePrivacyPolicy(
                    policy.getVersion(),
                    policy.getMinorVersion(),
                    policy.getUrl());
        }

        preferences.saveAppInformation(response.items.getInformationList());
        BaseItems.Appli appli = response.items.getAppli();
        if (appli != null) {
            preferences.setAppUrl(appli.getUrl());
        }


        SettingsHolder.getInstance().loadItems(response.items);
        WordPreferences.getInstance().load(response.items);


        // The IDPW version is looked for in order: first the main response, then an available
        // response from a request with requestTalriNoServer(true), and last a network request on a
        // new thread. Each branch ends in exactly one finishRequest call.
        if(response.items.getIDPWInfo() != null) {
            preferences.setIdPasswordServiceListVersion(response.items.getIDPWInfo().getVersion());
            finishRequest(context, intent);
        } else {
            BaseResponse welsavioInfoResponse = new WelsavioInfoRequest(0)
                    .requestTalriNoServer(true).getResponse();
            if (welsavioInfoResponse != null) {
                Items.IDPWInfo idPwInfo = welsavioInfoResponse.items.getIDPWInfo();
                if(idPwInfo != null) {
                    String versionString = idPwInfo.getVersion();
                    if(StringUtils.isNotEmpty(versionString)) {
                        Logger.debug(TAG, "[requestXml] Idpw ServiceListVersion = " + versionString);
                        preferences.setIdPasswordServiceListVersion(versionString);
                        finishRequest(context, intent);
                        return;
                    }
                }
            }

            // Reached when the fallback response is missing or has no non-empty version.
            // handleIdpwInfo always finishes the request, so the action is still delivered.
            new Thread(() -> handleIdpwInfo(context, response, preferences, intent)).start();
        }
    }

    /**
     * アラームのスケジュール登録を行う。
     */
    public static void scheduleAlarm(Context context, ScheduledTask type) {
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);
        long currentTime = System.currentTimeMillis();
        long alarmTime;
        switch (type) {
            case AUTO_BACKUP:
                alarmTime = preferences.getAutoBackupAlarmTime();
                break;
            case AUTO_REVOKE_PERMISSION:
                alarmTime = preferences.getAutoRevokePermissionAlarmTime();
                break;
            case TERMS_POLICY_AGREE_RECOMMEND:
                alarmTime = preferences.getTermsPolicyAlarmTime();
                break;
            case GET_INFORMATION:
                alarmTime = preferences.getGetInformationAlarmTime();
                break;
            case DISPLAY_INFORMATION:
                alarmTime = preferences.getDisplayInformationAlarmTime();
                break;
            default:
                return;
        }

        Logger.trace("type=" + type + " currentAlarmTime=" + alarmTime);
        // A stored 0 means no time is set for this task.
        if (alarmTime != 0) {
            // A time already past is moved to ten minutes from now. For example, at now =
            // 1,000,000 ms a stored 400,000 becomes 1,600,000, so a missed alarm still fires soon.
            if (alarmTime < currentTime) {
                alarmTime = currentTime + TimeUnit.MINUTES.toMillis(10L);
            }

            switch (type) {
                case AUTO_BACKUP:
                    AnalyticsTracker.logAndTrackEvent(
                            "\u3010Imp\u3011\u81ea\u52d5\u304a\u9810\u304b\u308a\u65e5\u6642\u30ed\u30b0",
                            "\u3010\u81ea\u52d5\u304a\u9810\u304b\u308a\u8a2d\u5b9a\u6642\u7aef\u672b\u65e5\u6642\u3011",
                            AnalyticsTracker.formatMillis(System.currentTimeMillis()));
                    AutoBackupAlarm.scheduleAlarm(context, alarmTime);
                    break;
                case AUTO_REVOKE_PERMISSION:
                    AutoRevokePermissionAlarm.scheduleAlarmOnce(context, alarmTime);
                    break;
                case TERMS_POLICY_AGREE_RECOMMEND:
                    TermsPolicyAlarmManager.scheduleAlarm(context, alarmTime);
                    break;
                case GET_INFORMATION:
                    NotificationAlarms.startGetInformation(context, alarmTime);
                    break;
                case DISPLAY_INFORMATION:
                    NotificationAlarms.startDisplayNotification(context, alarmTime);
                    break;
            }
        } else {
            // When auto backup has no stored time but has a target, AutoBackupAlarm.scheduleNext
            // sets one; any other task with 0 stays unscheduled.
            if (type == ScheduledTask.AUTO_BACKUP && preferences.hasAutoBackupTarget()) {
                AutoBackupAlarm.scheduleNext(context);
            }
        }
    }

    /**
     * アラームのスケジュールすべて登録を行う。
     */
    private void scheduleAllAlarms(Context context) {
        // Schedules the ScheduledTask values in declaration order. Each call reads that task's own
        // stored time.
        for (ScheduledTask type : ScheduledTask.values()) {
            scheduleAlarm(context, type);
        }
    }

    /**
     * In this class it is called only from finishRequest, after the check has let the action
     * through, and possibly on a worker thread. Every branch reaches super.doReceive except the
     * battery-optimisation failure path.
     */
    @Override
    protected void doReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "[doReceive] action = " + action);
        if (action != null) {
            switch (action) {
                // Alarms do not survive a reboot, so each task is registered again from its stored
                // time.
                case Intent.ACTION_BOOT_COMPLETED:
                    scheduleAllAlarms(context.getApplicationContext());
                    break;
                case "com.lanretix.android.welsavio.action.ACTION_AUTO_BACKUP_START":
                    AutoBackupAlarm.cancelAlarm(context);
                    AnalyticsTracker.logAndTrackEvent(
                            "\u3010Imp\u3011\u81ea\u52d5\u304a\u9810\u304b\u308a\u306e\u8d77\u52d5",
                            "\u3010\u81ea\u52d5\u304a\u9810\u304b\u308a\u306e\u8d77\u52d5\u3011", null);
                    // From API 26, if the app is not exempt from battery optimisation, the backup
                    // is refused. A failed-result notification with code BU-51 is posted and the
                    // attempt is recorded in CloudBackupPrefs instead of starting the service.
                    if (StorageUtils.API_AT_LEAST_26 && !PermissionGroupResolver.isIgnoringBatteryOptimizations(context)) {
                        try {
                            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (NotificationBuilderBase.canNotify(manager)) {
                                Notification resultNotification = CloudNotifier.createWithType(
                                        context.getApplicationContext(), CloudNotifier.CloudChannelType.CLOUD, NotificationBuilderBase.OperationType.BACKUP_AUTO)
                                        .buildResultNotification(NotificationBuilderBase.ResultStatus.FAILED, "BU-51", true);

                                if (resultNotification != null) {
                                    manager.notify(120, resultNotification);
                                }
                            }
                            // Thrown only to be caught just below and recorded. Any throwable from
                            // building or posting the notification takes the same path, so the
                            // failure record is written even if notifying fails.
                            throw new ProcessException(context, CloudAwareProcess.CloudProcessType.CLOUD_BACKUP, ProcessException.ReasonType.IGNORING_DOZE);
                        } catch (Throwable th) {
                            Logger.recordException(th);
                            // The current time in milliseconds, as a string, is the key that links
                            // the saved info, folder and stopped values to this one attempt.
                            String processKey = String.valueOf(System.currentTimeMillis());
                            CloudBackupPrefs prefs = CloudBackupPrefs.getInstance(context);
                            prefs.saveBackupInfo(processKey, BackupStatus.StorageType.CLOUD, BackupStatus.BackupType.AUTO_BACKUP);
                            prefs.setFolder(BackupStatus.BackupType.AUTO_BACKUP, processKey, "BU-51");
                            prefs.setStopped(BackupStatus.BackupType.AUTO_BACKUP, processKey, false);
                            // Returning here skips both the service start and super.doReceive for
                            // this intent.
                            return;
                        }
                    }

                    // Starts BackupProcessService while holding a wake lock through the
                    // WakefulBroadcastReceiver helper.
                    WakefulBroadcastReceiver.startWakefulService(context, BackupProcessService.createIntent(context));
                    break;
                case "com.lanretix.android.welsavio.action.ACTION_TERMS_POLICY_AGREE_RECOMMEND":
                    // Runs only when the check has let the action through, so the stored reminder
                    // time is cleared.
                    WelsavioPreferences.getInstance(context).clearTermsPolicyAlarmTime();
                    break;
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);
                    boolean isEnabled = preferences.hasAutoBackupTarget();
                    // After an app update, a user with an auto-backup target who is still under
                    // battery optimisation gets a warning. It uses the same id 120 as the BU-51
                    // failure, so one replaces the other. Alarms are registered again either way.
                    if (isEnabled && StorageUtils.API_AT_LEAST_26 && !PermissionGroupResolver.isIgnoringBatteryOptimizations(context)) {
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (NotificationBuilderBase.canNotify(manager)) {
                            Notification resultNotification = CloudNotifier.createWithType(
                                    context.getApplicationContext(), CloudNotifier.CloudChannelType.CLOUD, NotificationBuilderBase.OperationType.BACKUP_AUTO)
                                    .buildResultNotification(NotificationBuilderBase.ResultStatus.FAILED, "PACKAGE_REPLACED_DOZE", false);

                            if (resultNotification != null) {
                                manager.notify(120, resultNotification);
                            }
                        }
                    }
                    scheduleAllAlarms(context.getApplicationContext());
                    break;
                default:
                    break;
            }
        }
        super.doReceive(context, intent);
    }

    /**
     * Overrides the superclass entry point without calling it, so every non-empty action goes
     * through the check first; a null or empty action is ignored. The start timestamp below is
     * logged on receipt, even if the check later blocks the backup.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "[onReceive] action = " + action);
        if (StringUtils.isEmpty(action)) {
            return;
        }

        if (action.equals("com.lanretix.android.welsavio.action.ACTION_AUTO_BACKUP_START")) {
            AnalyticsTracker.logAndTrackEvent(
                    "\u3010Imp\u3011\u81ea\u52d5\u304a\u9810\u304b\u308a\u65e5\u6642\u30ed\u30b0",
                    "\u3010\u81ea\u52d5\u304a\u9810\u304b\u308a\u8d77\u52d5\u65e5\u6642\u3011",
                    AnalyticsTracker.formatMillis(System.currentTimeMillis()));
        }

        // Both follow-ups get the application context because they may outlive this call on worker
        // threads. They run independently, so the interval refresh does not wait for the check.
        Context appContext = context.getApplicationContext();
        requestWelsavioInfoAsync(appContext, intent);
        fetchAutoBackupSetting(appContext);
    }


    public enum ScheduledTask {
        AUTO_BACKUP,
        AUTO_REVOKE_PERMISSION,
        TERMS_POLICY_AGREE_RECOMMEND,
        GET_INFORMATION,
        DISPLAY_INFORMATION,
    }
}
