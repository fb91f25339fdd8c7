/*
 * Lists an album's media and lets the user pick one as the album cover, either for an album still
 * being created or for an existing one. newInstance stores the album and a for-result flag in the
 * arguments and makes the caller the target fragment, and show hands the new screen to the caller
 * to place in the data-move container. The media list fills when onAlbumCursor passes its cursor
 * to the adapter. A pick for a new album returns at once, while a pick for an existing album
 * starts a cover task whose outcome arrives in onSetCoverResult.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.ui.binding.ListItemBinding;
import album.CloudAlbumMediaAdapter;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.AccountRequestFragment;
import com.lanretix.android.welsavio.activities.datamove.ResultListener.ResultCode;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.DataDefenderToolbar.ToolbarButton;

import static com.lanretix.android.welsavio.views.DataDefenderToolbar.ToolbarButton.LEFT_TEXT;
import static com.lanretix.android.welsavio.views.DataDefenderToolbar.ToolbarButton.RIGHT_TEXT;

public class AlbumCoverPicker extends AlbumMediaListFragment {
	/**
	 * Set in onCreateView and cleared in onDestroyView, so code that may run outside that window
	 * must check it for null.
	 */
	ListItemBinding binding = null ;

	public AlbumCoverPicker() {
		super();
	}

	/**
	 * The caller becomes the target fragment, so requestCode identifies this picker when its
	 * result comes back.
	 */
	public static AlbumCoverPicker newInstance(CloudAlbum album, Fragment parent, int requestCode) {
		AlbumCoverPicker fragment = new AlbumCoverPicker();
		Bundle arguments = new Bundle();
		arguments.putParcelable("extra_album", album);
		arguments.putBoolean("extra_key_for_result", true);
		fragment.setArguments(arguments);
		fragment.setTargetFragment(parent, requestCode);
		
		return fragment;
	}

	@Override
	public void onResult(int requestCode, ResultCode result, Bundle bundle) {
		// Results are not handled here.
	}

	/**
	 * Only the press of the back key is handled, by handleBack. Its release and all other keys
	 * return false and pass on.
	 */
	private boolean handleBackKey(View v, int keyCode, final KeyEvent event) {
		boolean rv = false;
		
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				rv = handleBack();
			}
		}
		
		return rv;
	}

	public static void show(CloudAlbum album, AccountRequestFragment parent, int requestCode) {
		parent.sendFragmentMessage(4, R.id.data_move_fragment_container, newInstance(album, parent, requestCode));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = ListItemBinding.inflate(inflater, container, false) ;
		setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.toolbarInclude.getRoot(), binding.contentLayout));

		View view = binding.getRoot() ;
		// Without a context the adapter cannot be built, so no view is returned.
		if(getContext() == null)
			return null;

		// The adapter starts with no cursor, and onAlbumCursor later supplies the rows through
		// replaceCursor.
		mediaAdapter = new CloudAlbumMediaAdapter(getContext(), null, false);
		mediaAdapter.setItemListener(itemListener);			
		mediaAdapter.setDisplayConfig(mediumThumbLoader);
		mediaAdapter.setFileLoader(new cache.ThumbnailCache());
		mediaAdapter.setMediaDatabase(mediaDatabase);
		binding.headerInclude.recyclerView.setAdapter(mediaAdapter);
		mediaAdapter.updateSections(true);

		// The root view must hold focus in touch mode to receive key events, or the back-key
		// listener below never fires.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener((View.OnKeyListener)this::handleBackKey);

		final DataDefenderToolbar toolbar = getToolbar();
		// A missing toolbar ends setup early, before the toolbar buttons, edit mode and
		// showViewSafely are set.
		if(toolbar == null)
			return null;

		toolbar.setTitle(R.string.Msg_0542);
		toolbar.setRefreshButtonVisible(false);
		toolbar.setBackButtonVisible(false);
		toolbar.setButtonText(LEFT_TEXT, R.string.Msg_0812);
		toolbar.setButtonVisible(LEFT_TEXT, true);
		toolbar.setButtonVisible(RIGHT_TEXT, false);
		toolbar.setOnToolbarListener(this::handleToolbarClick);
		setEditMode(false);
		showViewSafely();
		
		return view;
	}
	
	private void handleToolbarClick(ToolbarButton button) {
		if(button == LEFT_TEXT) 
			goBack() ;
	}

	@Override
	protected void onStateReset() {
		setEditMode(false);
	}

	@Override
	protected boolean isEditable() {
		// Editing stays off while a set-cover task is running.
		return !isSetCoverRunning();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mediaAdapter.updateSections(false);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void openMedia(View view, CloudAlbumMedia m) {
		if(m != null) {
			DebugLog.debug("Select media:" + m) ;

			// For a new album nothing is saved yet: the chosen media id is stored on the album and
			// in albumPageState, and the result is sent at once.
			if(isCreatingAlbum()) {
				AnalyticsTracker.trackEvent(getLogTitle(), "表紙画像の選択", null) ;
				// just return the selected album cover to the caller.
				DebugLog.debug("Select media for new album:") ;
				album.setAlbumMediaId(m.getMediaId());
				albumPageState.setAlbum(album);
				setResult(ResultCode.RESULT_OK, null);
				
				goBack();		// Stop itself.
			}
			else {
				AnalyticsTracker.trackEvent(getLogTitle(), "表紙画像の選択", null) ;
				// set the cover of the existing album
				DebugLog.debug("Select media for album:" + album) ;
				// The outcome arrives later in onSetCoverResult, which closes the screen only on
				// success.
				setCoverFromMedia(album.getAlbumId(), m);
			}
		}
	}

	/**
	 * A new album has no album id yet: it is only created after its cover is chosen.
	 */
	private boolean isCreatingAlbum() {
		// Only an album with a null or empty id counts as new, and a null album does not.
		return album != null && StringUtils.isEmpty(album.getAlbumId());
	}

	@Override
	protected String getTitleText() {
		return isCreatingAlbum() ? "アルバム_表紙画像の選択（新規作成）" : "アルバム_表紙画像の選択（変更）";
	}
	
	protected String getLogTitle() {
		return isCreatingAlbum() ? "【Click】アルバム_表紙画像の選択_新規作成" : "【Click】アルバム_表紙画像の選択_変更";
	}

	@Override
	public void onAlbumCursor(Cursor c, CloudAlbum album) {
		// A cursor that arrives after the fragment is detached is ignored, so the adapter is not
		// touched without an activity.
		if(getActivity() != null && isAdded()) {
			dismissSafely();
			
			if(mediaAdapter != null) {
				mediaAdapter.setAlbum(album);
				mediaAdapter.replaceCursor(c);
			}
		}
	}

	@Override
	public FragmentManager getFragmentManagerSafely() {
		FragmentManager fm = null;
		
		try {
			// getChildFragmentManager throws if the fragment is not attached. The error is logged
			// here, and the caller gets null instead.
			fm = getChildFragmentManager();
		}
		catch(Throwable e) {
			DebugLog.logException(e);
		}

		return fm;
	}
	
	@Override
	public void onDestroyView() {
		// Cancels any running cover task before the view and its adapter are torn down.
		cancelSetCoverTask();
		if(mediaAdapter != null)
			mediaAdapter.refreshAll();
		super.onDestroyView();

		binding = null ;
	}
	
	@Override
	public void onAlbumCursorLoaded() {
		if(binding != null)
			binding.headerInclude.recyclerView.setEnabled(!isBusy());
	}
	
	@Override
	public void onSetCoverResult(boolean success, String albumId) {
		DebugLog.debug("success:" + success + ", albumId:" + albumId) ;
		// On failure nothing happens and the picker stays open, so the user can pick again.
		if(success) {
			setResult(ResultCode.RESULT_OK, null);
			goBack();
		}
	}
	
}
