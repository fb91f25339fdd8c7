/*
 * Shows cloud-stored photos and videos as a sectioned list backed by a local cache, with a
 * swipeable detail pager, selection modes and restore, delete and album actions. Loading is a
 * loop: refreshList calls loadPage, which starts one SearchTask for nextPage; that task writes the
 * page into the cache, updates nextPage and hasNextPage through onProgress, then reloads the
 * cursor and calls onSearchCompleted, which calls refreshList again until hasNextPage is false.
 * CursorLoadTask hands each cursor from the cache to both the list adapter and the pager adapter,
 * so both show the same rows. Mode, the paging fields, pendingRefresh and PreviewState are shared
 * by the click handlers, the open and close animations, and the restore service callbacks, which
 * post their UI work through runOnUiThreadSafely. A data change that arrives while a refresh can't
 * run is kept in pendingRefresh and replayed with REFRESH_DATA_CLEAR when the detail closes, the
 * mode returns to NORMAL or onResume allows it.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.ui.binding.EmptyItemBinding;
import app.ui.binding.MainScreenBinding;

import app.backup.modules.ModuleType;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import album.BrowseMediaPagerAdapter;
import album.CloudBrowseAdapter;
import config.AppFlags;
import app.talrino.ErrorDialog;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.CloudAlbumMediaDataManager;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.DataPassingPreferences;
import com.lanretix.android.welsavio.provider.BaseMediaInfo;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.provider.MediaType;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.events.CloudMediaRestoreFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.FinishEvent;
import com.lanretix.android.welsavio.services.modules.events.ProgressUpdateEvent;
import com.lanretix.android.welsavio.services.modules.events.StartEvent;
import com.lanretix.android.welsavio.views.BaseSectionItemView;
import com.lanretix.android.welsavio.views.CVPBFooterView;
import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.RecyclerFastScroller;
import com.lanretix.android.welsavio.views.ThumbnailView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the listener handed to the fast scroller, the detail pager adapter, the
 * search and cursor tasks, the error dialog and the view updater, so those helpers call back into
 * the methods below.
 */
public class PreviewDataFragment extends AbstractCloudMediaFragment
		implements RecyclerFastScroller.ScrollStateListener,
		CloudMediaDetailFragment2.CloudMediaDetailListener, ErrorDialog.ListenerProvider, MediaSearchCallback, FragmentViewUpdater.UpdateListener  {

	/**
	 * NORMAL opens the detail on a tap. SELECT and SELECT_FOR_ALBUM both count as selecting (see
	 * isPageVisible), so a tap toggles selection instead. The album variant shows the album footer
	 * and a cancel button, not the list footer.
	 */
	public enum ViewMode {
		NORMAL,
		SELECT,
		SELECT_FOR_ALBUM,
	}

	/**
	 * NON continues paging with the caller's update flag. REFRESH shows progress and always
	 * reloads with update true. REFRESH_DATA_CLEAR also cancels running tasks, resets paging to
	 * page 1, rebuilds the pager adapter and empties the cached media first.
	 */
	public enum RefreshMode {
		NON,
		REFRESH,
		REFRESH_DATA_CLEAR,
	}

	/**
	 * Used as the tag for dialogs and the restore back-stack entry, and joined with hashCode to
	 * give each instance its own view updater tag.
	 */
	public static final String FRAGMENT_TAG = "D0";

	/**
	 * Holds the list cursor and the selection; its selected count drives the footers, titles and
	 * the selection limit.
	 */
	protected CloudBrowseAdapter adapter;
	/**
	 * Null before onCreateView and again after onDestroyView; view methods and animation listeners
	 * check it because they can run after the view is gone.
	 */
	MainScreenBinding binding = null;

	/**
	 * Change it through setMode so the adapter, toolbar and footers follow; setModeSilently writes
	 * it without touching any view.
	 */
	protected ViewMode mode = ViewMode.NORMAL;
	/**
	 * The latest cursor load; reloadCursorFromCache cancels it before starting its replacement.
	 */
	private CursorLoadTask cursorTask = null;

	/**
	 * Set by markDataLoaded from PrepareDataTask; loadInitialData starts that task only while this
	 * is false.
	 */
	protected boolean loaded = false;

	/**
	 * Set after every cursor load and cleared only by a REFRESH_DATA_CLEAR refresh; while set,
	 * isSearchValid returns false and skips isRetryable.
	 */
	private boolean ignoreSearchResult = false;
	/**
	 * Set after a successful result for request 103, which has already refreshed, so the onResume
	 * that follows skips its own refresh.
	 */
	private boolean needsRefresh = false;
	/**
	 * refreshList puts this back to NON whenever it is given another mode; callbacks pass it back
	 * into refreshList.
	 */
	private RefreshMode refreshMode = RefreshMode.NON;
	/**
	 * Medium-size loader for the list thumbnails, built in onCreate and cancelled in
	 * onDestroyView.
	 */
	protected ThumbnailLoader thumbnailLoader = null;

	/**
	 * Remembers an image or video change that arrived while a refresh couldn't run; consumed by
	 * closeDetail, changeMode to NORMAL, or onResume when isSecondTabVisible.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Non-null while a search runs; startSearch won't start a second one until onSearchTaskEnded
	 * or cancelSearch clears it.
	 */
	private SearchTask searchTask;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public PreviewDataFragment() {
		this.searchTask = null;
	}

	/**
	 * One-based page the next SearchTask asks for; onProgress sets it to the returned page plus
	 * one and resetPaging puts it back to 1.
	 */
	private int nextPage = 1;
	/**
	 * Once false, loadPage stops searching and only reloads the cursor from the cache.
	 */
	private boolean hasNextPage = true;
	/**
	 * Detail pager state read by the animation listeners and the restore callbacks; final, so
	 * every listener sees the same object.
	 */
	final PreviewState state = new PreviewState();
	/**
	 * Set by the page that is zoomed in; closeDetail asks it to reset its scale, and onZoomReset
	 * clears it only when the same callback reports back.
	 */
	CloudMediaDetailFragment2.ScaleResetCallback pageListener = null;

	private void onNormalClick(View view) {
		setMode(ViewMode.NORMAL);
	}

	private void onSelectModeClick(View view) {
		setMode(ViewMode.SELECT);
	}

	private void onCaptureClick(View view) {
		// Analytics event for the capture button; the strings are passed through as they are.
		AnalyticsTracker.trackEvent("\u3010Click\u3011\u5199\u771f\u30fb\u52d5\u753b", "\u3010\u9810\u3051\u308b\u3011", null);
		FragmentActivity activity = this.getActivity();
		if (activity != null) {
			// Opens the device browsing screen; nothing happens once the fragment is detached.
			Intent intent = new Intent(activity, DeviceBrowseActivity.class);
			this.startActivity(intent);
		}
	}

	private void onAlbumButtonClick(View view) {
		showAlbumFromFooter();
	}

	/**
	 * The current selection is copied into the album manager for CloudAlbum.EMPTY_ID before either
	 * branch. clearAll runs first so media from an earlier pick don't stay. A create request or a
	 * null album opens album creation with request 102; otherwise a confirm dialog gets the album
	 * under "key_select_album", the same key onRetryData reads.
	 */
	private void onAlbumSelected(boolean cancelled, boolean create, CloudAlbum response) {
		if (this.getActivity() == null) {
			return;
		}
		if (cancelled) {
			return;
		}
		CloudAlbumMediaDataManager manager = CloudAlbumMediaDataManager.getInstance(this.getContext(), this.accountId, CloudAlbum.EMPTY_ID);
		manager.clearAll();
		manager.addMediaList(this.adapter.getSelectedMedia());
		if (create || response == null) {
			CloudAlbumCreateFragment.show(this, 102);
		}
		else {
			Bundle data = new Bundle();
			data.putParcelable("key_select_album", response);
			this.showConfirmRemoveDialog(data, response);
		}
	}

	private void showAlbumPicker() {
		// The picker answers through the lambda into onAlbumSelected; the dialog isn't shown when
		// there is no fragment manager.
		DialogFragment dialog = AlbumPickerDialogFragment.newInstance(this.accountId, this, 0,
				(cancelled, create, album) -> onAlbumSelected(cancelled, create, album));
		FragmentManager manager = this.getFragmentManagerSafely();
		if (manager != null) {
			dialog.show(manager, AlbumPickerDialogFragment.FRAGMENT_TAG);
		}
	}

	private void playVideo() {
		// Plays only while the detail panel is visible; a call queued from a restore callback
		// after the panel closed does nothing.
		if (this.binding == null || this.binding.panel.getVisibility() != View.VISIBLE) {
			return;
		}
		CloudBrowseMedia media = this.state.currentMedia;
		if (media == null) {
			return;
		}
		Logger.debug("current media" + media);
		MediaStoreManager manager = MediaStoreManager.getInstance();
		// Finds the local copy of the cloud item by its cloud hash and title, then uses that file
		// path to find the MediaStore row.
		MediaInfo info = manager.getLocalMediaInfoByName(media.getCloudHash(), MediaType.VIDEO, media.getTitle());
		Logger.debug("hash media\n\tinfo=" + info);
		String path = info.getFilePath();

		if (this.getContext() == null) {
			return;
		}
		ContentResolver contentResolver = this.getContext().getContentResolver();
		Uri uri = null;
		// The cursor is closed by try-with-resources; any failure in the query is logged and
		// leaves uri null, so no player starts.
		try {
			Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			try (final Cursor cursor = contentResolver.query(baseUri, null, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					// getColumnIndexOrThrow throws when _ID is absent; the outer catch logs it
					// like any other query failure.
					int id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
					String videoId = cursor.getString(id);
					// Builds the row's content URI, for example the video base URI followed by 42
					// for row id "42".
					uri = Uri.withAppendedPath(baseUri, videoId);
				}
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
		if (uri != null) {
			// Starting a viewer can throw ActivityNotFoundException when no app handles video; it
			// is logged and the fragment carries on.
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/*");
				this.startActivity(intent);
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
		// Cleared even when nothing played, so onResume won't retry the same request.
		this.state.playPending = false;
	}

	/**
	 * Mode NON keeps the current paging and passes the caller's update flag on. Any other mode
	 * shows progress and reloads with update true. With REFRESH_DATA_CLEAR, a missing view stops
	 * the method after the tasks are cancelled and paging is reset, but before the cache is
	 * cleared.
	 */
	private void refreshList(RefreshMode mode, boolean update) {
		Logger.debug("mode:" + mode + ", updateList:" + update);
		if (mode == RefreshMode.NON) {
			// A null token, for example after onSearchCancel, skips searching and reports through
			// onResultData instead.
			if (this.token == null) {
				this.onResultData(false, 101, update);
			}
			else {
				this.loadPage(this.token, update);
			}
			return;
		}
		if (mode == RefreshMode.REFRESH_DATA_CLEAR) {
			refreshMode = RefreshMode.NON;
			// The running search and cursor load are cancelled before paging resets, so their
			// results can't mix pages from the old query into the new one.
			cancelSearch();
			this.resetPaging();
			cancelLoadTask();

			if (binding == null) {
				return;
			}
			// A fresh pager adapter drops the pages built from the old cursor.
			this.state.attach(this, binding.pager);

			// Emptying the cache makes the next search fill it again from page 1.
			albumDatabase.clearMedia();
			// Undoes the flag set by ignoreLaterSearchResults, so errors from the new search are
			// reported again.
			ignoreSearchResult = false;
		}

		// Reset before loading so callbacks that pass refreshMode back in continue with NON.
		refreshMode = RefreshMode.NON;
		showViewSafely();

		if (this.token == null) {
			this.onResultData(false, 101, Boolean.TRUE);
		}
		else {
			// The token is passed to loadPage as the search query.
			this.loadPage(this.token, true);
		}
	}

	/**
	 * position is a cursor index; it selects the pager page and, through scrollToPosition, the
	 * list row the close animation will shrink back to. The pager jumps without smooth scrolling
	 * so the first frame already shows the tapped item.
	 */
	private void showMediaDetail(int position, CloudBrowseMedia media, ImageView expandFrom) {
		if (binding == null) {
			return;
		}
		Logger.debug("media:" + media);
		this.state.selectedMedia = media;
		this.state.currentMedia = media;
		binding.pager.setCurrentItem(position, false);

		// Cancelling a running open or close animation runs its listener, so the earlier
		// transition finishes its view updates before this one starts.
		Animator previous = this.state.animator;
		this.state.animator = null;
		if (previous != null) {
			previous.cancel();
		}

		// Marks the detail as on screen; handleSilentDone plays a downloaded video at once only
		// while this is true.
		this.state.pageVisible = true;

		// With the tapped thumbnail, the pager grows from the thumbnail's rectangle to the full
		// container; the thumbnail is hidden meanwhile so it doesn't show through, and both
		// listener callbacks restore it.
		if (expandFrom != null) {
			Rect initial = new Rect();
			Rect full = new Rect();
			float scale = computeTransformScale(expandFrom, initial, full);
			expandFrom.setAlpha(0.0f);

			binding.pager.setVisibility(View.VISIBLE);
			binding.detailFooter.getRoot().setVisibility(View.GONE);
			binding.panel.setVisibility(View.VISIBLE);
			// Pivot at the top-left corner, so scaling keeps the animated X and Y as the pager's
			// left and top edges.
			binding.pager.setPivotX(0.0f);
			binding.pager.setPivotY(0.0f);

			AnimatorSet set = new AnimatorSet();
			// X and Y go from the thumbnail rectangle to the container's, and both scales go from
			// the computed factor to 1.
			set.play(ObjectAnimator.ofFloat(binding.pager, View.X, initial.left, full.left)).
					with(ObjectAnimator.ofFloat(binding.pager, View.Y, initial.top, full.top)).
					with(ObjectAnimator.ofFloat(binding.pager, View.SCALE_X, scale, 1.0f)).
					with(ObjectAnimator.ofFloat(binding.pager, View.SCALE_Y, scale, 1.0f));

			// Short system animation time, read in onCreateView.
			set.setDuration(this.state.animDuration);
			set.setInterpolator(new DecelerateInterpolator());
			set.addListener(new AnimatorListenerAdapter() {
				// Cancel and end do the same work, so an interrupted opening still leaves the
				// overlay shown, the thumbnail visible and the list scrolled to the item.
				@Override
				public void onAnimationCancel(Animator animation) {
					if (binding == null) {
						return;
					}
					state.animator = null;
					binding.detailOverlay.setVisibility(View.VISIBLE);
					binding.detailFooter.getRoot().setVisibility(isPageVisible() ? View.GONE : View.VISIBLE);
					expandFrom.setAlpha(1.0f);
					scrollToPosition(position);
					refreshViews();
					if (isScrollLocked()) {
						applyTitle();
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (binding == null) {
						return;
					}
					state.animator = null;
					binding.detailOverlay.setVisibility(View.VISIBLE);
					binding.detailFooter.getRoot().setVisibility(isPageVisible() ? View.GONE : View.VISIBLE);
					expandFrom.setAlpha(1.0f);
					scrollToPosition(position);
					refreshViews();
					if (isScrollLocked()) {
						applyTitle();
					}
				}
			});
			set.start();
			// Stored so a later showMediaDetail or closeDetail can cancel it.
			this.state.animator = set;
		}
		else {
			// Without a thumbnail, for example when the view isn't a ThumbnailView, the detail
			// appears at once with the same final view states as the animated path.
			binding.detailFooter.getRoot().setVisibility(isPageVisible() ? View.GONE : View.VISIBLE);
			binding.pager.setVisibility(View.VISIBLE);
			binding.detailOverlay.setVisibility(View.VISIBLE);
			binding.panel.setVisibility(View.VISIBLE);
			this.scrollToPosition(position);
			this.refreshViews();
			if (isScrollLocked()) {
				applyTitle();
			}
		}
	}

	/**
	 * Scans the child fragments for the detail page at that pager position; returns null when that
	 * page isn't created.
	 */
	private CloudMediaDetailFragment2 findPageFragment(int position) {
		for (Fragment f : this.getChildFragmentManager().getFragments()) {
			if (f instanceof CloudMediaDetailFragment2) {
				CloudMediaDetailFragment2 page = (CloudMediaDetailFragment2) f;
				if (page.position == position) {
					return page;
				}
			}
		}
		return null;
	}

	/**
	 * Resets the pages around the current item, shows the toolbar again, cancels any running
	 * animation and undoes a zoom. Then it shrinks the pager back onto the list thumbnail at
	 * state.currentPosition. Both the animated and the immediate path run the callback, refresh
	 * the views and only then replay pendingRefresh, so the deferred clearing refresh never
	 * rebuilds the pager while it is on screen.
	 */
	private void closeDetail(boolean skipAnimation, final CloudMediaDetailFragment2.SwipeResetCallback callback) {
		if (binding == null) {
			return;
		}
		// Passing true makes each page around the current one reset its view before the panel
		// hides.
		scrollOnPage(binding.pager.getCurrentItem(), true);
		binding.detailFooter.getRoot().setVisibility(View.GONE);
		View toolbar = this.getToolbar();
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
		}
		if (isScrollLocked()) {
			applyTitle();
		}
		Animator previous = this.state.animator;
		this.state.animator = null;
		if (previous != null) {
			previous.cancel();
		}
		if (this.pageListener != null) {
			this.pageListener.onScaleReset();
		}
		View itemView = null;
		if (!skipAnimation) {
			// findViewByPosition returns null when the row has scrolled off screen; the detail
			// then closes without animation.
			itemView = this.adapter.findViewByPosition(this.state.currentPosition);
		}
		ImageView expandFrom = itemView == null ? null : (ImageView) itemView.findViewById(R.id.image);
		binding.detailOverlay.setVisibility(View.GONE);
		// Cleared before the animation, so a restore that finishes while closing queues its
		// playback in playPending.
		this.state.pageVisible = false;

		if (expandFrom != null) {
			binding.detailFooter.getRoot().setVisibility(View.GONE);

			Rect initial = new Rect();
			Rect full = new Rect();
			float scale = computeTransformScale(expandFrom, initial, full);

			AnimatorSet set = new AnimatorSet();
			// Each animator gets only an end value, so it starts from the pager's current position
			// and scale, including any offset left by a swipe through onSwipeMove.
			set.play(ObjectAnimator.ofFloat(binding.pager, View.X, initial.left)).
					with(ObjectAnimator.ofFloat(binding.pager, View.Y, initial.top)).
					with(ObjectAnimator.ofFloat(binding.pager, View.SCALE_X, scale)).
					with(ObjectAnimator.ofFloat(binding.pager, View.SCALE_Y, scale));

			set.setDuration(this.state.animDuration);
			set.setInterpolator(new DecelerateInterpolator());
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationCancel(Animator animation) {
					if (binding == null) {
						return;
					}
					expandFrom.setAlpha(1.0f);
					binding.panel.setVisibility(View.GONE);
					state.animator = null;
					if (callback != null) {
						callback.onSwipeReset();
					}
					refreshViews();
					if (pendingRefresh) {
						pendingRefresh = false;
						refreshList(RefreshMode.REFRESH_DATA_CLEAR, true);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (binding == null) {
						return;
					}
					expandFrom.setAlpha(1.0f);
					binding.panel.setVisibility(View.GONE);
					state.animator = null;
					if (callback != null) {
						callback.onSwipeReset();
					}
					refreshViews();
					if (pendingRefresh) {
						pendingRefresh = false;
						refreshList(RefreshMode.REFRESH_DATA_CLEAR, true);
					}
				}
			});
			// The thumbnail stays hidden while the pager shrinks over it and comes back in the
			// listener.
			expandFrom.setAlpha(0.0f);
			set.start();
			this.state.animator = set;
		}
		else {
			// Immediate close, used for skipAnimation and for thumbnails that aren't on screen.
			binding.panel.setVisibility(View.GONE);
			if (callback != null) {
				callback.onSwipeReset();
			}
			this.refreshViews();
			if (this.pendingRefresh) {
				this.pendingRefresh = false;
				this.refreshList(RefreshMode.REFRESH_DATA_CLEAR, true);
			}
		}
	}

	// fragment events

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without an activity the method returns before creating the loaders and binding the
		// restore service.
		super.onCreate(savedInstanceState);

		FragmentActivity activity = this.getActivity();
		if (activity == null) {
			Logger.debug("activity is null");
			return;
		}
		// The list thumbnails are requested square, at the medium display dimension.
		int defaultDimension = (int) (getResources().getDimension(R.dimen.album_display_config_medium_size));
		this.thumbnailLoader = new CloudMediaThumbnailLoader(this, MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM, defaultDimension, defaultDimension);

		// The restore service is bound before the first data load; onResume refreshes only once
		// isServiceBound is true.
		this.bindRestoreService();
		this.loadInitialData();

		// Large thumbnails for the pager; this must exist before state.attach in onCreateView,
		// which hands it to the pager adapter.
		this.state.loader = new CloudMediaThumbnailLoader(this, MediaExifOrientatedDownloadRequest.ThumbSize.LARGE);
		// Unique per instance, for example "D0" followed by this object's hash code.
		String tag = FRAGMENT_TAG + hashCode();
		this.mediaLoader = new FragmentViewUpdater(this, activity, tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a working database no view is made, and every binding-guarded method does
		// nothing.
		if (databaseFailed) {
			return null;
		}
		binding = MainScreenBinding.inflate(inflater, container, false);
		this.setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.toolbarLayout.getRoot(), null));

		// Starts with no cursor; rows arrive through onSearchResults.
		this.adapter = new CloudBrowseAdapter(this.getContext(), null, true);
		this.adapter.setItemListener(this.itemListener);
		this.adapter.setDisplayConfig(this.thumbnailLoader);
		this.adapter.setFileLoader(new cache.ThumbnailCache());
		this.adapter.setMediaDatabase(mediaDatabase);
		binding.list.recyclerView.setAdapter(this.adapter);
		binding.list.recyclerView.setVerticalScrollBarEnabled(false);
		binding.list.fastScroller.setRecyclerView(binding.list.recyclerView);
		EmptyItemBinding bind = EmptyItemBinding.inflate(getLayoutInflater(), binding.list.fastScroller);
		binding.list.fastScroller.setViews(bind.label, bind.icon, R.drawable.selector_empty_icon,
				R.drawable.selector_empty_icon, R.drawable.selector_empty_icon);
		binding.list.fastScroller.setScrollStateListener(this);
		// true for the first layout; onConfigurationChanged calls it again with false.
		this.adapter.updateSections(true);

		DataDefenderToolbar toolbar = this.getToolbar();
		if (toolbar == null) {
			return null;
		}

		toolbar.setTitle(R.string.title_preview_data);
		toolbar.setRefreshButtonVisible(false);
		toolbar.setOnToolbarListener(b -> onToolbarAction(b));

		binding.swipeRefresh.setColorSchemeResources(R.color.primary);
		// Pull-to-refresh always does a clearing reload.
		binding.swipeRefresh.setOnRefreshListener(() -> onRefresh());
		// list footer
		this.setupListFooter();
		this.applyMode();
		this.showViewSafely();
		binding.selectButton.setOnClickListener(v -> onSelectModeClick(v));
		binding.normalButton.setOnClickListener(v -> onNormalClick(v));
		binding.captureButton.setOnClickListener(v -> onCaptureClick(v));
		// album button
		binding.albumBar.albumButton.setOnClickListener(v -> onAlbumButtonClick(v));

		// Keeps one page on each side alive, which matches the three pages scrollOnPage visits.
		binding.pager.setOffscreenPageLimit(1);
		// Keeps currentMedia and the list position in step with the visible page, so closing
		// shrinks to the right thumbnail and the select label matches the new item.
		binding.pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				DataDefenderToolbar toolbar = getToolbar();
				if (toolbar == null) {
					return;
				}
				state.currentMedia = state.pagerAdapter.getMedia(position);
				scrollToPosition(position);
				boolean selected = adapter.isSelected(state.currentMedia);
				toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT,
						selected ? R.string.label_player_select_deselect : R.string.label_player_select_select);
				scrollOnPage(position, false);
			}
		});
		// Attached after the page callback is registered, so the first page selection already
		// updates currentMedia.
		this.state.attach(this, binding.pager);

		this.setupDetailFooter();
		// Read here because the animations need it and onCreate has no view yet.
		this.state.animDuration = this.getResources().getInteger(android.R.integer.config_shortAnimTime);
		return binding.getRoot();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Makes the fragment's own toolbar the activity's action bar when the host is an
		// AppCompatActivity.
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = this.getActivity();
		if (activity instanceof AppCompatActivity) {
			DataDefenderToolbar toolbar = this.getToolbar();
			if (toolbar != null) {
				((AppCompatActivity)activity).setSupportActionBar(toolbar);
			}
		}
	}

	@Override
	public void setEditable(boolean modified, boolean added) {
		if (added && !modified) {
			if (this.albumPageState.isEnabled()) {
				this.refreshAlbumList(true);
			}
			else {
				this.dismissSafely();
				this.showAlbumPicker();
			}
		}
		else {
			this.dismissSafely();
		}
	}

	@Override
	public void onDataChanged(ModuleType module, Boolean something) {
		boolean resumed = this.isFirstTabVisible();
		boolean selected = this.canHandleBack();
		switch (module) {
			case IMAGE:
			case VIDEO:
				if (resumed && selected) {
					Logger.debug("refresh start");
					refreshList(RefreshMode.REFRESH_DATA_CLEAR, true);
				}
				else {
					Logger.debug("refresh pause");
					this.pendingRefresh = true;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onControlsHide() {
		if (this.binding != null) {
			this.binding.pager.setUserInputEnabled(true);
		}
	}

	@Override
	public void onGestureBegin() {
		if (this.binding != null) {
			this.binding.pager.setUserInputEnabled(false);
		}
	}

	@Override
	public void onSwipeMove(float alpha, float sx, float sy, float tx, float ty) {
		if (this.binding == null) {
			return;
		}
		binding.detailOverlay.setAlpha(alpha);
		binding.detailFooter.getRoot().setAlpha(alpha);

		this.binding.pager.setScaleX(sx);
		this.binding.pager.setScaleY(sy);
		this.binding.pager.setTranslationX(tx);
		this.binding.pager.setTranslationY(ty);
	}

	@Override
	public void onSwipeStart(Point size) {
		if (this.binding == null) {
			return;
		}
		size.x = this.binding.pager.getWidth();
		size.y = this.binding.pager.getHeight();
	}

	@Override
	public void onSwipeEnd(CloudMediaDetailFragment2.SwipeResetCallback callback) {
		this.closeDetail(false, callback);
	}

	@Override
	public void onZoomed(CloudMediaDetailFragment2.ScaleResetCallback callback) {
		this.pageListener = callback;
	}

	@Override
	public void onZoomReset(CloudMediaDetailFragment2.ScaleResetCallback r) {
		// Only the page that registered clears the listener, so a late reset from another page
		// doesn't drop the current one.
		if (r.equals(this.pageListener)) {
			this.pageListener = null;
		}
	}

	@Override
	public boolean isInfoVisible() {
		View toolbar = this.getToolbar();
		return toolbar == null || toolbar.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setInfoVisible(boolean visible) {
		View toolbar = this.getToolbar();
		if (toolbar != null) {
			toolbar.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
		if (this.binding == null) {
			return;
		}
		binding.detailFooter.getRoot().setVisibility(visible || this.isPageVisible() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onDragStart() {
		if (!this.isScrollLocked()) {
			if (this.binding != null) {
				this.binding.swipeRefresh.setEnabled(false);
			}
		}
	}

	@Override
	public void onIdle() {
		if (!this.isScrollLocked()) {
			if (this.binding != null) {
				this.binding.swipeRefresh.setEnabled(true);
			}
		}
	}

	@Override
	public boolean isScrollLocked() {
		// Locked only when the fragment has no activity.
		return this.getActivity() == null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("requestCode:" + requestCode + ", resultCode:" + resultCode);
		if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
			this.refreshList(RefreshMode.REFRESH_DATA_CLEAR, true);
			this.needsRefresh = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs the same checks as a lifecycle resume, for callers that make the fragment visible
	 * without one.
	 */
	public void performResume() {
		this.onResume();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.binding == null) {
			return;
		}
		if (!this.canHandleBack()) {
			return;
		}

		if (this.binding.panel.getVisibility() == View.VISIBLE) {
			this.state.pageVisible = true;
			if (this.state.playPending) {
				this.onPlayMedia();
			}
			return;
		}
		if (this.databaseFailed) {
			return;
		}

		if (this.isServiceBound() && !this.needsRefresh) {
			RefreshMode mode = this.refreshMode;
			if (this.pendingRefresh && this.isSecondTabVisible()) {
				this.pendingRefresh = false;
				mode = RefreshMode.REFRESH_DATA_CLEAR;
			}
			this.refreshList(mode, true);
		}
		// Cleared on every resume that gets this far, so it skips only one refresh.
		this.needsRefresh = false;
	}

	@Override
	protected IProcessServiceCallback.Stub createRestoreStatus() {
		return this.restoreListener;
	}

	/**
	 * True when there is no view, or when the detail is closed and the mode is NORMAL; exposed as
	 * refreshCondition.
	 */
	private boolean canRefreshNow() {
		return this.binding == null || (this.binding.panel.getVisibility() != View.VISIBLE && ViewMode.NORMAL.equals(this.mode));
	}

	@Override
	public void onDestroy() {
		this.albumDatabase.clearMedia();
		this.releaseRestoreService();
		FragmentActivity activity = this.getActivity();
		if (activity != null) {
			if (this.mediaLoader != null) {
				this.mediaLoader.unregister(activity);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (this.state.pagerAdapter != null) {
			this.state.pagerAdapter.setCursor(null);
		}
		if (this.adapter != null) {
			this.adapter.releaseHolders();
		}
		this.cancelSearch();
		this.cancelLoadTask();
		this.cancelAddMediaTask();
		this.cancelAlbumMediaTask();
		this.cancelLoadMoreTask();
		if (this.thumbnailLoader != null) {
			this.thumbnailLoader.cancelAll();
		}
		if (state.loader != null) {
			state.loader.cancelAll();
		}
		super.onDestroyView();
		this.binding = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.binding == null) {
			return;
		}
		if (this.binding.panel.getVisibility() == View.VISIBLE) {
			this.state.pageVisible = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		this.adapter.updateSections(false);
		super.onConfigurationChanged(newConfig);
	}

	// local methods

	private boolean canHandleBack() {
		// Expects a TopActivity host; true only when its cloud nav item is selected.
		TopActivity activity = (TopActivity)this.getActivity();
		return activity != null && activity.isNavSelected(TopActivity.NavType.cloud);
	}

	private boolean isFirstTabVisible() {
		// Despite its name, this checks whether the host's screen is resumed.
		TopActivity activity = (TopActivity)this.getActivity();
		return activity != null && activity.isScreenResumed();
	}

	private boolean isSecondTabVisible() {
		// Despite its name, this checks whether the host's menu is visible.
		TopActivity activity = (TopActivity)this.getActivity();
		return activity != null && activity.isMenuVisible();
	}

	private static void ignoreIndex(int position) {
		// the error dialog's button needs no action here
	}

	/**
	 * execute runs PrepareDataTask on AsyncTask's serial executor; the searches use the thread
	 * pool, so they don't queue behind it.
	 */
	private void loadInitialData() {
		if (!this.loaded) {
			new PrepareDataTask(this).execute();
		}
	}

	/**
	 * Analytics screen name, in three cases: detail open, a selection mode, or the plain list.
	 */
	protected String getScreenName() {
		if (this.binding != null && this.binding.panel.getVisibility() == View.VISIBLE) {
			return "\u3010Click\u3011\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u8a73\u7d30";
		}
		if (this.isPageVisible()) {
			return "\u3010Click\u3011\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u4e00\u89a7\uff3f\u9078\u629e\u72b6\u614b";
		}
		return "\u3010Click\u3011\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u4e00\u89a7";
	}

	@Override
	public synchronized void dismissSafely() {
		if (this.binding != null) {
			this.binding.swipeRefresh.setRefreshing(false);
		}
		super.dismissSafely();
	}

	@Override
	protected void applyTitle() {
		if (this.binding == null) {
			return;
		}
		else if (this.binding.panel.getVisibility() == View.VISIBLE) {
			AnalyticsTracker.trackScreenView(this.getTitleText());
		}
		else {
			AnalyticsTracker.trackScreenViewIndexed(this.getTitleText(), 9, "\u64ae\u5f71\u65e5\u6642\u3042\u308a");
		}
	}

	protected void logClick(String screen, String section, String series) {
		AnalyticsTracker.trackIndexedEvent(screen, section, series, 9, "\u64ae\u5f71\u65e5\u6642\u3042\u308a");
	}

	/**
	 * getPositionOf maps a cursor index to the adapter's own index, which also counts section
	 * rows; that index is kept in state.currentPosition for closeDetail and onToggleSelect. A
	 * negative position scrolls to the top without updating it.
	 */
	protected void scrollToPosition(int scrollPosition) {
		if (this.binding == null) {
			return;
		}
		LinearLayoutManager layout = (LinearLayoutManager) this.binding.list.recyclerView.getLayoutManager();
		if (layout != null) {
			if (scrollPosition >= 0) {
				this.state.currentPosition = this.adapter.getPositionOf(scrollPosition);
				layout.scrollToPositionWithOffset(this.state.currentPosition, 0);
			}
			else {
				layout.scrollToPosition(0);
			}
		}
	}

	/**
	 * Visits the current page and its two neighbours, the pages the offscreen limit keeps alive.
	 * For position 5 it visits 4, 5 and 6 and skips any that aren't created. Closing resets each
	 * page; otherwise each page binds its rotate button.
	 */
	public void scrollOnPage(int position, boolean closing) {
		for (int i = position - 1; i <= position + 1; i++) {
			CloudMediaDetailFragment2 page = this.findPageFragment(i);
			if (page != null) {
				if (closing) {
					page.resetView();
				}
				else {
					page.bindRotateButton();
				}
			}
		}
	}

	/**
	 * The list footer shows only in SELECT, and the album footer with its divider only in
	 * SELECT_FOR_ALBUM.
	 */
	protected void updateSelectionButtons() {
		if (this.binding == null) {
			return;
		}
		View row = binding.listFooter.getRoot();
		row.setVisibility(ViewMode.SELECT.equals(this.mode) ? View.VISIBLE : View.GONE);
		int albumVisibility = ViewMode.SELECT_FOR_ALBUM.equals(this.mode) ? View.VISIBLE : View.GONE;
		this.binding.albumFooter.getRoot().setVisibility(albumVisibility);
		this.binding.albumFooterDivider.setVisibility(albumVisibility);
		this.updateSelectButtons();
	}

	@Override
	protected boolean onBackupStatusReceived(BackupStatusResponse response) {
		if (!super.onBackupStatusReceived(response)) {
			this.refreshList(this.refreshMode, true);
		}
		return true;
	}

	@Override
	protected long getStorageStoreLength() {
		if (this.binding != null && this.binding.panel.getVisibility() == View.VISIBLE) {
			CloudBrowseMedia media = this.state.currentMedia;
			return media == null ? 0L : media.getSize();
		}
		long downloadable = 0;
		if (this.adapter != null) {
			for (CloudBrowseMedia media : (List<CloudBrowseMedia>) this.adapter.getSelectedMedia()) {
				if (media != null) {
					downloadable += media.getSize();
				}
			}
		}
		return downloadable;
	}

	@Override
	protected boolean onDialogPositive(int resId, Bundle args) {
		if (super.onDialogPositive(resId, args)) {
			return true;
		}
		else if (this.getActivity() != null && resId == 102) {
			this.finishActivity();
			return true;
		}
		return false;
	}

	@Override
	protected void onPlayMedia() {
		this.runOnUiThreadSafely(this::playVideo);
	}

	@Override
	protected boolean onBackupStatusReceived(BackupStatusResponse.Response response, int from) {
		AuContractStatus contract = new AuContractStatus(response);
		FragmentActivity activity = this.getActivity();
		if (activity == null) {
			return false;
		}
		if (activity instanceof TopActivity) {
			((TopActivity)activity).setAuContract(contract);
		}
		AuContractStatus.AccountPattern pattern = contract.getPattern();
		if (pattern != AuContractStatus.AccountPattern.PATTERN_C && pattern != AuContractStatus.AccountPattern.PATTERN_D) {
			this.refreshList(refreshMode, true);
			return true;
		}
		FragmentManager manager = this.getFragmentManagerSafely();
		if (manager == null) {
			return false;
		}
		SmartPassJoinFragment.newInstance(false, "\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u4e00\u89a7").show(manager, FRAGMENT_TAG);
		this.releaseRestoreService();
		return false;
	}

	protected boolean canShowAlbum() {
		// With the non-short-circuit &, every check runs; the result is true only when none of the
		// four kinds of task is running.
		return !this.isAddMediaRunning() & !this.isLoadMoreRunning() & !this.isAlbumMediaRunning() & !this.isTaskRunning();
	}

	private void updateSelectButtons() {
		// Both footers are enabled only while at least one item is selected.
		if (this.binding == null) {
			return;
		}
		boolean enabled = this.adapter.getSelectedCount() > 0;
		this.binding.listFooter.getRoot().setEnabled(enabled);
		this.binding.albumFooter.getRoot().setEnabled(enabled);
	}

	@Override
	public void markDataLoaded() {
		this.loaded = true;
	}

	public void cancelSearch() {
		// cancel(true) may interrupt the worker. The field is cleared at once, so a new search can
		// start before the cancelled task reports back.
		if (this.searchTask != null) {
			this.searchTask.cancel(true);
			this.searchTask = null;
		}
	}

	/**
	 * cursorTask is kept after cancel. reloadCursorFromCache replaces it.
	 */
	private void cancelLoadTask() {
		// The reference stays after cancel; reloadCursorFromCache overwrites it with the next
		// task.
		if (this.cursorTask != null) {
			this.cursorTask.cancel(true);
		}
	}

	@Override
	public void onAlbumMediaLoaded(boolean hasError, boolean create, String message, CloudAlbum album, CloudAlbumMediaDataManager manager) {
		if (hasError || !create) {
			this.dismissSafely();
			return;
		}
		if (manager.isEmpty()) {
			this.loadAlbumMedia(album, true, 105);
			return;
		}
		List<CloudBrowseMedia> medias = new ArrayList<>();
		if (this.adapter != null) {
			for (CloudBrowseMedia media : (List<CloudBrowseMedia>) this.adapter.getSelectedMedia()) {
				if (media != null && !manager.hasMedia(media.getMediaId())) {
					medias.add(media);
				}
			}
		}
		if (medias.size() == 0) {
			Logger.debug("already added all medias to album:" + album + ".");
			this.onAlbumChosen(true, message, album);
		}
		else {
			this.addMediaToAlbum(album, medias, -4);
		}
	}

	protected void notifyAlbumAdded() {
		// Clears the album page state and switches the parent tab to ALBUM.
		this.albumPageState.clear();
		DataMoveTabFragment.TabController callback = this.browseCallback;
		if (callback != null) {
			callback.selectTab(DataMoveTabFragment.TabType.ALBUM);
		}
	}

	@Override
	public void onAlbumChosen(boolean success, String message, CloudAlbum album) {
		Logger.debug("success:" + success + ", albumId:" + message + ", album:" + album);
		this.dismissSafely();
		if (success) {
			this.setMode(ViewMode.NORMAL);
			this.notifyAlbumAdded();
		}
	}

	/**
	 * The limit is checked against whether the item is already selected, not against the requested
	 * state. For example, with a limit of 100 and 100 selected, any call for an unselected item
	 * shows the limit error.
	 */
	public void setMediaChecked(CloudBrowseMedia media, boolean selected) {
		if (this.adapter == null) {
			return;
		}
		if (!this.adapter.isSelected(media) && this.isSelectionLimited() && this.adapter.getSelectedCount() >= this.getSelectionLimit()) {
			this.showSelectionLimitError();
		}
		else {
			this.adapter.setSelected(media, selected);
		}
	}

	/**
	 * Same limit rule as setMediaChecked, but the selection is toggled.
	 */
	public void selectMedia(CloudBrowseMedia media) {
		if (this.adapter == null) {
			return;
		}
		if (!this.adapter.isSelected(media) && this.isSelectionLimited() && this.adapter.getSelectedCount() >= this.getSelectionLimit()) {
			this.showSelectionLimitError();
		}
		else {
			this.adapter.toggleSelected(media);
		}
	}

	/**
	 * Returns true when back was handled. The checks run in order: an open detail closes, NORMAL
	 * finishes the activity, and a selection mode returns to NORMAL. While any album or load task
	 * runs, back is taken and nothing changes.
	 */
	public boolean handleBack() {
		if (this.getActivity() == null || this.binding == null) {
			return false;
		}
		if (this.canShowAlbum()) {
			if (this.binding.panel.getVisibility() == View.VISIBLE) {
				this.closeDetail(false, null);
			}
			else if (ViewMode.NORMAL.equals(this.mode)) {
				this.finishActivity();
			}
			else if (this.isPageVisible()) {
				this.setMode(ViewMode.NORMAL);
			}
			else {
				return false;
			}
		}
		return true;
	}

	@Override
	public ErrorDialog.RetryListener getListener() {
		return position -> ignoreIndex(position);
	}

	@Override
	protected boolean dispatchTask(String taskId, int resultCode, Object result) {
		if (!super.dispatchTask(taskId, resultCode, result)) {
			if (resultCode != 101) {
				return false;
			}
			this.refreshList(this.refreshMode, (Boolean)result);
		}
		return true;
	}

	@Override
	protected void onRetryData(Bundle data) {
		CloudAlbum album = data == null ? null : (CloudAlbum)data.getParcelable("key_select_album");
		if (album == null) {
			Logger.debug("album is null. Need set to bundle");
			return;
		}
		this.showViewSafely();
		String albumId = album.getAlbumId();
		CloudAlbumMediaDataManager manager = CloudAlbumMediaDataManager.getInstance(this.getContext(), this.accountId, albumId);
		manager.clearMedia();
		manager.setPageSize(500);
		this.loadAlbumMedia(album, true, 105);
	}

	/**
	 * With more pages, a search starts and the cursor isn't reloaded, because the search reloads
	 * it itself. With no more pages, initializePage true reloads the cursor from the cache, and
	 * false only ends the progress.
	 */
	public void loadPage(String query, boolean initializePage) {
		Logger.debug("mNexReadPage:" + this.nextPage + ",mIsExistNextPage:" + this.hasNextPage);
		boolean result = initializePage;
		if (this.hasNextPage) {
			this.startSearch(query);
			result = false;
		}
		if (result) {
			this.reloadCursorFromCache();
		}
		else if (!initializePage) {
			this.dismissSafely();
		}
	}

	@Override
	public void onLoadError(String message, String albumId) {
		this.showDuplicateError(message, albumId, 101);
	}

	/**
	 * Only one search runs at a time. searchTask is cleared in onSearchTaskEnded when a search
	 * finishes or is cancelled.
	 */
	public void startSearch(String query) {
		if (this.searchTask != null) {
			Logger.debug("already working");
			return;
		}

		// No search while the database failed or the fragment is detached; searchTask stays null.
		if (this.databaseFailed || this.getActivity() == null) {
			return;
		}
		this.searchTask = new SearchTask(this, this.albumDatabase, query, this.nextPage);
		// The thread pool keeps the search from waiting behind PrepareDataTask on the serial
		// executor.
		this.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onSearchCancel() {
		this.token = null;
	}

	@Override
	public void onProgress(int nextPage, boolean hasNext) {
		this.nextPage = nextPage;
		this.hasNextPage = hasNext;
	}

	/**
	 * Called only from a clearing refresh, so the next search asks for page 1 again.
	 */
	public void resetPaging() {
		this.nextPage = 1;
		this.hasNextPage = true;
	}

	@Override
	public void onSearchCursor(Cursor cursor) {
		if (this.state.pagerAdapter != null) {
			this.state.pagerAdapter.setCursor(cursor);
		}
	}

	@Override
	public void onSearchResults(Cursor cursor) {
		if (this.adapter != null) {
			this.adapter.replaceCursor(cursor);
		}
	}

	@Override
	public void reloadCursorFromCache() {
		if (this.getActivity() == null || this.albumDatabase == null) {
			return;
		}
		if (this.cursorTask != null) {
			this.cursorTask.cancel(true);
		}
		this.cursorTask = this.createLoadTask(this.albumDatabase);
		this.cursorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onSearchCompleted() {
		this.refreshList(this.refreshMode, true);
	}

	@Override
	public boolean isSearchValid(MediaSearchResponse response) {
		if (!this.ignoreSearchResult) {
			this.isRetryable(response, 102);
		}
		return !this.ignoreSearchResult;
	}

	@Override
	protected void onRestoreReady() {
		this.updateToolbarButtons();
		this.onResultData(false, -201, Boolean.TRUE);
	}

	@Override
	protected void onBackupStatusEmpty() {
		if (this.binding != null && this.binding.panel.getVisibility() == View.VISIBLE) {
			CloudBrowseMedia media = this.state.currentMedia;
			if (media == null) {
				return;
			}
			this.state.pendingMedia = media;
			this.deleteMedia(media);
		}
		else {
			if (this.adapter == null) {
				return;
			}
			this.deleteMediaList(this.adapter.getSelectedMedia());
		}
	}

	@Override
	public void onDeleteFinished(boolean refresh) {
		this.setMode(ViewMode.NORMAL);
		RefreshMode nextMode = RefreshMode.REFRESH_DATA_CLEAR;
		CloudBrowseMedia pending = this.state.pendingMedia;
		if (pending != null) {
			this.albumDatabase.deleteMedia(pending);
			nextMode = RefreshMode.REFRESH;
			this.state.pendingMedia = null;
		}
		if (refresh) {
			this.refreshList(nextMode, true);
		}
	}

	@Override
	protected void onStartRestore() {
		if (this.binding != null && this.binding.panel.getVisibility() == View.VISIBLE) {
			CloudBrowseMedia media = this.state.currentMedia;
			// An item without a media id can't be restored, so nothing starts.
			if (media == null || StringUtils.isEmpty(media.getMediaId())) {
				return;
			}
			this.showViewSafely();

			List<CloudBrowseMedia> data = new ArrayList<>();
			data.add(media);

			FragmentActivity activity = this.getActivity();
			if (activity == null || this.getContext() == null) {
				return;
			}
			DataPassingPreferences pref = DataPassingPreferences.create(this.getContext());
			pref.setCloudBrowseMedia(data);
			Logger.debug("mediaIdList[0]=" + media.getMediaId());
			AnalyticsTracker.trackEvent("\u3010Click\u3011\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u8a73\u7d30",
					"\u3010\u7aef\u672b\u306b\u623b\u3059\u3011", String.valueOf(data.size()));
			RestoreProcessService.startMediaDownload(activity, this.token);
		}
		else {
			Context context = this.getContext();
			if (context == null) {
				return;
			}
			FragmentManager manager = this.getFragmentManagerSafely();
			if (manager == null) {
				return;
			}
			List<CloudBrowseMedia> medias = this.adapter.getSelectedMedia();
			if (medias == null) {
				return;
			}
			this.binding.listFooter.getRoot().setVisibility(View.GONE);
			this.binding.list.recyclerView.setEnabled(false);
			CloudBackupPrefs pref = CloudBackupPrefs.getInstance(context);
			// Clears the stored type keys before the progress screen starts.
			pref.clearAllTypeKeys();
			RestoreProgressFragment dialog = RestoreProgressFragment.newCloudInstance(context, medias);
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.top_screen_container, dialog, FRAGMENT_TAG);
			transaction.addToBackStack(FRAGMENT_TAG);
			transaction.commit();
		}
	}

	@Override
	protected String getTitleText() {
		if (this.binding != null && this.binding.panel.getVisibility() == View.VISIBLE) {
			return this.isPageVisible() ? "\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u8a73\u7d30\uff3f\u9078\u629e\u72b6\u614b"
					: "\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u8a73\u7d30";
		}
		return this.isPageVisible() ? "\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u4e00\u89a7\uff3f\u9078\u629e\u72b6\u614b"
				: "\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u4e00\u89a7";
	}

	private void onRefresh() {
		this.refreshList(RefreshMode.REFRESH_DATA_CLEAR, true);
	}

	/**
	 * A true argument, or an empty list, shows only the capture button. NORMAL shows select and
	 * capture, SELECT shows only normal, and SELECT_FOR_ALBUM hides all three.
	 */
	private void updateEmptyView(boolean serviceRunning) {
		if (this.binding == null) {
			return;
		}
		if (serviceRunning || this.isListEmpty()) {
			this.binding.selectButton.setVisibility(View.GONE);
			this.binding.normalButton.setVisibility(View.GONE);
			this.binding.captureButton.setVisibility(View.VISIBLE);
		}
		else if (ViewMode.NORMAL.equals(mode)) {
			this.binding.selectButton.setVisibility(View.VISIBLE);
			this.binding.normalButton.setVisibility(View.GONE);
			this.binding.captureButton.setVisibility(View.VISIBLE);
		}
		else if (ViewMode.SELECT.equals(mode)) {
			this.binding.selectButton.setVisibility(View.GONE);
			this.binding.normalButton.setVisibility(View.VISIBLE);
			this.binding.captureButton.setVisibility(View.GONE);
		}
		else {
			this.binding.selectButton.setVisibility(View.GONE);
			this.binding.normalButton.setVisibility(View.GONE);
			this.binding.captureButton.setVisibility(View.GONE);
		}
	}

	protected boolean isListEmpty() {
		return this.adapter == null || this.adapter.getItemCount() <= 0;
	}

	/**
	 * The album button on the list footer bar only switches to the album tab.
	 */
	void showAlbumFromFooter() {
		AnalyticsTracker.trackEvent("\u3010Click\u3011\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u4e00\u89a7",
				"\u3010\u30a2\u30eb\u30d0\u30e0\u3011", null);
		this.notifyAlbumAdded();
	}

	public void setMode(ViewMode mode) {
		this.changeMode(mode, false);
	}

	/**
	 * Views aren't updated; the caller must refresh them.
	 */
	public void setModeSilently(ViewMode mode) {
		if (!mode.equals(this.mode)) {
			this.mode = mode;
		}
	}

	/**
	 * A request for the current mode is ignored. isPageVisible still sees the old mode, so leaving
	 * or switching between selection modes cancels the album and load tasks. Going to NORMAL
	 * clears the selection and replays pendingRefresh. The new mode is stored only after these
	 * steps, before the adapter and titles are updated.
	 */
	private void changeMode(ViewMode mode, boolean refresh) {
		if (mode.equals(this.mode)) {
			return;
		}
		if (this.isPageVisible()) {
			this.cancelAddMediaTask();
			this.cancelLoadMoreTask();
			this.cancelAlbumMediaTask();
		}
		if (mode == ViewMode.NORMAL) {
			if (this.adapter != null) {
				this.adapter.clearSelection();
			}
			if (this.pendingRefresh) {
				this.pendingRefresh = false;
				this.refreshList(RefreshMode.REFRESH_DATA_CLEAR, true);
			}
		}
		if (refresh) {
			this.refreshList(this.refreshMode, true);
			this.showViewSafely();
		}
		this.mode = mode;
		this.applyMode();
		this.applyTitle();
	}

	/**
	 * The adapter learns the mode before the toolbar, footers and top bar are redrawn.
	 */
	private void applyMode() {
		this.adapter.setMode(this.mode);
		this.refreshViews();
	}

	/**
	 * The title is set before the buttons, footers and the host's top bar.
	 */
	private void refreshViews() {
		this.updateToolbarTitle();
		this.updateToolbarButtons();
		this.updateSelectionButtons();
		this.updateFooter();
		this.updateTopBar();
	}

	/**
	 * Returns the scale that makes the full container the thumbnail's size, and widens the
	 * thumbnail rect so its aspect matches the container's. Both rects are made relative to the
	 * container first, since the pager's X and Y are. Example: a 200x200 thumbnail at (100, 300)
	 * in a 1000x2000 container gives scale 0.2, an inset of (400 - 200) / 2 = 100, and a start
	 * rect from top 200 to bottom 600.
	 */
	private float computeTransformScale(ImageView image, Rect initial, Rect full) {
		if (this.binding == null) {
			return 1.0f;
		}
		Point offset = new Point();
		image.getGlobalVisibleRect(initial);
		this.binding.container.getGlobalVisibleRect(full, offset);
		initial.offset(-offset.x, -offset.y);
		full.offset(-offset.x, -offset.y);
		float scale;
		float aspectFull = ((float)full.width()) / (float)full.height();
		float aspectInitial = ((float)initial.width()) / (float)initial.height();

		// A relatively wider container is matched on height and the rect grows sideways; otherwise
		// it is matched on width and grows vertically.
		if (aspectFull > aspectInitial) {
			scale = ((float)initial.height()) / (float)full.height();
			float inset = (((float)full.width() * scale) - (float)initial.width()) / 2.0f;
			initial.left -= inset;
			initial.right += inset;
		}
		else {
			scale = ((float)initial.width()) / (float)full.width();
			float inset = (((float)full.height() * scale) - (float)initial.height()) / 2.0f;
			initial.top -= inset;
			initial.bottom += inset;
		}
		return scale;
	}

	/**
	 * In the detail, the left button is hidden and back is shown, with a select or deselect label
	 * for the current item in selection modes. In the list, the cancel label shows only in
	 * SELECT_FOR_ALBUM, and the trash button only in NORMAL.
	 */
	private void updateToolbarButtons() {
		DataDefenderToolbar toolbar = this.getToolbar();
		if (toolbar == null || this.binding == null) {
			return;
		}
		boolean trashVisible = false;
		if (this.binding.panel.getVisibility() == View.VISIBLE) {
			toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.LEFT_TEXT, false);
			toolbar.setBackButtonVisible(true);
			if (this.isPageVisible()) {
				CloudBrowseMedia media = this.state.currentMedia;
				boolean selected = this.adapter.isSelected(media);
				toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT,
						selected ? R.string.label_player_select_deselect : R.string.label_player_select_select);
				toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, true);
			}
		}
		else {
			this.updateEmptyView(false);
			if (ViewMode.SELECT_FOR_ALBUM.equals(this.mode)) {
				toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.LEFT_TEXT, R.string.action_cancel);
			}
			trashVisible = ViewMode.NORMAL.equals(this.mode);
			toolbar.setBackButtonVisible(false);
			toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.LEFT_TEXT, ViewMode.SELECT_FOR_ALBUM.equals(this.mode));
			toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, false);
		}
		toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.TRASH, trashVisible);
	}

	/**
	 * LEFT_TEXT acts only in a selection mode, where handleBack returns to NORMAL. RIGHT_TEXT
	 * toggles the current item, and TRASH opens the trash screen for this account.
	 */
	private void onToolbarAction(DataDefenderToolbar.ToolbarButton button) {
		if (button == DataDefenderToolbar.ToolbarButton.BACK) {
			this.handleBack();
		}
		else if (button == DataDefenderToolbar.ToolbarButton.LEFT_TEXT) {
			if (this.isPageVisible()) {
				this.handleBack();
			}
		}
		else if (button == DataDefenderToolbar.ToolbarButton.RIGHT_TEXT) {
			this.onToggleSelect();
		}
		else if (button == DataDefenderToolbar.ToolbarButton.TRASH) {
			Activity activity = this.getActivity();
			if (activity == null) {
				return;
			}
			this.logClick("\u3010Click\u3011\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u4e00\u89a7\uff3f\u30e1\u30cb\u30e5\u30fc",
					"\u3010\u3054\u307f\u7bb1\u3092\u898b\u308b\u3011", null);
			activity.startActivity(CloudTrashActivity.createIntent(activity, this.accountId));
		}
	}

	/**
	 * Detail title while the panel is open, the selected count in selection modes, and the list
	 * title otherwise.
	 */
	private void updateToolbarTitle() {
		DataDefenderToolbar toolbar = this.getToolbar();
		if (toolbar == null || this.binding == null) {
			return;
		}
		if (this.binding.panel.getVisibility() == View.VISIBLE) {
			toolbar.setTitle(R.string.title_preview_data_detail);
		}
		else if (this.isPageVisible()) {
			this.updateTitle();
		}
		else {
			toolbar.setTitle(R.string.title_preview_data);
		}
	}

	// title showing the number of selected items
	private void updateTitle() {
		// For example, 3 selected gives the count title with 3; with none, the prompt depends on
		// the mode.
		DataDefenderToolbar toolbar = this.getToolbar();
		if (toolbar != null && this.isPageVisible()) {
			int count = this.adapter.getSelectedCount();
			toolbar.setTitle(count > 0 ? this.getString(R.string.title_selected_count, count)
					: this.getString(ViewMode.SELECT_FOR_ALBUM.equals(this.mode) ? R.string.title_select_album : R.string.title_select_items));
		}
	}

	/**
	 * The album bar is hidden during selection.
	 */
	private void updateFooter() {
		if (this.binding == null) {
			return;
		}
		this.binding.albumBar.getRoot().setVisibility(isPageVisible() ? View.GONE : View.VISIBLE);
	}

	private void updateTopBar() {
		// The TopActivity host updates its active fragment callback asynchronously.
		FragmentActivity activity = this.getActivity();
		if (activity instanceof TopActivity) {
			((TopActivity) activity).updateActiveFragmentCallbackAsync();
		}
	}

	@Override
	public boolean isPageVisible() {
		return ViewMode.SELECT.equals(this.mode) || ViewMode.SELECT_FOR_ALBUM.equals(this.mode);
	}

	@Override
	public FragmentManager getFragmentManagerSafely() {
		// getParentFragmentManager throws IllegalStateException when the fragment isn't attached;
		// callers get null instead.
		try {
			return this.getParentFragmentManager();
		}
		catch (Throwable e) {
			Logger.error(e);
			return null;
		}
	}

	@Override
	public BaseScreenFragment.VisibilityCondition getVisibilityCondition() {
		return this.refreshCondition;
	}

	@Override
	public BaseScreenFragment.FinishAction getFinishAction() {
		return this.backListener;
	}

	/**
	 * Subclasses can return their own CursorLoadTask.
	 */
	protected CursorLoadTask createLoadTask(CloudMediaCache cache) {
		return new CursorLoadTask(this, cache);
	}

	@Override
	public void resyncCurrentMedia() {
		if (this.binding != null && this.binding.panel.getVisibility() == View.VISIBLE) {
			this.updateCurrentMedia();
		}
	}

	@Override
	public void updateEmptyState() {
		TopActivity activity = (TopActivity) this.getActivity();
		if (activity != null && this.binding != null) {
			boolean empty = this.isListEmpty();
			if (empty) {
				this.binding.emptyView.message.setText(R.string.msg_no_preview_data);
				if (this.binding.panel.getVisibility() == View.VISIBLE) {
					this.closeDetail(true, null);
				}
			}
			this.binding.emptyView.getRoot().setVisibility(empty ? View.VISIBLE : View.GONE);
			this.updateEmptyView(empty);
			this.binding.list.recyclerView.setVisibility(!empty ? View.VISIBLE : View.GONE);
			activity.setSelectEnabled(this.adapter != null && this.adapter.getCursor() != null
					&& this.adapter.getCursor().getCount() > 0);
		}
	}

	@Override
	public void ignoreLaterSearchResults() {
		this.ignoreSearchResult = true;
	}

	@Override
	public void onSearchTaskEnded() {
		this.searchTask = null;
	}

	@Override
	public void onAuIdChanged() {
	}

	/**
	 * Reads the item at the pager's current page and moves the list to it.
	 */
	private void updateCurrentMedia() {
		if (this.binding == null) {
			return;
		}
		int position = this.binding.pager.getCurrentItem();
		this.state.currentMedia = this.state.pagerAdapter.getMedia(position);
		this.scrollToPosition(position);
	}

	private void setupDetailFooter() {
		if (this.binding == null) {
			return;
		}
		this.binding.detailFooter.getRoot().setMode(CVPBFooterView.FooterMode.DETAIL);
		// The detail footer's buttons go to onDetailFooterSelect.
		this.binding.detailFooter.getRoot().setFooterSelectListener(b -> onDetailFooterSelect(b));
	}

	private void setupListFooter() {
		if (this.binding == null) {
			return;
		}
		this.binding.listFooter.getRoot().setMode(CVPBFooterView.FooterMode.LIST);
		this.binding.listFooter.getRoot().setFooterSelectListener(b -> onListFooterSelect(b));

		this.binding.albumFooter.getRoot().setText(R.string.action_all_restore);
		// The album footer's button calls onDownloadAllClick.
		this.binding.albumFooter.getRoot().setOnClickListener(v -> onDownloadAllClick(v));
	}

	/**
	 * Needs a selection, and stops when isCloudMediaDownloaded reports true; otherwise it goes on
	 * to addToAlbum.
	 */
	private void onDownloadAllClick(View view) {
		if (this.adapter == null || this.adapter.getSelectedCount() <= 0) {
			return;
		}
		if (this.isCloudMediaDownloaded()) {
			return;
		}
		this.addToAlbum();
	}

	/**
	 * Resets album paging to pages of 500 and reloads the album list with progress shown.
	 */
	private void addToAlbum() {
		this.albumPageState.reset();
		this.albumPageState.setPageSize(500);
		this.refreshAlbumList(true);
		this.showViewSafely();
	}

	/**
	 * DOWNLOAD clears downloadPending first, so a finished restore shows the toast rather than
	 * starting playback. DETAIL opens the info dialog once; detailDialogOpen blocks a second one
	 * until onDetailDismiss clears it. DELETE runs only when isCloudMediaDownloaded is false.
	 */
	private void onDetailFooterSelect(CVPBFooterView.FooterButton button) {
		switch (button) {
			case DOWNLOAD:
				this.state.downloadPending = false;
				this.showDeleteConfirmDialog();
				break;
			case DETAIL:
				AnalyticsTracker.trackEvent(this.getScreenName(), "\u3010\u8a73\u7d30\u60c5\u5831\u3011", null);
				CloudBrowseMedia media = this.state.currentMedia;
				if (media == null || this.state.detailDialogOpen) {
					return;
				}
				FragmentManager manager = this.getFragmentManagerSafely();
				if (manager == null) {
					return;
				}
				CloudMediaDetailFragment dialog = CloudMediaDetailFragment.newInstance(this, media);
				dialog.setOnConfirmListener((d, id) -> onDetailDismiss(d, id));
				dialog.setCancelable(false);
				dialog.show(manager, FRAGMENT_TAG);
				this.state.detailDialogOpen = true;
				break;
			case DELETE:
				if (!this.isCloudMediaDownloaded()) {
					AnalyticsTracker.trackEvent(this.getScreenName(), "\u3010\u524a\u9664\u3011", null);
					this.showDownloadConfirmDialog();
				}
				break;
			default:
				break;
		}
	}

	private void onDetailDismiss(DialogInterface d, int id) {
		this.state.detailDialogOpen = false;
	}

	/**
	 * No action without a selection; DELETE and ADD_ALBUM also stop when isCloudMediaDownloaded
	 * reports true.
	 */
	private void onListFooterSelect(CVPBFooterView.FooterButton button) {
		if (this.adapter == null || this.adapter.getSelectedCount() <= 0) {
			return;
		}
		switch (button) {
			case DOWNLOAD:
				this.logClick(this.getScreenName(), "\u3010\u7aef\u672b\u306b\u4fdd\u5b58\u3011", null);
				this.showDeleteConfirmDialog();
				break;
			case DELETE:
				if (!this.isCloudMediaDownloaded()) {
					this.logClick(this.getScreenName(), "\u3010\u524a\u9664\u3011", null);
					this.showDownloadConfirmDialog();
				}
				break;
			case ADD_ALBUM:
				if (!this.isCloudMediaDownloaded()) {
					this.logClick(this.getScreenName(), "\u3010\u30a2\u30eb\u30d0\u30e0\u306b\u8ffd\u52a0\u3011", null);
					this.addToAlbum();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Routes the toggle through the same listener as a list tap, with the list row at
	 * currentPosition, so section state and titles update the same way; then the label shows the
	 * new state.
	 */
	private void onToggleSelect() {
		final View bound = this.adapter.findViewByPosition(this.state.currentPosition);
		this.itemListener.onItemClicked(bound, this.adapter.getSectionMedia(bound), this.state.currentMedia);
		boolean selected = this.adapter.isSelected(this.state.currentMedia);
		AnalyticsTracker.trackEvent("\u3010Click\u3011\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u8a73\u7d30\uff3f\u9078\u629e\u72b6\u614b",
				selected ? "\u3010\u9078\u629e\u3011" : "\u3010\u672a\u9078\u629e\u3011", null);
		DataDefenderToolbar toolbar = this.getToolbar();
		if (toolbar != null) {
			toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT,
					selected ? R.string.label_player_select_deselect : R.string.label_player_select_select);
		}
	}

	@Override
	public void onSingleTap() {
		String screen = this.getScreenName();
		BaseMediaInfo info = null;
		AnalyticsTracker.trackEvent(screen, "\u3010\u52d5\u753b\u518d\u751f\u30dc\u30bf\u30f3\u3011", null);
		CloudBrowseMedia media = this.state.currentMedia;
		Logger.debug("media=" + media);
		if (media != null) {
			info = MediaStoreManager.getInstance().getLocalMediaInfoByName(media.getCloudHash(), MediaType.VIDEO, media.getTitle());
			Logger.debug("info=" + info);
		}
		if (info != null) {
			if (info.isEmpty()) {
				this.state.downloadPending = true;
				this.showDownloadErrorDialog(StringUtils.formatFileSize(media.getSize()));
			}
			else {
				this.playVideo();
			}
		}
	}

	/**
	 * Detail state shared by the fragment, its animations and the restore callbacks.
	 */
	public static class PreviewState {
		/**
		 * Replaced on every attach.
		 */
		BrowseMediaPagerAdapter pagerAdapter;
		int animDuration;
		/**
		 * Set when the detail opens; onFinish skips a download whose hash matches this item's.
		 */
		CloudBrowseMedia selectedMedia = null;
		/**
		 * The item on the visible page, updated by page changes and cursor swaps.
		 */
		CloudBrowseMedia currentMedia = null;
		/**
		 * Set by a single-item delete from the detail and consumed by onDeleteFinished.
		 */
		CloudBrowseMedia pendingMedia = null;
		/**
		 * Adapter index of the current item, set by scrollToPosition.
		 */
		int currentPosition = 0;
		ThumbnailLoader loader = null;

		boolean detailDialogOpen = false;
		/**
		 * True while the detail is shown and the fragment is resumed.
		 */
		boolean pageVisible = false;
		/**
		 * Set when the user asked to play a video that must be downloaded first.
		 */
		boolean downloadPending = false;
		/**
		 * Playback waiting for onResume because the restore finished while paused.
		 */
		boolean playPending = false;
		/**
		 * The open or close animation in progress, or null.
		 */
		Animator animator = null;

		/**
		 * Each call builds a new adapter with no cursor, so the pager stays empty until
		 * onSearchCursor.
		 */
		public void attach(PreviewDataFragment parent, ViewPager2 pager) {
			this.pagerAdapter = new BrowseMediaPagerAdapter(parent);
			this.pagerAdapter.setFragmentListener(parent);
			this.pagerAdapter.setLoader(loader);
			pager.setAdapter(this.pagerAdapter);
		}
	}

	/**
	 * Queries the cache on a pool thread and hands the cursor to the fragment on the UI thread.
	 */
	protected static class CursorLoadTask extends AsyncTask<Void, Void, Void> {
		Cursor cursor;
		final ActivityProvider activity;
		final MediaSearchCallback callback;
		final CloudMediaCache cache;

		CursorLoadTask(ActivityProvider activity, CloudMediaCache cache) {
			this.activity = activity;
			// Without a MediaSearchCallback the cursor is never handed on.
			this.callback = activity instanceof MediaSearchCallback ? (MediaSearchCallback) activity : null;
			this.cache = cache;
		}

		/**
		 * The cancel check after the query only logs. A cancelled task closes its cursor in
		 * onCancelledResult and never reaches onResultReady.
		 */
		protected Void loadInBackground(Void... params) {
			if (this.isCancelled()) {
				Logger.debug("Cancelled");
				return null;
			}
			this.queryCursor();
			if (this.isCancelled()) {
				Logger.debug("Cancelled");
			}
			return null;
		}

		/**
		 * Subclasses can query differently.
		 */
		protected void queryCursor() {
			this.cursor = this.cache.queryMedia();
		}

		/**
		 * Closes a cursor that never reached the adapters.
		 */
		protected void onCancelledResult(Void data) {
			if (this.cursor != null) {
				this.cursor.close();
				this.cursor = null;
			}
		}

		/**
		 * Order matters. Both adapters get the cursor first. Then currentMedia is re-synced to the
		 * pager (resyncCurrentMedia) and the empty view is updated (updateEmptyState).
		 * ignoreLaterSearchResults then makes later search errors be ignored. Nothing happens if
		 * the fragment has lost its activity or is no longer added.
		 */
		protected void onResultReady(Void data) {
			if (this.activity.getActivity() == null || !this.activity.getActivityHelper().isAdded()) {
				return;
			}
			if (this.callback != null) {
				this.callback.onSearchResults(this.cursor);
				this.callback.onSearchCursor(this.cursor);
				// Progress ends before currentMedia and the empty view are updated.
				this.activity.getActivityHelper().dismissSafely();
				this.callback.resyncCurrentMedia();
				this.callback.updateEmptyState();
				this.callback.ignoreLaterSearchResults();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return this.loadInBackground(params);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Void result) {
			this.onResultReady(result);
		}

		/**
		 * AsyncTask calls this with the result instead of onPostExecute when the task was
		 * cancelled.
		 */
		@Override
		protected void onCancelled(Void result) {
			this.onCancelledResult(result);
		}
	}

	/**
	 * Fetches one page from the server into the cache and moves the fragment's paging on.
	 */
	private static class SearchTask extends AsyncTask<Void, Void, MediaSearchResponse> {
		private final ActivityProvider activity;
		private final DataMoveView view;
		private final MediaSearchCallback callback;
		private final CloudMediaCache cache;
		private final String query;
		private final int startPage;

		SearchTask(ActivityProvider activity, CloudMediaCache cache, String query, int startPage) {
			this.activity = activity;
			// When the provider isn't both a DataMoveView and a MediaSearchCallback, the search
			// returns null without a request.
			this.view = activity instanceof DataMoveView ? (DataMoveView) activity : null;
			this.callback = activity instanceof MediaSearchCallback ? (MediaSearchCallback) activity : null;
			this.cache = cache;
			this.query = query;
			this.startPage = startPage;
		}

		/**
		 * Every page asks for 500 items.
		 */
		MediaSearchSynchronousRequest createRequest(int page, int accountId) {
			return new MediaSearchSynchronousRequest(this.query, accountId).setPage(page).setPerPage(500);
		}

		/**
		 * Fetches one page of up to 500 items for startPage. Any exception from the request is
		 * logged and handled as a null response. On success the page is written to the cache, and
		 * onResultReady moves paging to page + 1.
		 */
		protected MediaSearchResponse searchInBackground(Void... params) {
			FragmentActivity fragmentActivity = this.activity.getActivity();
			if (fragmentActivity == null || this.callback == null || this.view == null || this.cache == null) {
				return null;
			}
			MediaSearchResponse response = null;
			try {
				response = this.createRequest(this.startPage, this.view.getDisplayPreferences().getSocketTimeout()).run();
			}
			catch (Throwable e) {
				Logger.error(e);
			}
			// A failed, empty or cancelled request isn't cached; onResultReady decides from the
			// response.
			if (response == null || !response.isSuccess() || this.isCancelled()) {
				return response;
			}
			MediaSearchResponse.Response result = response.getResponse();
			// Media are stored with the page number the server returned.
			if (result != null) {
				List<MediaSearchResponse.Response.Media> cloudMedia = result.getMediaList();
				int page = result.getPage();
				if (cloudMedia != null) {
					this.cache.insertMedia(cloudMedia, page);
				}
			}
			return response;
		}

		protected void onCancelledResult(MediaSearchResponse response) {
			if (this.callback != null) {
				this.callback.onSearchTaskEnded();
			}
		}

		/**
		 * A failure with a retryable code clears the token and completes. A failure the fragment
		 * accepts ends paging through onProgress(0, false) and completes. A failure it ignores
		 * doesn't complete, so the loop stops after the cursor reload. Success moves to the next
		 * page.
		 */
		protected void onResultReady(MediaSearchResponse response) {
			if (this.activity.getActivity() == null || this.callback == null) {
				return;
			}
			boolean completed;
			if (response == null || !response.isSuccess()) {
				if (response != null && response.code != null && ErrorDialog.isRetryableResponse(response)) {
					this.callback.onSearchCancel();
					completed = true;
				}
				else if (this.callback.isSearchValid(response)) {
					this.callback.onProgress(0, false);
					completed = true;
				}
				else {
					completed = false;
				}
			}
			else {
				MediaSearchResponse.Response result = response.getResponse();
				if (result != null) {
					// Updates the fragment's nextPage and hasNextPage on the UI thread.
					this.callback.onProgress(result.getPage() + 1, result.hasNextPage());
				}
				completed = true;
			}
			// Cleared before onSearchCompleted, whose follow-up startSearch would otherwise be
			// refused.
			this.callback.onSearchTaskEnded();
			this.callback.reloadCursorFromCache();
			if (completed) {
				this.callback.onSearchCompleted();
			}
		}

		@Override
		protected MediaSearchResponse doInBackground(Void... params) {
			return this.searchInBackground(params);
		}

		@Override
		protected void onCancelled(MediaSearchResponse response) {
			this.onCancelledResult(response);
		}

		@Override
		protected void onPostExecute(MediaSearchResponse response) {
			this.onResultReady(response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (this.callback != null) {
				this.callback.onSearchTaskEnded();
			}
		}
	}

	/**
	 * Marks the data loaded and clears the upload status kept by MediaStoreManager, off the UI
	 * thread.
	 */
	private static class PrepareDataTask extends AsyncTask<Void, Void, Void> {
		final MediaSearchCallback callback;

		PrepareDataTask(MediaSearchCallback callback) {
			this.callback = callback;
		}

		/**
		 * markDataLoaded marks the data loaded from the worker thread.
		 */
		protected Void prepare(Void... params) {
			this.callback.markDataLoaded();
			MediaStoreManager.getInstance().clearUploadStatus();
			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return this.prepare(params);
		}
	}

	// listener / callback
	protected CloudBrowseAdapter.CloudBrowseListener itemListener = new CloudBrowseAdapter.CloudBrowseListener() {

		// Each item in the section is set to the opposite of the section checkbox through
		// setMediaChecked, so the limit applies per item and null entries are skipped. For
		// example, an unchecked section of four becomes four selected items and a checked box. The
		// box flips only after the loop, so every item reads the same old state.
		@Override
		public void onSectionClick(View view, List key) {
			Logger.trace();
			CheckableImageView viewSelectedSection;
			if (view instanceof BaseSectionItemView) {
				viewSelectedSection = ((BaseSectionItemView) view).getViewSelectedSection();
			}
			else {
				viewSelectedSection = null;
			}
			if (viewSelectedSection == null) {
				Logger.error(new Throwable(), "Not BaseSectionItemView: v=" + view);
				return;
			}
			for (CloudBrowseMedia media : (List<CloudBrowseMedia>)key) {
				if (media == null) {
					Logger.warn(new Throwable(), "item is not media");
					continue;
				}
				setMediaChecked(media, !viewSelectedSection.isChecked());
			}
			viewSelectedSection.setChecked(!viewSelectedSection.isChecked());
			adapter.notifyAfterSection(view, key);
			updateTitle();
			updateToolbarButtons();
			updateSelectButtons();
		}

		// Opens the detail in any mode; the list's adapter position is turned into a cursor index
		// first.
		@Override
		public void onMediaClick(View view, CloudBrowseMedia media) {
			Logger.debug("item:" + media);
			if (media == null) {
				Logger.warn(new Throwable(), "item is not media");
				return;
			}
			showMediaDetail(adapter.toCursorPosition(binding.list.recyclerView.getChildAdapterPosition(view)),
					media, view instanceof ThumbnailView ? ((ThumbnailView) view).getImage() : null);
		}

		@Override
		public void onItemBound(Object object) {
			handleItemBound((CloudBrowseMedia) object);
		}

		// Also called by onToggleSelect from the detail toolbar.
		@Override
		public void onItemClicked(View item, List key, Object object) {
			handleItemClick(item, key, (CloudBrowseMedia) object);
		}

		// Selection modes toggle the item, update the section and refresh the titles and buttons;
		// NORMAL opens the detail.
		public void handleItemClick(View view, List key, CloudBrowseMedia media) {
			Logger.debug("item:" + media);
			if (media == null) {
				Logger.warn(new Throwable(), "item is not media");
				return;
			}
			switch (mode) {
				case SELECT:
				case SELECT_FOR_ALBUM:
					selectMedia(media);
					adapter.onSectionClicked(view, key);
					updateTitle();
					updateToolbarButtons();
					updateSelectButtons();
					break;
				default:
					showMediaDetail(adapter.toCursorPosition(binding.list.recyclerView.getChildAdapterPosition(view)),
							media, view instanceof ThumbnailView ? ((ThumbnailView)view).getImage() : null);
					break;
			}
		}

		public void handleItemBound(CloudBrowseMedia mediaData) {
			Logger.debug("item:" + mediaData);
		}
	};

	/**
	 * Back is routed through handleBack so the detail, mode and running-task checks apply.
	 */
	final BaseScreenFragment.FinishAction backListener = this::handleBack;

	/**
	 * Lets the base screen ask whether refreshing is allowed now.
	 */
	final BaseScreenFragment.VisibilityCondition refreshCondition = this::canRefreshNow;

	/**
	 * Restore service callbacks; anything that touches views is posted through
	 * runOnUiThreadSafely.
	 */
	private final IProcessServiceCallback.Stub restoreListener = new IProcessServiceCallback.Stub() {

		// In the detail, a finished download of a video the user wanted to play starts it now if
		// the page is visible, or queues it for onResume; any other finish shows a toast. From the
		// list, the rows and toolbar are refreshed instead.
		private void handleSilentDone() {
			FragmentActivity activity = getActivity();
			if (activity == null || binding == null) {
				return;
			}
			else if (binding.panel.getVisibility() == View.VISIBLE) {
				dismissSafely();
				CloudBrowseMedia pendingItem = state.currentMedia;
				if (state.downloadPending && pendingItem != null && pendingItem.isVideo()) {
					if (state.pageVisible) {
						onPlayMedia();
					}
					else {
						state.playPending = true;
					}
				}
				else {
					// The toast message depends on AppFlags.isDummy.
					int resId = AppFlags.isDummy ? R.string.ngm_oth_34 : R.string.ngm_oth_litm;
					Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
				}
				// Reset so a later restore doesn't play the video again.
				state.downloadPending = false;
			}
			else { // from list
				if (adapter != null) {
					adapter.refreshHolders();
				}
				updateToolbarButtons();
				dismissSafely();
			}
		}

		// The error dialog shows only while the detail is open.
		private void showErrorDialog() {
			Context context = getContext();
			if (context == null) {
				return;
			}
			FragmentManager fragmentManager = getFragmentManagerSafely();
			if (fragmentManager == null || binding == null || binding.panel.getVisibility() != View.VISIBLE) {
				return;
			}
			dismissSafely();
			ErrorDialog.newResponseDialog(context, null, PreviewDataFragment.this, 0).show(fragmentManager);
		}

		// Both adapters take the requeried cursor together.
		private void updateCursor(Cursor cursor) {
			state.pagerAdapter.setCursor(cursor);
			adapter.replaceCursor(cursor);
		}

		// In the list, progress ends when a restore starts; the detail keeps it.
		private void updateProgressVisibility() {
			if (getActivity() == null || binding == null) {
				return;
			}
			if (binding.panel.getVisibility() != View.VISIBLE) {
				dismissSafely();
			}
		}

		@Override
		public void onFileInfo(BRTargetFileInfo info, String hash) {
		}

		@Override
		public void onProgress(ProgressUpdateEvent progress) {
		}

		@Override
		public void onFileInfoPair(BRTargetFileInfo source, String target, String hash) {
		}

		// The flag is ignored; every call runs handleSilentDone.
		@Override
		public void setSilent(boolean silent) {
			runOnUiThreadSafely(this::handleSilentDone);
		}

		@Override
		public void onStart(StartEvent event) {
			runOnUiThreadSafely(this::updateProgressVisibility);
		}

		@Override
		public void onFinish(FinishEvent event) {
			Logger.debug(event.getModuleTypes().name());
			if (getActivity() == null) {
				return;
			}
			else if (event.getModuleTypes() != ModuleType.CLOUD_MEDIA) {
				return;
			}
			else if (!(event instanceof CloudMediaRestoreFinishEvent)) {
				return;
			}
			CloudBrowseMedia currentItem = state.currentMedia;
			if (currentItem != null && !StringUtils.isEmpty(currentItem.getMediaId())) {
				CloudBrowseMedia downloaded = ((CloudMediaRestoreFinishEvent) event).getBrowseMedia();
				String hash = downloaded.getCloudHash();
				Logger.debug("download media id=" + downloaded.getMediaId() + " hash=" + hash + "\n\tcurrent media id="
						+ state.currentMedia.getMediaId() + " hash=" + state.currentMedia.getCloudHash());
				if (state.currentMedia.isMediaIdMatch(downloaded.getMediaId()) && StringUtils.isValidHash(hash)) {
					if (hash.equals(state.selectedMedia.getCloudHash())) {
						return;
					}
					Logger.debug("change hash");
					state.currentMedia.setCloudHash(downloaded.getCloudHash());
					albumDatabase.updateMedia(state.currentMedia);
					final Cursor cursor = albumDatabase.queryMedia();
					runOnUiThreadSafely(() -> updateCursor(cursor));
				}
			}
		}

		@Override
		public void onError(ErrorEvent error) {
			Logger.debug("module type=" + error.getModuleTypes().name());
			if (error.getModuleTypes() != ModuleType.CLOUD_MEDIA) {
				return;
			}
			else if (getActivity() != null && binding != null) {
				runOnUiThreadSafely(this::showErrorDialog);
			}
		}
	};

	// multi process callbacks

	@Override
	public void onResult(int requestCode, ResultListener.ResultCode resultCode, Bundle data) {
		// A successful album creation (request 102) that returns an album ends selection and opens
		// the album tab.
		if (resultCode == ResultListener.ResultCode.RESULT_OK && requestCode == 102
				&& data.containsKey("result_extra_key_album")
				&& data.getParcelable("result_extra_key_album") != null) {
			this.setMode(ViewMode.NORMAL);
			this.notifyAlbumAdded();
		}
	}
}
