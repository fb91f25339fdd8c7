package com.lanretix.android.welsavio.activities.datamove;

import app.ui.binding.ListItemBinding;
import album.CloudAlbumMediaAdapter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.AccountRequestFragment;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.datamove.ResultListener.ResultCode;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

/**
 * The album detail screen: the media of one cloud album, with the list's select mode for removing
 * media from the album. Opened from the album lists (show) or from a link to an album id
 * (showAlbumDetail).
 */
public class AlbumDetailFragment extends AlbumMediaListFragment {
	ListItemBinding binding = null;

	public AlbumDetailFragment() {
		super();
	}

	/**
	 * openedDirectly marks an album opened from the screen's arguments rather than by a tap in the
	 * list. The target fragment with requestCode receives the result.
	 */
	public static AlbumDetailFragment newInstance(CloudAlbum album, boolean openedDirectly, Fragment parent, int requestCode) {
		AlbumDetailFragment fragment = new AlbumDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("extra_album", album);
		arguments.putBoolean("extra_opened_directly", openedDirectly);
		arguments.putBoolean("extra_key_for_result", parent != null);
		fragment.setArguments(arguments);
		if (parent != null) {
			fragment.setTargetFragment(parent, requestCode);
		}
		return fragment;
	}

	public static void show(CloudAlbum album, boolean openedDirectly, AccountRequestFragment parent, int requestCode) {
		parent.sendFragmentMessage(4, R.id.data_move_fragment_container, newInstance(album, openedDirectly, parent, requestCode));
	}

	/**
	 * Opens the album with this id in place of the container's content; the title and media come
	 * with the album's load.
	 */
	public static void showAlbumDetail(FragmentManager fragmentManager, String albumId) {
		CloudAlbum album = new CloudAlbum(-1, albumId, null, null);
		fragmentManager.beginTransaction()
				.replace(R.id.data_move_fragment_container, newInstance(album, true, null, 0))
				.commit();
	}

	@Override
	public void onResult(int requestCode, ResultCode result, Bundle bundle) {
		// No screen is opened from here for a result.
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = ListItemBinding.inflate(inflater, container, false);
		setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.toolbarInclude.getRoot(), binding.contentLayout));
		if (getContext() == null) {
			return null;
		}

		mediaAdapter = new CloudAlbumMediaAdapter(getContext(), null, false);
		mediaAdapter.setItemListener(itemListener);
		mediaAdapter.setDisplayConfig(mediumThumbLoader);
		mediaAdapter.setFileLoader(new cache.ThumbnailCache());
		mediaAdapter.setMediaDatabase(mediaDatabase);
		binding.headerInclude.recyclerView.setAdapter(mediaAdapter);
		mediaAdapter.updateSections(true);

		DataDefenderToolbar toolbar = getToolbar();
		if (toolbar != null) {
			toolbar.setRefreshButtonVisible(false);
			toolbar.setOnToolbarListener(this::handleToolbarClick);
		}
		refreshAll();
		showViewSafely();
		return binding.getRoot();
	}

	private void handleToolbarClick(DataDefenderToolbar.ToolbarButton button) {
		if (!handleToolbarButton(button) && button == DataDefenderToolbar.ToolbarButton.BACK) {
			handleBack();
		}
	}

	@Override
	protected void openMedia(View view, CloudAlbumMedia media) {
		DebugLog.debug("media:" + media);
		FragmentManager manager = getFragmentManagerSafely();
		if (media != null && manager != null) {
			CloudMediaDetailFragment.newInstance(this, media).show(manager, PreviewDataFragment.FRAGMENT_TAG);
		}
	}

	/**
	 * The manager holding this screen, as the album list's does: the cloud tab's, or the top
	 * screen's for an album link. The photo's detail (which targets this screen) and back use it.
	 */
	@Override
	public FragmentManager getFragmentManagerSafely() {
		try {
			return getParentFragmentManager();
		} catch (Throwable e) {
			DebugLog.logException(e);
			return null;
		}
	}

	@Override
	protected String getTitleText() {
		return "アルバム詳細";
	}

	@Override
	public void onAlbumCursor(Cursor c, CloudAlbum album) {
		// The cursor can arrive after the fragment is detached. It is then ignored.
		if (getActivity() != null && isAdded()) {
			dismissSafely();
			if (mediaAdapter != null) {
				mediaAdapter.setAlbum(album);
				mediaAdapter.replaceCursor(c);
			}
			refreshAll();
		}
	}

	@Override
	public void onAlbumCursorLoaded() {
		if (binding != null) {
			binding.headerInclude.recyclerView.setEnabled(!isBusy());
		}
	}

	@Override
	public void onSetCoverResult(boolean success, String albumId) {
		DebugLog.debug("success:" + success + ", albumId:" + albumId);
	}

	@Override
	public void onDestroyView() {
		if (mediaAdapter != null) {
			mediaAdapter.refreshAll();
		}
		super.onDestroyView();
		binding = null;
	}
}
