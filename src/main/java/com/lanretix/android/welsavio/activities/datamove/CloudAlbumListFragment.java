/*
 * Lists cloud albums in a pull-to-refresh RecyclerView on top of AlbumListFragment. onCreate sets
 * up a thumbnail cache and a FragmentViewUpdater, and onCreateView binds a CloudAlbumAdapter whose
 * cursor arrives later through onCursorLoaded. onResume re-runs the album search only once
 * needAlbumSearch is armed. The menu entries for preview selection and the trash screen exist only
 * inside TopActivity in its NORMAL cloud mode. Tapping an album opens AlbumDetailFragment with
 * request code 101, and an OK result for that code clears the cache and reloads the list.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.ui.binding.RefreshListBinding;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import album.CloudAlbumAdapter;

import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;


public class CloudAlbumListFragment extends AlbumListFragment implements FragmentViewUpdater.UpdateListener {

    private FragmentViewUpdater mediaLoader;
    /**
     * Created in onCreate and given to the adapter as its file loader; onResult resets it before a
     * clearing reload.
     */
    private cache.ThumbnailCache searchHelper;

    @Override
    protected String getTitleText() {
        return "アルバム_アルバム一覧";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sections are recomputed with false before super handles the new configuration; adapter
        // is null while no view has been created.
        if (adapter != null) {
            adapter.updateSections(false);
        }
        super.onConfigurationChanged(newConfig);
    }

    RefreshListBinding refreshListBinding = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.trace();

        // When the base class marks the database as failed, no view is created, so
        // refreshListBinding and adapter stay null.
        if (databaseFailed) {
            return null;
        }

        refreshListBinding = RefreshListBinding.inflate(inflater, container, false);

        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(refreshListBinding.toolbarInclude.getRoot(), null));

        // Returns null before the adapter is built. refreshListBinding is already inflated at this point.
        final Context context = requireContext();
        if (context == null) {
            return null;
        }

        // The adapter starts with a null cursor; rows appear once onCursorLoaded swaps one in.
        adapter = new CloudAlbumAdapter(context, null, false);
        adapter.setItemListener(albumListener);
        adapter.setDisplayConfig(thumbnailLoader);
        adapter.setFileLoader(searchHelper);
        adapter.setMediaDatabase(mediaDatabase);

        refreshListBinding.listInclude.recyclerView.setAdapter(adapter);
        adapter.updateSections(true);

        initToolbar();

        refreshListBinding.refreshLayout.setColorSchemeResources(R.color.pink);
        refreshListBinding.refreshLayout.setOnRefreshListener(() -> onRefreshClear());

        refreshListBinding.footerInclude.allButton.setOnClickListener(v -> onShowAllClicked(v));

        // Loads data with the current refreshMode as soon as the view exists, which is why the
        // first onResume only arms needAlbumSearch instead of searching again.
        applyRefreshMode(refreshMode, true);
        return refreshListBinding.getRoot();
    }

    /**
     * Stops the refresh spinner before the base dismissal. refreshListBinding is null once the view is
     * gone.
     */
    @Override
    public synchronized void dismissSafely() {
        // The spinner is stopped only while the view binding exists; after onDestroyView the
        // binding is null and only the base dismissal runs.
        if (refreshListBinding != null) {
            refreshListBinding.refreshLayout.setRefreshing(false);
        }
        super.dismissSafely();
    }

    private void onRefreshClear() {
        // A pull gesture always reloads with REFRESH_DATA_CLEAR, whatever refreshMode holds.
        applyRefreshMode(RefreshMode.REFRESH_DATA_CLEAR, true);
    }

    private void onShowAllClicked(View view) {
        showAllData();
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // Late cursors are closed when no activity is attached or isAdded() is false.
        if (getActivity() == null || !isAdded()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        if (adapter != null)
            adapter.replaceCursor(cursor);
    }

    public void reloadContent() {
        // Reuses onResume, so a reload happens only while the cloud tab is selected in TopActivity
        // and needAlbumSearch is already true.
        onResume();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // refreshAll runs before super tears the view down, and the binding is cleared
            // afterwards, so later dismissSafely and onStarted calls skip view work.
            adapter.refreshAll();
        }

        super.onDestroyView();
        refreshListBinding = null;
    }

    @Override
    public void onDestroy() {
        final FragmentActivity activity = getActivity();
        // The updater is unregistered from the activity it was created with; if onCreate had no
        // activity, mediaLoader is null and this step is skipped.
        if (activity != null && mediaLoader != null) {
            mediaLoader.unregister(activity);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchHelper = new cache.ThumbnailCache();
        // Restores the armed search flag, so a recreated fragment does not skip its next search on
        // resume.
        if (savedInstanceState != null) {
            needAlbumSearch = savedInstanceState.getBoolean("extra_key_need_album_search");
        }

        FragmentActivity activity = getActivity();
        // The key joins the class simple name and this instance's hash code, so
        // CloudAlbumListFragment with hash 12345 gives CloudAlbumListFragment12345, and keys
        // differ between instances.
        String cacheKey = getClass().getSimpleName() + hashCode();
        if (activity != null) {
            mediaLoader = new FragmentViewUpdater(this, activity, cacheKey);
        }
    }

    private boolean canRefresh() {
        return true;
    }

    void showAllData() {
        // Does nothing, not even tracking, while mediaSource is null.
        if (mediaSource != null) {
            AnalyticsTracker.trackEvent("【Click】お預かりデータ一覧",
                    "【すべて】", null);
            mediaSource.applyViewMode(PreviewDataFragment.ViewMode.NORMAL);
        }
    }

    protected String getAlbumTrackingName() {
        return "【Click】アルバム_アルバム一覧";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        FragmentActivity activity = getActivity();
        // The menu exists only in TopActivity's NORMAL cloud mode. In any other mode, onOptionsItemSelected falls
        // through to super.
        if (activity instanceof TopActivity && ((TopActivity) activity).getCloudMode() == DataMoveTabFragment.ListMode.NORMAL) {
            inflater.inflate(R.menu.cloud_album_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        // Menu items are handled here only in the same NORMAL cloud mode that inflates them; in
        // any other mode, or when handleMenuItem returns false, super decides.
        if (activity instanceof TopActivity
                && ((TopActivity) activity).getCloudMode() == DataMoveTabFragment.ListMode.NORMAL
                && handleMenuItem(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean handleMenuItem(MenuItem item) {
        final int id = item.getItemId();
        // Previews switches mediaSource into album selection mode, and trash opens
        // CloudTrashActivity with accountId as its database hash. Unknown ids return false.
        if (id == R.id.menu_show_previews) {
            mediaSource.applyViewMode(PreviewDataFragment.ViewMode.SELECT_FOR_ALBUM);
            return true;
        } else if (id == R.id.menu_cloud_trash) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }
            startActivity(CloudTrashActivity.createIntent(activity, accountId));
            return true;
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        FragmentActivity activity = getActivity();
        if (activity instanceof TopActivity && ((TopActivity) activity).getCloudMode() == DataMoveTabFragment.ListMode.NORMAL) {
            updateMenuVisibility(menu);
        }
    }

    private void updateMenuVisibility(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_cloud_trash);
        MenuItem previewsItem = menu.findItem(R.id.menu_show_previews);

        // canRefresh returns true, so the trash item is made visible whenever the menu contains
        // it.
        boolean canRefresh = canRefresh();

        if (item != null) {
            item.setVisible(canRefresh);
        }

        if (previewsItem != null) {
            FragmentActivity activity = getActivity();
            // Enabled outside TopActivity, or inside it only while it has selection enabled.
            previewsItem.setEnabled(!(activity instanceof TopActivity) || ((TopActivity) activity).isSelectEnabled());
        }
    }

    @Override
    public void onStarted() {
        super.onStarted();
        if (refreshListBinding != null) {
            refreshListBinding.listInclude.recyclerView.setVisibility(isListEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isCloudTabSelected()) {
            // On the first resume after a fresh create the flag is false, so this only sets it and
            // skips the search onCreateView already started; every later resume searches with the
            // current refreshMode.
            if (needAlbumSearch) {
                applyRefreshMode(refreshMode, true);
            } else {
                needAlbumSearch = true;
            }

            FragmentActivity activity = getActivity();
            if (activity instanceof TopActivity) {
                ((TopActivity) activity).updateActiveFragmentCallbackAsync();
            }
        }
    }

    private boolean isCloudTabSelected() {
        FragmentActivity activity = getActivity();
        if (activity instanceof TopActivity) {
            return ((TopActivity) activity).isNavSelected(TopActivity.NavType.cloud);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_key_need_album_search", needAlbumSearch);
    }

    /**
     * Saved in onSaveInstanceState and read back in onCreate, so recreation keeps the armed state.
     */
    private boolean needAlbumSearch = false;

    @Override
    public void onResult(int requestCode, ResultListener.ResultCode resultCode, final Bundle bundle) {
        switch (requestCode) {
            // 101 is the request code onAlbumClicked passes to AlbumDetailFragment.show.
            case 101:
                if (resultCode == ResultListener.ResultCode.RESULT_OK) {
                    // An OK result also leaves refreshMode at REFRESH_DATA_CLEAR for later
                    // reloads, and it empties the thumbnail cache before reloading with false as
                    // the second argument.
                    refreshMode = RefreshMode.REFRESH_DATA_CLEAR;
                    searchHelper.reset();
                    applyRefreshMode(refreshMode, false);
                }
                break;
        }
    }

    @Override
    public FragmentManager getFragmentManagerSafely() {
        try {
            // getParentFragmentManager throws when the fragment is not attached; any throwable is
            // logged and turned into null, which callers check.
            return getParentFragmentManager();
        } catch (Throwable e) {
            DebugLog.logException(e);
            return null;
        }
    }

    @Override
    protected void onAlbumClicked(CloudAlbum album) {
        // The click is tracked even when album is null; only a non-null album opens the detail
        // screen.
        AnalyticsTracker.trackEvent(getAlbumTrackingName(),
                "アルバムを選択", null);
        if (album != null) {
            AlbumDetailFragment.show(album, false, this, 101);
        }
    }

    @Override
    public void onDataChanged(ModuleType type, Boolean needRender) {

    }

    @Override
    public void onAuIdChanged() {

    }
}
