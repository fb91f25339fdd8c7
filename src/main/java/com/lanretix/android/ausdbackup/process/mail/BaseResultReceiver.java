/*
 * Receives a mail app's result broadcast and sends it again as an app-local broadcast with one of
 * four fixed action names, copying the extras across. Subclasses supply only the component name
 * array. Entries 12, 15, 9 and 11 are compared in that order with the incoming action to choose
 * the export, import, export size or export last-modified result.
 */
package com.lanretix.android.ausdbackup.process.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.android.welsavio.commons.DebugLog;

import app.contacts.StorageUtils;

public abstract class BaseResultReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "a";

    /**
     * onReceive logs index 0 as the package and may read indexes up to 15, so the returned array
     * must be at least that long.
     */
    protected abstract String[] getComponentNames();

    /**
     * Receive broadcast from Mail app
     * 
     * @param context Context
     * @param intent Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        StorageUtils.dumpIntent(LOG_TAG, intent);

        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        String[] components = this.getComponentNames();

        DebugLog.debug(LOG_TAG, "action=" + action + " extras=" + extras
                + " package=" + components[0]);

        Intent broadcast = new Intent();
        // When no entry matches, the local broadcast is still sent, but with no action set.
        if (components[12].equals(action)) {
            broadcast.setAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT");
        } else if (components[15].equals(action)) {
            broadcast.setAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_IMPORT");
        } else if (components[9].equals(action)) {
            broadcast.setAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT_SIZE");
        } else if (components[11].equals(action)) {
            broadcast.setAction("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT_LAST_MOD");
        }

        // A result without extras is forwarded with an empty payload.
        if (extras != null) {
            broadcast.putExtras(extras);
        }
        // Forward the result within the app
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

}
