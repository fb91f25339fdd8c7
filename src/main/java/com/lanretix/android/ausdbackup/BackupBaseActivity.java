/*
 * Shared base for the backup and restore screens: it binds to a backup or restore process service,
 * polls a storage setting in the background, and passes results back to the caller.
 * bindProcessService creates a ServiceHolder before binding so the connection callback can hand it
 * the binder; start, stop and state checks then go through that holder and do nothing while none
 * exists. startPolling runs a PollTask that shows progress through finish2, repeatedly calls check
 * until it returns false or gives up, then calls reset to clear the task and hide progress before
 * telling the listener. The external-call flag read in onCreate is copied onto every intent this
 * screen starts.
 */
package com.lanretix.android.ausdbackup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import app.backup.modules.ModuleType;
import app.backup2.StatusCallback;
import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;
import com.lanretix.android.ausdbackup.process.sdbackup.BRMail;
import com.lanretix.android.ausdbackup.process.sdbackup.BackupTaskBase;
import com.lanretix.android.ausdbackup.process.sdbackup.CloudRestoreContacts;
import com.lanretix.android.ausdbackup.process.sdbackup.MediaStoreUpdateTask;
import com.lanretix.android.ausdbackup.process.sdbackup.ProgressTrackingTask;
import com.lanretix.android.ausdbackup.process.sdbackup.SdCallLogTask;
import com.lanretix.android.ausdbackup.process.sdbackup.SdCalendarTask;
import com.lanretix.android.ausdbackup.process.sdbackup.SdContactsTask;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.ModuleInfo;
import com.lanretix.android.welsavio.preferences.ProcessPreferences;
import com.lanretix.android.welsavio.services.BackupProcessInterface;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.RestoreProcessService2;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.HistoryBackupModule;
import com.lanretix.android.welsavio.services.modules.WifiSettingRestoreModule;
import com.lanretix.android.welsavio.services.process.ProcessDataStatusBase;

import java.util.HashMap;
import java.util.List;

/**
 * バックアップ・リストアの共通Activity
 */
public abstract class BackupBaseActivity extends ToolbarActivity implements StatusCallback {
	
	/** 外部アプリから呼ばれたか */
	protected boolean fromExternal = false;

	/**
	 * Running poll task, or null; it is cleared only by reset, which the task itself triggers when
	 * it ends or is cancelled.
	 */
	private PollTask pollTask = null;

	/**
	 * This is non-null from bindProcessService until unbindProcessService or the service
	 * disconnects. It doubles as the bound flag for binding and unbinding.
	 */
	private ServiceHolder serviceHolder = null;

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Subclasses are notified before the holder is dropped; dropping it afterwards lets a
			// later bindProcessService bind again.
			onServiceLost();
			if (serviceHolder != null) {
				serviceHolder.detachService();
				serviceHolder = null;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (serviceHolder != null) {
				serviceHolder.attachService(binder);
			}
			// Runs after the binder is attached, so subclass code here can already use
			// sendStartToService and isServiceProcessing.
			onServiceReady();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 既定値にしておく
		setResult(RESULT_CANCELED);

		Intent i = getIntent();

		// A missing extra means false; startActivity and startActivityForResult pass this value on
		// to the next screen.
		fromExternal = i.getBooleanExtra("key_from_external", false);
	}

	/**
	 * @return 設定値が2のときtrue
	 */
	protected boolean isSdCardSelected(final boolean isBackup) {

		// isBackup picks which setting is read; only the value 2 counts as selected, and any other
		// value gives false.
		ProcessPreferences prefs = CloudBackupPrefs.getInstance(this);
		int selectStorageType = isBackup ? prefs.getBackupProcessRunning() : prefs.getRestoreProcessRunning();

		return selectStorageType == 2;
	}

	/**
	 * StatusCallback hook that PollTask calls on each round; a true result keeps the poll loop
	 * going.
	 */
	@Override
	public boolean check(boolean isBackup) {

		return isSdCardSelected(isBackup);
	}

	protected boolean isFromExternal() {
		return fromExternal;
	}
	
	/**
	 * Called by PollTask when it finishes or is cancelled; clearing the field is what allows
	 * startPolling to start a new task.
	 */
	@Override
	public void reset() {

		pollTask = null;
		hideProgress();
	}

	/**
	 * Called from PollTask.onPreExecute on the UI thread, before any background polling.
	 */
	@Override
	public void finish2() {
		showProgress();
	}

	/**
	 * Builds a new task for the target only to read its pending count; a target that createProcess
	 * does not map gives 0.
	 */
	protected int getProcessProgress(BackupTarget target, ProcessHost.ProcessMode processMode, boolean isBackup) {
		BackupTaskBase backupProcess = createProcess(target, processMode, isBackup);
		return backupProcess == null ? 0 : backupProcess.getPendingCount();
	}

	/**
	 * Works like getProcessProgress but reports the new task's failed count.
	 */
	protected int getProcessMax(BackupTarget target, ProcessHost.ProcessMode processMode, boolean isBackup) {
		BackupTaskBase backupProcess = createProcess(target, processMode, isBackup);
		return backupProcess == null ? 0 : backupProcess.getFailedCount();
	}

	/**
	 * True only when a status entry for the target exists and is checked; a null list or no entry
	 * gives false.
	 */
	protected boolean isProcessFinished(ModuleInfo target, List<? extends ProcessDataStatusBase> statusList) {

		ProcessDataStatusBase status = findProcessStatus(target, statusList);
		return status != null && status.isChecked();
	}

	/**
	 * Matches by reference, skips null entries and returns the first match; a null list or no
	 * match gives null.
	 */
	protected ProcessDataStatusBase findProcessStatus(ModuleInfo target, List<? extends ProcessDataStatusBase> statusList) {
		if (statusList == null) return null;		for (ProcessDataStatusBase status : statusList) {
			if (status == null) continue;
			if (status.getTarget() == target) return status;		}

		return null;
	}

	/**
	 * Deselecting also clears the checked flag, so a checked entry stays selected; targets with no
	 * entry are ignored.
	 */
	protected void setProcessSelected(ModuleInfo target, List<? extends ProcessDataStatusBase> statusList, boolean val) {

		ProcessDataStatusBase status = findProcessStatus(target, statusList);
		if (status == null) return;

		status.setSelected(val);
		if (!status.isSelected()) {
			status.setChecked(false);
		}
	}

	protected void setProcessChecked(ModuleInfo target, List<? extends ProcessDataStatusBase> statusList, boolean val) {

		ProcessDataStatusBase status = findProcessStatus(target, statusList);
		if (status == null) return;

		// true is stored only if the entry is selected; for example, val=true on an unselected
		// entry stores false.
		status.setChecked(status.isSelected() && val);
	}

	/**
	 * False while no service is bound; otherwise the holder asks the backup or restore service.
	 */
	protected boolean isServiceProcessing(BaseProcess.ProcessType process) {
		return serviceHolder != null && serviceHolder.checkProcessState(process);
	}

	/**
	 * The class returned here must match the binder type that ServiceHolder expects for the same
	 * isBackup value.
	 */
	protected Class getServiceClass(boolean isBackup) {
		return isBackup ? BackupProcessService.class : RestoreProcessService.class;
	}

	protected void onServiceReady() {
		// nothing
	}

	protected void onServiceLost() {
		// nothing
	}

	/**
	 * Maps each target to its task type, and only the contacts restore task also gets isBackup;
	 * unmapped targets return null, which callers count as 0.
	 */
	protected MediaStoreUpdateTask createProcess(BackupTarget target, ProcessHost.ProcessMode processMode, boolean isBackup) {
		switch(target) {
			case ADDRESS_BOOK:
				return new CloudRestoreContacts(this, null, processMode, isBackup, null); 
			case IMAGE:
				return new SdContactsTask(this, null, processMode, null);
			case VIDEO:
				return new SdCallLogTask(this, null, processMode, null);
			case CALENDAR:
				return new ProgressTrackingTask(this, null, processMode, null);
			case MAIL:
				return new BRMail(this, null, processMode, null);
			case SMS:
				return new SdCalendarTask(this, null, processMode, null);
			case WIFI_SETTING:
				return new WifiSettingRestoreModule(this, processMode);
			case APP_SETTINGS:
				return new HistoryBackupModule(this, processMode);
		}
		return null;
	}

	protected void bindProcessService(boolean isBackup) {
		// A non-null holder means a bind is already in place or pending, so repeat calls do
		// nothing; the holder is made before bindService so onServiceConnected has somewhere to
		// store the binder.
		if (serviceHolder != null) return;
		serviceHolder = new ServiceHolder(isBackup);
		Intent serviceIntent = new Intent(getApplicationContext(), getServiceClass(isBackup));
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	protected void unbindProcessService() {
		if (serviceHolder != null) {
			// Clearing the holder makes later start, stop and state calls do nothing until the
			// next bind.
			unbindService(serviceConnection);
			serviceHolder = null;
		}
	}

	/**
	 * Unregisters the callback from whichever service kind is bound; sendStartToService below
	 * registers it the same way.
	 */
	protected void stopServiceProcess(IProcessServiceCallback callback) {
		if (serviceHolder != null) {
			serviceHolder.stopProcess(callback);
		}
	}

	protected void sendStartToService(IProcessServiceCallback callback) {
		if (serviceHolder != null) {
			serviceHolder.startProcess(callback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For request codes 2, 4, 8 and 16, a RESULT_OK from the child is passed up and this
		// screen closes; other results keep it open, except code 4 with result 32, which closes it
		// as canceled. Code 8 also forwards the child's data intent when there is one, and unknown
		// codes go to the base class.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == 4) {

			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == 32) {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else if (requestCode == 8) {
			if (resultCode == RESULT_OK) {
				if (data == null) {
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_OK, data);
				}
				finish();
			}
		} else if (requestCode == 16) {

			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		// 外部から呼ばれたかどうかを引き継いでから呼び出す
		intent.putExtra("key_from_external", isFromExternal());

		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {

		// 外部から呼ばれたかどうかを引き継いでから呼び出す
		if (intent != null) {
			intent.putExtra("key_from_external", isFromExternal());
		}

		super.startActivity(intent);
	}

	/**
	 * Collects size and count per module for the given targets and sends one analytics event when
	 * at least one target has info; targets with no module type or no info are skipped, and a
	 * repeated module type keeps the last info.
	 */
	protected void logBackupInfo(boolean isBackup, BackupTarget[] targets, BRTargetFileInfo targetFileInfo) {

		DebugLog.log("option=" + isBackup);

		HashMap<ModuleType, BRInfo> map = new HashMap<>();
		for (BackupTarget target : targets) {
			ModuleType moduleType = target.toModuleType();
			if (moduleType == null) continue;

			BRInfo info = targetFileInfo.getInfo(moduleType);
			if (info == null) continue;

			map.put(moduleType, info);

			DebugLog.log("module=" + moduleType + " size=" + info.getSize() + " count=" + info.getCount());
		}

		if (!map.isEmpty()) {
			AnalyticsTracker.trackClickDataTransfer(isBackup, map);
		}
	}

	protected void startPolling(boolean isBackup, ProcessCallback listener) {
		// Only one poll runs at a time; a call made while a task is still set is dropped.
		if (pollTask != null) return;
		pollTask = new PollTask(this, isBackup);
		pollTask.setListener(listener);
		pollTask.execute();
	}

	protected void cancelPollTask() {
		if (pollTask != null) {
			// cancel(true) also interrupts the background sleep; the field is cleared later by
			// reset through the cancellation callback.
			pollTask.cancel(true);
		}
	}

	protected void showErrorToast() {
		Toast.makeText(this, R.string.toast_message_data_transfer_failed_sd, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Holds the binder for the service kind fixed at creation, so only the backup field or only
	 * the restore field is ever used. Calls made before onServiceConnected or after detach reach a
	 * null field; the exception is caught and logged, and checkProcessState then returns false.
	 */
	private static class ServiceHolder {

		private RestoreProcessService2 restoreService = null;

		private BackupProcessInterface backupService = null;

		private final boolean isBackup;

		ServiceHolder(boolean isBackup) {
			this.isBackup = isBackup;
		}

		boolean checkProcessState(BaseProcess.ProcessType type) {
			try {
				return isBackup ? backupService.isBackupRunning(type.name())
						: restoreService.isPackageRestorable(type.name());
			} catch (Throwable e) {
				DebugLog.logException(e);
			}
			return false;
		}

		void attachService(IBinder binder) {
			if (isBackup) {
				backupService = BackupProcessInterface.Stub.asInterface(binder);
			} else {
				restoreService = RestoreProcessService2.RestoreProcessStub.asInterface(binder);
			}
		}

		void detachService() {
			if (isBackup) {
				backupService = null;
			} else {
				restoreService = null;
			}
		}

		void startProcess(IProcessServiceCallback callback) {
			try {
				if (isBackup) {
					backupService.registerCallback(callback);
				} else {
					restoreService.setCallback(callback);
				}
			} catch (Throwable t) {
				DebugLog.logException(t);
			}
		}

		void stopProcess(IProcessServiceCallback callback) {
			try {
				if (isBackup) {
					backupService.unregisterCallback(callback);
				} else {
					restoreService.removeCallback(callback);
				}
			} catch (Throwable t) {
				DebugLog.logException(t);
			}
		}
	}

	protected interface ProcessCallback {

		void onFinished(boolean canceled);
	}

	/**
	 * Runs pollUntilDone off the UI thread and reports the end to the owner and listener on the UI
	 * thread, with canceled true when the task was cancelled.
	 */
	private static class PollTask extends AsyncTask<Void, Void, Boolean> {

		private final boolean isBackup;

		private final StatusCallback owner;

		private ProcessCallback listener = null;

		PollTask(StatusCallback owner, boolean isBackup) {
			this.owner = owner;
			this.isBackup = isBackup;
		}

		void setListener(ProcessCallback listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			owner.finish2();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			notifyFinished(true);
		}

		@Override
		protected void onCancelled(Boolean aBoolean) {
			handleCancelled(aBoolean);
		}

		@Override
		protected void onPostExecute(Boolean isRunning) {
			handlePostExecute(isRunning);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return pollUntilDone(params);
		}

		/**
		 * Resets the owner first, which hides progress and allows a new poll, and only then runs
		 * the listener.
		 */
		private void notifyFinished(boolean canceled) {
			owner.reset();

			if (listener != null) {
				listener.onFinished(canceled);
			}
		}

		/**
		 * Worked case: if check stays true, it runs 100 times with 99 sleeps of 100 ms, about 9.9
		 * s, and returns true. If check turns false on the 5th call, four sleeps pass, then a
		 * further 3 s wait, and false is returned. Cancellation skips the remaining sleeps.
		 */
		protected Boolean pollUntilDone(Void... voids) {
			boolean isRunning = true;
			int count = 0;

			// 最大100回まで状態を確認する
			while (isRunning && !isCancelled()) {
				boolean result = owner.check(isBackup);
				isRunning = result;

				count++;
				// The cap ends the loop even if the setting never changes.
				if (count >= 100) {
					break;
				}

				if (isRunning && !isCancelled()) {
					try {
						Thread.sleep(100);
					} catch (Throwable t) {
						DebugLog.logException(t);
					}
				}
			}

			if (!isRunning && !isCancelled()) {
				try {
					// 終了を確認してから3秒待つ
					Thread.sleep(3000);
				} catch (Throwable t) {
					DebugLog.logException(t);
				}
			}

			return isRunning;
		}

		protected void handleCancelled(Boolean aBoolean) {
			notifyFinished(true);
		}

		protected void handlePostExecute(Boolean isRunning) {
			super.onPostExecute(isRunning);

			// onPostExecute only runs when the task was not cancelled, so this normally passes
			// false.
			notifyFinished(isCancelled());
		}
	}

}
