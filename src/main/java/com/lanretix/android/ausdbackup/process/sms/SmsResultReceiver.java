/*
 * Relays result broadcasts from the messaging app to the app's local broadcast bus. Each of twelve
 * known actions is mapped to an in-app action, the incoming extras are copied across, and the new
 * intent is sent through LocalBroadcastManager. Nothing is relayed when DataDefenderGuard reports
 * that the feature is not supported.
 */
package com.lanretix.android.ausdbackup.process.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.android.welsavio.commons.DebugLog;

import app.contacts.DataDefenderGuard;
import app.contacts.StorageUtils;

/**
 * SMSのvMessageのバックアップ・バックアップ復元結果を受け取るBroadcastReceiver.
 */
public class SmsResultReceiver extends BroadcastReceiver {

    private static final String logTag = SmsResultReceiver.class.getSimpleName();

    /**
     * バックアップ・復元処理完了時のブロードキャストを受ける.
     */
    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        // The intent is dumped before the support check, so ignored broadcasts still appear in the
        // log.
        StorageUtils.dumpIntent(logTag, receivedIntent);

        if (DataDefenderGuard.isNotSupported()) {
            return;
        }

        final String action = receivedIntent.getAction();
        DebugLog.d(logTag, "[onReceive] action = " + action);
        // The relayed intent starts empty. An action that matches none of the branches leaves it
        // with no action, yet it is still sent, and local receivers that filter on an action will
        // not match it.
        Intent intent = new Intent();
        // Each comparison puts the constant first, so a null action matches nothing instead of
        // throwing. Restore results from the sender map to actions ending in IMPORT; for example,
        // FINISH_RESTORE becomes RCS_ACTION_FINISH_IMPORT.
        if ("com.lanretix.android.cmail.vmessage.backup.export_result".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT");
        } else if ("com.lanretix.android.cmail.vmessage.backup.import_result".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_IMPORT");
        } else if ("com.lanretix.android.cmail.vmessage.backup.export_last_modified_result".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT_LAST_MOD");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_RCS_STATUS".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_RCS_STATUS");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_CANCEL_EXPORT".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_CANCEL_EXPORT");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_CANCEL_RESTORE".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_CANCEL_IMPORT");
        } else if ("com.lanretix.android.cmail.action.FINISH_EXPORT".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_FINISH_EXPORT");
        } else if ("com.lanretix.android.cmail.action.FINISH_RESTORE".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_FINISH_IMPORT");
        } else if ("com.lanretix.android.cmail.action.NOTIFY_PROGRESS".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_NOTIFY_PROGRESS");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_ROOM_LIST".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_ROOM_LIST");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_EXPORT".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_EXPORT");
        } else if ("com.lanretix.android.cmail.action.RESPONSE_RESTORE".equals(action)) {
            intent.setAction("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_IMPORT");
        }

        Bundle extras = receivedIntent.getExtras();
        // All extras are copied unchanged so that local receivers read the same keys. A broadcast
        // without extras relays an intent with none.
        if (extras != null) {
            intent.putExtras(extras);
        }

        // LocalBroadcastManager delivers the intent only to receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
