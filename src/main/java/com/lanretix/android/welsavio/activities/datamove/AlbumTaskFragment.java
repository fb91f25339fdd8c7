/*
 * Runs the album operations of a cloud album list screen as background AsyncTasks on the
 * thread-pool executor: fetching or setting a cover, fetching album info, renaming, and deleting.
 * Each kind has one slot, and its start method refuses to run while that slot is filled. With an
 * empty token, a start method reports failure through onResultData instead of running. A task
 * copies its request fields in bindParams and makes one synchronous request off the main thread.
 * It then empties its slot through an end hook before passing the result to the matching result
 * callback.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;
import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumBaseRequest;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumDeleteResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumDeleteSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumGetCoverResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumGetCoverSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumGetInfoResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumGetInfoSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSetAlbumInfoResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSetAlbumInfoSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSetCoverResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSetCoverSynchronousRequest;

import java.util.Collections;
import java.util.List;
import com.lanretix.android.welsavio.R;

/**
 * Subclasses start operations through short helpers such as deleteAlbum, getAlbumInfo and
 * setAlbumIdAndTitle, and override the empty result hooks. The CloudTaskCallback methods here
 * receive task outcomes, because each task casts its host to that interface.
 */
public abstract class AlbumTaskFragment extends CloudAlbumListFragment2 implements CloudTaskCallback
{
	/**
	 * Each field holds the running task of one kind, or null when none runs. A non-null value
	 * makes the matching start method log and return. The field is emptied by the matching end
	 * hook, retry or cancel method.
	 */
	private AlbumTaskFragment.GetCoverTask getCoverTask = null;
	private AlbumTaskFragment.SetCoverTask setCoverTask = null;
	private AlbumTaskFragment.SetAlbumInfoTask setAlbumInfoTask = null;
	private AlbumTaskFragment.GetAlbumInfoTask getAlbumInfoTask = null;
	private AlbumTaskFragment.DeleteAlbumTask deleteAlbumTask = null;

	/**
	 * Id and title of the rename in progress, stored by setAlbumIdAndTitle and read by setLoading.
	 * They are not cleared after use, so a later setLoading call sees the last values.
	 */
	private String pendingAlbumId = null;
	private String pendingAlbumTitle = null;

	/**
	 * Back-key condition returned by getVisibilityCondition; isBackKeyConsumed always returns
	 * false.
	 */
	final BaseScreenFragment.VisibilityCondition backKeyHandler = () -> isBackKeyConsumed();

	@Override
	public BaseScreenFragment.VisibilityCondition getVisibilityCondition()
	{
		return backKeyHandler;
	}

	/**
	 * The callback hooks below are used by the tasks only to empty their own slot, each hook
	 * named after the task whose slot it empties.
	 */
	@Override
	public void onDeleteAlbumTaskEnded()
	{
		deleteAlbumTask = null;
	}

	@Override
	public void onGetCoverTaskEnded()
	{
		getCoverTask = null;
	}

	@Override
	public void onSetAlbumInfoTaskEnded()
	{
		setAlbumInfoTask = null;
	}

	/**
	 * Cancels with interruption allowed and empties the slot at once, so isDeleteRunning reports
	 * false straight away.
	 */
	protected void cancelDeleteTask()
	{
		if (null != deleteAlbumTask) {
			deleteAlbumTask.cancel(true);
			deleteAlbumTask = null;
		}
	}

	protected void cancelSetCoverTask()
	{
		if (null != setCoverTask) {
			setCoverTask.cancel(true);
			setCoverTask = null;
		}
	}

	protected void cancelSetInfoTask()
	{
		if (null != setAlbumInfoTask) {
			setAlbumInfoTask.cancel(true);
			setAlbumInfoTask = null;
		}
	}

	protected void cancelGetInfoTask()
	{
		if (null != getAlbumInfoTask) {
			getAlbumInfoTask.cancel(true);
			getAlbumInfoTask = null;
		}
	}

	@Override
	public void onSetCoverTaskEnded()
	{
		setCoverTask = null;
	}

	@Override
	public void onGetAlbumInfoTaskEnded()
	{
		getAlbumInfoTask = null;
	}

	/**
	 * Running state is only slot occupancy: true from the start method until an end hook, a retry
	 * or a cancel empties the slot.
	 */
	protected boolean isDeleteRunning()
	{
		return (null != deleteAlbumTask);
	}

	protected boolean isSetCoverRunning()
	{
		return (null != setCoverTask);
	}

	protected boolean isSetInfoRunning()
	{
		return (null != setAlbumInfoTask);
	}

	/**
	 * Counts only a rename in flight or a list refresh; cover, get-info and delete tasks are not
	 * included. The non-short-circuit | evaluates both checks.
	 */
	protected boolean isBusy()
	{
		return (isSetInfoRunning() | isRefreshRunning());
	}

	/**
	 * Only the set-info task is cancelled here; the other task slots are left as they are.
	 */
	@Override
	public void onDestroyView()
	{
		cancelSetInfoTask();
		super.onDestroyView();
	}

	/**
	 * Finishes a rename from the pending id and title. A false success reports the rename as
	 * failed. Otherwise each loaded album title is compared with the pending title, skipping null
	 * entries. A match shows an error dialog with code 4 and reports failure; with no match,
	 * setAlbumInfo starts the rename with error code 4.
	 */
	@Override
	public void setLoading(boolean success)
	{
		DebugLog.debug("success:" + success);
		if(!success) {
			onAlbumOperationResult(false, pendingAlbumId, pendingAlbumTitle);
			return;
		}
		// The unchecked cast expects loadedAlbums to hold search-response albums; any other
		// element type throws ClassCastException inside the loop.
		List<AlbumSearchResponse.Response.Album> albumList = (List<AlbumSearchResponse.Response.Album>) loadedAlbums;
		// Refuse the rename when another album already has the requested title
		for(AlbumSearchResponse.Response.Album album : albumList) {
			if(null == album) {
				continue;
			}
			// The album being renamed is not skipped, so renaming an album to its own current
			// title is refused as well.
			if(StringUtils.isSameText(album.getTitle(), pendingAlbumTitle, false)) {
				showErrorDialog(
						R.string.album_task_error_dialog,
						4
				);
				onAlbumOperationResult(false, pendingAlbumId, pendingAlbumTitle);
				return;
			}
		}
		setAlbumInfo(
				pendingAlbumId,
				pendingAlbumTitle,
				4
		);
	}

	/**
	 * Empty hook that receives rename outcomes, both the refusals in setLoading and the task
	 * results from onSetAlbumInfoResult; subclasses override it to react.
	 */
	protected void onAlbumOperationResult(boolean success, String albumId, String albumTitle)
	{
	}

	@Override
	public void onResponse(TalriNoApiResponse response, int errorCode)
	{
		// Returns quietly when the fragment manager is gone or the response succeeded. Error code
		// 4 gets this screen's own dialog, and every other code goes to the parent's handling.
		if(null == getSupportFragmentManager()) {
			return;
		}
		if(null != response && response.isSuccess()) {
			return;
		}
		if(4 == errorCode) {
			showErrorDialog(R.string.album_task_error_dialog_2, errorCode);
		} else {
			super.onResponse(response, errorCode);
		}
	}

	protected void onDialogDismissed()
	{
	}

	/**
	 * Button id 1 comes from the edit dialog in showEditDialog and is consumed here. Id 5 comes
	 * from the delete confirmation: it calls onDialogDismissed and then falls through, with no
	 * break, to the parent handler like any other id.
	 */
	@Override
	protected boolean onDialogPositive(int buttonId, Bundle args)
	{
		if(null == getSupportFragmentManager()) {
			return false;
		}
		switch(buttonId) {
		case 1:
			return true;
		case 5:
			onDialogDismissed();
		}
		return super.onDialogPositive(buttonId, args);
	}

	/**
	 * Shows a confirmation that names the album, using an empty name when targetAlbum is null. The
	 * dialog is tagged with 5, the id that onDialogPositive checks.
	 */
	protected void showDeleteConfirmDialog(CloudAlbum targetAlbum)
	{
		FragmentManager fragmentManager = getFragmentManagerSafely();
		if(null == fragmentManager) {
			return;
		}
		String title = ((null != targetAlbum) ?targetAlbum.getTitle() :"");
		MessageDialogFragment3.newStringMessageInstance(
				getString(R.string.album_task_dialog_message_2, title),
				R.string.album_task_dialog_message,
				R.string.dialog_no,
				this,
				5).show(
				fragmentManager,
				MessageDialogFragment3.TAG
		);
	}

	/**
	 * Opens the edit dialog tagged with id 1, which onDialogPositive consumes without further
	 * handling.
	 */
	protected void showEditDialog(
			String titleKey,
			String message,
			EditDialogFragment.Listener listener)
	{
		FragmentManager fragmentManager = getFragmentManagerSafely();
		if(null == fragmentManager) {
			return;
		}
		EditDialogFragment.newInstance(
				titleKey,
				message,
				this,
				1,
				listener
		).show(fragmentManager, EditDialogFragment.TAG);
	}

	/**
	 * Maps a task code to its start method: 1 get cover, 2 set cover, 3 set info, 4 get info, 5
	 * delete. The same numbers are used by each task's onRetryRequested. Each param is cast to
	 * that method's type, so a mismatched param throws ClassCastException. Unknown codes go to the
	 * parent, whose answer is returned.
	 */
	@Override
	protected boolean dispatchTask(String tag, int errorCode, Object param)
	{
		if(1 == errorCode) {
			startGetCover((String)param);
		} else if(2 == errorCode) {
			startSetCover((CloudAlbumListFragment2.AddMediaRequest)param);
		} else if(3 == errorCode) {
			startSetAlbumInfo((AlbumTaskFragment.SetAlbumInfoParams)param);
		} else if(4 == errorCode) {
			startGetAlbumInfo((AlbumTaskFragment.GetAlbumInfoParams)param);
		} else if(5 == errorCode) {
			startDeleteAlbum((AlbumTaskFragment.DeleteAlbumParams)param);
		} else {
			return super.dispatchTask(tag, errorCode, param);
		}
		return true;
	}

	/**
	 * Guards run in order: already running, null request, empty token. Only the empty-token case
	 * reports failure, through onResultData with code 5; the first two only log.
	 */
	protected void startDeleteAlbum(AlbumTaskFragment.DeleteAlbumParams request)
	{
		if(null != deleteAlbumTask) {
			DebugLog.debug("already started AlbumDeleteTask");
			return;
		}
		if(null == request) {
			DebugLog.debug("param is null");
			return;
		}
		DebugLog.debug("albumId:" + request.getAlbumId());
		if(StringUtils.isEmpty(token)) {
			onResultData(false, 5, request);
			return;
		}
		// The task keeps this fragment as host and runs on the shared thread pool, so it may
		// overlap tasks of the other kinds.
		deleteAlbumTask = new AlbumTaskFragment.DeleteAlbumTask(this, token, request);
		deleteAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected void deleteAlbum(String albumId)
	{
		startDeleteAlbum(new AlbumTaskFragment.DeleteAlbumParams(albumId));
	}

	/**
	 * Same guards as startDeleteAlbum, with code 2 on an empty token. Media ids are logged first,
	 * and every list element must be an ICloudMedia or the cast throws.
	 */
	protected void startSetCover(CloudAlbumListFragment2.AddMediaRequest request)
	{
		if(null != setCoverTask) {
			DebugLog.debug("already started AlbumSetCoverTask");
			return;
		}
		if(null == request) {
			DebugLog.debug("param is null");
			return;
		}
		DebugLog.debug("albumId:" + request.getAlbumId());
		List mediaList = request.getMediaList();
		if(null != mediaList) {
			for(Object media : mediaList) {
				DebugLog.debug("media:" + ((ICloudMedia)media).getMediaId());
			}
		}
		if(StringUtils.isEmpty(token)) {
			onResultData(false, 2, request);
			return;
		}
		setCoverTask = new AlbumTaskFragment.SetCoverTask(this, token, request);
		setCoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Wraps one media item in a single-element set-cover request for the album, with code 2, the
	 * set-cover code in dispatchTask.
	 */
	protected void setCoverFromMedia(String albumId, CloudAlbumMedia media)
	{
		List<CloudAlbumMedia> mediaList = Collections.singletonList(media);
		CloudAlbumListFragment2.AddMediaRequest request = new CloudAlbumListFragment2.AddMediaRequest(albumId, mediaList, 0);
		request.setErrorCode(2);
		startSetCover(request);
	}

	/**
	 * Same guards as startDeleteAlbum, with code 3 on an empty token.
	 */
	protected void startSetAlbumInfo(AlbumTaskFragment.SetAlbumInfoParams request)
	{
		if(null != setAlbumInfoTask) {
			DebugLog.debug("already started AlbumSetAlbumInfoTask");
			return;
		}
		if(null == request) {
			DebugLog.debug("param is null");
			return;
		}
		DebugLog.debug("albumId:" + request.getAlbumId());
		DebugLog.debug("title:" + request.getAlbumTitle());
		if(StringUtils.isEmpty(token)) {
			onResultData(false, 3, request);
			return;
		}
		setAlbumInfoTask = new AlbumTaskFragment.SetAlbumInfoTask(this, token, request);
		setAlbumInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The errorCode argument becomes the request's error code; the rename path in setLoading
	 * passes 4.
	 */
	protected void setAlbumInfo(String albumId, String title, int errorCode)
	{
		AlbumTaskFragment.SetAlbumInfoParams request
				= new AlbumTaskFragment.SetAlbumInfoParams(errorCode, albumId, title);
		startSetAlbumInfo(request);
	}

	/**
	 * Same guards as startDeleteAlbum, with code 4 on an empty token.
	 */
	protected void startGetAlbumInfo(AlbumTaskFragment.GetAlbumInfoParams request)
	{
		if(null != getAlbumInfoTask) {
			DebugLog.debug("already started AlbumGetInfoTask");
			return;
		}
		if(null == request) {
			DebugLog.debug("param is null");
			return;
		}
		DebugLog.debug("albumId:" + request.getAlbumId());
		if(StringUtils.isEmpty(token)) {
			onResultData(false, 4, request);
			return;
		}
		getAlbumInfoTask = new AlbumTaskFragment.GetAlbumInfoTask(this, token, request);
		getAlbumInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Requests page 1 with one item per page.
	 */
	protected void getAlbumInfo(String albumId)
	{
		startGetAlbumInfo(
				new AlbumTaskFragment.GetAlbumInfoParams(
						albumId,
						1,
						1
				)
		);
	}

	/**
	 * Unlike the other start methods, albumId is not checked for null. showViewSafely runs before
	 * the token check, so the view is shown even when failure is reported with code 1.
	 */
	protected void startGetCover(String albumId)
	{
		if(null != getCoverTask) {
			DebugLog.debug("already started AlbumGetCoverTask");
			return;
		}
		DebugLog.debug("AlbumGetCoverTask albumId:" + albumId);
		showViewSafely();
		if(StringUtils.isEmpty(token)) {
			onResultData(false, 1, albumId);
			return;
		}
		getCoverTask = new AlbumTaskFragment.GetCoverTask(this, token, albumId);
		getCoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * First step of a rename: stores the target id and title, then reloads the album list with
	 * code 4. setLoading later reads these fields to finish the rename.
	 */
	protected void setAlbumIdAndTitle(String albumId, String title)
	{
		DebugLog.debug("albumId:" + albumId + ", name:" + title);
		pendingAlbumId = albumId;
		pendingAlbumTitle = title;
		reloadAlbumList(4);
	}

	@Override
	public void onGetCoverError(TalriNoApiResponse response)
	{
		// Uses the fixed code 1, the get-cover code in dispatchTask.
		isRetryable(response, 1);
	}

	@Override
	public void onGetCoverResult(boolean success, String albumId)
	{
	}

	@Override
	public void onDeleteAlbumResult(boolean success, String albumId)
	{
	}

	@Override
	public void onSetCoverResult(boolean success, String albumId)
	{
	}

	/**
	 * Passes the set-info outcome to onAlbumOperationResult, the same hook setLoading uses for
	 * refused renames.
	 */
	@Override
	public void onSetAlbumInfoResult(boolean success, String albumId, String title)
	{
		DebugLog.debug("success:" + success + ", albumId:" + albumId + ", albumTitle:" + title);
		onAlbumOperationResult(success, albumId, title);
	}

	@Override
	public void onAlbumResult(boolean success, CloudAlbum album)
	{
	}

	@Override
	public void onGetAlbumInfoError(TalriNoApiResponse response, int errorCode)
	{
		// Passes on whatever code the task supplies; GetAlbumInfoTask always supplies 3.
		isRetryable(response, errorCode);
	}

	@Override
	public void onSetCoverError(TalriNoApiResponse response, int errorCode)
	{
		isRetryable(response, errorCode);
	}

	@Override
	public void onSetAlbumInfoError(TalriNoApiResponse response, int errorCode)
	{
		// A successful response is ignored. Any other, including null, shows the error dialog with
		// the task's error code, with no retry check.
		if(null != response && response.isSuccess()) {
			return;
		}
		showErrorDialog(R.string.album_task_error_dialog_2, errorCode);
	}

	private static boolean isBackKeyConsumed()
	{
		return false;
	}

	/**
	 * taskCallback is set only when the host implements CloudTaskCallback. When it is null, each
	 * subclass skips all of its finish and retry handling.
	 */
	protected abstract static class AlbumTask
			extends CloudAlbumListFragment2.CloudBaseTask
	{
		/**
		 * Cast from the host once at construction. It receives the end hooks, results and error
		 * reports, while the inherited callback supplies preferences and onResultData.
		 */
		protected final CloudTaskCallback taskCallback;

		public AlbumTask(
				ActivityProvider host,
				String token,
				CloudAlbumListFragment2.BaseRequest request)
		{
			super(host, token, request);
			if(host instanceof CloudTaskCallback) {
				taskCallback = ((CloudTaskCallback)host);
			} else {
				taskCallback = null;
			}
		}

		public AlbumTask(ActivityProvider host, String token)
		{
			super(host, token);
			if(host instanceof CloudTaskCallback) {
				taskCallback = ((CloudTaskCallback)host);
			} else {
				taskCallback = null;
			}
		}
	}

	/**
	 * Deletes one album. The id is copied from the request in bindParams, which also runs when the
	 * base class replaces the request through setRequest.
	 */
	public static class DeleteAlbumTask
			extends AlbumTaskFragment.AlbumTask
	{
		private String albumId = null;

		DeleteAlbumTask(
				ActivityProvider host,
				String token,
				AlbumTaskFragment.DeleteAlbumParams request)
		{
			super(host, token, request);
			bindParams(request);
		}

		@Override
		protected NotificationBuilderBase.Operation createNotificationSpec()
		{
			return null;
		}

		/**
		 * Pattern shared by every task here. A missing callback gives false. Any Throwable from
		 * the request is logged and leaves response null. A gone fragment manager or a null
		 * response gives false. Otherwise the response is kept in lastResponse and its success
		 * flag is returned.
		 */
		@Override
		protected Boolean doInBackground(Object... params)
		{
			if(null == callback) {
				return Boolean.FALSE;
			}
			AlbumDeleteResponse response = null;
			try {
				response = new AlbumDeleteSynchronousRequest(
						getToken(),
						callback.getDisplayPreferences().getSocketTimeout()
				)
						.setAlbumId(albumId)
						.run();
			} catch(Throwable throwable) {
				DebugLog.error(throwable);
			}
			if(null == host.getSupportFragmentManager() || null == response) {
				return Boolean.FALSE;
			}
			lastResponse = response;
			return response.isSuccess();
		}

		@Override
		protected void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response)
		{
			if(null == taskCallback) {
				return;
			}
			taskCallback.onDeleteAlbumTaskEnded();
			// Progress is dismissed only when shouldShowProgress says so. GetCoverTask never
			// dismisses, and the other tasks always do.
			if(shouldShowProgress()) {
				host.getActivityHelper().dismissSafely();
			}
			taskCallback.onDeleteAlbumResult(result, albumId);
		}

		@Override
		protected void onRetryRequested()
		{
			if(null == taskCallback || null == callback) {
				return;
			}
			// Empties the slot before asking for a rerun; otherwise a new start would be refused
			// as already started. Code 5 is the delete code in dispatchTask.
			taskCallback.onDeleteAlbumTaskEnded();
			callback.onResultData(true, 5, getRequest());
		}

		@Override
		protected void setRequest(CloudAlbumListFragment2.BaseRequest request)
		{
			bindParams((AlbumTaskFragment.DeleteAlbumParams)request);
		}

		@Override
		protected void onTaskError(TalriNoApiResponse response)
		{
			// Unlike the other tasks, errors go to the inherited callback's isRetryable with
			// getErrorCode(), not through taskCallback.
			DataMoveView callbackView = callback;
			if(null != callbackView) {
				callbackView.isRetryable(response, getErrorCode());
			}
		}

		/**
		 * Stores the request in the base class first, then copies the id; a null request is still
		 * stored but leaves albumId null.
		 */
		protected void bindParams(AlbumTaskFragment.DeleteAlbumParams request)
		{
			super.setRequest(request);
			if(null == request) {
				return;
			}
			albumId = request.getAlbumId();
		}
	}

	protected static class DeleteAlbumParams
			extends CloudAlbumListFragment2.BaseRequest
	{
		private final String albumId;

		DeleteAlbumParams(String albumId)
		{
			// The request's error code is set to 6, which differs from 5, the delete code in
			// dispatchTask and the retry path.
			setErrorCode(6);
			this.albumId = albumId;
		}

		public String getAlbumId()
		{
			return albumId;
		}
	}

	/**
	 * Rename request carrying a caller-chosen error code.
	 */
	public static class SetAlbumInfoParams
			extends CloudAlbumListFragment2.BaseRequest
	{
		private final String albumId;
		private final String albumTitle;

		public SetAlbumInfoParams(int errorCode, String albumId, String albumTitle)
		{
			setErrorCode(errorCode);
			this.albumId = albumId;
			this.albumTitle = albumTitle;
		}

		public String getAlbumId()
		{
			return albumId;
		}

		public String getAlbumTitle()
		{
			return albumTitle;
		}
	}

	/**
	 * Paging request for album info; unlike the other parameter classes, it sets no error code.
	 */
	protected static class GetAlbumInfoParams
			extends CloudAlbumListFragment2.BaseRequest
	{
		private final String albumId;
		private final int page;
		private final int perPage;

		GetAlbumInfoParams(String albumId, int page, int perPage)
		{
			this.albumId = albumId;
			this.page = page;
			this.perPage = perPage;
		}

		public String getAlbumId()
		{
			return albumId;
		}

		public int getPage()
		{
			return page;
		}

		public int getPerPage()
		{
			return perPage;
		}
	}

	/**
	 * Fetches one page of an album's info using the posted-date media-id condition. On success it
	 * builds the CloudAlbum that onTaskFinished reports.
	 */
	public static class GetAlbumInfoTask
			extends AlbumTaskFragment.AlbumTask
	{
		private String albumId = null;
		private int page;
		private int perPage;
		/**
		 * Stays null unless the request succeeded with a response body, so onAlbumResult can
		 * receive null together with false.
		 */
		private CloudAlbum album = null;

		GetAlbumInfoTask(
				ActivityProvider host,
				String token,
				AlbumTaskFragment.GetAlbumInfoParams request)
		{
			super(host, token, request);
			bindParams(request);
		}

		@Override
		protected NotificationBuilderBase.Operation createNotificationSpec()
		{
			return null;
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			if(null == callback) {
				return Boolean.FALSE;
			}
			AlbumGetInfoResponse response = null;
			try {
				response = (AlbumGetInfoResponse) new AlbumGetInfoSynchronousRequest(
						getToken(),
						callback.getDisplayPreferences().getSocketTimeout()
				)
						.setAlbumId(albumId)
						.setPage(page)
						.setPerPage(perPage)
						.setMediaIDCondition(AlbumBaseRequest.AlbumMediaIDCondition.POSTED_DATE)
						.run();
			} catch(Throwable throwable) {
				DebugLog.error(throwable);
			}
			if(null == host.getSupportFragmentManager() || null == response) {
				return Boolean.FALSE;
			}
			lastResponse = response;
			AlbumGetInfoResponse.Response albumResponse = response.getResponse();
			// A success flag without a response body still counts as failure.
			if(!response.isSuccess() || null == albumResponse) {
				return Boolean.FALSE;
			}
			// The -1 is passed unchanged; the id comes from the request, and the title and media
			// id string come from the response.
			album = new CloudAlbum(
					-1,
					albumId,
					albumResponse.getTitle(),
					albumResponse.getAlbumMediaIdString()
			);
			return Boolean.TRUE;
		}

		@Override
		protected void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response)
		{
			if(null == taskCallback) {
				return;
			}
			// Empties the slot first, then dismisses progress, then reports the album or null.
			taskCallback.onGetAlbumInfoTaskEnded();
			host.getActivityHelper().dismissSafely();
			taskCallback.onAlbumResult(result, album);
		}

		@Override
		protected void onRetryRequested()
		{
			if(null == taskCallback || null == callback) {
				return;
			}
			taskCallback.onGetAlbumInfoTaskEnded();
			callback.onResultData(true, 4, getRequest());
		}

		@Override
		protected void setRequest(CloudAlbumListFragment2.BaseRequest request)
		{
			bindParams((AlbumTaskFragment.GetAlbumInfoParams)request);
		}

		@Override
		protected void onTaskError(TalriNoApiResponse response)
		{
			if(null != taskCallback) {
				// Reports with the fixed code 3 rather than getErrorCode().
				taskCallback.onGetAlbumInfoError(response, 3);
			}
		}

		/**
		 * Copies id, page and perPage only for a non-null request; otherwise they keep their
		 * values, which on a fresh task are null, 0 and 0.
		 */
		protected void bindParams(AlbumTaskFragment.GetAlbumInfoParams request)
		{
			super.setRequest(request);
			if(null != request) {
				albumId = request.getAlbumId();
				page = request.getPage();
				perPage = request.getPerPage();
			}
		}
	}

	/**
	 * Sets an album's cover to the first media item of an AddMediaRequest.
	 */
	public static class SetCoverTask
			extends AlbumTask
	{
		private String albumId = null;
		private String albumMediaId = null;

		SetCoverTask(
				ActivityProvider host,
				String token,
				CloudAlbumListFragment2.AddMediaRequest request)
		{
			super(host, token, request);
			bindParams(request);
		}

		/**
		 * Takes the album id and only the first media's id, so extra media are ignored.
		 * albumMediaId stays null for a null or empty list or a null first entry.
		 */
		protected void bindParams(CloudAlbumListFragment2.AddMediaRequest request)
		{
			super.setRequest(request);
			albumId = request.getAlbumId();
			List mediaList = request.getMediaList();
			if(null != mediaList && !mediaList.isEmpty()) {
				ICloudMedia media = (ICloudMedia)mediaList.get(0);
				if(null != media) {
					albumMediaId = media.getMediaId();
				}
			}
		}

		@Override
		protected NotificationBuilderBase.Operation createNotificationSpec()
		{
			return null;
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			if(null == callback) {
				return Boolean.FALSE;
			}
			TalriNoApiResponse response = null;
			try {
				response = (AlbumSetCoverResponse) new AlbumSetCoverSynchronousRequest(
						getToken(),
						callback.getDisplayPreferences().getSocketTimeout()
				)
						.setAlbumId(albumId)
						.setAlbumMediaId(albumMediaId)
						.run();
			} catch(Throwable throwable) {
				DebugLog.error(throwable);
			}
			if(null == host.getSupportFragmentManager() || null == response) {
				return Boolean.FALSE;
			}
			lastResponse = response;
			return response.isSuccess();
		}

		@Override
		protected void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response)
		{
			if(null == taskCallback) {
				return;
			}
			// Unlike GetCoverTask, progress is always dismissed here.
			taskCallback.onSetCoverTaskEnded();
			host.getActivityHelper().dismissSafely();
			taskCallback.onSetCoverResult(result, albumId);
		}

		@Override
		protected void onRetryRequested()
		{
			if(null == taskCallback || null == callback) {
				return;
			}
			taskCallback.onSetCoverTaskEnded();
			// Empties the slot, then requests a rerun with code 2, the set-cover code in
			// dispatchTask.
			callback.onResultData(true, 2, getRequest());
		}

		@Override
		protected void setRequest(CloudAlbumListFragment2.BaseRequest request)
		{
			bindParams((CloudAlbumListFragment2.AddMediaRequest)request);
		}

		@Override
		protected void onTaskError(TalriNoApiResponse response)
		{
			if(null != taskCallback) {
				taskCallback.onSetCoverError(response, getErrorCode());
			}
		}
	}

	/**
	 * Reads an album's cover media id using the posted-date media-id condition. It carries no
	 * request object, only the album id set by the three-argument constructor.
	 */
	public static class GetCoverTask
			extends AlbumTask
	{
		private String albumId = null;
		/**
		 * Stays null unless the response carries an album media id. A successful call without one
		 * still returns true with a null id.
		 */
		private String mediaId = null;

		GetCoverTask(
				ActivityProvider host,
				String token)
		{
			super(host, token);
		}

		@Override
		protected NotificationBuilderBase.Operation createNotificationSpec()
		{
			return null;
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			if(null == callback) {
				return Boolean.FALSE;
			}
			AlbumGetCoverResponse response = null;
			try {
				response = new AlbumGetCoverSynchronousRequest(
						getToken(),
						callback.getDisplayPreferences().getSocketTimeout()
				)
						.setAlbumId(albumId)
						.setMediaIDCondition(AlbumBaseRequest.AlbumMediaIDCondition.POSTED_DATE)
						.run();
			} catch(Throwable throwable) {
				DebugLog.error(throwable);
			}
			if(null == host.getSupportFragmentManager() || null == response) {
				return Boolean.FALSE;
			}
			lastResponse = response;
			AlbumGetCoverResponse.Response albumResponse = response.getResponse();
			if(!response.isSuccess() || null == albumResponse) {
				return Boolean.FALSE;
			}
			AlbumGetCoverResponse.Response.AlbumMediaId albumMediaId = albumResponse.getAlbumMediaId();
			if(null != albumMediaId) {
				mediaId = albumMediaId.getIdString();
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response)
		{
			if(null == taskCallback) {
				return;
			}
			// The media id is passed in the albumId parameter of onGetCoverResult. No progress
			// dismissal happens for this task.
			taskCallback.onGetCoverTaskEnded();
			taskCallback.onGetCoverResult(result, mediaId);
		}

		@Override
		protected void onRetryRequested()
		{
			if(null == taskCallback || null == callback) {
				return;
			}
			taskCallback.onGetCoverTaskEnded();
			// Retries with the plain album id string, which dispatchTask casts back to String for
			// code 1.
			callback.onResultData(true, 1, albumId);
		}

		@Override
		protected void onTaskError(TalriNoApiResponse response)
		{
			if(null != taskCallback) {
				taskCallback.onGetCoverError(response);
			}
		}

		/**
		 * Used by startGetCover; the two-argument constructor alone leaves albumId null.
		 */
		GetCoverTask(
				ActivityProvider host,
				String token,
				String albumId)
		{
			this(host, token);
			this.albumId = albumId;
		}
	}

	/**
	 * Renames an album by sending its id and the new title.
	 */
	public static class SetAlbumInfoTask
			extends AlbumTaskFragment.AlbumTask
	{
		private String albumId = null;

		private String albumTitle = null;

		SetAlbumInfoTask(
				ActivityProvider host,
				String token,
				AlbumTaskFragment.SetAlbumInfoParams request)
		{
			super(host, token, request);
			bindParams(request);
		}

		@Override
		protected NotificationBuilderBase.Operation createNotificationSpec()
		{
			return null;
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			if(null == callback) {
				return Boolean.FALSE;
			}
			TalriNoApiResponse response = null;
			try {
				response = (AlbumSetAlbumInfoResponse) new AlbumSetAlbumInfoSynchronousRequest(
						getToken(),
						callback.getDisplayPreferences().getSocketTimeout()
				)
						.setAlbumId(albumId)
						.setAlbumTitle(albumTitle)
						.run();
			} catch(Throwable throwable) {
				DebugLog.error(throwable);
			}
			if(null == host.getSupportFragmentManager() || null == response) {
				return Boolean.FALSE;
			}
			lastResponse = response;
			return response.isSuccess();
		}

		/**
		 * The slot is emptied before onSetAlbumInfoResult, which hands the outcome to
		 * onAlbumOperationResult.
		 */
		@Override
		protected void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response)
		{
			if(null == taskCallback) {
				return;
			}
			taskCallback.onSetAlbumInfoTaskEnded();
			host.getActivityHelper().dismissSafely();
			taskCallback.onSetAlbumInfoResult(result, albumId, albumTitle);
		}

		@Override
		protected void onRetryRequested()
		{
			if(null == taskCallback || null == callback) {
				return;
			}
			taskCallback.onSetAlbumInfoTaskEnded();
			// Empties the slot, then requests a rerun with code 3, the set-info code in
			// dispatchTask.
			callback.onResultData(true, 3, getRequest());
		}

		@Override
		protected void setRequest(CloudAlbumListFragment2.BaseRequest request)
		{
			bindParams((AlbumTaskFragment.SetAlbumInfoParams)request);
		}

		@Override
		protected void onTaskError(TalriNoApiResponse response)
		{
			if(null != taskCallback) {
				taskCallback.onSetAlbumInfoError(response, getErrorCode());
			}
		}

		/**
		 * Copies id and title only for a non-null request; the request itself is stored in the
		 * base class either way.
		 */
		protected void bindParams(AlbumTaskFragment.SetAlbumInfoParams request)
		{
			super.setRequest(request);
			if(null != request) {
				albumId = request.getAlbumId();
				albumTitle = request.getAlbumTitle();
			}
		}
	}
}
