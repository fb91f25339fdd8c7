/*
 * Builds the app's notifications for cloud backup and restore, cloud media transfers and account
 * sync, on top of NotificationBuilderBase. The factories createForTask and createWithType set the
 * inherited channel and mode fields. The overridden hooks then read those fields to pick titles,
 * texts, progress strings and builders, and hand any case this class does not cover back to the
 * base class. buildResultNotification turns a status and error code into a message and a tap
 * target, and can hold back a repeat message. initialize installs ChannelInitializer as the static
 * channelHelper, which creates the system channels on API 26 and later. Static helpers build the
 * standalone service, URI and auto-revoke notifications.
 */
package com.lanretix.android.welsavio.commons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import app.backupmode.BaseProcess.BaseProcessType;
import app.backupmode.BaseProcess.ProcessType;
import app.backupmode.CloudAwareProcess.CloudProcessType;
import app.backupmode.ProcessHost;
import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.LaunchActivity;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.SettingsHolder;

import java.util.HashMap;
import java.util.Map;

public class CloudNotifier extends NotificationBuilderBase {
    /**
     * Read only in the BU-01 branch of buildResultNotification. It chooses between the
     * additional-storage text and URL and the membership text and URL. It starts false until
     * setUseAlternateText changes it.
     */
    private boolean useAlternateText = false;

    /**
     * Channel kinds added next to the base StorageChannel values. ChannelInitializer backs CLOUD
     * and CLOUD_MEDIA with one shared system channel.
     */
    public enum CloudChannelType implements ChannelType {
        CLOUD,
        CLOUD_MEDIA,
    }

    /**
     * Operations stored in mode. createBuilderForMode and applyMediaProgress route on them to the
     * media and account-sync branches instead of the base ones.
     */
    public enum CloudMediaAction implements Operation {
        CLOUD_MEDIA_BACKUP,
        CLOUD_MEDIA_RESTORE,
        CLOUD_MEDIA_DELETE,
        CLOUD_MEDIA_RETURN_FROM_TRASH,
        CLOUD_MEDIA_COMPLETE_DELETE,
        CLOUD_IDPW_SYNC,
    }

    /**
     * Leaves channel, operation and unique null. Used where only the context and the instance
     * helpers applyChannel and buildNotification are needed.
     */
    private CloudNotifier(Context context) {
        super(context, null, null, null);
    }

    /**
     * Reached only through createForTask and createWithType. Those two decide the channel and
     * operation that every overridden hook later branches on.
     */
    private CloudNotifier(Context context, ChannelType channelType, Operation operation, String unique) {
        super(context, channelType, operation, unique);
    }

    /**
     * Builds a launcher-style MAIN intent to LaunchActivity with NEW_TASK and
     * RESET_TASK_IF_NEEDED, so a tap brings the app's task forward. It is requested with code 0
     * and FLAG_UPDATE_CURRENT. It serves as the default tap target for progress and result
     * notifications.
     */
    private static PendingIntent createLaunchPendingIntent(
            Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return PendingIntentFactory.getActivityIntent(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds a low-priority, auto-cancelling notification on the APP channel that opens the
     * backup-settings route of LaunchActivity. BigTextStyle repeats the summary so that text
     * longer than one line can be expanded.
     */
    public static Notification buildServiceNotification2(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(context.getString(R.string.notification_service_title));

        String message = context.getString(R.string.notification_service_summary);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_notification);

        builder.setColor(context.getResources().getColor(R.color.notification_accent));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setAutoCancel(true);
        builder.setCategory("service");
        builder.setContentIntent(PendingIntentFactory.getActivityIntent(context, 0,
                createBackupSettingIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(message);
        builder.setStyle(style);

        // This instance exists only to reach the instance applyChannel; its channel and mode stay
        // null.
        new CloudNotifier(context).applyChannel(StorageChannel.APP, builder);
        return builder.build();
    }

    /**
     * The two extras are all the routing data LaunchActivity gets. buildResultNotification reuses
     * this intent for battery and doze errors, sometimes adding notification_ignoring_doze.
     */
    protected static Intent createBackupSettingIntent(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("_direction_abolition", "backupsetting");
        intent.putExtra("notification", true);
        return intent;
    }

    /**
     * Same shape as the backup-settings intent, with the last boot time from preferences added.
     * That time is read when the intent is built, not when it is tapped.
     */
    protected static Intent createAutoRevokeIntent(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("_direction_abolition", "autorevokepermission");
        intent.putExtra("notification", true);
        intent.putExtra("last_boot", WelsavioPreferences.getInstance(context).getLastBootTime());
        return intent;
    }

    /**
     * Creates a context-only instance so that static callers can reach the instance
     * buildNotification.
     */
    public static Notification buildNotification(Context context, String title,
                                                 String text, PendingIntent contentIntent) {
        CloudNotifier instance = new CloudNotifier(context);
        return instance.buildNotification(title, text, contentIntent);
    }

    /**
     * Only reached when mode is CLOUD_IDPW_SYNC, so the guard always holds here. It uses high
     * priority and the "progress" category on the CLOUD channel.
     */
    private NotificationCompat.Builder buildCloudIdpwSyncBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (mode == CloudMediaAction.CLOUD_IDPW_SYNC) {
            builder.setContentTitle(context.getString(R.string.common_notification_repair_foo));
            // The sync text is formatted with 0 as its argument at creation. applyStateText
            // replaces it later.
            builder.setContentText(context.getString(R.string.notification_sync_account_text, 0));
        }
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setColor(context.getResources().getColor(R.color.notification_accent));
        builder.setCategory("progress");
        builder.setContentIntent(createLaunchPendingIntent(context));
        applyChannel(CloudChannelType.CLOUD, builder);
        return builder;
    }

    /**
     * Picks the content text by media action. Restore and delete always get a title; backup,
     * return-from-trash and complete-delete get one only below API 24. The builder goes on the
     * CLOUD_MEDIA channel, which ChannelInitializer maps to the same system channel as CLOUD.
     */
    private NotificationCompat.Builder buildCloudMediaBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (mode == CloudMediaAction.CLOUD_MEDIA_RESTORE) {
            builder.setContentTitle(context.getString(R.string.notification_cloud_media_restore_title));
            builder.setContentText(context.getString(R.string.notification_cloud_media_restore_text));
        } else if (mode == CloudMediaAction.CLOUD_MEDIA_BACKUP) {
            if (!StorageUtils.API_AT_LEAST_24) {
                builder.setContentTitle(context.getString(R.string.notification_cloud_media_backup_title));
            }
            builder.setContentText(context.getString(R.string.notification_cloud_media_backup_text));
        } else if (mode == CloudMediaAction.CLOUD_MEDIA_DELETE) {
            builder.setContentTitle(context.getString(R.string.common_notification_repair_foo));
            builder.setContentText(context.getString(R.string.notification_cloud_media_delete_text));
        } else if (mode == CloudMediaAction.CLOUD_MEDIA_RETURN_FROM_TRASH) {
            if (!StorageUtils.API_AT_LEAST_24) {
                builder.setContentTitle(context.getString(R.string.common_notification_repair_foo));
            }
            builder.setContentText(context.getString(R.string.notification_cloud_media_return_from_trash_text));
        } else if (mode == CloudMediaAction.CLOUD_MEDIA_COMPLETE_DELETE) {
            if (!StorageUtils.API_AT_LEAST_24) {
                builder.setContentTitle(context.getString(R.string.common_notification_repair_foo));
            }
            builder.setContentText(context.getString(R.string.notification_cloud_media_completed_delete_text));
        }
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setColor(context.getResources().getColor(R.color.notification_accent));
        builder.setCategory("progress");
        builder.setContentIntent(createLaunchPendingIntent(context));
        applyChannel(CloudChannelType.CLOUD_MEDIA, builder);
        return builder;
    }

    /**
     * Same launcher intent as createLaunchPendingIntent, plus the given URI as data. Data takes
     * part in intent matching, so two different URIs give separate pending intents even under the
     * shared request code 0.
     */
    private static PendingIntent createUriPendingIntent(
            Context context, String uri) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setData(Uri.parse(uri));
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return PendingIntentFactory.getActivityIntent(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Static, so it uses the applyChannel overload that takes a context. It has default priority
     * and cancels on tap; the title is added only below API 24.
     */
    public static Notification buildUriNotification(Context context, String text, String uri) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (!StorageUtils.API_AT_LEAST_24) {
            builder.setContentTitle(context.getString(R.string.common_notification_repair_foo));
        }
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(context.getResources().getColor(R.color.notification_accent));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        builder.setCategory("service");
        builder.setContentIntent(createUriPendingIntent(context, uri));

        applyChannel(context, StorageChannel.APP, builder);
        return builder.build();
    }

    /**
     * Replaces the static channelHelper with a new ChannelInitializer on each call, then creates
     * channels. initChannels skips types already present in channelMap.
     */
    public static void initialize(Context context) {
        channelHelper = new ChannelInitializer();
        channelHelper.initChannels(context);
    }

    /**
     * Examples: SD_RESTORE gives StorageChannel.SD and CLOUD_MEDIA_UL gives CLOUD_MEDIA. Any other
     * type, null included, falls through to CLOUD.
     */
    public static ChannelType toNotificationType(ProcessType processType) {
        if (processType == CloudProcessType.CLOUD_BACKUP
                || processType == CloudProcessType.CLOUD_RESTORE) {
            return CloudChannelType.CLOUD;
        }
        if (processType == BaseProcessType.SD_BACKUP
                || processType == BaseProcessType.SD_RESTORE) {
            return StorageChannel.SD;
        }
        if (processType == CloudProcessType.CLOUD_MEDIA_DL
                || processType == CloudProcessType.CLOUD_MEDIA_UL) {
            return CloudChannelType.CLOUD_MEDIA;
        }

        return CloudChannelType.CLOUD;
    }

    /**
     * Only CLOUD_BACKUP looks at mode: Auto gives BACKUP_AUTO, and any other mode, null included,
     * gives BACKUP. SD_BACKUP always gives BACKUP. Media download maps to CLOUD_MEDIA_RESTORE and
     * upload to CLOUD_MEDIA_BACKUP; unmatched types map to INFORMATION.
     */
    public static Operation toNotificationAction(
            ProcessType processType, ProcessHost.ProcessMode mode) {
        if (processType == CloudProcessType.CLOUD_BACKUP) {
            return mode == ProcessHost.ProcessMode.Auto ?
                    OperationType.BACKUP_AUTO : OperationType.BACKUP;
        } else if (processType == CloudProcessType.CLOUD_RESTORE) {
            return OperationType.RESTORE;
        } else if (processType == BaseProcessType.SD_BACKUP) {
            return OperationType.BACKUP;
        } else if (processType == BaseProcessType.SD_RESTORE) {
            return OperationType.RESTORE;
        } else if (processType == CloudProcessType.CLOUD_MEDIA_DL) {
            return CloudMediaAction.CLOUD_MEDIA_RESTORE;
        } else if (processType == CloudProcessType.CLOUD_MEDIA_UL) {
            return CloudMediaAction.CLOUD_MEDIA_BACKUP;
        } else {
            return OperationType.INFORMATION;
        }
    }

    /**
     * Both values come from the same process type. For example, CLOUD_MEDIA_DL yields channel
     * CLOUD_MEDIA with mode CLOUD_MEDIA_RESTORE, which createBuilderForMode sends to
     * buildCloudMediaBuilder.
     */
    public static CloudNotifier createForTask(Context context,
                                              ProcessType processType,
                                              ProcessHost.ProcessMode mode,
                                              String unique) {
        ChannelType channelType = toNotificationType(processType);
        Operation operation = toNotificationAction(processType, mode);
        return new CloudNotifier(context, channelType, operation, unique);
    }

    /**
     * Lets the caller pair any channel with any operation. No unique value is passed.
     */
    public static CloudNotifier createWithType(Context context, ChannelType channelType,
                                               Operation operation) {
        return new CloudNotifier(context, channelType, operation, null);
    }

    /**
     * Uses the backup-check string whatever the mode; progress and max go unchanged to
     * setProgressText.
     */
    public void applyStatusProgress(NotificationCompat.Builder builder, int progress, int max) {
        setProgressText(builder, context.getString(R.string.notification_backup_check_progress_text), progress, max);
    }

    /**
     * Uses its context parameter, not the field. Request code 1 keeps this pending intent apart
     * from the code-0 backup-settings one. Both target LaunchActivity with no action or data, and
     * extras do not count in intent matching, so under one code FLAG_UPDATE_CURRENT would
     * overwrite one intent's extras with the other's.
     */
    public Notification buildAutoRevokeNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(context.getResources().getColor(R.color.notification_accent));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        builder.setCategory("service");

        if (!StorageUtils.API_AT_LEAST_24) {
            builder.setContentTitle(context.getString(R.string.common_notification_autorevoke_foo));
        }
        String summary = context.getString(R.string.preference_summary_permission_auto_revoke);
        builder.setContentText(summary);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(summary);
        builder.setStyle(style);

        applyChannel(StorageChannel.APP, builder);
        builder.setContentIntent(PendingIntentFactory.getActivityIntent(context, 1,
                createAutoRevokeIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    /**
     * Affects only the text and URL chosen for error BU-01.
     */
    public void setUseAlternateText(boolean useAlternateText) {
        this.useAlternateText = useAlternateText;
    }

    /**
     * Every notification built through the base class gets the launcher pending intent as its tap
     * target.
     */
    @Override
    protected PendingIntent createContentIntent() {
        return createLaunchPendingIntent(context);
    }

    /**
     * The base title logic runs first. On the CLOUD channel the content text is then overwritten;
     * CLOUD_MEDIA keeps the base text.
     */
    @Override
    protected void applyCloudTitle(NotificationCompat.Builder builder) {
        super.applyCloudTitle(builder);

        if (channel == CloudChannelType.CLOUD) {
            builder.setContentText(context.getString(R.string.notification_backup_text));
        }
    }

    /**
     * On cloud and media channels, text comes from the status, and for FAILED from the error code,
     * which can also set a tap intent. If no text is chosen, the base result is returned with anti
     * forced to false. When anti is true the same message can be held back and null returned, so
     * callers must accept a null result.
     */
    @Override
    public Notification buildResultNotification(
            ResultStatus status, String error, boolean anti) {
        // This single title is used for every notification this method builds itself.
        String title = context.getString(R.string.common_notification_autorevoke_foo);
        String text = null;
        Intent intent = null;
        if (channel == CloudChannelType.CLOUD || channel == CloudChannelType.CLOUD_MEDIA) {
            switch (status) {
                case SUCCESS:
                    text = context.getString(R.string.notification_result_complete_text);
                    break;
                case PART_FAILED:                                                         // 部分失敗
                    text = context.getString(R.string.common_notification_autorevoke_foo2);
                    break;
                case FAILED:                                                         // 失敗
                {
                    // A missing or empty error code gets the generic failure text.
                    if (StringUtils.isEmpty(error)) {
                        text = context.getString(R.string.common_notification_autorevoke_foo3);
                    } else {
                        String errorCode = error;
                        switch (errorCode) {
                            case "BU-01":
                                text = context.getString(useAlternateText ?
                                        R.string.notification_additional_storage_text : R.string.notification_partially_backup_text);
                                // ACTION_VIEW with a URL from SettingsHolder. If the lookup
                                // throws, the error is logged and the intent still goes out, with
                                // no data set.
                                intent = new Intent(Intent.ACTION_VIEW);
                                try {
                                    SettingsHolder settings = SettingsHolder.getInstance();
                                    if (useAlternateText) {
                                        intent.setData(Uri.parse(settings.getUrl("additional_storage")));
                                    } else {
                                        intent.setData(Uri.parse(settings.getUrl("join_smartpass_member")));
                                    }
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                                intent.setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                break;
                            case "BU-02":
                                text = context.getString(R.string.notification_token_expire_msg);
                                break;
                            case "BU-03":
                                text = context.getString(
                                        R.string.common_notification_autorevoke_foo_with_a_comma);
                                break;
                            case "BU-50":
                                text = context.getString(R.string.notification_battery_warn_text2);
                                intent = createBackupSettingIntent(context);
                                break;
                            case "BU-51":
                                text = context.getString(R.string.notification_battery_warn_text3);
                                intent = createBackupSettingIntent(context);
                                // Adds the doze flag to the backup-settings extras, as
                                // PACKAGE_REPLACED_DOZE does below.
                                intent.putExtra("notification_ignoring_doze", true);
                                break;
                            case "WIFI_ERROR":
                                // The text depends on mode: BACKUP_AUTO, which comes from
                                // CLOUD_BACKUP run in Auto mode, gets the automatic text; anything
                                // else gets the manual one.
                                text = context.getString((mode == OperationType.BACKUP_AUTO) ?
                                        R.string.notification_automatic_wifi_error_text : R.string.notification_manual_wifi_error_text);
                                break;
                            case "BU-XX":
                                text = context.getString(R.string.notification_storage_full_text);
                                break;
                            case "BU-XX2":
                                text = context.getString(R.string.notification_timeout_error_text);
                                break;
                            case "PACKAGE_REPLACED_DOZE":
                                text = context.getString(R.string.notification_autorevoke_warn_text2);
                                intent = createBackupSettingIntent(context);
                                intent.putExtra("notification_ignoring_doze", true);
                                break;
                            default:
                                // Unknown codes are put into the message, so "BU-99" would appear
                                // inside the text.
                                text = context.getString(R.string.common_notification_autorevoke_foo4, error);
                                break;
                        }
                    }
                    break;
                }

                case STOP:
                    text = context.getString(R.string.notification_backup_cancelled_text);
                    break;

                case NO_DATA:
                    text = context.getString(R.string.common_notification_autorevoke_foo5);
                    break;

                // Any other status leaves text null, so the base class builds the result.
                default:
                    break;
            }
        }

        if (StringUtils.isEmpty(text)) {
            return super.buildResultNotification(status, error, false);
        }

        // Repeat suppression: the text and current time go to preferences. If the check does not
        // report them stale, nothing is shown; otherwise both are stored for the next check.
        if (anti) {
            WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
            long now = System.currentTimeMillis();
            if (!prefs.isProcessSuspendInfoStale(now, text)) {
                return null;
            }

            prefs.setProcessSuspendInfo(now, text);
        }

        PendingIntent contentIntent;
        // Without a code-specific intent, the tap opens the launcher intent; otherwise the intent
        // is wrapped with request code 0.
        if (intent == null) {
            contentIntent = createLaunchPendingIntent(context);
        } else {
            contentIntent = PendingIntentFactory.getActivityIntent(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return buildNotification(title, text, contentIntent);
    }

    /**
     * The five media actions go to the media builder and sync goes to the sync builder. Backup,
     * restore, information and any other mode use the base builder.
     */
    @Override
    public NotificationCompat.Builder createBuilderForMode() {
        if (mode == CloudMediaAction.CLOUD_MEDIA_BACKUP
                || mode == CloudMediaAction.CLOUD_MEDIA_RESTORE
                || mode == CloudMediaAction.CLOUD_MEDIA_DELETE
                || mode == CloudMediaAction.CLOUD_MEDIA_RETURN_FROM_TRASH
                || mode == CloudMediaAction.CLOUD_MEDIA_COMPLETE_DELETE) {
            return buildCloudMediaBuilder();
        } else if (mode == CloudMediaAction.CLOUD_IDPW_SYNC) {
            return buildCloudIdpwSyncBuilder();
        } else {
            return super.createBuilderForMode();
        }
    }

    /**
     * Same pattern as applyCloudTitle: the base runs first, then only CLOUD overwrites the content
     * text.
     */
    @Override
    protected void applyCloudSubtitle(NotificationCompat.Builder builder) {
        super.applyCloudSubtitle(builder);

        if (channel == CloudChannelType.CLOUD) {
            builder.setContentText(context.getString(R.string.notification_backup_summary));
        }
    }

    /**
     * The base text is applied first, then cloud and media channels override it. FAILED maps in
     * two steps, error code to index to resource: "WIFI_ERROR" gives index 2, which picks text_5,
     * while "BU-01" stays at -1 and picks the generic text2. A status with no case keeps the base
     * text and gets only the new title.
     */
    @Override
    protected void applyResultText(ResultStatus status, String error,
                                   NotificationCompat.Builder builder) {
        super.applyResultText(status, error, builder);

        String title = null;
        String text = null;
        if (channel == CloudChannelType.CLOUD || channel == CloudChannelType.CLOUD_MEDIA) {
            title = context.getString(R.string.notification_backup_cancelled_title);

            switch (status) {
                case SUCCESS:
                    text = context.getString(R.string.notification_progress_complete_text);
                    break;
                case PART_FAILED:
                    text = context.getString(R.string.notification_backup_cancelled_text_2);
                    break;
                case FAILED: {
                    int resId;
                    if (StringUtils.isEmpty(error)) {
                        resId = R.string.notification_result_backup_cancelled_text1;
                    } else {
                        String errorCode = error;
                        int index = -1;
                        switch (errorCode) {
                            case "BU-02":
                                index = 0;
                                break;
                            case "BU-03":
                                index = 1;
                                break;
                            case "WIFI_ERROR":
                                index = 2;
                                break;
                            default:
                                break;
                        }

                        switch (index) {
                            case 0:
                                resId = R.string.notification_backup_cancelled_text_4;
                                break;
                            case 1:
                                resId = R.string.notification_backup_cancelled_text_3;
                                break;
                            case 2:
                                resId = R.string.notification_backup_cancelled_text_5;
                                break;
                            default:
                                resId = R.string.notification_result_backup_cancelled_text2;
                                break;
                        }
                    }
                    text = context.getString(resId);
                    break;
                }
                case STOP:
                    text = context.getString(R.string.notification_result_backup_cancelled_text3);
                    break;
            }
        }

        // Only non-empty values overwrite, so whatever the base set stays where nothing was
        // chosen.
        if (StringUtils.isNotEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (StringUtils.isNotEmpty(text)) {
            builder.setContentText(text);
        }
    }

    /**
     * Backup and restore modes get their strings only on the CLOUD channel; SD with BACKUP, for
     * example, falls through to the base. Sync mode gets the sync text on any channel.
     */
    @Override
    public NotificationCompat.Builder applyStateText(NotificationCompat.Builder builder, int error) {
        String text;
        if (mode == OperationType.BACKUP || mode == OperationType.BACKUP_AUTO) {
            if (channel == CloudChannelType.CLOUD) {
                text = context.getString(R.string.notification_backup_progress_text);
                return setStateText(builder, text, error);
            }
        } else if (mode == OperationType.RESTORE) {
            if (channel == CloudChannelType.CLOUD) {
                text = context.getString(R.string.notification_restore_text);
                return setStateText(builder, text, error);
            }
        } else if (mode == CloudMediaAction.CLOUD_IDPW_SYNC) {
            text = context.getString(R.string.notification_sync_account_text);
            return setStateText(builder, text, error);
        }

        return super.applyStateText(builder, error);
    }

    /**
     * Each media action gets its own progress string. Delete reuses the text that
     * buildCloudMediaBuilder sets as content; every other mode uses the base.
     */
    @Override
    public NotificationCompat.Builder applyMediaProgress(NotificationCompat.Builder builder, int progress, int max) {
        if (mode == CloudMediaAction.CLOUD_MEDIA_BACKUP) {
            return setProgressText(builder, context.getString(R.string.notification_cloud_media_backup_upload_progress_text), progress, max);
        } else if (mode == CloudMediaAction.CLOUD_MEDIA_RESTORE) {
            return setProgressText(builder, context.getString(R.string.notification_cloud_media_restore_download_progress_text), progress, max);
        } else if (mode == CloudMediaAction.CLOUD_MEDIA_DELETE) {
            return setProgressText(builder, context.getString(R.string.notification_cloud_media_delete_text), progress, max);
        } else if (mode == CloudMediaAction.CLOUD_MEDIA_RETURN_FROM_TRASH) {
            return setProgressText(builder, context.getString(R.string.notification_cloud_media_return_from_trash_progress_text), progress, max);
        } else if (mode == CloudMediaAction.CLOUD_MEDIA_COMPLETE_DELETE) {
            return setProgressText(builder, context.getString(R.string.notification_cloud_media_completed_delete_progress_text), progress, max);
        }

        return super.applyMediaProgress(builder, progress, max);
    }

    /**
     * Creates one system channel per type on API 26 and later, and records each in channelMap.
     * CLOUD and CLOUD_MEDIA end up sharing one channel.
     */
    private static class ChannelInitializer extends NotificationBuilderBase.ChannelHelper {

        @Override
        protected synchronized void initChannels(Context context) {
            if (!StorageUtils.API_AT_LEAST_26) {
                return;
            }

            // Keys 0 to 3 hold SD, the two cloud types and APP. Whichever cloud type the loop
            // reaches first creates the shared channel, and the other reuses it.
            Map<Integer, ChannelType> typeMap = new HashMap<Integer, ChannelType>();
            int index = 0;
            typeMap.put(index++, StorageChannel.SD);
            for (CloudChannelType type : CloudChannelType.values()) {
                typeMap.put(index++, type);
            }
            typeMap.put(index++, StorageChannel.APP);

            // Created lazily and kept across calls, so a later run skips types that are already
            // registered.
            if (channelMap == null) {
                channelMap = new HashMap<ChannelType, NotificationChannel>();
            }

            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            for (ChannelType type : typeMap.values()) {
                if (type == null) {
                    continue;
                }
                // A type already mapped is skipped, so repeated initialize calls do not rebuild
                // its channel.
                if (channelMap.get(type) != null) {
                    continue;
                }

                String title = null;
                String description = null;
                ChannelType targetType = type;

                // アプリ用のチャンネルは無い場合のみ追加する
                if (StorageChannel.APP == type) {
                    title = context.getString(R.string.common_notification_channel_name);
                    description = context.getString(
                            R.string.common_notification_channel_description);

                } else if (CloudChannelType.CLOUD == type
                        || CloudChannelType.CLOUD_MEDIA == type) {
                    // クラウド用のチャンネルは無い場合のみ追加する
                    targetType = CloudChannelType.CLOUD;
                    // targetType is always CLOUD here. A CLOUD entry looks for the CLOUD_MEDIA
                    // channel and a CLOUD_MEDIA entry looks for CLOUD's; a hit is reused and
                    // nothing new is created.
                    NotificationChannel channel = null;
                    if (targetType == type) {
                        channel = channelMap.get(CloudChannelType.CLOUD_MEDIA);
                    } else {
                        channel = channelMap.get(targetType);
                    }

                    if (channel != null) {
                        channelMap.put(type, channel);
                        continue;
                    }

                    title = context.getString(
                            R.string.common_notification_autorevoke_title);
                    description = context.getString(
                            R.string.common_notification_autorevoke_title_two);

                } else if (StorageChannel.SD == type) {
                    // SD用のチャンネルは無い場合のみ追加する
                    targetType = StorageChannel.SD;
                    title = context.getString(R.string.common_notification_autorevoke_result_title);
                    description = context.getString(
                            R.string.common_notification_autorevoke_result_title_two);
                }

                // A type that got no title, including one whose title resource is empty, gets no
                // channel.
                if (StringUtils.isNotEmpty(title)) {
                    // NotificationSupport.init has an empty body.
                    NotificationSupport.init();
                    // The id is the package prefix plus the target name, e.g.
                    // "com.lanretix.android.welsavio.CLOUD" for both cloud types. Importance is low,
                    // with no lights or vibration.
                    NotificationChannel channel
                            = new NotificationChannel(
                            "com.lanretix.android.welsavio." + targetType.name(),
                            title, NotificationManager.IMPORTANCE_LOW);
                    if (StringUtils.isNotEmpty(description)) {
                        channel.setDescription(description);
                    }
                    channel.enableLights(false);
                    channel.enableVibration(false);

                    // Android updates the name and description of a channel whose id already
                    // exists instead of adding a second one, so a rerun in a new process keeps one
                    // system channel per id.
                    manager.createNotificationChannel(channel);

                    // After creating CLOUD, it is mirrored to CLOUD_MEDIA if that slot is empty,
                    // and the reverse; the loop then skips the second cloud type at the channelMap
                    // check.
                    channelMap.put(type, channel);
                    if (CloudChannelType.CLOUD == type) {
                        if (channelMap.get(CloudChannelType.CLOUD_MEDIA) == null) {
                            channelMap.put(CloudChannelType.CLOUD_MEDIA, channel);
                        }
                    } else if (CloudChannelType.CLOUD_MEDIA == type) {
                        if (channelMap.get(CloudChannelType.CLOUD) == null) {
                            channelMap.put(CloudChannelType.CLOUD, channel);
                        }
                    }
                }
            }
        }
    }
}
