/*
 * Binds cloud media rows from a cursor into a sectioned grid in which month header rows span the
 * full width and media cells share the other rows. setupLayout works out the column count and cell
 * width from the display width and keeps one GridLayoutManager in a field. updateItemMargin reads
 * those values on every item bind to size each cell and to drop the end margin in the last column.
 * setMode stores the view mode and refreshes, so item holders show their selection panel, and
 * headers become checkable, only in the two select modes. Header and thumbnail clicks reach the
 * item listener only when it is a CloudBrowseListener.
 */
package album;

import app.ui.binding.CloudBrowseItemBinding;
import app.ui.binding.CloudBrowseThumbnailBinding;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.datamove.PreviewDataFragment;
import com.lanretix.android.welsavio.activities.datamove.SectionViewHolder;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.db.CloudMediaDbHelper;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.views.CloudBrowseThumbnailView;

import app.datamove.adapter.AlbumCounter;
import app.datamove.adapter.BaseViewHolder;
import app.datamove.adapter.CursorMediaAdapter;
import app.datamove.adapter.MediaGridAdapter;

import app.util.MillisFormatter;

import java.util.Calendar;
import java.util.List;

public class CloudBrowseAdapter extends MediaGridAdapter {

    /**
     * Stays true until a header click finds the section-selected preference set; it then turns
     * false, so later clicks skip the preference read and the analytics event fires at most once
     * per adapter.
     */
    private boolean showTip = true;
    /**
     * Created on the first setupLayout call and reused after that; it is null before then, which
     * findViewByPosition checks for.
     */
    private GridLayoutManager gridLayoutManager = null;
    /**
     * Set by setupLayout and read on every item bind, so setupLayout must run before items bind,
     * since updateItemMargin takes posInSection modulo this value.
     */
    private int columns;
    private int cellWidth;
    /**
     * Read from the same space12dp dimension that setupLayout uses as its margin, so the cell
     * widths and the gaps agree.
     */
    private final int spacing;

    public CloudBrowseAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.space12dp);
    }

    /**
     * Builds the media object from the cursor's current row; createMedia and createItem both
     * delegate here.
     */
    public static CloudBrowseMedia toMedia(Cursor c) {
        return CloudMediaCache.readBrowseMedia(c);
    }

    private PreviewDataFragment.ViewMode mode;

    private boolean isSelectMode() {
        // Calls equals on the constants, so a null mode before setMode yields false rather than
        // throwing.
        return PreviewDataFragment.ViewMode.SELECT.equals(mode)
                || PreviewDataFragment.ViewMode.SELECT_FOR_ALBUM.equals(mode);
    }

    protected class CloudBrowseViewHolder extends MediaGridAdapter.ItemViewHolder {

        private final CloudBrowseThumbnailBinding binding;

        CloudBrowseViewHolder(CloudBrowseThumbnailBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Only the middle divider is the thumbnail click target.
            binding.middleDivider.setOnClickListener(this::onThumbnailClick);
        }

        private void onThumbnailClick(View view) {
            if (itemListener instanceof CloudBrowseListener) {
                // Passes the view three parents above the divider to the listener as the section
                // view.
                View sectionView = (View) view.getParent().getParent().getParent();
                ((CloudBrowseListener) itemListener).onMediaClick(sectionView, (CloudBrowseMedia) getItem());
            }
        }

        @Override
        protected void setItemChecked(boolean selected) {
            // Mirrors the selection onto the select box, then lets the base holder record it.
            binding.selectBox.setChecked(selected);
            super.setItemChecked(selected);
        }

        @Override
        public void updateViews() {
            super.updateViews();

            // Re-evaluated on every updateViews, so a mode change shows or hides the panel once
            // setMode's refresh rebinds the holders.
            binding.topPanel.setVisibility(
                    (isSelectMode()) ? View.VISIBLE : View.GONE);
        }
    }

    public interface CloudBrowseListener extends CursorMediaAdapter.ItemListener {
        void onSectionClick(View view, List<CloudBrowseMedia> items);

        void onMediaClick(View view, CloudBrowseMedia media);
    }

    public void setMode(PreviewDataFragment.ViewMode mode) {
        this.mode = mode;
        // Refreshing with the same cursor rebinds the holders, so the select panel and the header
        // checkability follow the new mode.
        refresh(getCursor());
    }

    @Override
    protected boolean isSectionCheckable() {
        return (this.mode == PreviewDataFragment.ViewMode.SELECT
                || this.mode == PreviewDataFragment.ViewMode.SELECT_FOR_ALBUM);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup viewGroup) {
        CloudBrowseThumbnailBinding binding = CloudBrowseThumbnailBinding.inflate(inflater,
                viewGroup, false);
        CloudBrowseThumbnailView thumbnailView = binding.getRoot();
        thumbnailView.setDBController(mediaDatabase);
        thumbnailView.setCacheManager(fileLoader);
        thumbnailView.setLoader(getDisplayConfig());

        CloudBrowseViewHolder holder = new CloudBrowseViewHolder(binding);
        // Initial width uses cellWidth, which is 0 if setupLayout has not run; updateItemMargin
        // sets the width again on every bind.
        setViewWidth(holder.binding.bottomPanel, cellWidth + spacing);
        registerHolder(holder);
        return holder;
    }

    private void onItemClicked(View view) {
        if (itemListener instanceof CloudBrowseListener) {
            // Flips the header's check state first, then hands the listener every media item in
            // that section.
            toggleSection(view, false);
            ((CloudBrowseListener) itemListener).onSectionClick(view, getSectionMedia(view));

            if (showTip) {
                WelsavioPreferences prefs = WelsavioPreferences.getInstance(getContext());
                // The event is sent only while the preference is set; clearing the preference and
                // showTip together keeps it from repeating.
                if (prefs.isCloudBrowseSectionSelected()) {
                    AnalyticsTracker.trackEvent(
                            "\u3010Click\u3011\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u4e00\u89a7\uff3f\u30c7\u30fc\u30bf\u3092\u9078\u629e",
                            "\u3010\u6708\u306e\u4e00\u62ec\u9078\u629e\u3011",
                            null);
                    prefs.setCloudBrowseSectionUnselected();
                    showTip = false;
                }
            }
        }
    }

    @Override
    protected BaseViewHolder createSectionViewHolder(
            ViewGroup viewGroup) {

        CloudBrowseItemBinding binding = CloudBrowseItemBinding.inflate(getInflater(), viewGroup,
                false);
        // The whole header row is the click target, which selects or deselects the entire month.
        binding.getRoot().setOnClickListener(this::onItemClicked);

        return new SectionViewHolder(new SectionViewHolder.Views(binding.getRoot(),
                binding.label, binding.check));
    }

    private void updateItemMargin(BaseViewHolder baseViewHolder) {
        int pos = baseViewHolder.getAdapterPosition();
        // Offset from the section's header position; for example, with a header at 10, the item at
        // 13 has posInSection 3.
        int posInSection = pos - getPositionForSection(getSectionForPosition(pos));
        Logger.debug("updateImageView pos = " + pos +
                " posInSection = " + posInSection);
        CloudBrowseViewHolder holder = (CloudBrowseViewHolder) baseViewHolder;
        ViewGroup.MarginLayoutParams parentParams =
                (ViewGroup.MarginLayoutParams) holder.binding.bottomPanel.getLayoutParams();

        // With sections, the first item sits one past its header, so posInSection 3 and 6 in a
        // 3-column grid fall in the last column and match check 0; without sections, the index
        // counts from 0, so columns - 1 marks the last column.
        int check = (this.sections != null) ? 0 : columns - 1;
        // Every cell except those in the last column gets a spacing-wide end margin.
        int margin = (posInSection % columns != check) ? spacing : 0;
        setViewWidth(holder.binding.bottomPanel, cellWidth + spacing);

        // Writes the margin only when it differs, so rebinding an unchanged cell leaves its layout
        // params alone.
        if (parentParams.getMarginEnd() != margin) {
            parentParams.setMarginEnd(margin);
        }
    }

    @Override
    protected void onBindItem(BaseViewHolder holder, Cursor cursor) {
        // Margin and width are fixed before the base bind so the cell is sized for its column.
        updateItemMargin(holder);
        super.onBindItem(holder, cursor);
    }

    @Override
    protected CloudBrowseMedia createMedia(Cursor c) {
        return toMedia(c);
    }

    @Override
    protected CloudBrowseMedia createItem(Cursor c) {
        return toMedia(c);
    }

    @Override
    protected AlbumCounter.Section createSection(Cursor c) {
        Resources resources = getContext().getResources();
        // Used when the row has no usable year-month or reading it fails.
        String groupName = resources.getString(
                R.string.album_section_parts_month_unknown);

        try {
            int index = c.getColumnIndexOrThrow(
                    CloudMediaDbHelper.MediaTable.MediaColumns.TAKEN_DATE_YEAR_MONTH);
            int yearMonth = c.getInt(index);
            // A value of 0 or below means no taken date, so the unknown-month label stays.
            if (yearMonth > 0) {
                int year = MillisFormatter.getYear(yearMonth);
                int month = MillisFormatter.getMonth(yearMonth);

                // Rows from the current year get the shorter label with the month only; other
                // years get both year and month.
                if (year == currentYear) {
                    groupName = resources.getString(
                            R.string.album_this_year_section_name, month);
                } else {
                    groupName = resources.getString(
                            R.string.album_section_name, year, month);
                }
            }
        } catch (Throwable ex) {
            Logger.error(ex);
        }

        return new AlbumCounter.Section(groupName);
    }

    /**
     * Captured once when the adapter is created, so it does not change while the adapter lives.
     */
    private final int currentYear =
            Calendar.getInstance().get(Calendar.YEAR);

    @Override
    public void setupLayout(boolean isOrientationChanged) {
        Context context = getContext();
        Point size = getDisplaySize((Activity) context);

        final int itemWidth = context.getResources().getDimensionPixelSize(
                R.dimen.album_item_width);
        final int margin = context.getResources().getDimensionPixelSize(
                R.dimen.space12dp);

        // three columns at least, plus as many more as fit the screen width
        final int baseNumColumns =
                (size.x - itemWidth * 3 - margin * 2) / (itemWidth + margin);

        final int numColumns = baseNumColumns + 3;
        columns = numColumns;
        // Spreads leftover width evenly over the columns: with the numbers above, (1080 - 900 -
        // 72) / 3 = 36, plus 300 gives a cellWidth of 336.
        int width = (size.x - numColumns * itemWidth - margin * (baseNumColumns + 2)) / numColumns;
        width += itemWidth;
        cellWidth = width;


        // Created once and kept in the field. An orientation change reattaches it; either way the
        // existing manager gets setSpanCount with the new column count.
        if (gridLayoutManager == null) {
            gridLayoutManager = new GridLayoutManager(context, numColumns);
        }
        if (isOrientationChanged) {
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        // Runs on every call, so a width change after the first setup updates the stored manager's
        // column count too.
        gridLayoutManager.setSpanCount(columns);

        // Items take one span; every other row takes getSpanCount() of the stored manager, read at call
        // time.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isItem(position) ? 1 :
                        getGridLayoutManager(CloudBrowseAdapter.this).getSpanCount();
            }
        });

        // Lets rows scroll through the RecyclerView's padding instead of being clipped at it.
        recyclerView.setClipToPadding(false);
        // Rebinds every row so the new cell width and margins reach holders that are already
        // bound.
        notifyDataSetChanged();
    }

    private static GridLayoutManager getGridLayoutManager(CloudBrowseAdapter adapter) {
        return adapter.gridLayoutManager;
    }

    public View findViewByPosition(int position) {
        if (gridLayoutManager == null) {
            return null;
        }
        // Delegates to the stored manager, which finds only views that are currently laid out.
        return gridLayoutManager.findViewByPosition(position);
    }
}
