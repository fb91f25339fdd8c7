/*
 * Gates result broadcasts behind a static registration count. register() raises the count and, on
 * its first call, caches four action strings taken from MailAppRegistry component set 1;
 * unregister() lowers the count but never below zero. onReceive forwards an intent through
 * BaseResultReceiver only while the count is positive and the intent's action is one of the cached
 * ones. It then drops the count by one, so each register() call admits one forwarded result.
 */
package com.lanretix.android.ausdbackup.process.mail;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.welsavio.commons.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import mail.backup.MailAppRegistry;

public class AuMailResultReceiver extends BaseResultReceiver {

    private static final String LOG_TAG = "AuMailResultReceiver";

    /**
     * Number of outstanding register() calls. The same object is also the lock that guards this
     * count and registeredActions together.
     */
    private static final AtomicInteger registerCount = new AtomicInteger(0);
    private static ArrayList registeredActions = null;

    public static void register() {
        synchronized (registerCount) {
            final int count = registerCount.incrementAndGet();
            DebugLog.debug(LOG_TAG, "[register] count=" + count);
            // The action list is built once and kept for the life of the process, so later
            // register() calls only raise the count.
            if (registeredActions == null) {
                String[] components = MailAppRegistry.getComponents(1);
                registeredActions = new ArrayList();
                // result actions: export, import, export size, export last modified date
                registeredActions.add(components[12]);
                registeredActions.add(components[15]);
                registeredActions.add(components[9]);
                registeredActions.add(components[11]);
            }
        }
    }

    public static void unregister() {
        synchronized (registerCount) {
            final int count = registerCount.get();
            DebugLog.debug(LOG_TAG, "[unregister] count=" + count);
            // Keeps the count from going negative when unregister() is called more often than
            // register().
            if (count > 0) {
                registerCount.decrementAndGet();
            }
        }
    }

    @Override
    protected String[] getComponentNames() {
        return MailAppRegistry.getComponents(1);
    }

    /**
     * Receive broadcast from AU Mail
     * 
     * @param context Context
     * @param intent Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final int count = registerCount.get();
        // A result that arrives while no register() call is outstanding is logged and dropped
        // without being forwarded.
        if (count > 0) {
            final String action = intent.getAction();
            if (registeredActions != null && registeredActions.contains(action)) {
                super.onReceive(context, intent);
                DebugLog.debug(LOG_TAG, "[onReceive] to unregister");
                // Consumes one registration, so a second result for the same register() call is
                // rejected unless register() runs again.
                unregister();
            } else {
                DebugLog.warn(LOG_TAG, "[onReceive] Illegal action=" + action);
            }
        } else {
            DebugLog.warn(LOG_TAG, "[onReceive] not registered : count=" + count);
        }
    }

}
