/*
 * Sends backup broadcasts to whichever mail app MailAppRegistry currently selects: export size and
 * last-modified queries, export and import requests, and their cancels. It also builds the intent
 * for the app's acquire-permission activity. Each sender takes the selected app's component row
 * and builds an explicit intent for the app's backup receiver (field 2), using an action from that
 * row. It adds the caller's package and the result receiver class name (field 18), then sends the
 * intent under the row's permission (field 1). When that permission is empty, the target package
 * must first pass a signature check; query and request senders then register AuMailResultReceiver
 * before sending.
 */
package mail.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanretix.android.ausdbackup.process.mail.AuMailResultReceiver;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

import app.contacts.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class MailAppBroadcaster {
    private static final String TAG = "c";

    /**
     * Tells the caller what a send did. REGISTER means AuMailResultReceiver was registered because
     * the row has no permission. NONE means the broadcast went out under the row's permission with
     * nothing registered. ERROR means the package failed the signature check and nothing was sent.
     */
    public enum SendResult {
        NONE, REGISTER, ERROR
    }

    /**
     * Builds the intent but does not start it: action is field 4, and class is field 3 inside
     * package field 0. getCurrentComponents falls back to row 0, so an intent is returned even
     * when no mail app is detected.
     */
    public static Intent createAcquirePermissionIntent() {
        final String[] components = MailAppRegistry.getCurrentComponents();
        Intent intent = new Intent();
        intent.setAction(components[4]);
        intent.setClassName(components[0], components[3]);
        return intent;
    }

    public static SendResult sendExportLastModifiedRequest(Context context) {
        SendResult ret;
        final String[] components = MailAppRegistry.getCurrentComponents();

        // Only row 1 has a null permission, so only that app reaches the signature check. For rows
        // 0 and 2 the broadcast permission limits delivery instead.
        if (StringUtils.isEmpty(components[1])) {
            if (!MailAppRegistry.checkPackagePermission(context, components[0])) {
                DebugLog.warn(TAG,"[sendExportLastModRequest] Not partner email app=" + components[0]);
                return SendResult.ERROR;
            }
            // register
            AuMailResultReceiver.register();
            // initMailResultReceiver unregisters this receiver again.
            ret = SendResult.REGISTER;
        } else {
            ret = SendResult.NONE;
        }

        // Field 10 is the last-modified request action. The target gets the caller's package and
        // the result receiver class from field 18.
        Intent intent = new Intent(components[10]);
        intent.setClassName(components[0], components[2]);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", components[18]);
        StorageUtils.dumpIntent(TAG, intent);
        // A null permission (row 1) requires nothing of the receiver. A non-null one delivers only
        // to a receiver holding that permission.
        context.sendBroadcast(intent, components[1]);

        return ret;
    }

    public static SendResult sendExportSizeRequest(Context context) {
        SendResult ret;
        final String[] components = MailAppRegistry.getCurrentComponents();

        if (StringUtils.isEmpty(components[1])) {
            if (!MailAppRegistry.checkPackagePermission(context, components[0])) {
                DebugLog.warn(TAG,"[sendExportSizeRequest] Not partner email app=" + components[0]);
                return SendResult.ERROR;
            }
            // register
            AuMailResultReceiver.register();
            ret = SendResult.REGISTER;
        } else {
            ret = SendResult.NONE;
        }

        // Same as the last-modified request apart from the action, which is field 8.
        Intent intent = new Intent(components[8]);
        intent.setClassName(components[0], components[2]);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", components[18]);
        StorageUtils.dumpIntent(TAG, intent);
        context.sendBroadcast(intent, components[1]);

        return ret;
    }

    /**
     * Cancels register nothing and return nothing. A failed signature check only logs a warning
     * and skips the broadcast.
     */
    public static void sendMailExportCancel(Context context) {
        DebugLog.debug(TAG,"[sendMailExportCancel] installed au Email APP = " + MailAppRegistry.isNormalState());
        final String[] components = MailAppRegistry.getCurrentComponents();

        if (StringUtils.isEmpty(components[1])) {
            if (!MailAppRegistry.checkPackagePermission(context, components[0])) {
                DebugLog.warn(TAG,"[sendMailExportCancel] Not partner email app=" + components[0]);
                return;
            }
        }

        // Field 7 is the export cancel action.
        Intent intent = new Intent(components[7]);
        intent.setClassName(components[0], components[2]);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", components[18]);
        StorageUtils.dumpIntent(TAG, intent);
        context.sendBroadcast(intent, components[1]);
    }

    public static void sendMailImportCancel(Context context) {
        DebugLog.debug(TAG,"[sendMailImportCancel] installed au Email APP = " + MailAppRegistry.isNormalState());
        final String[] components = MailAppRegistry.getCurrentComponents();

        if (StringUtils.isEmpty(components[1])) {
            if (!MailAppRegistry.checkPackagePermission(context, components[0])) {
                DebugLog.warn(TAG,"[sendMailImportCancel] Not partner email app=" + components[0]);
                return;
            }
        }

        // Field 14 is the import cancel action.
        Intent intent = new Intent(components[14]);
        intent.setClassName(components[0], components[2]);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", components[18]);
        StorageUtils.dumpIntent(TAG, intent);
        context.sendBroadcast(intent, components[1]);
    }

    /**
     * exportPath may be null or empty, as getExportTempPath returns null from API 29; then no path
     * extra is added. apiUri travels as the intent data.
     */
    public static SendResult sendMailExportBroadcast(Context context, String exportPath, Uri apiUri) {
        SendResult ret;
        DebugLog.debug(TAG, "[sendMaliExportBroadcast] installed au Email APP = " + MailAppRegistry.isNormalState());
        final String[] components = MailAppRegistry.getCurrentComponents();

        if (StringUtils.isEmpty(components[1])) {
            // permission grant Check
            if (!MailAppRegistry.checkPackagePermission(context, components[0])) {
                DebugLog.warn(TAG,"[sendMaliExportBroadcast] Not partner email app=" + components[0]);
                return SendResult.ERROR;
            }
            // register
            AuMailResultReceiver.register();
            ret = SendResult.REGISTER;
        } else {
            ret = SendResult.NONE;
        }

        Intent intent = new Intent();
        intent.setAction(components[6]);
        intent.setClassName(components[0], components[2]);
        intent.setData(apiUri);
        if(StringUtils.isNotEmpty(exportPath)){
            intent.putExtra("path", exportPath);
        }
        intent.putExtra("calling_package", "com.lanretix.android.welsavio");
        intent.putExtra("calling_class", components[18]);
        StorageUtils.dumpIntent(TAG, intent);
        context.sendBroadcast(intent, components[1]);

        return ret;
    }

    /**
     * Below API 29, backupFiles must be non-null, since each file's absolute path goes into the
     * path list. From API 29 it is not read, and the path extra is left out. The list is built
     * before the signature check, so it is built even when ERROR is returned.
     */
    public static SendResult sendMailImportBroadcast(Context context, String filename, File[] backupFiles,
                                                     ArrayList contentValues) {
        SendResult ret;
        DebugLog.debug(TAG,"[sendMaliImportBroadcast] installed au Email APP = " + MailAppRegistry.isNormalState());
        ArrayList<String> filenameList = null;
        if (!StorageUtils.API_AT_LEAST_29) {
            filenameList = new ArrayList<>();
            for (File file : backupFiles) {
                DebugLog.debug(TAG,"[sendMaliImportBroadcast]" + file);
                filenameList.add(file.getAbsolutePath());
            }
        }
        final String[] components = MailAppRegistry.getCurrentComponents();

        if (StringUtils.isEmpty(components[1])) {
            // permission grant Check
            if (!MailAppRegistry.checkPackagePermission(context, components[0])) {
                DebugLog.warn(TAG, "[sendMaliImportBroadcast] Not partner email app=" + components[0]);
                return SendResult.ERROR;
            }
            // register
            AuMailResultReceiver.register();
            ret = SendResult.REGISTER;
        } else {
            ret = SendResult.NONE;
        }

        Intent intent = new Intent();
        // Field 13 is the import request action. filename is sent under the format key.
        intent.setAction(components[13]);
        intent.setClassName(components[0], components[2]);
        intent.putExtra("format", filename);
        if (filenameList != null) {
            intent.putStringArrayListExtra("path", filenameList);
        }
        intent.putParcelableArrayListExtra("data", contentValues);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", components[18]);
        StorageUtils.dumpIntent(TAG, intent);
        context.sendBroadcast(intent, components[1]);

        return ret;
    }

    /**
     * Undoes the registration made by senders that returned REGISTER.
     */
    public static void initMailResultReceiver() {
        AuMailResultReceiver.unregister();
    }
}
