/*
 * On an update of this app's own package, copies SD-card backup data on a background thread:
 * doReceive filters the broadcast action and startMigration spawns the thread that calls
 * StorageUtils.migrateSdBackupData.
 */
package com.lanretix.android.welsavio.receivers;

import android.content.Context;
import android.content.Intent;

import base.BaseBroadcastReceiver;

import com.lanretix.android.welsavio.commons.DebugLog;

import app.contacts.StorageUtils;

public abstract class AbstractMigrationReceiver extends BaseBroadcastReceiver {

	private static final String TAG = "a";

	protected static AbstractMigrationReceiver instance;

	private static void migrateSdData(Context context) {
		StorageUtils.migrateSdBackupData(context);
	}

	/**
	 * アプリ更新後のSDカードデータ移行
	 */
	private void startMigration(final Context context) {
		DebugLog.d(TAG, "[migrationSDData]");
		// The migration runs off the receiving thread, so doReceive returns at once; nothing joins
		// or tracks this thread.
		Thread thread = new Thread(() -> {
			migrateSdData(context);
		});
		thread.start();
	}

	protected void doReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DebugLog.d(TAG, "[doReceive] action = " + action);
		// Any other action, including a null one, ends here with no work.
		if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
			return;
		}
		startMigration(context);
	}
}
