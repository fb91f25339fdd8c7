/*
 * Shows backup or restore histories as a selectable list in a dialog. HistoryState is the
 * RecyclerView adapter: row 0 is a title, then one row per history, then one trailing padding row,
 * so adapter positions and data indexes differ by one. On a root state a row click records the
 * selection, tells the listener whether the dialog should be enabled, and redraws the history
 * rows. getResult hands the selected history back after copying it into the history info.
 * bindContent sets up the toolbar from the "title" argument that TitledPage writes, and non-root
 * pages get a back button that dismisses the dialog.
 */
package com.lanretix.android.welsavio.commons;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.talrino.ButtonDialogFragment;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.Date;
import java.util.List;
import com.lanretix.android.welsavio.R;

/**
 * Base class for Backup/Restore ui with history details.
 */
public abstract class BaseHistoryPage extends ButtonDialogFragment {
    /**
     * The title text is set once, in the constructor, so a recycled TitleHolder keeps the title it
     * was built with.
     */
    protected static class TitleHolder extends RecyclerView.ViewHolder {
        public TitleHolder(View root, TextView titleText, String title) {
            super(root);
            titleText.setText(title);
        }
    }

    protected static class PaddingHolder extends RecyclerView.ViewHolder {
        public PaddingHolder(View root) {
            super(root);
        }
    }

    protected static abstract class HistoryItemHolder extends RecyclerView.ViewHolder {
        /**
         * Groups a row's root and its two text views so that subclasses can hand over views taken
         * from their own layout.
         */
        protected static class ItemViews {
            final View root;
            final TextView dateText;
            final TextView countText;

            public ItemViews(View root, TextView dateText, TextView countText) {
                this.root = root;
                this.dateText = dateText;
                this.countText = countText;
            }
        }

        /**
         * Static and filled on the first bind, then shared by every holder, so later binds do not
         * read the resource again.
         */
        private static String dateFormat = null;
        private final ItemViews views;

        public HistoryItemHolder(ItemViews views) {
            super(views.root);
            this.views = views;
        }

        /**
         * The date line is hidden when the history has no date, and the count line shows both the
         * count and the formatted size. A null listener replaces any listener left from an earlier
         * bind of a recycled view.
         */
        public void bind(BRHistoryInfo.History history, boolean selected, View.OnClickListener listener) {
            Resources res = views.root.getContext().getResources();

            if (dateFormat == null) {
                dateFormat = res.getString(R.string.base_history_page_date_format);
            }

            Date date = history.getDate();

            if (date != null) {
                String dateStr = StringUtils.formatDate(date, dateFormat);
                views.dateText.setText(res.getString(R.string.base_history_page_date_text, dateStr));
                views.dateText.setVisibility(View.VISIBLE);
            } else {
                views.dateText.setVisibility(View.GONE);
            }

            views.countText.setText(res.getString(R.string.base_history_page_count_text,
                    history.getCount(),
                    StringUtils.formatSize(history.getSize(), null)));

            views.root.setSelected(selected);
            views.root.setOnClickListener(listener);
        }
    }

    /**
     * Keeps the toolbar reference so that bindContent can reach it through a ViewHolder.
     */
    protected static class ToolbarHolder extends ViewHolder {
        final DataDefenderToolbar toolbar;

        ToolbarHolder(View root,
                      RecyclerView items,
                      TextView message,
                      TextView positive, TextView negative, DataDefenderToolbar t) {
            super(root, items, message, positive, negative);
            toolbar = t;
        }
    }

    /**
     * selectedPosition is the data index of the current choice and changes on each click.
     * selectedHistoryId is the preselected id checked at construction and stays fixed.
     */
    public static abstract class HistoryState extends SelectableAdapter {
        private final BRHistoryInfo historyInfo;
        protected final String title;

        public HistoryState(BRHistoryInfo info, String title, boolean isRoot) {
            this.historyInfo = info;
            this.title = title;
            this.root = isRoot;

            List<BRHistoryInfo.History> items = info.getHistories();
            //判断処理で使用するため、どれかが欠けていたら全てnull扱いとする
            final String selectId = (items == null || items.isEmpty()) ? null : info.getSelectId();

            // -1 means nothing is selected, and getSelectedHistory returns null while it holds.
            selectedPosition = -1;
            String selectedHistoryId=null;

            // Example: with history ids [a, b, c] and select id "b", the loop sets
            // selectedPosition to 1 and keeps "b". With select id "z", the position stays -1 and
            // the id becomes null.
            if (StringUtils.isNotEmpty(selectId)) {
                for (int i = 0; i < items.size(); i++) {
                    if (selectId.equals(items.get(i).getId())) {
                        selectedPosition = i;
                        break;
                    }
                }
                //idが設定されていたとしても、不整合があるのであればnullを設定
                if(selectedPosition<0){
                    selectedHistoryId=null;
                }else{
                    selectedHistoryId=selectId;
                }
            }else{
                // Here selectId is null or empty and is kept as it is, which onItemClick treats
                // the same as null.
                selectedHistoryId=selectId;
            }
            this.selectedHistoryId=selectedHistoryId;
        }

        /**
         * 選択肢の数を取得します。
         * @return 選択肢の数
         */
        private int historyCount() {
            // A null history list counts as zero, which getItemViewType relies on to find the
            // padding row.
            final List<BRHistoryInfo.History> items = historyInfo.getHistories();
            return items == null ? 0 : items.size();
        }

        /**
         * 選択された履歴のID
         */
        private final String selectedHistoryId;
        /**
         * Set by the constructor. It decides both row clickability and the toolbar setup in
         * bindContent.
         */
        private final boolean root;

        private void onItemClick(final RecyclerView.ViewHolder holder,
                                 final BRHistoryInfo.History history,
                                 final List<BRHistoryInfo.History> items, View v) {
            // The adapter position includes the title row, so it is shifted back to a data index
            // before being stored.
            final int id = holder.getAdapterPosition();
            selectedPosition = toDataIndex(id);

            if (listener != null) {
                // True when there is no valid preselected id or the clicked history differs from
                // it, so clicking the preselected row again reports false.
                boolean notNull =
                        StringUtils.isEmpty(selectedHistoryId) ||
                                !selectedHistoryId.equals(history.getId());
                listener.onEnabledChanged(notNull);
            }

            // Every history row is redrawn so that the old highlight clears and the new one shows.
            // The title and padding rows are not notified.
            for (int i = 0; i < items.size(); i++) {
                notifyItemChanged(toAdapterPosition(i));
            }
        }

        /**
         * Subtracts the single title row at position 0, so position 1 maps to data index 0.
         */
        private int toDataIndex(int adapterPosition) {
            return adapterPosition - 1;
        }

        private int toAdapterPosition(int dataPosition) {
            return dataPosition + 1;
        }

        public boolean isRoot() {
            return root;
        }

        /**
         * 選択された項目を取得します。
         *
         * @return 選択された項目
         */
        public BRHistoryInfo.History getSelectedHistory() {
            // Each call also copies the chosen history into historyInfo through applyTo. A
            // position of -1, or one past the end of a list that has shrunk, gives null.
            final List<BRHistoryInfo.History> items = historyInfo.getHistories();

            if (items != null && selectedPosition >= 0 && selectedPosition < items.size()) {
                BRHistoryInfo.History selected = items.get(selectedPosition);
                selected.applyTo(historyInfo);
                return selected;
            } else {
                return null;
            }
        }

        /**
         * Example: with 3 histories there are 5 rows: title at 0, histories at 1 to 3, padding at
         * 4.
         */
        @Override
        public int getItemCount() {
            final List<BRHistoryInfo.History> items = historyInfo.getHistories();

            // 履歴＋タイトル＋パディング
            return (items == null ? 0 : items.size()) + 2;
        }

        /**
         * Type 0 is the title, 1 a history and 2 the padding. For 3 histories, position 4 gives
         * data index 3, which is at least 3, so the type is 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }

            final int dataIndex = toDataIndex(position);
            return dataIndex >= historyCount() ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final List<BRHistoryInfo.History> items = historyInfo.getHistories();

            final int dataIndex = toDataIndex(position);

            // Title and padding holders are not HistoryItemHolder, and the bounds check also skips
            // any position outside the data, so only history rows are bound.
            if (items != null && holder != null) {
                if (holder instanceof HistoryItemHolder) {
                    if(dataIndex >= 0 && dataIndex < items.size()){
                        final HistoryItemHolder viewHolder = (HistoryItemHolder) holder;
                        final BRHistoryInfo.History history = items.get(dataIndex);
                        boolean selected = selectedPosition == dataIndex;

                        View.OnClickListener clickListener;

                        // Only a root state makes rows clickable. Other states show the
                        // preselection read-only.
                        if (root) {
                            clickListener = v -> onItemClick(holder, history, items, v);
                        } else {
                            clickListener = null;
                        }

                        viewHolder.bind(history, selected, clickListener);
                    }
                }
            }
        }
    }

    /**
     * Gives null when the adapter is not a HistoryState or nothing is selected.
     */
    @Override
    protected Object getResult() {
        if (adapter instanceof HistoryState) {
            HistoryState historyState = (HistoryState) adapter;
            return historyState.getSelectedHistory();
        } else {
            return null;
        }
    }

    /**
     * Overridden with an empty body, so the base class behaviour for this step does not run on
     * history pages.
     */
    @Override
    protected void setFullSize() {
    }

    @Override
    protected void bindContent(ViewHolder holder) {
        super.bindContent(holder);

        // Without arguments the toolbar is left as the base binding made it.
        if (arguments == null) {
            return;
        }

        if (holder instanceof ToolbarHolder) {
            final ToolbarHolder viewHolder = (ToolbarHolder) holder;

            if (adapter instanceof HistoryState) {
                HistoryState adapter = (HistoryState) this.adapter;
                // A root page hides the back button and gets no toolbar listener. A non-root page
                // shows back, and pressing it dismisses the dialog.
                boolean select = adapter.isRoot();

                DataDefenderToolbar toolbar = viewHolder.toolbar;
                toolbar.setTitle(arguments.getString("title"));
                toolbar.setBackButtonVisible(!select);
                toolbar.setRefreshButtonVisible(false);

                if (!select) {
                    toolbar.setOnToolbarListener(this::onToolbarAction);
                }
            }
        }
    }

    private void onToolbarAction(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            dismiss();
        }
    }

    /**
     * withTitle resolves the string through the host context at call time and putArguments stores
     * it under "title", the key bindContent reads. If withTitle is never called, a null title is
     * stored.
     */
    public static abstract class TitledPage extends Builder {
        private String title;

        public TitledPage(ContextProvider contextProvider) {
            super(contextProvider);
        }

        @Override
        protected void putArguments(Bundle args) {
            super.putArguments(args);
            args.putString("title", title);
        }

        public TitledPage withTitle(int resId) {
            title = host.getContext().getString(resId);
            return this;
        }
    }
}
