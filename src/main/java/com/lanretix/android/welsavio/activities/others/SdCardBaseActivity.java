/*
 * Base screen for saving, restoring and deleting backups on an SD card; subclasses supply the
 * Android 11+ storage state and the handlers used once access is granted. Each button resolves an
 * SdCardState from card presence and API level. Depending on that state it shows a dialog, asks
 * for access (the answer comes back through onResult), calls the subclass, or hands an
 * SdCardAction to a new thread. That thread migrates backup data, checks for existing backups and
 * posts perform or onUnavailable to the UI thread. Deletion ends in a confirm dialog that starts
 * CleanSdBackupTask, and while loader holds it, back navigation is ignored.
 */
package com.lanretix.android.welsavio.activities.others;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;
import app.ui.binding.ScrollFormBinding;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lanretix.android.ausdbackup.SettingActivity;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.MessageFragment;
import com.lanretix.android.welsavio.activities.commons.StorageAccessFragment;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CleanSdBackupTask;
import com.lanretix.android.welsavio.commons.LowMemoryChecker;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.R;

public abstract class SdCardBaseActivity extends ToolbarActivity
		implements MessageDialogFragment3.CallbackProvider, StorageAccessFragment.ResultCallback {
	/**
	 * Null until onCreate inflates the layout.
	 */
	protected ScrollFormBinding binding = null;
	/**
	 * Non-null only from the delete confirmation until onFinished clears it; isLoaderRunning reads
	 * it to block back navigation.
	 */
	private CleanSdBackupTask loader = null;
	/**
	 * Read from the launching intent in onCreate and forwarded to SettingActivity as
	 * key_from_external; stays false when there is no intent or no toolbar.
	 */
	protected boolean fromExternal = false;

	/**
	 * Result of resolveStorageState: Next runs the background flow, NotExists shows the
	 * missing-card dialog, PermissionR hands off to the subclass, and PermissionQ and PermissionP
	 * ask for access.
	 */
	protected enum SdCardState {
		Next,
		NotExists,
		PermissionR,
		PermissionQ,
		PermissionP,
	}

	private void onSaveButtonClick(View v) {
		saveToSdCard();
	}

	private void onRestoreButtonClick(View v) {
		restoreFromSdCard();
	}

	private void onDeleteButtonClick(View v) {
		deleteFromSdCard();
	}

	@Override
	public MessageDialogFragment3.DialogCallback getCallback() {
		return new MessageDialogFragment3.DialogCallback() {
			@Override
			public void onNeutral(int which, Bundle extra) {
			}

			@Override
			public void onDialogCancelled(int which, Bundle extra) {
			}

			@Override
			public void onPositive(int which, Bundle extra) {
				// Dialog answers can arrive after the views are gone; nothing starts then.
				if (!areViewsBound()) {
					return;
				}
				// Only dialog id 1, the delete confirmation from displayRestoreConfirm, starts the
				// cleanup; other ids are ignored.
				if (which == 1) {
					loader = new CleanSdBackupTask(SdCardBaseActivity.this);
					loader.setCallback(new CleanSdBackupTask.Callback() {

						@Override
						public void onStart() {
							showProgress();
						}

						@Override
						public void onFinished(int result) {
							String result_msg;
							// Results 0, 2 and 3 each get their own message; any other value,
							// including 1, falls to the default message.
							switch (result) {
								case 0:
									result_msg = getString(R.string.sd_card_base_result_msg);
									break;
								case 2:
									result_msg = getString(R.string.sd_card_base_result_msg_4);
									break;
								case 3:
									result_msg = getString(R.string.sd_card_base_result_msg_3);
									break;
								default:
									result_msg = getString(R.string.sd_card_base_result_msg_2);
									break;
							}

							Toast.makeText(getApplicationContext(),
									result_msg,
									Toast.LENGTH_SHORT).show();
							hideProgress();
							// Clearing loader re-enables the back key and toolbar back.
							loader = null;
						}

					});
					loader.execute();
				}
			}

			@Override
			public void onNegative(int which, Bundle extra) {
			}
		};
	}

	/**
	 * Consulted only on API 30 and above, and only after a card is found.
	 */
	protected abstract SdCardState getStorageState();

	protected abstract void restoreWithPermission();

	protected abstract void storeWithPermission();

	protected abstract void deleteWithPermission();

	/**
	 * A plain action is always treated as available; SdCardCallback adds a branch for when no
	 * backup data exists.
	 */
	interface SdCardAction {
		void perform();
	}

	interface SdCardCallback extends SdCardAction {
		void onUnavailable();
	}

	private void notifyPermissionDenied(SdCardAction action) {
		if (!areViewsBound()) {
			return;
		}
		// The cast holds because dispatchPermissionResult routes here only when action is an
		// SdCardCallback.
		hideProgress();
		((SdCardCallback) action).onUnavailable();
	}

	private void notifyPermissionGranted(SdCardAction action) {
		if (!areViewsBound()) {
			return;
		}
		// perform runs before hideProgress, so progress stays visible while perform starts its
		// work.
		action.perform();
		hideProgress();
	}

	/**
	 * Runs off the UI thread. Migration comes before the backup check so migrated data counts. For
	 * example, a restore with no data after migration gets onUnavailable, while a save action is
	 * not an SdCardCallback and so always performs.
	 */
	private void dispatchPermissionResult(SdCardAction action) {
		if (!areViewsBound()) {
			return;
		}
		StorageUtils.migrateSdBackupData(this);

		boolean denied = action instanceof SdCardCallback
				&& !StorageUtils.hasAnyBackupData();

		if (denied) {
			runOnUiThread(() -> notifyPermissionDenied(action));
		} else {
			runOnUiThread(() -> notifyPermissionGranted(action));
		}
	}

	/**
	 * Progress is shown only once a card exists, so NotExists leaves it hidden. On API 29 the
	 * state depends on read access to removable storage, API 28 always asks for access, and
	 * earlier versions go straight on.
	 */
	private SdCardState resolveStorageState() {
		if (!StorageUtils.hasSdCard()) {
			return SdCardState.NotExists;
		}

		showProgress();

		if (StorageUtils.API_AT_LEAST_30) {
			return getStorageState();
		} else if (StorageUtils.API_AT_LEAST_29) {
			return BaseStorageUtility.canReadRemovableStorage(this)
					? SdCardState.Next
					: SdCardState.PermissionQ;
		} else if (StorageUtils.API_AT_LEAST_28) {
			return SdCardState.PermissionP;
		} else {
			return SdCardState.Next;
		}
	}

	void runOnBackgroundThread(SdCardAction action) {
		// Each call starts a new thread and keeps no handle, so the activity may be gone when it
		// finishes; the areViewsBound checks cover that.
		new Thread(() -> dispatchPermissionResult(action)).start();
	}

	void saveToSdCard() {
		// A true result from the low-memory check stops the flow before any event is logged.
		if (LowMemoryChecker.checkAndNotifyLowMemory(this)) {
			return;
		}

		AnalyticsTracker.trackEvent("【Click】SDカードを使う", "【保存する】", null);

		switch (resolveStorageState()) {
			case NotExists:
				MessageDialogFragment3.newMessageInstance(R.string.sd_card_base_dialog_message)
						.show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
				break;

			case PermissionR:
				storeWithPermission();
				break;

			case PermissionQ:
				// Codes 2, 3 and 4 for save, restore and delete are the same values onResult
				// switches on.
				MessageFragment.show(MessageFragment.MessageType.STORE, getSupportFragmentManager(), 2);
				break;

			case PermissionP:
				StorageAccessFragment.show(getSupportFragmentManager(), 1, 2);
				break;

			default:
				runSaveFlow();
				break;
		}
	}

	void runSaveFlow() {
		// Save passes a plain SdCardAction, so it never takes the no-data branch and opens
		// SettingActivity with key_process_type true under request code 1.
		runOnBackgroundThread(this::launchRestoreSettings);
	}

	void restoreFromSdCard() {
		if (LowMemoryChecker.checkAndNotifyLowMemory(this)) {
			return;
		}

		AnalyticsTracker.trackEvent("【Click】SDカードを使う", "【復元する】", null);

		switch (resolveStorageState()) {
			case NotExists:
				MessageDialogFragment3.newMessageInstance(R.string.sd_card_base_dialog_message)
						.show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
				break;

			case PermissionR:
				restoreWithPermission();
				break;

			case PermissionQ:
				MessageFragment.show(MessageFragment.MessageType.RESTORE, getSupportFragmentManager(), 3);
				break;

			case PermissionP:
				StorageAccessFragment.show(getSupportFragmentManager(), 2, 3);
				break;

			default:
				runRestoreFlow();
				break;
		}
	}

	void runRestoreFlow() {
		// With no backup data this shows the missing-card notice. Otherwise perform, on the UI
		// thread, starts a second background pass that migrates again and then opens
		// SettingActivity with key_process_type false under request code 3.
		runOnBackgroundThread(new SdCardCallback() {
			@Override
			public void onUnavailable() {
				callCardMissingNotice(SdCardBaseActivity.this);
			}

			private void startStoreSettings() {
				startActivityForResult(getStoreIntent(SdCardBaseActivity.this), 3);
			}

			@Override
			public void perform() {
				runOnBackgroundThread(this::startStoreSettings);
			}
		});
	}

	void deleteFromSdCard() {
		AnalyticsTracker.trackEvent("【Click】SDカードを使う", "【削除する】", null);

		switch (resolveStorageState()) {
			case NotExists:
				MessageDialogFragment3.newMessageInstance(R.string.sd_card_base_dialog_message)
						.show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
				break;

			case PermissionR:
				deleteWithPermission();
				break;

			case PermissionQ:
				MessageFragment.show(MessageFragment.MessageType.DELETE, getSupportFragmentManager(), 4);
				break;

			case PermissionP:
				StorageAccessFragment.show(getSupportFragmentManager(), 3, 4);
				break;

			default:
				runDeleteFlow();
				break;
		}
	}

	@Override
	public void onResult(int callBackCode, boolean isGranted) {
		if (isGranted) {
			switch (callBackCode) {
				case 4:
					runDeleteFlow();
					break;

				case 3:
					runRestoreFlow();
					break;

				case 2:
					runSaveFlow();
					break;
			}
		} else {
			hideProgress();
		}
	}

	void runDeleteFlow() {
		// When backups exist this shows the yes/no confirmation; its positive answer returns
		// through getCallback with id 1.
		runOnBackgroundThread(new SdCardCallback() {
			@Override
			public void perform() {
				callRestoreConfirm(SdCardBaseActivity.this);
			}

			@Override
			public void onUnavailable() {
				callCardMissingNotice(SdCardBaseActivity.this);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = ScrollFormBinding.inflate(getLayoutInflater());
		setToolbarViews(new ToolbarViews(binding.footer.getRoot(), binding.section));
		updateOrientation();
		setContentView(binding.getRoot());

		DataDefenderToolbar tb = bindToolbar();
		// Without a toolbar, setup stops here, so fromExternal, the click listeners and the
		// storage dialog are all skipped.
		if (tb == null) {
			return;
		}

		tb.setTitle(R.string.sd_card_base_title);
		tb.setOnToolbarListener(this::onToolbarButtonClick);
		tb.setRefreshButtonVisible(false);

		Intent intent = getIntent();
		if (intent != null) {
			fromExternal = intent.getBooleanExtra("extra_key_from_extra", false);
		}

		binding.rowThree.setOnClickListener(this::onSaveButtonClick);
		binding.rowTwo.setOnClickListener(this::onRestoreButtonClick);
		binding.rowOne.setOnClickListener(this::onDeleteButtonClick);

		hideProgress();

		LowMemoryChecker.checkAndNotifyLowMemory(this);

		// Shown on every creation, including recreation, while a removable SD path is reported.
		if (StringUtils.isNotEmpty(BaseStorageUtility.getRemovableSDPath())) {
			if (!areViewsBound()) {
				return;
			}
			MessageDialogFragment3.newMessageInstance(R.string.storage_access_dialog)
				.show(getSupportFragmentManager(), null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While cleanup runs, the back key returns false without calling super, so the default
		// back handling is skipped.
		if (isLoaderRunning() && keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the backup mode each time the screen comes back to the foreground.
		BaseStorageUtility.setBackupMode(BaseStorageUtility.BackupMode.DEFAULT);
		AnalyticsTracker.trackScreenView("SDカードを使う");
	}

	/**
	 * Static accessors give anonymous classes and other code in the package access to private
	 * state.
	 */
	static CleanSdBackupTask getLoader(SdCardBaseActivity activity) {
		return activity.loader;
	}

	static void setLoader(SdCardBaseActivity activity, CleanSdBackupTask value) {
		activity.loader = value;
	}

	static Intent getStoreIntent(SdCardBaseActivity activity) {
		return activity.buildStoreIntent();
	}

	static void callRestoreConfirm(SdCardBaseActivity activity) {
		activity.displayRestoreConfirm();
	}

	private void displayRestoreConfirm() {
		if (!areViewsBound()) {
			return;
		}
		// Dialog id 1 is the value getCallback's onPositive treats as the delete confirmation.
		int description = R.string.dialog_yes;
		MessageDialogFragment3.newMessageNegativeInstance(R.string.sd_card_base_dialog_message_2, description, R.string.dialog_no, null, 1).show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
	}

	static void callCardMissingNotice(SdCardBaseActivity activity) {
		activity.displayCardMissingNotice();
	}

	private void displayCardMissingNotice() {
		if (!areViewsBound()) {
			return;
		}
		MessageDialogFragment3.newMessageInstance(R.string.sd_card_base_dialog_message_3).show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
	}

	private Intent buildRestoreIntent() {
		Intent intent = new Intent(this, SettingActivity.class);
		// Extras from the launching intent are copied first, so the two puts below override any
		// extras with the same names.
		intent.putExtras(getIntent());
		intent.putExtra("key_process_type", true);
		intent.putExtra("key_from_external", fromExternal);
		return intent;
	}

	private Intent buildStoreIntent() {
		Intent intent = new Intent(this, SettingActivity.class);
		intent.putExtras(getIntent());
		intent.putExtra("key_process_type", false);
		intent.putExtra("key_from_external", fromExternal);
		return intent;
	}

	/**
	 * loader is non-null only between its creation in onPositive and onFinished.
	 */
	private boolean isLoaderRunning() {
		return loader != null;
	}

	private void launchRestoreSettings() {
		startActivityForResult(buildRestoreIntent(), 1);
	}

	private void onToolbarButtonClick(DataDefenderToolbar.ToolbarButton button) {
		// Only the back button is handled, and only when no cleanup is running.
		if (button != DataDefenderToolbar.ToolbarButton.BACK) {
			return;
		}
		if (isLoaderRunning()) {
			return;
		}
		finish();
	}

}
