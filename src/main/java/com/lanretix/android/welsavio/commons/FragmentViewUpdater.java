/*
 * Passes data-change notices between screens over LocalBroadcastManager using the action
 * "updateFragmentView". An instance built with a listener and owner name registers its receiver at
 * construction, and unregister removes it again; the no-argument instance registers nothing and
 * only sends. Senders put either "auID" or a ModuleType name in "changedDataType", and the
 * receiver maps these to onAuIdChanged or onDataChanged. It skips data changes whose
 * "processedClassName" equals its own owner name, so a sender is not told about its own change.
 */
package com.lanretix.android.welsavio.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.backup.modules.ModuleType;

public class FragmentViewUpdater {
    private final UpdateListener listener;
    private final String ownerClassName;

    public FragmentViewUpdater(UpdateListener updateListener, Context context, String ownerClassName) {
        this.listener = updateListener;
        this.ownerClassName = ownerClassName;
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("updateFragmentView"));
    }

    public FragmentViewUpdater() {
        this.listener = null;
        this.ownerClassName = null;
    }

    static UpdateListener getListener(FragmentViewUpdater updater) {
        return updater.listener;
    }

    static String getOwnerClassName(FragmentViewUpdater updater) {
        return updater.ownerClassName;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only instances built with the three-argument constructor have a listener and owner
            // name; any broadcast reaching an instance without them is logged and dropped.
            if (context == null || intent == null || getListener(FragmentViewUpdater.this) == null || getOwnerClassName(FragmentViewUpdater.this) == null) {
                DebugLog.warn("received invalid value {\ncontext = " + context + "\nintent = " + intent + "\nlistener = " + getListener(FragmentViewUpdater.this) + "\nprocessedClassName = " + getOwnerClassName(FragmentViewUpdater.this) + "\n}");
                return;
            }
            String changedDataType = intent.getStringExtra("changedDataType");
            DebugLog.debug("changedDataType = " + changedDataType);
            // The auID notice is checked before ModuleType.valueOf, which would reject it, and it
            // skips the owner check, so the sender's own listener is called too.
            if ("auID".equals(changedDataType)) {
                getListener(FragmentViewUpdater.this).onAuIdChanged();
                return;
            }
            // A null or unknown changedDataType makes valueOf throw, and anything thrown by
            // onDataChanged also lands in this catch, where it is only logged.
            try {
                ModuleType moduleType = ModuleType.valueOf(changedDataType);
                Boolean isChangedTrashOnly = intent.getBooleanExtra("isChangedTrashOnly", false);
                String processedClassName = intent.getStringExtra("processedClassName");
                DebugLog.debug("received = " + getOwnerClassName(FragmentViewUpdater.this) + ", processed = " + processedClassName);
                // Ignore changes broadcast by this same owner
                if (getOwnerClassName(FragmentViewUpdater.this).equals(processedClassName)) {
                    return;
                }
                getListener(FragmentViewUpdater.this).onDataChanged(moduleType, isChangedTrashOnly);
            } catch (Throwable th) {
                DebugLog.error(th);
                return;
            }
        }
    };

    public interface UpdateListener {
        void onAuIdChanged();

        void onDataChanged(ModuleType moduleType, Boolean isChangedTrashOnly);
    }

    public void requestAuIdUpdate(Context context) {
        DebugLog.debug("start");
        Intent intent = new Intent("updateFragmentView");
        intent.putExtra("changedDataType", "auID");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastDataChange(ModuleType moduleType, Boolean isChangedTrashOnly, Context context) {
        DebugLog.debug("moduleType = " + moduleType.name() + ", isChangedTrashOnly = " + isChangedTrashOnly);
        Intent intent = new Intent("updateFragmentView");
        intent.putExtra("changedDataType", moduleType.name());
        intent.putExtra("isChangedTrashOnly", isChangedTrashOnly);
        // Left out for the no-argument instance; receivers then compare their owner name against
        // null, find no match and all deliver the change.
        if (ownerClassName != null) {
            intent.putExtra("processedClassName", ownerClassName);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
