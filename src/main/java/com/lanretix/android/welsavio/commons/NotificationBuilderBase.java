/*
 * Builds the notifications for backup, restore and file-info work: progress builders chosen by the
 * operation mode, backup and restore result notifications, plain text notifications and a service
 * notification. Every builder path ends by passing the builder to the shared static channelHelper,
 * which sets the notification channel on API 26 and up. channelHelper must be assigned before any
 * builder is made, or the delegation throws a NullPointerException. Subclasses supply
 * createContentIntent and a concrete ChannelHelper. Notification ids come from a shared sorted set
 * guarded by its own lock.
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

import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.RestoreProcessService;

import java.util.Map;
import java.util.TreeSet;

public abstract class NotificationBuilderBase {
    private static final String TAG = "n";
    /**
     * Ids currently handed out, kept sorted so the largest can be read with last().
     */
    private final static TreeSet usedIds = new TreeSet();
    protected static ChannelHelper channelHelper;
    protected final Context context;
    protected final NotificationBuilderBase.Operation mode;
    protected final String tag;
    protected final NotificationBuilderBase.ChannelType channel;

    /**
     * Returns one above the largest id in use, starting at 10000 when none are held. Gaps are not
     * refilled: with 10000 and 10001 held and 10000 released, the next id is 10002.
     */
    public static int nextId() {
        synchronized (usedIds) {
            int id = usedIds.isEmpty() ? 10000 : (int) usedIds.last() + 1;
            usedIds.add(id);
            return id;
        }
    }

    /**
     * Removing an id that was never issued changes nothing. Releasing the largest id lets the next
     * nextId call issue it again.
     */
    public static void releaseId(int id) {
        synchronized (usedIds) {
            usedIds.remove(id);
        }
    }


    /**
     * Below API 24 the check is skipped and the result is always true.
     */
    public static boolean canNotify(NotificationManager mgr) {
        boolean can = true;
        if (StorageUtils.API_AT_LEAST_24) {
            can = mgr.areNotificationsEnabled();
        }
        return can;
    }


    public enum ResultStatus {

        SUCCESS,
        FAILED,
        PART_FAILED,
        STOP,
        NO_DATA
    }


    public enum OperationType implements Operation {
        BACKUP,
        BACKUP_AUTO,
        RESTORE,
        BACKUP_RESULT,
        RESTORE_RESULT,
        INFORMATION,
        LOAD_FILE_INFO
    }

    public enum StorageChannel implements ChannelType {
        SD,
        APP
    }

    public interface Operation {

    }

    public interface ChannelType {
        String name();
    }

    /**
     * Concrete subclasses fill channelMap in initChannels. applyChannel calls initChannels each
     * time a builder is channelled on API 26 and up, not just once.
     */
    protected abstract static class ChannelHelper {

        /**
         * Static, so one map is shared by every helper instance. It must be non-null after
         * initChannels, or the lookup throws.
         */
        protected static Map<ChannelType, NotificationChannel> channelMap;

        /**
         * Synchronized on the helper instance. A missing entry, or one that is not a channel, only
         * logs a warning and leaves the builder without a channel id.
         */
        protected synchronized void applyChannel(Context context, NotificationBuilderBase.ChannelType mode, NotificationCompat.Builder channel) {
            if (StorageUtils.API_AT_LEAST_26) {
                channel.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
                initChannels(context);
                Object chan = channelMap.get(mode);
                if (chan instanceof NotificationChannel) {
                    channel.setChannelId(((NotificationChannel) chan).getId());
                } else {
                    DebugLog.warnTagged(NotificationBuilderBase.getTag(), "[setChannel] mode=" + mode.name() + " channel=" + String.valueOf(chan));
                }
            }
        }

        protected abstract void initChannels(Context context);
    }

    protected NotificationBuilderBase(Context context, NotificationBuilderBase.ChannelType channel, NotificationBuilderBase.Operation mode, String tag) {
        this.context = context;
        this.channel = channel;
        this.mode = mode;
        this.tag = tag;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Needs no instance. It sets the title only below API 24, opens the default app URL on tap,
     * and routes through the APP channel via the static channelHelper.
     */
    public static Notification buildServiceNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (!StorageUtils.API_AT_LEAST_24) {
            builder.setContentTitle(context.getString(R.string.app_name));
        }
        builder.setContentText(context.getString(R.string.notification_capturing_screen));
        builder.setSmallIcon(R.drawable.statbar_defend);
        builder.setColor(context.getResources().getColor(R.color.statbarColor));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        builder.setCategory("service");
        builder.setContentIntent(createViewPendingIntent(context));
        applyChannel(context, StorageChannel.APP, builder);
        return builder.build();
    }

    /**
     * Static twin of the instance applyChannel; both delegate to the same shared channelHelper.
     */
    protected static void applyChannel(Context context, NotificationBuilderBase.ChannelType mode, NotificationCompat.Builder channel) {
        channelHelper.applyChannel(context, mode, channel);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls with an equal intent update one
     * PendingIntent instead of creating new ones.
     */
    private static PendingIntent createViewPendingIntent(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(WelsavioPreferences.getInstance(context).getDefaultAppUrl()));
        return PendingIntentFactory.getActivityIntent(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Targets BackupProcessService with the shared stop action string and its own class name as
     * EXTRA_CLASS. createRestoreStopIntent builds the same thing for RestoreProcessService.
     */
    private static PendingIntent createBackupStopIntent(Context context) {
        Intent intent = new Intent(context, BackupProcessService.class);
        intent.setAction("com.lanretix.android.datadefend.service_PROCESS_STOP");
        intent.putExtra("EXTRA_CLASS", BackupProcessService.class.getName());
        return PendingIntentFactory.getServiceIntent(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Called while building progress, restore and result notifications to supply the tap action;
     * each subclass decides where a tap leads.
     */
    protected abstract PendingIntent createContentIntent();

    /**
     * Used for the BACKUP and BACKUP_AUTO modes by createBuilderForMode.
     */
    protected NotificationCompat.Builder createProgressBuilder() {
        NotificationCompat.Builder progressBuilder = new NotificationCompat.Builder(this.context);
        applyCloudTitle(progressBuilder);
        return progressBuilder;
    }

    /**
     * Uses high priority and adds a stop action wired to the backup service. The title is set only
     * below API 24.
     */
    protected void applyCloudTitle(NotificationCompat.Builder builder) {
        if (!StorageUtils.API_AT_LEAST_24) {
            builder.setContentTitle(this.context.getString(R.string.notification_backup_title));
        }
        builder.setContentText(this.context.getString(R.string.notification_run_backup));
        builder.setSmallIcon(R.drawable.statbar_defend);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setColor(this.context.getResources().getColor(R.color.statbarColor));
        builder.addAction(0, this.context.getString(R.string.notification_stop_backup), createBackupStopIntent(this.context));
        builder.setCategory("progress");
        builder.setContentIntent(createContentIntent());
        // Uses the instance's channel type, whereas text and service notifications always use
        // StorageChannel.APP.
        applyChannel(this.channel, builder);
    }

    protected NotificationCompat.Builder createRestoreBuilder() {
        NotificationCompat.Builder progressBuilder = new NotificationCompat.Builder(this.context);
        applyCloudSubtitle(progressBuilder);
        return progressBuilder;
    }

    /**
     * Unlike applyCloudTitle, sets the restore title on every API level, and its action stops
     * RestoreProcessService.
     */
    protected void applyCloudSubtitle(NotificationCompat.Builder builder) {
        builder.setContentTitle(this.context.getString(R.string.notification_restore_title));
        builder.setContentText(this.context.getString(R.string.notification_backupfile_reading));
        builder.setSmallIcon(R.drawable.statbar_defend);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setColor(this.context.getResources().getColor(R.color.statbarColor));
        builder.addAction(0, this.context.getString(R.string.notification_restore_stop), createRestoreStopIntent(this.context));
        builder.setCategory("progress");
        builder.setContentIntent(createContentIntent());
        applyChannel(this.channel, builder);
    }

    private static PendingIntent createRestoreStopIntent(Context context) {
        Intent intent = new Intent(context, RestoreProcessService.class);
        intent.setAction("com.lanretix.android.datadefend.service_PROCESS_STOP");
        intent.putExtra("EXTRA_CLASS", RestoreProcessService.class.getName());
        return PendingIntentFactory.getServiceIntent(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builder for LOAD_FILE_INFO: no content intent and no stop action, only the connecting text.
     * The progress bar is added later by applyMediaProgress.
     */
    public NotificationCompat.Builder createIndeterminateBuilder() {
        NotificationCompat.Builder progressBuilder = new NotificationCompat.Builder(this.context);
        if (!StorageUtils.API_AT_LEAST_24) {
            progressBuilder.setContentTitle(this.context.getString(R.string.app_name));
        }
        progressBuilder.setContentText(this.context.getString(R.string.notification_connoting));
        progressBuilder.setSmallIcon(R.drawable.statbar_defend);
        progressBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        progressBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        progressBuilder.setColor(this.context.getResources().getColor(R.color.statbarColor));
        progressBuilder.setCategory("progress");
        applyChannel(this.channel, progressBuilder);
        return progressBuilder;
    }

    public Notification buildNotification(String title, String text, PendingIntent pi) {
        NotificationCompat.Builder builder = createTextBuilder(title, text);
        builder.setContentIntent(pi);
        return builder.build();
    }

    /**
     * Low priority, auto-cancel, and big-text style so long messages can expand. Always routed to
     * the APP channel, whatever this.channel holds.
     */
    public NotificationCompat.Builder createTextBuilder(String title, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
        builder.setSmallIcon(R.drawable.statbar_defend);
        builder.setColor(this.context.getResources().getColor(R.color.statbarColor));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setAutoCancel(true);
        builder.setCategory("service");
        if (!StorageUtils.API_AT_LEAST_24) {
            builder.setContentTitle(title);
        }
        builder.setContentText(text);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        applyChannel(StorageChannel.APP, builder);
        return builder;
    }


    /**
     * Backup result text. FAILED picks a message for each known error code; any other code is
     * formatted into a generic message, so "BU-99" yields the with-code string containing BU-99.
     * NO_DATA falls to the default with a null title and text.
     */
    public Notification buildResultNotification(NotificationBuilderBase.ResultStatus result, String errorCode, boolean mobileNetwork) {
        String title = context.getString(R.string.notification_backup_title);
        String msg;
        switch (result) {
            case SUCCESS:
                msg = context.getString(R.string.notification_backup_done);
                break;
            case PART_FAILED:
                msg = context.getString(R.string.notification_part_backup_done);
                break;
            case FAILED:
                // Null or empty codes get the plain failure message before the switch. This also
                // keeps a null string out of the String switch, where it would throw.
                if (StringUtils.isEmpty(errorCode)) {
                    msg = context.getString(R.string.notification_backup_failed);
                } else {
                    switch (errorCode) {
                        case "BU-01":
                            msg = context.getString(R.string.notification_backup_failed_bu01);
                            break;
                        case "BU-03":
                            msg = context.getString(R.string.notification_backup_failed_bu03);
                            break;
                        case "BU-21":
                            msg = context.getString(R.string.notification_backup_failed_bu21);
                            break;
                        default:
                            msg = context.getString(R.string.notification_backup_error_with_code, errorCode);
                            break;
                    }
                }
                break;
            case STOP:
                msg = context.getString(R.string.notification_backup_stopped);
                break;
            default:
                title = null;
                msg = null;
                break;
        }

        return buildNotification(title, msg, createContentIntent());
    }


    protected void applyChannel(NotificationBuilderBase.ChannelType mode, NotificationCompat.Builder channel) {
        channelHelper.applyChannel(context, mode, channel);
    }

    /**
     * Only the BACKUP, BACKUP_AUTO and RESTORE modes set text. Any other mode returns null, so
     * callers must check the result.
     */
    public NotificationCompat.Builder applyStateText(NotificationCompat.Builder builder, int progress) {
        if (OperationType.BACKUP == mode || OperationType.BACKUP_AUTO == mode) {
            return setStateText(builder, context.getString(R.string.notification_runing_backup), progress);
        } else if (OperationType.RESTORE == mode) {
            return setStateText(builder, context.getString(R.string.notification_run_restore), progress);
        }
        return null;
    }


    /**
     * Only LOAD_FILE_INFO mode updates the builder; every other mode gets null.
     */
    public NotificationCompat.Builder applyMediaProgress(NotificationCompat.Builder builder, int progress, int max) {
        if (OperationType.LOAD_FILE_INFO == mode) {
            return setProgressText(builder, context.getString(R.string.notification_load_file_info), progress, max);
        }
        return null;
    }

    /**
     * The bar uses a fixed scale of 100, and progress is substituted into msg with String.format;
     * for example, 42 fills the bar to 42 of 100.
     */
    protected NotificationCompat.Builder setStateText(NotificationCompat.Builder progressBuilder, String msg, int progress) {
        progressBuilder.setProgress(100, progress, false);
        progressBuilder.setContentText(String.format(msg, Integer.valueOf(progress)));
        return progressBuilder;
    }

    /**
     * The bar scale is max. progress and then max are passed to String.format in that order, for
     * example 3 of 10.
     */
    protected NotificationCompat.Builder setProgressText(NotificationCompat.Builder progressBuilder, String msg, int progress, int max) {
        progressBuilder.setProgress(max, progress, false);
        progressBuilder.setContentText(String.format(msg, Integer.valueOf(progress), Integer.valueOf(max)));
        return progressBuilder;
    }

    /**
     * Returns null for modes without a progress builder, such as INFORMATION and the result modes.
     */
    public NotificationCompat.Builder createBuilderForMode() {
        NotificationCompat.Builder builder = null;
        if (OperationType.BACKUP == mode || OperationType.BACKUP_AUTO == mode) {
            builder = createProgressBuilder();
        } else if (OperationType.RESTORE == mode) {
            builder = createRestoreBuilder();
        } else if (OperationType.LOAD_FILE_INFO == mode) {
            builder = createIndeterminateBuilder();
        }
        return builder;
    }

    /**
     * Shares its name with the three-argument overload, but this one builds restore messages
     * through applyResultText.
     */
    public Notification buildResultNotification(NotificationBuilderBase.ResultStatus result, String errorCode) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
        applyResultText(result, errorCode, builder);
        return builder.build();
    }

    /**
     * Every status other than SUCCESS, PART_FAILED and STOP, including FAILED and NO_DATA, takes
     * the error-code path. For example, "BU-02" selects the out-of-capacity message, and an
     * unknown code selects the generic restore error.
     */
    protected void applyResultText(NotificationBuilderBase.ResultStatus result, String errorCode, NotificationCompat.Builder resultBuilder) {
        resultBuilder.setColor(this.context.getResources().getColor(R.color.statbarColor));
        resultBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        resultBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        resultBuilder.setAutoCancel(true);
        resultBuilder.setCategory("service");
        int messageId;
        switch (result) {
            case SUCCESS:
                messageId = R.string.notification_restore_done;
                break;
            case PART_FAILED:
                messageId = R.string.notification_restore_part_crashed;
                break;
            case STOP:
                messageId = R.string.notification_restore_stopped;
                break;
            default:
                if (StringUtils.isEmpty(errorCode)) {
                    messageId = R.string.notification_restore_failed_no_code;
                } else {
                    switch (errorCode) {
                        case "BU-03":
                            messageId = R.string.notification_restore_failed_without_network;
                            break;
                        case "BU-02":
                            messageId = R.string.notification_restore_failed_out_of_capacity;
                            break;
                        case "WIFI_ERROR":
                            messageId = R.string.notification_restore_failed;
                            break;
                        default:
                            messageId = R.string.notification_restore_error;
                    }
                }
                break;
        }

        String msg = this.context.getString(messageId);
        resultBuilder.setContentTitle(this.context.getString(R.string.notification_restore_title));
        resultBuilder.setSmallIcon(R.drawable.statbar_defend);
        resultBuilder.setContentText(msg);
        resultBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        resultBuilder.setContentIntent(createContentIntent());
        applyChannel(this.channel, resultBuilder);
    }


}
