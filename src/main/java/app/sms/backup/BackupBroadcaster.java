/*
 * Builds explicit intents asking an external messaging package to export, import or cancel SMS
 * backups and to list rooms, export, restore, cancel or report status for RCS data, then sends
 * them as broadcasts limited to receivers holding a named permission. The SMS broadcasts all
 * target one receiver class and carry calling_package and calling_class naming SmsResultReceiver;
 * the RCS broadcasts target a Dangerous or Normal receiver and identify the caller only by a
 * package-name extra. Every broadcast intent is logged through StorageUtils.dumpIntent before
 * sending. No state is kept between calls, so ordering requests and cancels is up to callers.
 */
package app.sms.backup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.backupmode.BaseProcess;

import com.lanretix.android.ausdbackup.process.sms.SmsResultReceiver;
import com.lanretix.android.welsavio.commons.DebugLog;
import app.contacts.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class BackupBroadcaster {
    /**
     * Shared by every log line and intent dump in this class.
     */
    private static final String logTag = "d";

    /**
     * Send a SMS export request.
     * @param context An application context.
     */
    public static void sendSmsExportRequest(Context context) {
        // The support check is evaluated only for the log line; the broadcast is sent whether or
        // not backup is supported.
        DebugLog.d(logTag, "[sendSmsExportBroadcast] installed Acme SMS APP = " + CmailSupport.isBackupSupported(context, BaseProcess.BaseProcessType.SD_BACKUP));
        Intent intent = new Intent();
        intent.setAction("com.lanretix.android.cmail.vmessage.backup.export_request");
        // setClassName makes the broadcast explicit, so it goes only to that receiver in that
        // package; if the package is not installed, no receiver gets it.
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        // Export sends a single destination path taken from CmailSupport.getExportPath.
        intent.putExtra("path", CmailSupport.getExportPath());
        intent.putExtra("calling_package", context.getPackageName());
        // The caller is identified as this package plus SmsResultReceiver's class name.
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        StorageUtils.dumpIntent(logTag, intent);
        // The permission argument limits delivery to receivers that hold the vmessage permission.
        context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
    }

    /**
     * Send a SMS import request.
     * @param context An application context.
     */
    public static void sendSmsImportRequest(Context context, String format, ArrayList<String> files) {
        DebugLog.d(logTag, "[sendSmsImportBroadcast] installed Contoso SMS APP = " + CmailSupport.isBackupSupported(context, BaseProcess.BaseProcessType.SD_RESTORE));
        Intent intent = new Intent();
        intent.setAction("com.lanretix.android.cmail.vmessage.backup.import_request");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        intent.putExtra("format", format);
        // Unlike export, the same "path" key here carries an ArrayList of strings, so its type
        // depends on the action; format is passed through as given.
        intent.putStringArrayListExtra("path", files);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        StorageUtils.dumpIntent(logTag, intent);
        context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
    }

    /**
     * Sends an export dialog request to the SMS application.
     * @param context An application context.
     * @param receiver A {@link BroadcastReceiver} for the result.
     */
    public static void sendSmsExportDialogRequest(Context context, BroadcastReceiver receiver) {
        DebugLog.d(logTag, "[sendSmsExportDialogBroadcast] installed Contoso Sms APP = " + CmailSupport.isBackupSupported(context, BaseProcess.BaseProcessType.SD_BACKUP));
        Intent intent = new Intent();
        intent.setAction("com.lanretix.android.ausdbackup.process.sms.show_export_dialog");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        StorageUtils.dumpIntent(logTag, intent);
        // As an ordered broadcast, the supplied receiver runs last as the result receiver,
        // starting from RESULT_OK with no initial data or extras, and sees whatever result the
        // target set; the null scheduler runs it on the main thread.
        context.sendOrderedBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage", receiver, null, Activity.RESULT_OK, null, null);
    }

    /**
     * Only builds an explicit activity intent for the permission-check screen; nothing is sent
     * here, so starting it is left to the caller.
     */
    public static Intent createPermissionCheckIntent() {
        Intent intent = new Intent();
        intent.setAction("com.lanretix.android.cmail.vmessage.comfirm_permission");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.ui.dialog.BackupPermissionCheckActivity");
        return intent;
    }

    /**
     * Mirrors the export request with a cancel action and no path extra.
     */
    public static void sendSmsExportCancel(Context context) {
        DebugLog.d(logTag, "[sendExportCancel] installed Acme SMS APP = " + CmailSupport.isBackupSupported(context, BaseProcess.BaseProcessType.SD_BACKUP));
        Intent intent = new Intent("com.lanretix.android.cmail.vmessage.backup.export_cancel");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        StorageUtils.dumpIntent(logTag, intent);
        context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
    }

    /**
     * The only SMS request here that skips the support log; it carries just the caller identity.
     */
    public static void sendSmsExportLastModifiedRequest(Context context) {
        Intent intent = new Intent("com.lanretix.android.cmail.vmessage.backup.export_last_modified_request");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        StorageUtils.dumpIntent(logTag, intent);
        context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
    }

    /**
     * Mirrors the import request with a cancel action and no format or file list.
     */
    public static void sendSmsImportCancel(Context context) {
        DebugLog.d(logTag, "[sendImportCancel] installed Contoso SMS APP = " + CmailSupport.isBackupSupported(context, BaseProcess.BaseProcessType.SD_RESTORE));
        Intent intent = new Intent("com.lanretix.android.cmail.vmessage.backup.import_cancel");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        StorageUtils.dumpIntent(logTag, intent);
        context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
    }

    /**
     * The room-list request goes to the Dangerous receiver under the backup_data permission, like
     * RCS export and restore; sent without a result receiver, any result the target sets is not
     * collected here.
     */
    public static void sendRcsRoomListRequest(Context context) {
        Intent intent = new Intent("com.lanretix.android.cmail.action.GET_ROOM_LIST");
        intent.setComponent(new ComponentName("com.lanretix.android.cmail",
                "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverDangerous"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());
        StorageUtils.dumpIntent(logTag, intent);
        context.sendOrderedBroadcast(intent,
                "com.lanretix.android.cmail.permission.backup_data");
    }

    public static void sendRcsExportRequest(Context context,
            String[] roomIdList, File backupFile, Uri backupFileUri) {
        DebugLog.d(logTag, "[sendRcsExportBroadcast] installed RCS APP = " + CmailSupport.isBackupSupported(context, BaseProcess.BaseProcessType.SD_BACKUP));

        Intent intent = new Intent("com.lanretix.android.cmail.action.REQUEST_EXPORT");
        intent.setComponent(new ComponentName("com.lanretix.android.cmail",
                "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverDangerous"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());

        // A null backupFile omits the file-URI extra; the File becomes a file-scheme Uri extra,
        // while backupFileUri goes into the intent data, so either or both can reach the receiver.
        if (backupFile != null)
            intent.putExtra("com.lanretix.android.cmail.EXTRA_URI_BACKUP_FILE", Uri.fromFile(backupFile));

        intent.setData(backupFileUri);

        // The room list is added only when non-null and non-empty, so null and an empty array look
        // the same to the receiver.
        if ((roomIdList != null) && (roomIdList.length > 0))
            intent.putExtra("com.lanretix.android.cmail.EXTRA_ROOM_LIST", roomIdList);

        StorageUtils.dumpIntent(logTag, intent);
        context.sendOrderedBroadcast(intent,
                "com.lanretix.android.cmail.permission.backup_data");
    }

    /**
     * Cancels go to the Normal receiver under the backup_action permission, not the data
     * permission used by requests.
     */
    public static void sendRcsExportCancel(Context context) {
        DebugLog.d(logTag, "[sendRcsExportCancel] installed RCS APP = " + CmailSupport.isBackupSupported(context, BaseProcess.BaseProcessType.SD_BACKUP));
        Intent intent = new Intent("com.lanretix.android.cmail.action.CANCEL_EXPORT");
        intent.setComponent(new ComponentName("com.lanretix.android.cmail",
                "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverNormal"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());
        StorageUtils.dumpIntent(logTag, intent);
        context.sendOrderedBroadcast(intent,
                "com.lanretix.android.cmail.permission.backup_action");
    }

    public static void sendRcsImportRequest(Context context, ArrayList<String> fileList, Uri backupFileUri) {
        DebugLog.d(logTag, "[sendRcsImportBroadcast] installed RCS APP = " + CmailSupport.isBackupSupported(context, BaseProcess.BaseProcessType.SD_RESTORE));
        Intent intent = new Intent("com.lanretix.android.cmail.action.REQUEST_RESTORE");
        intent.setComponent(new ComponentName("com.lanretix.android.cmail",
                "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverDangerous"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());
        // fileList must not be null; only its first entry is sent, parsed as a Uri, so ["f1",
        // "f2"] sends Uri.parse("f1") and drops "f2", and an empty list sends no restore-file
        // extra.
        if (!fileList.isEmpty()) {
            intent.putExtra("com.lanretix.android.cmail.EXTRA_URI_RESTORE_FILE", Uri.parse(fileList.get(0)));
        }
        intent.setData(backupFileUri);
        StorageUtils.dumpIntent(logTag, intent);
        context.sendOrderedBroadcast(intent,
                "com.lanretix.android.cmail.permission.backup_data");
    }

    /**
     * Mirrors sendRcsExportCancel with the restore cancel action and the SD_RESTORE support check
     * in the log.
     */
    public static void sendRcsImportCancel(Context context) {
        DebugLog.d(logTag, "[sendRcsImportCancel] installed RCS APP = " + CmailSupport.isBackupSupported(context, BaseProcess.BaseProcessType.SD_RESTORE));
        Intent intent = new Intent("com.lanretix.android.cmail.action.CANCEL_RESTORE");
        intent.setComponent(new ComponentName("com.lanretix.android.cmail",
                "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverNormal"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());
        StorageUtils.dumpIntent(logTag, intent);
        context.sendOrderedBroadcast(intent,
                "com.lanretix.android.cmail.permission.backup_action");
    }

    public static void sendRcsStatusRequest(Context context) {
        Intent intent = new Intent("com.lanretix.android.cmail.action.GET_RCS_STATUS");
        intent.setComponent(new ComponentName("com.lanretix.android.cmail",
                "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverNormal"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the target even while that app is
        // in the stopped state; only this status request sets it.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        StorageUtils.dumpIntent(logTag, intent);
        context.sendOrderedBroadcast(intent,
                "com.lanretix.android.cmail.permission.backup_action");
    }
}
