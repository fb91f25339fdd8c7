/*
 * Concrete trash list that inflates the detail screen layout, wires its views into a
 * SelectionBarHolder, and builds the CloudTrashAdapter for the recycler view. It supplies a load
 * task that queries the trash rows in the cache on a worker thread and hands the resulting cursor
 * to the adapter on the main thread.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import album.CloudTrashAdapter;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import app.ui.binding.DetailScreenBinding;

public class CloudTrashListFragment extends BaseTrashListFragment {
    DetailScreenBinding binding = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trash cache is emptied whenever the fragment is created, so the list fills again
        // from server page 1.
        if(albumDatabase != null) {
            albumDatabase.clearTrash();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DetailScreenBinding binding = this.binding = DetailScreenBinding.inflate(inflater, container, false);

        // The holder is set before the adapter exists, and updateActionButtons is not reached from
        // here.
        setToolbarHolder(new SelectionBarHolder(binding.detail.getRoot(), binding.actions, binding.footerBox, binding.badge, binding.contentBox, binding.subtitleText, binding.titleText));

        Context context = getContext();
        // Without a context no adapter is created and no view is returned.
        if (context == null) {
            return null;
        }
        trashAdapter = new CloudTrashAdapter(context, null, false);
        trashAdapter.setItemListener(itemListener);
        trashAdapter.setDisplayConfig(thumbnailLoader);
        trashAdapter.setFileLoader(new cache.ThumbnailCache());
        trashAdapter.setMediaDatabase(mediaDatabase);

        binding.actionBar.recyclerView.setAdapter(trashAdapter);
        // true on the first build; configuration changes call it with false.
        trashAdapter.updateSections(true);
        return setupView(binding.getRoot());
    }

    @Override
    protected BaseLoadTask createLoadTask() {
        // Each prefetch gets a new task bound to the current adapter.
        return new CursorLoadTask(this, albumDatabase, trashAdapter);
    }

    @Override
    public void onDestroyView() {
        // The adapter is refreshed before the base class cancels tasks and thumbnail loads; the
        // binding is released last.
        if(trashAdapter != null) {
            trashAdapter.refreshAll();
        }
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        trashAdapter.updateSections(false);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSearchStart() {
        super.onSearchStart();
        if(binding != null) {
            // The recycler view is hidden when the adapter has no media, alongside the base
            // class's switch of the empty view.
            binding.actionBar.recyclerView.setVisibility((isEmpty()) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected String getTrashTitle() {
        switch (mode) {
            case SELECT:
                return "【Click】ごみ箱一覧＿選択状態";
            case NORMAL:
                return "【Click】ごみ箱一覧";
            default:
                return "";
        }
    }

    @Override
    protected String getSourceName() {
        // The fragment's tag is passed to the detail screen as the source name.
        return this.getTag();
    }

    @Override
    protected String getTitleText() {
        switch (mode) {
            case SELECT:
                return "ごみ箱一覧＿選択状態";
            case NORMAL:
                return "ごみ箱一覧";
            default:
                return "";
        }
    }

    @Override
    protected boolean isEmpty() {
        // A missing adapter counts as empty, so onSearchStart shows the empty view before the
        // adapter exists.
        return trashAdapter == null || trashAdapter.getMediaCount() <= 0;
    }

    protected static class CursorLoadTask extends BaseLoadTask {
        final CloudTrashAdapter adapter;
        Cursor cursor = null;

        CursorLoadTask(ActivityProvider parentFragment, CloudMediaCache database, CloudTrashAdapter adapter) {
            super(parentFragment, database);
            this.adapter = adapter;
        }

        @Override
        protected void loadData() {
            // Runs on the worker thread, so the query does not block the UI.
            cursor = database.queryTrash();
        }

        @Override
        protected void onLoadResult(Void v) {
            // The cursor is applied only while the activity exists and isAdded() returns true.
            if (parentFragment.getActivity() == null || !parentFragment.getActivityHelper().isAdded()) {
                // When the list can no longer be shown, the cursor is closed here because no
                // adapter will take it.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                return;
            }
            if (adapter != null) {
                // The adapter receives the new cursor in place of the old one.
                adapter.replaceCursor(cursor);
            }

            // Only after the cursor is applied are progress hidden and the base listener callbacks
            // run.
            super.onLoadResult(v);
        }

        @Override
        protected void onPostExecute(Void v) {
            // onPostExecute runs on the main thread, so the cursor is applied to the adapter
            // there.
            onLoadResult(v);
        }
    }
}
