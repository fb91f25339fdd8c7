/*
 * Fragment base that binds the restore service, deletes cloud media in a background task and walks
 * a numbered restore flow. dispatchTask sends modes 1, -201 and 3 to onStartRestore, a
 * worker-thread backup-status request and startMediaDelete; any other mode goes to the superclass.
 * The deleteTask field is set by startMediaDelete and cleared by onDeleteTaskEnded, which the task
 * calls when it finishes or retries. runRestoreStep moves from step to step until a dialog stops
 * it, and onDialogPositive picks the flow up again from the request code of the answered dialog.
 * Subclasses supply onRestoreReady, getStorageStoreLength and createRestoreStatus.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.backup.modules.ModuleType;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.talrino.ErrorDialog;
import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;
import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment2;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.TermsLinkDialogFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceAvailability;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaDeleteResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaDeleteSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.RestoreProcessService2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import com.lanretix.android.welsavio.R;

/**
 * Base for cloud media screens: binds the restore service, runs one media delete at a time, and
 * chains restore steps through dialogs whose request codes come back in onDialogNegative and
 * onDialogPositive.
 */
public abstract class AbstractCloudMediaFragment extends CloudAlbumListFragment2 implements CloudUploadCallback {
	private static final String dialogTag = "h0";
	/**
	 * Set in onActivityCreated from the DataMoveTabFragment parent of a PreviewDataFragment; it
	 * stays null when no such fragment is found.
	 */
	protected DataMoveTabFragment.TabController browseCallback = null;

	/**
	 * Copies the requested media into its own list and keeps an offset into it, so a retry can
	 * resume from the first batch not yet confirmed.
	 */
	public static class CloudMediaDeleteTask extends CloudMediaTaskBase {
		private final List pendingMedia;
		/**
		 * Index of the first media not yet confirmed deleted; it moves forward only after a whole
		 * batch succeeds.
		 */
		private int offset;
		private FragmentViewUpdater viewUpdater;

		CloudMediaDeleteTask(ActivityProvider activityProvider, String accessToken) {
			super(activityProvider, accessToken);
			pendingMedia = new ArrayList();
		}

		@Override
		protected Boolean doInBackground(Object... voids) {
			return deleteInBackground(voids);
		}

		@Override
		protected NotificationBuilderBase.Operation createNotificationSpec() {
			return CloudNotifier.CloudMediaAction.CLOUD_MEDIA_DELETE;
		}

		@Override
		protected void onRetryRequested() {
			// owner is null when the provider is not a CloudUploadCallback, and then no retry is
			// sent.
			if(owner != null
					&& callback != null) {
				owner.onDeleteTaskEnded();
				// The retry carries the full list plus the current offset. onDeleteTaskEnded runs first
				// so startMediaDelete accepts the new request.
				callback.onResultData(true, 3, new MediaIdListRequest(pendingMedia, offset));
			}
		}

		@Override
		protected void onTaskFinished(boolean clouded, boolean complete, TalriNoApiResponse lastResponse) {
			if(owner == null) { return; }

			// Clearing the owner's task before onDeleteFinished lets that handler start a new
			// delete without startMediaDelete rejecting it as already running.
			owner.onDeleteTaskEnded();
			host.getActivityHelper().dismissSafely();
			// Removes the progress notification that deleteInBackground kept updating under the
			// same id.
			cancelNotification(330);
			owner.onDeleteFinished(complete);
		}

		@Override
		protected void onTaskError(TalriNoApiResponse lastResponse) {
			// lastResponse is set by deleteInBackground only when a batch came back null or
			// unsuccessful.
			if(owner != null) { owner.onDeleteError(lastResponse); }
		}

		// Deletes the pending media in batches of at most 99 ids, remembering the offset reached
		protected Boolean deleteInBackground(Object... voids) {
			// The request needs the callback for its socket timeout, so without one the task fails
			// at once.
			if(callback == null) { return Boolean.valueOf(false); }
			final int mediaCount = pendingMedia.size();
			updateNotification(330, offset, mediaCount);

			// i moves forward only inside the inner loop. For 250 media from offset 0, the batches
			// cover indexes 0-98, 99-197 and 198-249, and offset becomes 99, 198 and then 250. A
			// null entry uses up an index but adds no id, so a batch can hold fewer than 99 ids.
			for(int i=offset; i < mediaCount;) {
				List mediaIds = new ArrayList();

				while(i < mediaCount && mediaIds.size() < 99) {
					ICloudMedia media = (ICloudMedia) pendingMedia.get(i);
					if(media != null) { mediaIds.add(media.getMediaId()); }
					i++;
				}

				DebugLog.debug("delete requestIds count:"+mediaIds.size());
				// Checked before and after the blocking request, since getActivity() can become null while
				// the request runs.
				if(host.getActivity() == null) { return Boolean.valueOf(false); }

				MediaDeleteResponse response = null;

				try {
					// Any exception is only logged; response stays null and the check below treats
					// it as a failure.
					response = (MediaDeleteResponse) new MediaDeleteSynchronousRequest(this.getToken(), callback.getDisplayPreferences().getSocketTimeout())
					.addMediaIds(mediaIds)
					.run();
				}
				catch(Throwable e) { DebugLog.error(e); }
				if(host.getActivity() == null) { return Boolean.valueOf(false); }

				// On failure offset still points at the start of this batch, so a retry sends the
				// whole batch again.
				if(response == null || !response.isSuccess()) {
					lastResponse = response;
					return Boolean.valueOf(false);
				}

				offset = i;
				updateNotification(330, offset, mediaCount);
			}

			// Reached only when every batch succeeded.
			broadcastImageDataChange(viewUpdater, true);
			return Boolean.valueOf(true);
		}

		CloudMediaDeleteTask(ActivityProvider activityProvider, String accessToken, MediaIdListRequest requestParams, FragmentViewUpdater updateCallback) {
			this(activityProvider, accessToken);
			// With null params the list is empty and offset is 0, so deleteInBackground skips the
			// loop and reports success.
			if(requestParams != null) {
				offset = requestParams.getOffset();
				pendingMedia.addAll(requestParams.getMediaList());
			}
			viewUpdater = updateCallback;
		}
	}

	protected abstract static class CloudMediaTaskBase extends CloudAlbumListFragment2.CloudBaseTask {
		protected final CloudUploadCallback owner;

		public CloudMediaTaskBase(ActivityProvider activityProvider, String accessToken) {
			super(activityProvider, accessToken);
			// Subclass callbacks check owner for null before calling it.
			owner = activityProvider instanceof CloudUploadCallback ? (CloudUploadCallback) activityProvider : null;
		}
	}

	/**
	 * Shared by every instance; here it is only reset to zero when dialog request code 6 is
	 * confirmed.
	 */
	protected static AtomicInteger requestCounter = new AtomicInteger();

	private RestoreProcessService2 restoreService;
	FragmentViewUpdater mediaLoader;
	private CloudMediaDeleteTask deleteTask = null;
	/**
	 * Set true by dialog code 5 and false by dialog code 11; the configure step reads it, and
	 * false skips the Wi-Fi check.
	 */
	private boolean streamMode = true;
	private final ServiceConnection serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface can yield null, and then no callback is registered and
				// onRestoreReady is not called.
				restoreService = RestoreProcessService2.RestoreProcessStub.asInterface(service);
				if(restoreService == null) { return; }

				try {
					IProcessServiceCallback.Stub statusClient = createRestoreStatus();
					if(statusClient != null) { restoreService.setCallback(statusClient); }
				}
				catch(Throwable e) { DebugLog.warn(e); }

				// onRestoreReady runs only while getActivity() is non-null. A connection that arrives later
				// does not trigger it.
				if(getActivity() != null) { onRestoreReady(); }
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				if(restoreService == null) { return; }
				try {
					IProcessServiceCallback.Stub statusClient = createRestoreStatus();
					if(statusClient != null) { restoreService.removeCallback(statusClient); }
				}
				catch(Throwable e) { DebugLog.warn(e); }
				// Cleared so isServiceBound and isFeatureEnabled report the service as gone.
				restoreService = null;
			}
		};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentManager fm = getFragmentManagerSafely();
		if(fm == null) { return; }

		// Every PreviewDataFragment is checked, so when several match, the last one's parent
		// supplies browseCallback.
		List list = fm.getFragments();
		if(!list.isEmpty()) {
			for(Fragment fragment : (List<Fragment>) list) {
				if(fragment instanceof PreviewDataFragment) {
					fragment = fragment.getParentFragment();
					if(fragment instanceof DataMoveTabFragment) {
						browseCallback = ((DataMoveTabFragment) fragment).getTabController();
					}
				}
			}
		}

	}
	protected boolean isCloudMediaDownloaded() {
		// Returns false whenever the service is not bound, because isFeatureEnabled does.
		return isFeatureEnabled(CloudAwareProcess.CloudProcessType.CLOUD_MEDIA_DL);
	}

	protected boolean isServiceBound() { return (restoreService != null); }

	protected void bindRestoreService() {
		Context context = getActivity();
		if(context == null) { return; }

		Intent serviceIntent = new Intent(context, RestoreProcessService.class);
		// restoreService stays null until onServiceConnected runs later, so callers cannot use it
		// right after this call.
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	protected void releaseRestoreService() {
		// Nothing is unbound when no connection was recorded.
		if(restoreService == null) { return; }

		try {
			IProcessServiceCallback.Stub statusClient = createRestoreStatus();
			if(statusClient != null) { restoreService.removeCallback(statusClient); }
		}
		catch(Throwable e) { DebugLog.error(e); }
		restoreService = null;

		Context context = getActivity();
		if(context == null) { return; }
		context.unbindService(serviceConnection);
	}

	protected boolean isFeatureEnabled(BaseProcess.ProcessType featureType) {
		if(restoreService == null) { return false; }
		boolean enabled = false;
		// The service is asked by the enum constant's name; any exception is logged and the answer
		// is false.
		try { enabled = restoreService.isPackageRestorable(featureType.name()); }
		catch(Throwable e) { DebugLog.error(e); }
		return enabled;
	}

	private boolean showStorageDialogIfNeeded() {
		FragmentActivity context = getActivity();
		if(context == null) { return false; }
		int prefs = CloudBackupPrefs.getInstance(context).getTypeStatus(ModuleType.CLOUD_MEDIA);
		// Type status 2 with media not yet downloaded shows dialog code 3, and true tells the
		// agreement step to stop and wait for the answer.
		if(prefs == 2 && !isCloudMediaDownloaded()) {
			showNoCapacityDialog();
			return true;
		}
		return false;
	}

	private boolean isStorageInsufficient() {
		final long storeLength = getStorageStoreLength();
		final long usableSpace = StorageUtils.getUsableSpace(BaseStorageUtility.getPrimaryStorageRoot());
		DebugLog.debug("storageStoreLength="+storeLength+" , storageUsableSpace="+usableSpace);
		// Equal values count as enough space; for example, 500 needed against 500 usable returns
		// false and the flow goes on.
		if(storeLength <= usableSpace) { return false; }
		FragmentManager fm = getFragmentManagerSafely();
		if(fm == null) { return false; }

		// Request code 4 has no case in onDialogPositive here, so the superclass handles the
		// answer.
		MessageDialogFragment3.newMessagePositiveTargetInstance(
				R.string.cloud_album_list_error_dialog, 
				R.string.dialog_ok,
				this, 4)
				.show(fm, MessageDialogFragment3.TAG);
		return true;
	}

	private void showStorageNoticeDialog() {
		FragmentManager fm = getFragmentManagerSafely();
		if(fm == null) { return; }

		// Request code 2 has no case here either, so in this class the flow stops at this notice.
		MessageDialogFragment3.newMessagePositiveTargetInstance(R.string.auto_backup_settings_dialog_message, 
				R.string.dialog_ok,
				this, 2)
				.show(fm, MessageDialogFragment3.TAG);
	}

	private void showNoCapacityDialog() {
		FragmentManager fm = getFragmentManagerSafely();
		if(fm == null) { return; }

		// A positive answer (code 3) stops RestoreProcessService and resumes at the storage step,
		// past the permission and agreement steps.
		MessageDialogFragment3.newMessageNegativeInstance(R.string.auto_backup_settings_dialog_message_5, R.string.dialog_yes, R.string.dialog_no, this, 3)
				.show(fm, MessageDialogFragment3.TAG);
	}

	@Override
	public void onDeleteFinished(boolean complete) {}
	@Override
	protected boolean dispatchTask(String accessToken, int mode, Object data) {
		// Modes come back here from onResultData, for example 1 from RESTORE_STEP_FINISHED and 3
		// from startMediaDelete when the token is empty.
		if(mode == 1) {
			onStartRestore();
			return true;
		}
		else if(mode == -201) {
			startBackupStatusThread(accessToken);
			return true;
		}
		else if(mode == 3) {
			DebugLog.debug("mode == REQUEST_AU_TOKEN_MODE_DELETE");
			startMediaDelete((MediaIdListRequest) data);
			return true;
		}
		return super.dispatchTask(accessToken, mode, data);
	}

	private void onTokenExpired() {
		// Runs mode -201 again through onResultData, which dispatchTask sends back to
		// startBackupStatusThread.
		onResultData(true, -201, null);
	}

	private void handleBackupStatus(BackupStatusResponse backupStatusResponse) { onBackupStatusReceived(backupStatusResponse); }

	private void requestBackupStatus(String accessToken) {
		if(getActivity() == null) { return; }

		try {
			// A blocking request made on the thread started by startBackupStatusThread; the
			// activity is checked again once it returns.
			BackupStatusResponse backupStatusResponse = new BackupStatusSynchronousRequest(accessToken, getDisplayPreferences().getSocketTimeout()).run();
			if(getActivity() == null) { return; }
			if(backupStatusResponse != null
					&& backupStatusResponse.isSuccess()) {
				// A successful response is handled on the UI thread and returns before the dismiss
				// at the end.
				runOnUiThreadSafely(() -> handleBackupStatus(backupStatusResponse));
				return;
			}

			// A retryable failure goes through onTokenExpired; any other failure shows an error
			// dialog with request code 0.
			if(ErrorDialog.isRetryableResponse(backupStatusResponse)) {
				DebugLog.info("トークン期限切れ");
				runOnUiThreadSafely(() -> onTokenExpired());
			}
			else {
				FragmentManager fm = getFragmentManagerSafely();
				if(fm == null || requireContext() == null) { return; }
				ErrorDialog dialog = ErrorDialog.newResponseDialog(requireContext(), 
						backupStatusResponse, this, 0);
				dialog.show(fm);
			}
		}
		catch(HttpRequestException requestException) {
			DebugLog.error(requestException);
			FragmentManager fm = getFragmentManagerSafely();
			if(fm == null || requireContext() == null) { return; }
			ErrorDialog.newExceptionDialog(requireContext(), requestException, this, 0).show(fm);
		}
		catch(Throwable e) { DebugLog.error(e); }
		// Reached after the retry, error-dialog and caught-exception paths, but not after success
		// or after an early return for a missing fragment manager.
		runOnUiThreadSafely(() -> dismissSafely());
	}

	private void startBackupStatusThread(String accessToken) { 
		new Thread(() -> requestBackupStatus(accessToken)).start(); 
	}

	/**
	 * Default hook that ignores the status and returns false; subclasses override it.
	 */
	protected boolean onBackupStatusReceived(BackupStatusResponse response){ return false; }

	@Override
	public void onDeleteError(TalriNoApiResponse lastResponse) {
		// A successful response means no error to report.
		if(lastResponse != null
				&& lastResponse.isSuccess()) {
			return;
		}

		if(lastResponse != null
				&& "01001".equals(lastResponse.code)) {
			showErrorMessage(getString(R.string.abstract_cloud_media_text), 9);
		}
		else {
			isRetryable(lastResponse, 9);
		}
	}

	@Override
	public void onDeleteTaskEnded() { deleteTask = null; }

	@Override
	protected boolean onDialogNegative(int requestCode, Bundle data) {
		// Only codes 10 to 12 are tracked here; every negative answer still goes on to the
		// superclass.
		if(getActivity() == null) { return super.onDialogNegative(requestCode, data); }

		switch (requestCode) {
		case 10:
			AnalyticsTracker.trackEvent("\u3010Click\u3011Wi-Fi\u63a5\u7d9a\u63a8\u5968\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u623b\u3059\u5b9f\u884c\u524d",
					"\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011", null);
			break;
		case 11:
			AnalyticsTracker.trackEvent("\u3010Click\u3011\u52d5\u753b\u30d5\u30a1\u30a4\u30eb\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7",
					"\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011", null);
			break;
		case 12:
			AnalyticsTracker.trackEvent("\u3010Click\u3011\u52d5\u753b\u30d5\u30a1\u30a4\u30eb\u518d\u751f\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7",
					"\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011", null);
			break;
		default: break;
		}
		return super.onDialogNegative(requestCode, data);
	}

	@Override
	protected boolean onDialogPositive(int requestCode, Bundle data) {
		// Handled codes return true; any other code returns what the superclass decides.
		if(getActivity() == null) { return super.onDialogPositive(requestCode, data); }
		switch (requestCode) {
		case 3:
			FragmentActivity context = getActivity();
			if(context == null) { break; }
			RestoreProcessService.stop(context);
			runRestoreStep(RESTORE_STEP_STORAGE);
			break;
		case 5:
			streamMode = true;
			// Code 5 chooses streaming and restarts the flow at the first step.
			runRestoreStep(RESTORE_STEP_PERMISSION);
			break;
		case 6:
			requestCounter.set(0);
			break;
		
		case 8:
			onBackupStatusEmpty();
			break;
		case 10:
			AnalyticsTracker.trackEvent("\u3010Click\u3011Wi-Fi\u63a5\u7d9a\u63a8\u5968\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u623b\u3059\u5b9f\u884c\u524d",
					"\u3010\u958b\u59cb\u3059\u308b\u3011", null);
			// The Wi-Fi dialog was accepted, so the flow goes straight to the finished step.
			runRestoreStep(RESTORE_STEP_FINISHED);
			break;
		case 11:
			AnalyticsTracker.trackEvent("\u3010Click\u3011\u52d5\u753b\u30d5\u30a1\u30a4\u30eb\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7",
					"\u3010\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3057\u3066\u518d\u751f\u3011", null);
			// Code 11 chooses downloading, so the configure step will skip the Wi-Fi check.
			streamMode = false;
			runRestoreStep(RESTORE_STEP_PERMISSION);
			break;
		case 12:
			AnalyticsTracker.trackEvent("\u3010Click\u3011\u52d5\u753b\u30d5\u30a1\u30a4\u30eb\u518d\u751f\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7",
					"\u3010\u518d\u751f\u3059\u308b\u3011", null);
			onPlayMedia();
			break;
		default: return super.onDialogPositive(requestCode, data);
		}
		return true;
	}
	
	protected void onBackupStatusEmpty(){}

	protected void onStartRestore() {}

	protected void onPlayMedia() {}

	// An empty token asks for a new one; dispatchTask comes back here with mode 3
	private void startMediaDelete(MediaIdListRequest requestParams) {
		// Only one delete task exists at a time; a second request is dropped, not queued.
		if(deleteTask != null) {
			DebugLog.debug("already started MediaDeleteTask");
			return;
		}
		DebugLog.debug("param:"+requestParams);
		if(requestParams != null) {
			List mediaList = requestParams.getMediaList();
			if(mediaList != null) {
				for(int i=0; i < mediaList.size(); i++) {
					DebugLog.debug("param media["+i+"]:"+(ICloudMedia) mediaList.get(i));
				}
			}
			DebugLog.debug("param offset:"+requestParams.getOffset());
		}

		// Returns before showing any view when the fragment is detached.
		if(getActivity() == null) { return; }
		showViewSafely();
		String accessToken = token;

		if(StringUtils.isEmpty(accessToken)) {
			onResultData(false, 3, requestParams);
			return;
		}

		// mediaLoader may be null; the task passes it to broadcastImageDataChange only after every
		// batch has succeeded.
		deleteTask = new CloudMediaDeleteTask(this, accessToken, requestParams, mediaLoader);
		deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	protected void deleteMedia(CloudBrowseMedia media) {
		// A request for one item that starts at its first entry.
		startMediaDelete(new MediaIdListRequest(media));
	}

	protected void deleteMediaList(List mediaList) {
		// Offset 0 so the whole list is deleted from the start.
		startMediaDelete(new MediaIdListRequest(mediaList, 0));
	}

	protected void showDeleteConfirmDialog() {
		FragmentManager fragmentManager = getFragmentManagerSafely();
		if(fragmentManager == null) { return; }

		// Request code 8 leads to onBackupStatusEmpty in onDialogPositive.
		MessageDialogFragment3.newMessageNegativeInstance(R.string.abstract_cloud_media_dialog_message_4, R.string.abstract_cloud_media_dialog_message_3, R.string.dialog_cancel, this, 8)
		.show(fragmentManager, MessageDialogFragment3.TAG);
	}

	protected void showDownloadConfirmDialog() {
		FragmentManager fragmentManager = getFragmentManagerSafely();
		if(fragmentManager == null) { return; }

		// A positive answer (code 5) turns on streaming and starts the restore flow.
		MessageDialogFragment3.newMessageNegativeInstance(R.string.abstract_cloud_media_dialog_message_6, R.string.abstract_cloud_media_dialog_message_5, R.string.dialog_cancel, this, 5)
		.show(fragmentManager, MessageDialogFragment3.TAG);
	}

	protected void showPlayConfirmDialog() {
		FragmentManager fragmentManager = getFragmentManagerSafely();
		if(fragmentManager == null) { return; }

		// A positive answer (code 12) calls onPlayMedia; a negative one is tracked and passed to
		// the superclass.
		MessageDialogFragment2.newInstance(R.string.abstract_cloud_media_dialog_message_8, null, 
				R.string.abstract_cloud_media_dialog_message_7, R.string.dialog_cancel, this, 12)
		.show(fragmentManager, MessageDialogFragment3.TAG);
	}

	/**
	 * True from task creation until onDeleteTaskEnded runs at finish or retry.
	 */
	protected boolean isTaskRunning() { return deleteTask != null; }

	protected void showDownloadErrorDialog(String message) {
		FragmentManager fragmentManager = getFragmentManagerSafely();
		if(fragmentManager != null) {
			// A positive answer (code 11) restarts the restore flow in download mode.
			MessageDialogFragment2.newInstance(R.string.abstract_cloud_media_dialog_message, message,
					R.string.abstract_cloud_media_dialog_message_2, R.string.dialog_cancel, 
					this, 11)
			.show(fragmentManager, MessageDialogFragment3.TAG);
		}
	}

	abstract protected void onRestoreReady();
	abstract protected long getStorageStoreLength();
	abstract protected IProcessServiceCallback.Stub createRestoreStatus();

	/**
	 * The numeric order matters, because the default case moves on with step+1.
	 */
	private static final int RESTORE_STEP_PERMISSION = 0;
	private static final int RESTORE_STEP_AGREE = 1;
	private static final int RESTORE_STEP_STORAGE = 2;
	private static final int RESTORE_STEP_DOWNLOAD = 3;
	private static final int RESTORE_STEP_CONFIGURE = 4;
	private static final int RESTORE_STEP_FINISHED = 5;
	// Walks the restore steps in order, stopping where a dialog waits for the user's answer
	protected void runRestoreStep(int step) {
		if(getActivity() == null) { return; }
		switch(step){
		case RESTORE_STEP_PERMISSION:
			// The storage notice is skipped when media is already downloaded or the device check
			// fails; otherwise dialog code 2 ends the chain.
			if(isCloudMediaDownloaded() || !DeviceAvailability.isAvailable(getActivity())) { runRestoreStep(RESTORE_STEP_AGREE); }
			else { showStorageNoticeDialog(); }
			break;
		case RESTORE_STEP_AGREE:
			// When showStorageDialogIfNeeded shows a dialog, the chain waits for its answer.
			if(isCloudMediaDownloaded() || !showStorageDialogIfNeeded()) { runRestoreStep(RESTORE_STEP_STORAGE); } break;
		case RESTORE_STEP_STORAGE:
			// Insufficient space shows dialog code 4 and ends the chain.
			if(!isStorageInsufficient()) { runRestoreStep(RESTORE_STEP_DOWNLOAD); } break;
		case RESTORE_STEP_DOWNLOAD:
			// This step does nothing itself and moves on.
			runRestoreStep(RESTORE_STEP_CONFIGURE); break;
		case RESTORE_STEP_CONFIGURE:
			// Download mode finishes without the Wi-Fi check. In stream mode with media already
			// downloaded, the step ends without reaching FINISHED.
			if(!streamMode) { runRestoreStep(RESTORE_STEP_FINISHED); break; }
			if(!isCloudMediaDownloaded()) {
				if(getActivity() == null) { return; }
				// Wi-Fi finishes the flow at once; otherwise dialog code 10 asks first, and its
				// positive answer jumps to FINISHED.
				if(NetworkUtils.isWifiConnected(getSafeContext())) {
					runRestoreStep(RESTORE_STEP_FINISHED);
				}
				else {

					AnalyticsTracker.trackScreenView("Wi-Fi\u63a5\u7d9a\u63a8\u5968\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u623b\u3059\u5b9f\u884c\u524d");
					FragmentManager fm = getFragmentManagerSafely();
					if(fm != null) {
						TermsLinkDialogFragment.newInstance(this, 10).show(fm, dialogTag);
					}
				}
			}
			break;
		case RESTORE_STEP_FINISHED:
			// Through dispatchTask mode 1 this leads to onStartRestore.
			onResultData(false, 1, null);
			break;
		default:
			// Only values outside 0 to 5 get here: a negative step counts up to the permission
			// step (for example -2, -1, 0), and values above 5 do nothing.
			if(step < RESTORE_STEP_FINISHED) { runRestoreStep(step+1); }
		}
	}
}
