/*
 * Bound service that answers four client requests by broadcasting a result to every registered
 * AuInitCallback. Each request method on the binder checks the caller's uid, then starts a new
 * thread. That thread goes through a static do... helper to a send... method, which builds the
 * result and calls broadcast. The results are fixed: backup information is a JSON list of four
 * entries, the download and application-list requests report -3, and restore reports 1. All binder
 * calls and worker threads share one RemoteCallbackList.
 */
package com.lanretix.android.welsavio.services;

import access.ArchiveFilter;
import access.PermissionGroups;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AuInitService extends PermissionCheckService {
    private static final String TAG = AuInitService.class.getSimpleName();

    /**
     * RemoteCallbackList drops a callback when its client process dies, so crashed clients need no
     * manual cleanup.
     */
    private final RemoteCallbackList<AuInitCallback> callbacks = new RemoteCallbackList<AuInitCallback>();

	/**
	 * Selects which callback method broadcast invokes.
	 */
	private enum RequestType {
        BackupInformation,
        DownloadBasichome,
        RestoreBasichome,
        ApplicationList,
	}

    private final IAuInitService.Stub binder =
		    new IAuInitService.Stub() {
			    @Override
			    public void registerCallback(AuInitCallback callback) {
                    DebugLog.d(TAG, "[register] " + callback);
				    callbacks.register(callback);
		        }

			@Override
			public void unregisterCallback(AuInitCallback callback) {
                DebugLog.d(TAG, "[unregister] " + callback);
				callbacks.unregister(callback);
			}

			@Override
			public void start() throws RemoteException {
                DebugLog.d(TAG, "requestBackupInformation");
                // Binder.getCallingUid gives the client's uid only here, on the incoming binder
                // thread; it would not do so inside the new thread. A rejected caller gets a
                // RemoteException and no thread is started.
                if (!enforcePermission(Binder.getCallingUid())) {
                    throw new RemoteException();
                }
				// The work and the broadcast run off the binder thread, so start returns before
				// any callback fires.
				new Thread(() -> {
					runBackupInformation();
				}).start();
			}

			@Override
			public void setValue(String appId, String jsonNecessary) throws RemoteException {
                DebugLog.d(TAG, "requestDownloadBasichome");
                if (!enforcePermission(Binder.getCallingUid())) {
                    throw new RemoteException();
                }
				new Thread(() -> {
					runDownloadBasichome(appId, jsonNecessary);
				}).start();
			}

			@Override
			public void setEndpoint(String jsonData) throws RemoteException {
                DebugLog.d(TAG, "requestRestoreBasichome");
                if (!enforcePermission(Binder.getCallingUid())) {
                    throw new RemoteException();
                }
				new Thread(() -> {
					runRestoreBasichome(jsonData);
				}).start();
			}

			@Override
			public void setOption(String appId, String jsonNecessary) throws RemoteException {
                DebugLog.d(TAG, "requestApplicationList");
                if (!enforcePermission(Binder.getCallingUid())) {
                    throw new RemoteException();
                }
				new Thread(() -> {
					runApplicationList(appId, jsonNecessary);
				}).start();
			}

			private void runApplicationList(String appId, String jsonNecessary) {
				doApplicationList(AuInitService.this, appId, jsonNecessary);
			}

			private void runBackupInformation() {
				doBackupInformation(AuInitService.this);
			}

			private void runDownloadBasichome(String appId, String jsonNecessary) {
				doDownloadBasichome(AuInitService.this, appId, jsonNecessary);
			}

			private void runRestoreBasichome(String jsonData) {
				doRestoreBasichome(AuInitService.this, jsonData);
			}
	    };

	private void sendApplicationList(String appId, String jsonNecessary) {
		broadcast(RequestType.ApplicationList, -3, null);
	}

	/**
	 * Gson shape of one backup-information entry. The JSON keys come from SerializedName.
	 */
	private static class BackupEntry {

		@com.google.gson.annotations.SerializedName("mediaType")
		private int mediaType;

		@com.google.gson.annotations.SerializedName("dataType")
		private int dataType;

		@com.google.gson.annotations.SerializedName("result")
		private int result;

		@com.google.gson.annotations.SerializedName("data")
		private String data;

		@com.google.gson.annotations.SerializedName("backupTime")
		private long backupTime;

		static void setDataType(BackupEntry entry, int value) {
			entry.dataType = value;
		}

		static void setMediaType(BackupEntry entry, int value) {
			entry.mediaType = value;
		}

		static void setResult(BackupEntry entry, int value) {
			entry.result = value;
		}
	}

	static void doApplicationList(AuInitService service, String appId, String jsonNecessary) {
		service.sendApplicationList(appId, jsonNecessary);
	}

	static void doBackupInformation(AuInitService service) {
		service.sendBackupInformation();
	}

	static void doDownloadBasichome(AuInitService service, String appId, String jsonNecessary) {
		service.sendDownloadBasichome(appId, jsonNecessary);
	}

	private void sendDownloadBasichome(String appId, String jsonNecessary) {
		broadcast(RequestType.DownloadBasichome, -3, null);
	}

	private void sendRestoreBasichome(String jsonData) {
		broadcast(RequestType.RestoreBasichome, 1, null);
	}

	/**
	 * Builds one entry for each pair of media type 1–2 and data type 1–2, in the order (1,1),
	 * (1,2), (2,1), (2,2), each with result 1. data and backupTime are never set. Gson skips null
	 * fields by default, so each entry looks like
	 * {"mediaType":1,"dataType":1,"result":1,"backupTime":0}.
	 */
	private void sendBackupInformation() {
		List<BackupEntry> entries = new ArrayList<>();

		for (int mediaType = 1; mediaType <= 2; mediaType++) {
			for (int dataType = 1; dataType <= 2; dataType++) {
				AuInitService.BackupEntry entry = new AuInitService.BackupEntry();
				BackupEntry.setMediaType(entry, mediaType);
				BackupEntry.setDataType(entry, dataType);
				BackupEntry.setResult(entry, 1);
				entries.add(entry);
			}
		}

		Gson gson = new Gson();
		String json = gson.toJson(entries);
		// The result 0 is not forwarded for this type; onBackupInformation receives only the JSON.
		broadcast(RequestType.BackupInformation, 0, json);
	}

	static String getTag() {
		return TAG;
	}

	static void doRestoreBasichome(AuInitService service, String jsonData) {
		service.sendRestoreBasichome(jsonData);
	}

	/**
	 * beginBroadcast and finishBroadcast must be paired and cannot overlap, so the lock on
	 * callbacks keeps concurrent worker threads from starting a second broadcast. Callbacks are
	 * visited from the last index down; with three registered, the indices run 2, 1, 0.
	 */
	private void broadcast(RequestType type, int result, String data) {
		synchronized (callbacks) {
			int count = callbacks.beginBroadcast();
			while (count > 0) {
				count--;
				try {
					AuInitCallback callback = callbacks.getBroadcastItem(count);
					switch (type) {
						case BackupInformation:
							callback.onBackupInformation(data);
							break;
						case DownloadBasichome:
							callback.onDownloadResult(result, data);
							break;
						case RestoreBasichome:
							callback.onRestoreResult(result);
							break;
						case ApplicationList:
							callback.onApplicationList(result, data);
							break;
						default:
							break;
					}
				} catch (RemoteException e) {
					DebugLog.error(TAG, "informationCallback:", e);
				}
			}
			callbacks.finishBroadcast();
		}
	}



    @Override
    public IBinder onBind(final Intent intent) {
        DebugLog.d(TAG, "[onBind]");
        return binder;
    }

    @Override
    protected ArchiveFilter.Group[] getPermissionGroups() {
        return permissionGroups;
    }

    /**
     * Only the COMMON group is reported through getPermissionGroups here, whereas the bridge
     * service also lists BRIDGE.
     */
    private static final ArchiveFilter.Group[] permissionGroups =
		new ArchiveFilter.Group[]   {
	        PermissionGroups.COMMON
        };
}
