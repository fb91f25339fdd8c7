package com.lanretix.android.ausdbackup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.backup.modules.ModuleType;
import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;
import app.ui.binding.StoreTargetItemBinding;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.process.ProcessDataStatus;
import com.lanretix.android.welsavio.views.StoreTargetItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The SD backup and restore running screen. It starts the SD process for the targets checked on
 * the selection screen ("key_extra_target_check_list", "key_process_type" true for a backup),
 * waits for the process state to leave running (2), then lists each checked target with its
 * success count and returns RESULT_OK, which closes the selection screen too.
 */
public abstract class BackupResultBaseActivity extends BackupBaseActivity {

	private static final long POLL_INTERVAL_MS = 1000L;

	/** バックアップ処理フラグ **/
	protected boolean isBackup = true;

	/** The process state and the SD results the services write. */
	protected CloudBackupPrefs processStatus;

	/** The targets of the selection screen, with their checked flags. */
	protected List<ProcessDataStatus> checkList = new ArrayList<>();

	private LinearLayout itemLayout;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable pollProcess = this::checkProcessState;

	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		isBackup = intent.getBooleanExtra("key_process_type", true);
		Object list = intent.getSerializableExtra("key_extra_target_check_list");
		if (list instanceof List) {
			for (Object item : (List) list) {
				if (item instanceof ProcessDataStatus) {
					checkList.add((ProcessDataStatus) item);
				}
			}
		}
		processStatus = CloudBackupPrefs.getInstance(this);

		ScrollView scrollView = new ScrollView(this);
		itemLayout = new LinearLayout(this);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(itemLayout);
		setContentView(scrollView);
		setToolbarViews(new ToolbarViews(null, null));

		// Only on first creation: a recreated screen keeps waiting for the process already started.
		if (savedInstanceState == null) {
			startProcess();
		}
		handler.post(pollProcess);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(pollProcess);
		super.onDestroy();
	}

	/**
	 * The names of the checked targets, in the order of the selection screen.
	 */
	protected ArrayList<String> getCheckedModuleNames() {
		ArrayList<String> names = new ArrayList<>();
		for (ProcessDataStatus status : checkList) {
			if (status.isChecked() && status.getTarget() != null) {
				ModuleType type = status.getTarget().toModuleType();
				if (type != null) {
					names.add(type.name());
				}
			}
		}
		return names;
	}

	private void startProcess() {
		ArrayList<String> names = getCheckedModuleNames();
		DebugLog.debug("isBackup=" + isBackup + " targets=" + names);
		if (isBackup) {
			Intent intent = new Intent(this, BackupProcessService.class);
			intent.setAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_START");
			intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE", ProcessHost.ProcessMode.Manual.name());
			intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE", BaseProcess.BaseProcessType.SD_BACKUP.name());
			intent.putStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID", names);
			startService(intent);
		} else {
			RestoreProcessService.startSdRestore(this, names, ProcessHost.ProcessMode.Manual);
		}
	}

	private void checkProcessState() {
		int state = isBackup ? processStatus.getBackupProcessRunning() : processStatus.getRestoreProcessRunning();
		if (state == 2) {
			handler.postDelayed(pollProcess, POLL_INTERVAL_MS);
			return;
		}
		if (!finished) {
			finished = true;
			showResults();
			checkBackupResult();
			setResult(RESULT_OK);
		}
	}

	private void showResults() {
		BackupStatus results = isBackup ? processStatus.getSdBackupResults() : processStatus.getSdRestoreResults();
		itemLayout.removeAllViews();
		for (ProcessDataStatus status : checkList) {
			BackupTarget target = status.getTarget();
			if (!status.isChecked() || target == null) {
				continue;
			}
			BackupResult result = results == null ? null : results.getResult(target.toModuleType());
			int count = result == null ? 0 : result.getSuccessCount();
			StoreTargetItemView itemView = StoreTargetItemBinding.inflate(getLayoutInflater(), itemLayout, false).getRoot();
			addStoreTargetItem(target, isBackup, count, itemView);
			itemLayout.addView(itemView);
		}
	}

	/**
	 * Fills one target's row (added to the list afterwards) with its count; isBr is true for a
	 * backup.
	 */
	protected void addStoreTargetItem(BackupTarget target, boolean isBr, int count, StoreTargetItemView itemView) {
		itemView.bindCount(target, count, null);
	}

	/**
	 * Runs once when the process has ended, after the results are shown.
	 */
	protected void checkBackupResult() {
		DebugLog.debug("process finished isBackup=" + isBackup);
	}
}
