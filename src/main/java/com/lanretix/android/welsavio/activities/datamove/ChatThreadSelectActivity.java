/*
 * Shows a checkable list of chat threads, keeps a running total of the estimated size of the
 * checked ones, and on confirm stores the selection and returns it to the caller. onCreate reads
 * its arguments from saved state or intent extras, builds the list, then starts ThreadLoadTask.
 * That task queries the thread provider off the main thread, refreshes the RcsThreadDatabase
 * repository and posts check states, sizes and a repository cursor back to the list. checkedMap
 * and selectedSize hold the selection; row clicks, select all and clear change them, and each
 * change refreshes the header size and the confirm button. Checks survive recreation through
 * onSaveInstanceState, since the repository is written only on confirm.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;
import app.contacts.StorageUtils;
import app.ui.binding.ListPanelBinding2;
import app.ui.binding.ThreadItemBinding;

import androidx.cursoradapter.widget.CursorAdapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.lanretix.android.ausdbackup.process.sms.ChatThread;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FragmentHost;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.db.RcsDatabaseHelper;
import com.lanretix.android.welsavio.db.RcsThreadDatabase;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * トーク一覧画面抽象クラス.
 */
public abstract class ChatThreadSelectActivity extends ToolbarActivity {
    /**
     * トークチェックリスナー.
     */
    private class SelectionListener //
    {
        /**
         * トークのチェックステータスを取得する
         *
         * @param pThreadId トークのID
         * @return トークがチェックONなら true, それ以外は false
         */
        boolean isThreadChecked //
                (
                        final String pThreadId) {
            // トークのチェックステータスを判定する

            boolean result = false;

            // A missing key or a stored -1 both count as unchecked; only an Integer value of 1
            // returns true.
            if (checkedMap.containsKey(pThreadId)) {
                Integer value = (Integer) checkedMap.get(pThreadId);

                if (null != value) {
                    result = (value == 1);
                }
            }

            return result;
        }

        /**
         * トークのチェックステータスを変更されたときの処理
         *
         * @param pIsChecked トークのチェックステータス
         * @param pThreadItem     トーク
         */
        void onCheckedChanged //
                (
                        final boolean pIsChecked,
                        final ThreadItem pThreadItem) {
            // The map is updated first, then the running total moves by this thread's size: with A
            // (300) and B (200) checked the total is 500, and unchecking A leaves 200.
            setThreadChecked(pIsChecked, pThreadItem.threadId);

            if (pIsChecked) {
                selectedSize += pThreadItem.estimatedSize;
            } else {
                selectedSize -= pThreadItem.estimatedSize;
            }

            // Both refreshes read the new selectedSize, so the header and the confirm button
            // always match the total just computed.
            updateSizeText();
            updateConfirmButton();
        }
    }

    /**
     * アダプタ.
     */
    private static class ThreadListAdapter extends CursorAdapter {
        /**
         * リスナ.
         */
        private final SelectionListener listener;

        /**
         * コンストラクタ.
         *
         * @param context  Context
         * @param listener リスナ
         */
        public ThreadListAdapter //
                (
                        final Context context,
                        final SelectionListener listener) {
            // The adapter starts with no cursor and shows no rows until loadThreads swaps in the
            // repository cursor; the true flag asks CursorAdapter to requery on content changes.
            super(context, null, true);

            this.listener = listener;
        }

        /**
         * トークの項目が押された時のイベント
         *
         * @param view View
         * @param viewHolder ViewHolder
         * @param position   位置
         */
        private void onCheckClick //
                (
                        final int position,
                        final ThreadItemBinding viewHolder,
                        final View view) {
            // Bound to the whole row view in bindClickListeners; a null item means the cursor
            // could not supply that position, so the click is ignored.
            ThreadItem threadItem = getThreadItem(position);

            if (threadItem == null) {
                return;
            }

            // 対象アイテムのチェックの有無を反転させる
            boolean isChecked = viewHolder.checkBox.isChecked();
            // Tapping the row does not toggle the checkbox by itself, so the state is flipped here
            // and the flipped value is what gets reported.
            viewHolder.checkBox.setChecked(!isChecked);

            listener.onCheckedChanged(!isChecked, threadItem);
        }

        /**
         * トークのチェックボックスが押された時のイベント
         *
         * @param view View
         * @param viewHolder ViewHolder
         * @param position   位置
         */
        private void onRowClick //
                (
                        final int position,
                        final ThreadItemBinding viewHolder,
                        final View view) {
            // Bound to the checkbox itself; a CompoundButton toggles before its click listener
            // runs, so the state read here is already the new one.
            ThreadItem threadItem = getThreadItem(position);

            if (threadItem == null) {
                return;
            }

            // 対象アイテムのチェックの有無を反映させる
            boolean isChecked = viewHolder.checkBox.isChecked();
            // Re-applies the state the checkbox already has; no inversion is needed because the
            // toggle has already happened.
            viewHolder.checkBox.setChecked(isChecked);

            listener.onCheckedChanged(isChecked, threadItem);
        }

        /**
         * 項目に対するクリックリスナーをバインドする.
         *
         * @param view     View
         * @param position 位置
         */
        private void bindClickListeners //
                (
                        final View view,
                        final int position) {
            // Relies on the binding stored as the tag in newView.
            ThreadItemBinding viewHolder = (ThreadItemBinding) view.getTag();

            // アイテム部分クリックのリスナーを設定する
            View.OnClickListener checkClickListener;
            // Both lambdas capture this position, which is why getView rebinds them every time a
            // row is reused.
            checkClickListener = (v) -> onCheckClick(position, viewHolder, v);
            View.OnClickListener rowClickListener;
            rowClickListener = (v) -> onRowClick(position, viewHolder, v);

            // クリックリスナーを設定する
            view.setOnClickListener(checkClickListener);
            // The row view goes to onCheckClick and the checkbox to onRowClick, so each click path
            // reports the checkbox state exactly once.
            viewHolder.checkBox.setOnClickListener(rowClickListener);
        }

        /**
         * バインドビュー.
         *
         * @param view    ビュー
         * @param context コンテキスト
         * @param cursor  カーソル
         */
        @Override
        public void bindView //
                (
                        final View view,
                        final Context context,
                        final Cursor cursor) {
            // The binding comes from the view tag set in newView, so no view lookups are repeated
            // per bind.
            ThreadItemBinding viewHolder = //
                    (ThreadItemBinding) view.getTag();

            // Each field sits in its own try block, so a missing column or a bad value blanks only
            // that field and the other fields are still bound.
            try {
                viewHolder.titleText.setText( //
                        cursor.getString( //
                                cursor.getColumnIndexOrThrow( //
                                        "thread_title")));
            } catch (Throwable throwable) {
                DebugLog.logThrowable(throwable);
            }

            try {
                viewHolder.sizeText.setText( //
                        context.getString(R.string.chat_thread_select_size_text, //
                                StringUtils.formatSize(cursor.getLong( //
                                        cursor.getColumnIndexOrThrow( //
                                                "thread_estimated_size")))));
            } catch (Throwable throwable) {
                DebugLog.logThrowable(throwable);
            }

            try {
                // The timestamp column is read as a string of epoch milliseconds, parsed to a Date
                // and shown as hours and minutes only; a non-numeric value is caught and logged.
                viewHolder.timeText.setText( //
                        StringUtils.formatDate( //
                                new Date( //
                                        Long.parseLong(cursor.getString( //
                                                cursor.getColumnIndexOrThrow( //
                                                        "thread_last_timestamp")))),
                                "HH:mm"));
            } catch (Throwable throwable) {
                DebugLog.logThrowable(throwable);
            }

            try {
                // The check state comes from checkedMap rather than the view, so a recycled row
                // does not keep the check of the thread it showed before.
                viewHolder.checkBox.setChecked( //
                        listener.isThreadChecked( //
                                cursor.getString( //
                                        cursor.getColumnIndexOrThrow( //
                                                "thread_id"))));
            } catch (Throwable throwable) {
                DebugLog.logThrowable(throwable);
            }
        }

        /**
         * CursorAdapter builds or reuses the row and binds its data; listeners are attached
         * afterwards because they depend on the current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 行を生成する
            View view = super.getView(position, convertView, parent);

            // クリックリスナーセット
            bindClickListeners(view, position);

            return view;
        }

        /**
         * アイテムビューを生成する
         *
         * @param context Context
         * @param cursor  Cursor
         * @return アイテムビュー
         */
        @Override
        public View newView //
                (
                        final Context context,
                        final Cursor cursor,
                        final ViewGroup viewGroup) {
            // 画面から表示部品をクラスに取り出す
            LayoutInflater layoutInflater = //
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent; the binding is kept as the view tag for later binds and
            // clicks.
            ThreadItemBinding viewHolder = //
                    ThreadItemBinding.inflate(layoutInflater);

            // ビューを生成する
            View view = viewHolder.getRoot();

            // ビューのタグに表示部品へのクラスを登録しておく
            view.setTag(viewHolder);

            return view;
        }

        /**
         * 対象ポジションの選択情報を取得する
         *
         * @param pPosition 対象ポジション
         * @return 対象ポジションの選択情報
         */
        ThreadItem getThreadItem //
                (
                        final int pPosition) {
            // Stays null when there is no cursor, the position is out of range or a column is
            // missing; callers then ignore the click.
            ThreadItem threadItem = null;

            Cursor cursor = getCursor();

            if (null != cursor) {
                try {
                    // カーソルから該当する項目を取得する
                    if (cursor.moveToPosition(pPosition)) {
                        // The id and size are read at the moment of the click, so they match the
                        // rows of the cursor currently shown.
                        String id = cursor.getString( //
                                cursor.getColumnIndexOrThrow( //
                                        "thread_id"));

                        long estimatedSize = cursor.getLong( //
                                cursor.getColumnIndexOrThrow( //
                                        "thread_estimated_size"));

                        // Only the id and size are kept, which is all the selection logic needs to
                        // update checkedMap and the running total.
                        threadItem = new ThreadItem(id, estimatedSize);
                    }
                } catch (Throwable throwable) {
                    DebugLog.logException(throwable);
                }
            }

            return threadItem;
        }
    }

    /**
     * Action listener interface.
     */
    private interface OnActionListener {
        /**
         * 同期完了.
         *
         * @param isExistThread スレッドの有無
         */
        void onFinished //
                (
                        boolean isExistThread);

        /**
         * リストに渡されるカーソルを更新する.
         *
         * @param cursor カーソル
         */
        void onLoad //
                (
                        Cursor cursor);
    }

    /**
     * Async task for loading threads.
     */
    private static class ThreadLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Supplies the Context for the content resolver and the repository; loadThreads passes the
         * activity itself.
         */
        private final FragmentHost host;

        private final Uri uri;

        private final OnActionListener callback;

        private ThreadLoadTask(FragmentHost host, Uri uri, OnActionListener callback) {
            this.host = host;
            this.uri = uri;
            this.callback = callback;
        }

        /**
         * Runs on a pool thread via doInBackground, so onLoad below also runs off the main thread.
         */
        protected Boolean queryThreads(Void... voids) {

            Context context = host.getContext();
            ContentResolver contentResolver = context.getContentResolver();

            // Rows come newest first, sorted on the same timestamp column the list displays.
            final Cursor cursor = contentResolver.query(
                    uri,
                    RcsDatabaseHelper.RcsThreadColumns.baseColumns,
                    null,
                    null,
                    "thread_last_timestamp DESC");

            // The cursor is closed right after this call, so onLoad must finish reading it before
            // returning.
            this.callback.onLoad(cursor);
            StorageUtils.closeCursor(cursor);

            // True when the repository holds at least one thread id after onLoad has refreshed it.
            return !RcsThreadDatabase.getInstance(context).getAllIds().isEmpty();
        }

        protected void deliverResult(Boolean aBoolean) {
            // AsyncTask's own onPostExecute does nothing, so the only effect here is the
            // onFinished call on the main thread.
            super.onPostExecute(aBoolean);
            this.callback.onFinished(aBoolean);
        }

        /**
         * Queries the provider, refreshes the repository and reports whether any threads exist.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return queryThreads(params);
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so onFinished does not run after
         * onDestroy cancels the load.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            deliverResult(aBoolean);
        }
    }

    /**
     * データベースインターフェース.
     */
    protected ChatThread chatThread;

    /**
     * プロセス種別.
     */
    protected BaseProcess.ProcessType processType = BaseProcess.BaseProcessType.DEF;

    /**
     * ViewBinding.
     */
    ListPanelBinding2 binding = null;

    /**
     * チェックマップ (1がチェックあり).
     */
    private HashMap checkedMap;

    /**
     * 同期タスク.
     */
    private ThreadLoadTask loadTask;

    /**
     * [確認画面へ]ボタンのクリックイベント.
     *
     * @param pView 対象ビュー
     */
    private void onConfirmClicked(final View pView) {
        // データベースのステータスを更新しActivityを終了する
        confirmSelection();
    }

    /**
     * トークのチェックステータスを変更する.
     *
     * @param pIsCheck trueならチェックON, falseならチェックOFF
     * @param pId      トークID
     */
    private void setThreadChecked //
            (
                    final boolean pIsCheck,
                    final String pId) {
        // Unchecking stores -1 instead of removing the key, so the map keeps every loaded id and
        // setAllChecked can walk all of them.
        checkedMap.put(pId, pIsCheck ? 1 : -1);
    }

    /**
     * Overwritten in onCreate from the "init" extra, which reads as false when absent. When true,
     * the repository is replaced wholesale and nothing starts checked; when false, the stored
     * selection is kept.
     */
    private boolean firstLoad = true;

    /**
     * 再生成前のチェックマップ.
     */
    private HashMap savedCheckedMap;

    /**
     * The total restored together with savedCheckedMap; it replaces the loaded total when the
     * saved map is applied.
     */
    private long savedSelectedSize = 0;

    /**
     * 画面ヘッダー部の表示内容を変更する.
     *
     * @param isExistedThread スレッドの存在有無
     */
    private void updateHeader //
            (
                    final boolean isExistedThread) {
        // ヘッダー部の表示を更新する

        if (null == binding) {
            // No views means nothing to update; the progress bar is also left as is.
            return;
        }

        // プログレスバーを非表示にする
        hideProgress();

        // ヘッダー部に表示するメッセージを更新する
        binding.headerText.setText(getString(R.string.chat_thread_select_size_text, "0"));

        // With no threads, the menu items and the confirm button are disabled, so nothing can be
        // selected or confirmed.
        if (!isExistedThread) {
            Toolbar toolbar = getToolbar();
            if (null == toolbar) {
                // This early return also skips the size text below, but with no threads the total
                // is 0 anyway.
                return;
            }

            Menu menu = toolbar.getMenu();

            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(false);
            }

            binding.actionButton.setEnabled(false);
        }

        // Nonzero when a kept or restored selection was loaded, so the header shows that total
        // instead of 0.
        if (selectedSize != 0) {
            binding.headerText.setText( //
                    getString(R.string.chat_thread_select_size_text, StringUtils.formatSize(selectedSize)));

            // 確認ボタンの更新
            updateConfirmButton();
        }
    }

    /**
     * 確認ボタンの活性非活性を更新する.
     */
    private void updateConfirmButton() {
        // 確認ボタンの非活性を更新する

        if (binding != null) {
            // Example: a 500 total within the chatThread limit enables the button; a total of 0 or
            // one over the limit disables it.
            binding.actionButton.setEnabled( //
                    (selectedSize > 0) && !isOverLimit());
        }
    }

    /**
     * 全アイテムのチェックステータス変更.
     *
     * @param pIsChecked チェックステータス
     */
    private void setAllChecked //
            (
                    final boolean pIsChecked) {
        // 表示部品が存在するかどうかを判定する

        if (null == binding) {
            // Without views there is no list to update, and the map and total are left unchanged
            // as well.
            return;
        }

        // 表示されているViewのチェック状態を更新する
        for (int i = 0; i < binding.listView.getChildCount(); i++) {
            // Only rows currently on screen exist as children; rows scrolled in later read their
            // state from checkedMap in bindView.
            ThreadItemBinding holder = //
                    (ThreadItemBinding)
                            binding.listView.getChildAt(i).getTag();

            holder.checkBox.setChecked(pIsChecked);
        }

        // 管理用マップのチェック状態を更新する
        Set set = checkedMap.keySet();

        // Putting values for keys that already exist is not a structural change, so iterating the
        // key set while writing is allowed.
        for (Object o : set) {
            String id = (String) o;
            setThreadChecked(pIsChecked, id);
        }

        // The total jumps straight to the repository total or 0 instead of being summed; with
        // threads of 300 and 200, select all gives 500.
        selectedSize = pIsChecked ? totalSize : 0;

        // トーク選択サイズのテキストを更新する
        updateSizeText();

        // 確認ボタン活性を更新する
        updateConfirmButton();
    }

    /**
     * トーク選択サイズのテキストを更新する.
     */
    private void updateSizeText() {
        // Zero is shown as the literal "0" rather than passed through formatSize.
        if (null != binding) {
            binding.headerText.setText( //
                    getString(R.string.chat_thread_select_size_text, //
                            selectedSize == 0 ? "0" : StringUtils.formatSize(selectedSize)));
        }
    }

    /**
     * 選択対象トーク.
     */
    private static class ThreadItem {
        /**
         * スレッドID.
         */
        final String threadId;

        /**
         * サイズ.
         */
        final long estimatedSize;

        /**
         * コンストラクタ .
         *
         * @param pId            スレッドID
         * @param pEstimatedSize トークサイズ
         */
        ThreadItem //
                (
                        final String pId,
                        final long pEstimatedSize) {
            // Both values come from the cursor row in getThreadItem.
            threadId = pId;
            estimatedSize = pEstimatedSize;
        }
    }

    /**
     * トーク一覧関連.
     */
    private ThreadListAdapter adapter;

    /**
     * データベースリポジトリ
     */
    private RcsThreadDatabase repository;

    /**
     * トーク選択サイズ.
     */
    protected long selectedSize = 0;

    /**
     * トーク全体サイズ.
     */
    private long totalSize = 0;

    /**
     * 同期処理.
     */
    private void loadThreads() {
        // The query URI comes from the chatThread read in onCreate, so chatThread must be set
        // before this runs.
        loadTask = new ThreadLoadTask(this, chatThread.getRoomListUri(), new OnActionListener() {

            // CursorAdapter.swapCursor returns the previous cursor without closing it, so it is
            // closed here; nothing is swapped once the views are gone.
            private void swapCursor(Cursor cursor) {
                if (areViewsBound()) {
                    StorageUtils.closeCursor(adapter.swapCursor(cursor));
                }
            }

            // Runs on the main thread; clearing loadTask is what lets onSaveInstanceState save the
            // live checks again.
            @Override
            public void onFinished(boolean isExistedThread) {
                // タスクのクリア
                loadTask = null;

                // 画面部品が生成されているか確認する
                if (areViewsBound()) {
                    // ヘッダー部の表示を変更する
                    updateHeader(isExistedThread);
                }
            }

            @Override
            public void onLoad(Cursor cursor) {
                // Runs on the task's background thread while the provider cursor is still open.
                if (firstLoad) {
                    repository.replaceAll(cursor);
                } else {
                    repository.replaceKeepingSelection(cursor);
                }

                // Every id and size is read here, off the main thread, so the posted task only
                // copies plain values.
                final ArrayList<String> all = repository.getAllIds();
                final ArrayList<String> selected = new ArrayList<>();

                // On a first load the selected list stays empty, so every thread starts unchecked.
                if (!firstLoad) {
                    selected.addAll(repository.getSelectedIds());
                }

                final long loadedSelectedSize = repository.getSelectedThreadSize();
                final long loadedTotalSize = repository.getTotalThreadSize();

                // The list shows the repository's own query, not the provider cursor passed in.
                // The views are checked inside the posted task because they may be gone by
                // the time it runs.
                final Cursor safeCursor = repository.queryAllOrderedByTimestamp();
                // Posted to the main looper before the task returns, so it runs ahead of
                // onFinished and updateHeader sees the loaded total.
                runOnUiThread(() -> {
                    for (String id : all) {
                        // All ids are reset to unchecked first and the selected ones are then set
                        // to 1, so ids missing from the selection end up as -1.
                        checkedMap.put(id, -1);
                    }
                    for (String id : selected) {
                        checkedMap.put(id, 1);
                    }
                    selectedSize = loadedSelectedSize;
                    totalSize = loadedTotalSize;
                    // Checks saved before a recreation win over the loaded ones.
                    if (null != savedCheckedMap) {
                        // Saved entries replace loaded ones for the same ids; if A was saved as 1
                        // but loaded as -1, A ends up checked and the saved total is used.
                        checkedMap.putAll(savedCheckedMap);
                        selectedSize = savedSelectedSize;
                        // Cleared so the saved checks apply once, and onSaveInstanceState goes
                        // back to saving the live map.
                        savedCheckedMap = null;
                    }
                    swapCursor(safeCursor);
                });
            }
        });

        // Runs on the parallel thread pool instead of AsyncTask's default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 結果パラメータを構築する.
     *
     * @return 結果パラメータ
     */
    private Bundle buildResultExtras() {
        // Read after confirmSelection has written the checks, so the size reflects the selection
        // just confirmed.
        Bundle extras = new Bundle();
        extras.putParcelable("rcs_chat_thread", chatThread);
        extras.putLong("selected_thread_size", repository.getSelectedThreadSize());
        return extras;
    }

    /**
     * Toolbar の初期化.
     */
    private void setupToolbar() {
        // Returns early when the layout provides no toolbar.
        DataDefenderToolbar toolbar = getToolbar();
        if (null == toolbar) {
            return;
        }

        toolbar.setTitle(R.string.chat_thread_select_title);
        // The refresh button is hidden; only the back button is handled, through
        // onToolbarButtonClick.
        toolbar.setRefreshButtonVisible(false);
        toolbar.setOnToolbarListener(this::onToolbarButtonClick);
        toolbar.inflateMenu(R.menu.chat_thread_select_menu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    /**
     * 画面リスト部の生成.
     */
    private void setupList() {
        // Without views neither the repository nor checkedMap is created, and loadThreads would
        // then find them null.
        if (null == binding) {
            return;
        }

        repository = RcsThreadDatabase.getInstance(this);

        // A fresh map per creation; restored checks are merged into it only after the first load.
        checkedMap = new HashMap();
        adapter = new ThreadListAdapter(this, new SelectionListener());
        binding.listView.setAdapter(adapter);
        // The adapter still has no cursor here; rows appear when loadThreads swaps one in.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only BACK is handled, and it finishes with the RESULT_CANCELED set in onCreate.
     */
    private void onToolbarButtonClick(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            finish();
        }
    }

    /**
     * Select all and clear both go through setAllChecked; every item, handled or not, reports the
     * click as consumed.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_selected_all) {
            setAllChecked(true);
            return true;
        } else if (id == R.id.action_clear_selected) {
            setAllChecked(false);
            return true;
        }
        return true;
    }

    /**
     * Activityの終了.
     */
    public void confirmSelection() {
        // The checks are written before the result extras are built, so buildResultExtras reads
        // the new selected size.
        repository.updateSelection(checkedMap);

        Intent intent = new Intent().putExtras(buildResultExtras());

        // Replaces the RESULT_CANCELED set in onCreate, so only a confirm returns RESULT_OK.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 生成イベント.
     *
     * @param pSavedInstanceState 対象インテント
     */
    @Override
    public void onCreate //
            (
                    final Bundle pSavedInstanceState) {
        // 初期化を行う

        super.onCreate(pSavedInstanceState);

        // 画面部品のバインドオブジェクトを取得する
        binding = ListPanelBinding2.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Passes the included panel and bottom layout to ToolbarActivity.
        setToolbarViews(new ToolbarActivity.ToolbarViews(binding.includedPanel.getRoot(), binding.bottomLayout));

        // 画面の向きを更新する
        updateOrientation();

        // 処理結果をセットする
        setResult(RESULT_CANCELED);

        // インテント情報を取得し取得データの妥当性をチェック
        Bundle bundle = (null != pSavedInstanceState) //
                ? pSavedInstanceState : getIntent().getExtras();

        // Neither saved state nor intent extras are present, so the screen closes with
        // RESULT_CANCELED.
        if (null == bundle) {
            DebugLog.logError(new Throwable(), "savedInstanceState null");
            finish();
            return;
        }

        // データベースインターフェースを取得する
        chatThread = (ChatThread) bundle.getParcelable("rcs_chat_thread");

        // プロセス種別を取得する
        processType = ProcessHost.getBaseProcessType( //
                bundle.getString( //
                        "process_type"));

        // 初回起動フラグを取得する
        firstLoad = bundle.getBoolean("init");

        // 保存されたチェック状態を取得する
        savedCheckedMap = (HashMap) bundle.getSerializable("checked_map");
        // Both keys may be absent: the map then stays null and nothing overrides the loaded
        // checks, and the size reads as 0.
        savedSelectedSize = bundle.getLong("selected_size");

        // 確認ボタンのクリックリスナーを登録する
        binding.actionButton.setOnClickListener(this::onConfirmClicked);

        // setupList must run before loadThreads, because onLoad uses the repository and checkedMap
        // it creates.
        setupToolbar();
        setupList();

        // スレッドの獲得及び設定
        loadThreads();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // Hides any progress still shown before the load task is cancelled.
        hideProgress();

        if (null != loadTask) {
            // Cancelling with interruption keeps onFinished from running on this destroyed
            // activity.
            loadTask.cancel(true);
        }

        if (null != adapter) {
            // changeCursor closes the old cursor, which releases the last repository cursor the
            // list held.
            adapter.changeCursor(null);
        }

        super.onDestroy();
    }

    /**
     * 状態保存処理.
     *
     * @param outState バンドル情報
     */
    @Override
    protected void onSaveInstanceState //
            (
                    final Bundle outState) {
        // Activity の状態を保持する

        // 親クラスの状態保持処理を呼び出す
        super.onSaveInstanceState(outState);

        // 固有の状態を保持する
        outState.putParcelable("rcs_chat_thread", chatThread);
        // Stored by name and turned back into a type by ProcessHost.getBaseProcessType in
        // onCreate.
        outState.putString("process_type", processType.name());
        // Saved unchanged, so a recreated screen repeats the same kind of load.
        outState.putBoolean("init", firstLoad);
        // The checks are kept here, not in the database, which only confirmSelection writes;
        // while a load runs, the checks restored for it are kept.
        if (null == loadTask || null != savedCheckedMap) {
            // No load running saves the live map and total; a load holding restored checks saves
            // those again; a load with none pending saves nothing, because checkedMap is not
            // filled yet.
            outState.putSerializable("checked_map", null == loadTask ? checkedMap : savedCheckedMap);
            outState.putLong("selected_size", null == loadTask ? selectedSize : savedSelectedSize);
        }
    }

    /**
     * 最大サイズを超えているか.
     *
     * @return 最大サイズを超えているか
     */
    protected boolean isOverLimit //
            () {
        // The limit check is left to chatThread; subclasses may override it to change when the
        // confirm button is disabled.
        return chatThread.isSizeExceeded(selectedSize);
    }
}
