/*
 * Base list screen for cloud albums that loads a cursor in pages and swaps the toolbar between
 * normal and multi-select modes. Binding an item raises the highest visible page; updatePaging
 * compares it with the shared page state to decide between refreshing the list and starting a
 * background LoadAlbumsTask. That task reads the cursor off the main thread, then on the main
 * thread hands it back through CursorCallback and marks loading done. The activity's cloud list
 * mode decides what an item click, a toolbar button or back does, and subclasses supply the
 * album-click action.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import album.CloudAlbumAdapter;
import app.datamove.adapter.CursorMediaAdapter;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.CloudAlbumDataManager;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.List;

public abstract class AlbumListFragment extends AlbumTaskFragment implements CursorCallback {
	
	/**
	 * Set only through setToolbarHolder when the holder is a ToolbarBinding; while null, onStarted
	 * leaves the empty view alone.
	 */
	ToolbarBinding binding = null;
	protected CloudAlbumAdapter adapter;
	
	/**
	 * Latest background load; startLoad cancels it before replacing it, and onDestroyView cancels
	 * it so no cursor is delivered after the view is gone.
	 */
	private LoadAlbumsTask loadTask = null;
	
	/**
	 * Highest page number among bound items, starting at 1; it only grows until resetPaging sets
	 * it back to 1.
	 */
	private int mMaxVisiblePage = 1;
		
	/**
	 * Set by onLoadFinished once a cursor has been delivered; cleared by resetPaging.
	 */
	private boolean loadingDone = false;
	
	/**
	 * One-shot request: applyRefreshMode sets it back to NON after acting on REFRESH or
	 * REFRESH_DATA_CLEAR.
	 */
	protected RefreshMode refreshMode = RefreshMode.NON;
	
	protected ThumbnailLoader thumbnailLoader = null;

	/**
	 * NON only re-checks paging; REFRESH forces a paging pass; REFRESH_DATA_CLEAR also cancels
	 * running tasks and rewinds the page state to page 1.
	 */
	public enum RefreshMode {
		NON,
		REFRESH,
		REFRESH_DATA_CLEAR,
	}
	
	/**
	 * Adds the empty-list view to the toolbar holder so onStarted can show it when the adapter has
	 * no items.
	 */
	protected static class ToolbarBinding extends BaseScreenFragment.ToolbarHolder {
		
		final View emptyView; 

		public ToolbarBinding(DataDefenderToolbar toolbar,
							  View messageView,
							  View emptyView) {
			super(toolbar, messageView);
			this.emptyView = emptyView;
		}
	}
	
	public AlbumListFragment() {
		
	}
	
	protected DataMoveTabFragment.TabController mediaSource = null;

	protected final CursorMediaAdapter.ItemListener albumListener =
		new CursorMediaAdapter.ItemListener(){
			
			@Override public void onItemClicked(View anchor, List list,
												Object extra) {
				
				handleClick(anchor, list, (CloudAlbum)extra);
			}

			// In NORMAL mode the subclass handles the album; in SELECT mode the click toggles
			// selection and refreshes the count title and cancel button; any other mode, or a host
			// other than TopActivity, ignores the click.
			public void handleClick(View anchor, List list,
									CloudAlbum item) {
				DebugLog.debug("media:" + item);
				
				FragmentActivity activity = getActivity();
				
				if(activity instanceof TopActivity) {
					TopActivity act = (TopActivity)activity;
					DataMoveTabFragment.ListMode mode = act.getCloudMode();
					
					switch(mode) {
					case NORMAL:
						onAlbumClicked(item);
						break;
					case SELECT:
						adapter.toggleSelected(item);
						updateSelectionTitle();
						updateToolbarSelection();
						break;
					default:
						break;
					}
				}

			}

			@Override public void onItemBound(Object extra) {
				updateMaxPage((CloudAlbum)extra);
			}

			// Called as each item is bound, so scrolling to an item from a later page re-runs
			// paging with forceLoad false, which never starts a load on its own.
			public void updateMaxPage(CloudAlbum item) {
				DebugLog.debug("item:" + item);
				int page = item.getPage();
				
				if(getMaxVisiblePage(AlbumListFragment.this) < page) {
					setMaxVisiblePage(AlbumListFragment.this, page);
					applyRefreshMode(refreshMode, false);
				}
			}
	};
	
	/**
	 * Example: with a max visible page of 3, the read-ahead limit is 5; if the next page to read
	 * is 4 the list is refreshed instead of loading, while a next page of 6 falls through to a
	 * load only when forceLoad is true. With no further page, or past the limit, an unforced call
	 * just dismisses progress.
	 */
	private void updatePaging(boolean forceLoad) {
		
		boolean needLoad = forceLoad;

		int nextReadPage = albumPageState.getPageNumber();
		boolean existNextPage = albumPageState.isEnabled();

		DebugLog.debug("mMaxVisiblePage:" + getMaxVisiblePage(this)
				+ ", nextReadPage:" + nextReadPage + ",existNextPage:" + existNextPage);
		
		if(existNextPage) {
			boolean firstPage = nextReadPage == 1;
			
			int needReadPage = getMaxVisiblePage(this) + 2;

			DebugLog.debug("firstPage:" + firstPage
					+ ",needReadPage:" + needReadPage);
			
			if(firstPage || (needReadPage >= nextReadPage)) {
				needLoad = false;				
			
				// The argument is true until the first cursor has arrived.
				refreshAlbumList(!loadingDone);
			}
		}

		if(needLoad) {
			
			startLoad();
			
		} else if(!forceLoad) {

			dismissSafely();
		}

	}

	private void refreshToolbar() {
		updateTitle();
		updateToolbarSelection();
		FragmentActivity activity = getActivity();
		
		if(activity instanceof TopActivity) {
			
			androidx.core.app.ActivityCompat.invalidateOptionsMenu(activity);
		}	
	}
	
	/**
	 * Calls with NON keep refreshMode unchanged; the other modes consume it before the forced
	 * paging pass.
	 */
	protected void applyRefreshMode(RefreshMode mode, boolean forceLoad) {
		DebugLog.debug("mode:" + mode + ", updateList:" + forceLoad);

		if(mode == RefreshMode.NON) {
			
			updatePaging(forceLoad);
			
		} else {

			if(mode == RefreshMode.REFRESH_DATA_CLEAR) {
				
				// Both tasks are stopped before the paging state is rewound, so a late result from
				// the old pages cannot arrive after the reset.
				cancelLoadMoreTask();
				cancelLoad();
				resetPaging(true);
			}
			
			refreshMode = RefreshMode.NON;

			showViewSafely();

			updatePaging(true);
		}		
	}

	/**
	 * With false only the visible page and loaded flag are reset, leaving the page state's
	 * position and size as they were.
	 */
	protected void resetPaging(boolean pagingStatusClear) {
		if(pagingStatusClear) {
			
			albumPageState.reset();
			albumPageState.setPageNumber(1);
			// Page size of 4 is applied on every full reset.
			albumPageState.setPageSize(4);
		}
		mMaxVisiblePage = 1;
		loadingDone = false;
	}
	
	/**
	 * Static accessors let the anonymous item listener read and write the private page field.
	 */
	static int getMaxVisiblePage(AlbumListFragment o) {
		return o.mMaxVisiblePage;
	}

	static void setMaxVisiblePage(AlbumListFragment o, int maxPage) {
		o.mMaxVisiblePage = maxPage;
	}

	private void cancelLoad() {
		if(loadTask != null) {
			loadTask.cancel(true);
		}
	}

	public void initToolbar() {
		DataDefenderToolbar toolbar = setupToolbar();
		
		if(toolbar == null) {
			return;
		}

		toolbar.setTitle(R.string.data_defender);
		toolbar.setBackButtonVisible(false);
		toolbar.setRefreshButtonVisible(false);

		// handleSelectBack runs first, so in SELECT mode any toolbar button leaves selection;
		// otherwise only BACK does.
		toolbar.setOnToolbarListener(this::onToolbarAction);

		// Keeps the current page state and only rewinds the visible page and loaded flag.
		resetPaging(false);			

		refreshToolbar();
		
		showViewSafely();
	}
	
	private void onToolbarAction(DataDefenderToolbar.ToolbarButton button) {
		
		if(!handleSelectBack(button) && button == DataDefenderToolbar.ToolbarButton.BACK) {
			
			handleBack();
		}
	}
	
	/**
	 * Returns true only when the activity is a TopActivity in SELECT mode, after handleBack has
	 * switched it back to NORMAL.
	 */
	protected boolean handleSelectBack(DataDefenderToolbar.ToolbarButton button) {

		FragmentActivity activity = getActivity();
		
		if(!(activity instanceof TopActivity)) {
			
			return false;
		}

		TopActivity act = (TopActivity)activity;
		DataMoveTabFragment.ListMode mode = act.getCloudMode();
		
		if(mode == DataMoveTabFragment.ListMode.SELECT) {

			handleBack();
			return true;
		}
		
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentActivity activity = getActivity();

		if(activity instanceof AppCompatActivity) {
			// With no toolbar the method returns before the tab controller lookup, so mediaSource
			// stays null.
			DataDefenderToolbar toolbar = getToolbar();

			if(toolbar == null) {

				return;
			}

			((AppCompatActivity)activity).setSupportActionBar(toolbar);
		}

		FragmentManager manager = getFragmentManagerSafely();
		if(manager == null) {
			return;
		}
		List<Fragment> list = manager.getFragments();
		
		if(!list.isEmpty()) {
			
			// Each CloudAlbumListFragment whose parent is a DataMoveTabFragment overwrites
			// mediaSource, so the last match in the manager's order wins.
			for(Fragment f: list) {

				if(f instanceof CloudAlbumListFragment) {					
					f = f.getParentFragment();
					
					if(f instanceof DataMoveTabFragment) {
						
						mediaSource = ((DataMoveTabFragment)f).getTabController();
					}
				}
			}
		}
	}

	protected void updateSelectionTitle() {
		DataDefenderToolbar toolbar = getToolbar();
		
		if(toolbar == null) {
			return;
		}
		
		FragmentActivity fragmentActivity = getActivity();
		
		if(fragmentActivity instanceof TopActivity) {
			
			TopActivity activity = (TopActivity)fragmentActivity;
			
			if(activity.getCloudMode() == DataMoveTabFragment.ListMode.SELECT) {
				int cnt = adapter.getSelectedCount();
				// The title is formatted with the current selected count, so it must be recalled
				// after each toggle.
				toolbar.setTitle(activity.getString(R.string.data_defender_selecting, cnt));
			}
		}
	}
	
	protected void updateTitle() {
		
		DataDefenderToolbar toolbar = getToolbar();
		if(toolbar == null) {
			return;
		}

		FragmentActivity activity = getActivity();
		
		if(!(activity instanceof TopActivity)) {
			
			return;
		}
		
		if(((TopActivity)activity).getCloudMode() == DataMoveTabFragment.ListMode.SELECT) {
			updateSelectionTitle();
			
		} else {
			
			toolbar.setTitle(R.string.data_defender);
		}
	
	}

	protected void updateToolbarSelection() {
		updateSelectButton();
	}
	
	/**
	 * The left text button is shown, labelled cancel, only in SELECT mode; in every other case it
	 * is hidden.
	 */
	protected void updateSelectButton() {
		
		DataDefenderToolbar toolbar = getToolbar();
		if(toolbar == null) {
			
			return;
		}

		boolean modeSelect = false;

		FragmentActivity activity = getActivity();
		if(activity instanceof TopActivity) {
			
			DataMoveTabFragment.ListMode mode = ((TopActivity)activity).getCloudMode();
			
			if(mode == DataMoveTabFragment.ListMode.SELECT) {
				
				modeSelect = true;
				toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.LEFT_TEXT, R.string.cancel);	
			}
		}

		toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.LEFT_TEXT, modeSelect);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		if(getActivity() == null) {
			return;
		}
				
		// The dimension is truncated to whole pixels and used for both width and height of the
		// thumbnails.
		int size = (int)getResources().getDimension(R.dimen.kform_media_thumbnail_size);
		
		thumbnailLoader = new CloudMediaThumbnailLoader(this, MediaExifOrientatedDownloadRequest.ThumbSize.LARGE, size, size);
		
		Bundle arguments = getArguments();
		
		if(arguments != null) {
			// An album passed under this argument key opens its detail screen straight away, with
			// request code 101.
			CloudAlbum album = (CloudAlbum)arguments.getParcelable("extra_album_id");
			
			if(album != null) {
				
				AlbumDetailFragment.show(album, true, this, 101);
			}
		}
		
		// A full reset, so each new fragment instance starts reading from page 1.
		resetPaging(true);
	}
	
	
	@Override
	public void setEditable(boolean editable, boolean forceUpdate) {

		// Nothing happens when becoming editable; when leaving edit mode a forced update
		// re-applies the pending refresh mode, otherwise a load starts only if no cursor has
		// arrived yet.
		if(!editable) {

			if(forceUpdate) {
				applyRefreshMode(refreshMode, true);

			} else if(!loadingDone) {

				startLoad();
			}
		}
	}

	@Override
	public void onDestroyView() {
		if(thumbnailLoader != null) {
			thumbnailLoader.cancelAll();
		}

		cancelLoadMoreTask();
		cancelLoad();
		super.onDestroyView();
	}

	@Override
	protected boolean onDialogPositive(int reqCode, Bundle result) {
		
		if(getActivity() == null) {
			return false;
		}

		// Request code -1 closes the whole activity; other codes go to the base handling.
		if(reqCode == -1) {
			
			finishActivity();
			return true;
		}

		return super.onDialogPositive(reqCode, result);
	}
	
	/**
	 * Returns true when the back press was consumed: always when canGoBack is false, after popping
	 * the back stack or finishing in NORMAL mode, and after leaving SELECT mode. It returns false
	 * without a TopActivity, a fragment manager or an attached activity, or in another mode.
	 */
	protected boolean handleBack() {
		
		if(canGoBack()) {
		
			FragmentActivity activity = getActivity();
			
			if(activity instanceof TopActivity) {
				TopActivity act = (TopActivity)activity;
				
				if(act.getCloudMode() == DataMoveTabFragment.ListMode.NORMAL) {
					
					FragmentManager fm = getFragmentManagerSafely();
					
					if(fm == null) {
						return false;
					}
					
					if(fm.getBackStackEntryCount() > 0) {
						fm.popBackStack();
						return true;
					}
						
					if(getActivity() == null) {
						return false;
					}
						
					finishActivity();
					return true;
				}
				
				if(act.getCloudMode() == DataMoveTabFragment.ListMode.SELECT) {
					
					// Leaving selection does not force a reload; setMode still clears the
					// selection and resets the toolbar.
					setModeWithoutUpdate(DataMoveTabFragment.ListMode.NORMAL);
					return true;
				}
			}

			return false;
		}

		return true;
	}

	protected boolean canGoBack() {
		
		return true;
	}

	@Override
	public void onStarted() {
		if(binding != null && binding.emptyView != null) {
			
			binding.emptyView.setVisibility(isListEmpty() ? View.VISIBLE: View.GONE);
		}
	}
	
	protected boolean isListEmpty() {
		
		// A missing adapter counts as empty, so the empty view is shown before any adapter exists.
		return adapter == null || adapter.getItemCount() <= 0;
	}

	protected abstract void onAlbumClicked(CloudAlbum album);
	
	@Override
	public void onLoadFinished() {
		loadingDone = true;
	}

	/**
	 * Static so it holds no implicit reference to the fragment; results go back only through owner
	 * and listener.
	 */
	protected static class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {

		final ActivityProvider owner;
		final CursorCallback listener;
		Cursor cursor;
		CloudAlbumDataManager source;
		
		LoadAlbumsTask(ActivityProvider owner, CloudAlbumDataManager source) {
			this.owner = owner;
			// Without a CursorCallback owner the task still dismisses progress but delivers
			// nothing.
			listener = owner instanceof CursorCallback ? (CursorCallback) owner : null;
			this.source = source;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			return loadInBackground(params);
			
		}
		
		protected Void loadInBackground(Void[] params) {
			
			readCursor();
			return null;
		}
		
		void readCursor() {
			// Runs on a worker thread, so the page state is read off the main thread.
			cursor = source.getCursor();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			onPostLoad(aVoid);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onCancelled(Void aVoid) {
			// A cancelled AsyncTask never reaches onPostExecute, so a cancelled load neither
			// dismisses progress nor delivers a cursor; its cursor is closed here.
			onCancelledResult(aVoid);
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		protected void onCancelledResult(Void aVoid) {
		}

		/**
		 * Order matters: the cursor reaches the adapter before onStarted checks for emptiness, and
		 * loadingDone is set last.
		 */
		protected void onPostLoad(Void aVoid) {
			owner.getActivityHelper().dismissSafely();

			if (listener == null) {
				return;
			}

			listener.onCursorLoaded(cursor);
			listener.onStarted();
			listener.onLoadFinished();
		}
	}

	@Override
	protected void setToolbarHolder(BaseScreenFragment.ToolbarHolder dialog) {
		super.setToolbarHolder(dialog);

		// Any other holder type is logged as an error and binding keeps its previous value.
		if (dialog instanceof ToolbarBinding) {
			binding = (ToolbarBinding) dialog;

		} else {
			DebugLog.error(new IllegalArgumentException("Unknown bind class="
					+ dialog.getClass().getName()));
		}
	}

	protected void setMode(DataMoveTabFragment.ListMode mode, boolean forceUpdate) {
		
		FragmentActivity activity = getActivity();
		
		if(!(activity instanceof TopActivity)) {
			return;
		}
		
		((TopActivity)activity).setCloudMode(mode);
		
		// Returning to NORMAL drops any selection so a later SELECT mode starts with none.
		if(mode == DataMoveTabFragment.ListMode.NORMAL && adapter != null) {
			adapter.clearSelection();
		}

		if(forceUpdate) {
			applyRefreshMode(refreshMode, true);
			showViewSafely();
		}
		
		refreshToolbar();
		applyTitle();
	}

	private void setModeWithoutUpdate(DataMoveTabFragment.ListMode mode) {
		setMode(mode, false);
	}

	LoadAlbumsTask newLoadTask(CloudAlbumDataManager source) {
		return new LoadAlbumsTask(this, source);
	}

	private void startLoad() {

		if (loadTask != null) {
			loadTask.cancel(true);
		}
		
		if(getActivity() == null) {
			return;
		}

		loadTask = newLoadTask(albumPageState);
		// The thread pool executor lets this load run alongside other AsyncTasks instead of
		// queuing behind them on the serial executor.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Kept in fields so the base screen always receives the same instances.
	 */
	final BaseScreenFragment.FinishAction backPressHandler = this::handleBack;
	final BaseScreenFragment.VisibilityCondition backStackCheck = this::isAtRootFragment;

	@Override
	public BaseScreenFragment.VisibilityCondition getVisibilityCondition() {
		return backStackCheck;
	}

	@Override
	public BaseScreenFragment.FinishAction getFinishAction() {
		return backPressHandler;
	}

	private boolean isAtRootFragment() {
		FragmentManager manager = getFragmentManagerSafely();
		// Without a fragment manager the fragment counts as the root.
		return manager == null || manager.getBackStackEntryCount() <= 0;
	}

}
