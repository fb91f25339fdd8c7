/*
 * Bound service whose binder turns a setAutoBackup(true) call into a backup notification. The Stub
 * decodes the transaction, and the override checks the caller's uid against the BRIDGE and COMMON
 * permission groups. showNotification then posts a CloudNotifier notification when
 * NotificationBuilderBase.canNotify allows it.
 */
package com.lanretix.android.welsavio.services;

import access.ArchiveFilter;
import access.PermissionGroups;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;

public class BackupBridgeService extends PermissionCheckService {

	private static final String TAG = BackupBridgeService.class.getSimpleName();

	final BackupBridgeInterface.Stub binder = new BackupBridgeInterface.Stub() {
		@Override
		public void setAutoBackup(boolean autoBackup) {
            DebugLog.d(TAG, "setAutoBackup " + String.valueOf(autoBackup));
            // A rejected caller is only logged: the call returns normally and the client sees no
            // error.
            if (!enforcePermission(Binder.getCallingUid())) {
                DebugLog.warn(TAG, "permission denied");
                return;
            }
			// A false value is accepted but does nothing, and no shown notification is removed.
			if (autoBackup) {
				showBackupNotification(BackupBridgeService.this);
			}
		}
	};

	/**
	 * Static bridge that lets the anonymous binder reach the private showNotification.
	 */
	static void showBackupNotification(BackupBridgeService s) {
		s.showNotification();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.d(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		DebugLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void showNotification() {
		NotificationManager notificationManager =
				(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if (NotificationBuilderBase.canNotify(notificationManager)) {
			// Because the id is fixed at 600, a repeated call replaces the shown notification
			// instead of adding a second one.
			notificationManager.notify(600,
					CloudNotifier.buildServiceNotification2(getApplicationContext()));
		}
	}

	static String getTag() {
		return TAG;
	}


	@Override
	protected ArchiveFilter.Group[] getPermissionGroups() {
		return permissionGroups;
	}

	private static final ArchiveFilter.Group[] permissionGroups =
		new ArchiveFilter.Group[] {
			PermissionGroups.BRIDGE,
			PermissionGroups.COMMON
		};
}
