/*
 * Shows device media from a cursor as a month-sectioned grid. Each cell shows a thumbnail, an
 * upload-complete badge, and a checkbox that appears only when the media's local record is fully
 * uploaded. bindViewHolder does the item binding itself: it maps the list position to a cursor
 * row, reads a MediaInfo, and stores the row in the holder so getItem can re-read it later from
 * the shared cursor. setupLayout fixes the column count and cell width that updateItemMargin uses
 * on each bind. getSectionItems collects every row between one header and the next for both header
 * clicks and cell clicks.
 */
package album;

import app.ui.binding.DeviceItemBinding;
import app.ui.binding.MonthSelectItemBinding;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.datamove.SectionViewHolder;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.ImageLoader;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.provider.BaseMediaInfo;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.provider.UploadState;
import com.lanretix.android.welsavio.provider.MediaType;
import com.lanretix.android.welsavio.provider.UploadState;

import app.contacts.StorageUtils;

import app.datamove.adapter.AlbumCounter;
import app.datamove.adapter.BaseViewHolder;
import app.datamove.adapter.CursorMediaAdapter;
import app.datamove.adapter.MediaGridAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LocalMediaAdapter extends MediaGridAdapter {

    protected int cellWidth;
    protected int spacing;
    private int columns;
    /**
     * Cleared after the first header click that finds the section-selected preference set, so the
     * analytics event and preference write happen at most once per adapter.
     */
    private boolean showTip = true;
    /**
     * Captured in the constructor and compared against each row's taken year when headers are
     * labelled.
     */
    private final int currentYear;
    private final MediaStoreManager mediaDb;

    public LocalMediaAdapter(Context context, Cursor c) {
        // Passes true as the third base-class argument, the same flag the other adapters take as
        // autoRequery.
        super(context, c, true);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.space12dp);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        mediaDb = MediaStoreManager.getInstance();
    }

    private boolean isReady(MediaInfo info) {
        // Looks up the local record by content hash and media type.
        String hash = info.getHash();
        MediaType type = MediaType.getType(info.getFileType());
        BaseMediaInfo localInfo = mediaDb.getLocalMediaInfo(hash, type);
        // Ready only when a local record exists and its upload state is COMPLETE; bindViewHolder
        // uses this to show the checkbox.
        return !localInfo.isEmpty() && localInfo.getUpLoadStatus() == UploadState.COMPLETE;
    }

    protected float getSpacing() {
        // Same dimension as the spacing field, read fresh on each call.
        return getContext().getResources().getDimensionPixelSize(R.dimen.space12dp);
    }

    protected float getCellSize() {
        // Base cell width before setupLayout spreads the leftover screen width over the columns.
        return getContext().getResources().getDimensionPixelSize(R.dimen.album_item_width);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup viewGroup) {
        LocalMediaViewHolder holder = new LocalMediaViewHolder(
                DeviceItemBinding.inflate(inflater, viewGroup, false));
        registerHolder(holder);
        return holder;
    }

    private void onItemClicked(View view) {
        if (itemListener instanceof LocalMediaListener) {
            // Flips the header's check state, then passes the listener every row of that month.
            toggleSection(view, false);
            List<MediaInfo> items = getSectionItems(view);
            ((LocalMediaListener) itemListener).onSectionClick(view, items);

            if (showTip) {
                WelsavioPreferences prefs = WelsavioPreferences.getInstance(getContext());
                // The event is tracked only while the preference is set, and then the preference
                // and showTip are both cleared so it is not sent again.
                if (prefs.isDeviceBrowseSectionSelected()) {
                    AnalyticsTracker.trackEvent(
                            "\u3010Click\u3011\u500b\u5225\u753b\u50cf\u9810\u3051\u308b\uff3f\u9078\u629e\u4e2d",
                            "\u3010\u6708\u306e\u4e00\u62ec\u9078\u629e\u3011",
                            null);
                    prefs.setDeviceBrowseSectionUnselected();
                    showTip = false;
                }
            }
        }
    }

    @Override
    protected BaseViewHolder createSectionViewHolder(
            ViewGroup viewGroup) {

        MonthSelectItemBinding binding = MonthSelectItemBinding.inflate(getInflater(),
                viewGroup, false);
        // The whole header row toggles selection of the entire month.
        binding.getRoot().setOnClickListener(this::onItemClicked);

        return new SectionViewHolder(new SectionViewHolder.Views(binding.getRoot(),
                binding.label, binding.check));
    }

    private void updateItemMargin(BaseViewHolder baseViewHolder) {
        int pos = baseViewHolder.getAdapterPosition();
        // Position relative to the section's header; the first item under a header has
        // posInSection 1.
        int posInSection = pos - getPositionForSection(getSectionForPosition(pos));
        Logger.debug("updateImageView pos = " + pos +
                " posInSection = " + posInSection);
        LocalMediaViewHolder holder = (LocalMediaViewHolder) baseViewHolder;
        ViewGroup.MarginLayoutParams parentParams =
                (ViewGroup.MarginLayoutParams) holder.binding.secondLayout.getLayoutParams();

        // With sections, posInSection values that are multiples of columns (3, 6 with 3 columns)
        // are last in their row and get no end margin.
        int check = (this.sections != null) ? 0 : columns - 1;
        int margin = (posInSection % columns != check) ? spacing : 0;
        // The outer layout is sized to cell width plus spacing on every bind, so a new setupLayout
        // result reaches recycled holders.
        setViewWidth(holder.binding.secondLayout, cellWidth + spacing);

        // Writes the margin only when it changed.
        if (parentParams.getMarginEnd() != margin) {
            parentParams.setMarginEnd(margin);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // Routes every bind through bindViewHolder below, which handles headers and items itself.
        bindViewHolder((BaseViewHolder) viewHolder, cursor);
    }

    @Override
    protected void onBindItem(BaseViewHolder holder, Cursor cursor) {
        // Margin and width are set before the base bind.
        updateItemMargin(holder);
        super.onBindItem(holder, cursor);
    }

    @Override
    protected MediaInfo createMedia(Cursor c) {
        // Returns null; rows are read with MediaInfo.fromCursor in bindViewHolder, getSectionItems
        // and the holder's getItem instead.
        return null;
    }

    @Override
    protected MediaInfo createItem(Cursor c) {
        return null;
    }

    public List<MediaInfo> getSectionItems(View sectionView) {
        // Returns null until a RecyclerView is attached, since the view's adapter position cannot
        // be resolved.
        if (recyclerView == null) {
            return null;
        }

        int pos = recyclerView.getChildAdapterPosition(sectionView);
        // A clicked cell is mapped to its section's header position, so both header and cell
        // clicks yield the whole section.
        if (!isSectionHeader(pos)) {
            pos = getPositionForSection(sections.getSectionIndex(pos));
        }

        // Items run from the row after the header up to the row before the next header; for
        // example, a header at 5 and the next at 9 give list rows 6 to 8, converted to cursor
        // rows.
        int start = toCursorPosition(pos + 1);
        final int sectionIndex = sections.getSectionIndex(pos);
        final int end = toCursorPosition(getPositionForSection(sectionIndex + 1) - 1);

        List<MediaInfo> items = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            // Moves the shared cursor; it is left on the section's last row afterwards.
            Cursor cursor = getCursor();
            cursor.moveToPosition(i);
            items.add(MediaInfo.fromCursor(cursor));
        }

        return items;
    }

    @Override
    protected AlbumCounter.Section createSection(Cursor c) {
        Calendar calendar =
                StringUtils.toCalendar(c.getLong(c.getColumnIndexOrThrow("datetaken")), Locale.JAPAN);

        final int year = calendar.get(Calendar.YEAR);
        Resources resources = getContext().getResources();
        String groupName;
        if (year == currentYear) {
            groupName = resources.getString(R.string.album_this_year_section_name,
                    calendar.get(Calendar.MONTH) + 1);
        } else {
            // Other years use the year-month label, which differs from the string resource used by
            // the cloud adapter.
            groupName = resources.getString(R.string.album_section_year_month,
                    year,
                    calendar.get(Calendar.MONTH) + 1);
        }
        return new AlbumCounter.Section(groupName);
    }

    @Override
    protected boolean isSectionCheckable() {
        // Headers are always checkable here, so their check box is always shown and clickable.
        return true;
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, Cursor cursor) {
        int pos = baseViewHolder.getAdapterPosition();
        if (isSectionHeader(pos)) {
            SectionViewHolder sectionHolder =
                    (SectionViewHolder) baseViewHolder;
            AlbumCounter.Section counter = getSection(pos);
            // Headers take their title and check state from the stored section, not from the
            // cursor.
            sectionHolder.views.label.setText(counter.title);
            sectionHolder.views.check.setChecked(counter.checked);
            sectionHolder.views.check.setVisibility(isSectionCheckable() ? View.VISIBLE : View.GONE);
            sectionHolder.itemView.setClickable(isSectionCheckable());
        } else if (pos < 1) {
            super.bindViewHolder(baseViewHolder, cursor);
        } else {
            int position = toCursorPosition(pos);
            // Returns before touching the cursor when the adapter's data is not valid.
            if (!isDataValid()) {
                return;
            }

            // A failed move is reported with the row, cursor size and list position, and the
            // holder is left as it was.
            if (!cursor.moveToPosition(position)) {
                Logger.report(new Throwable("couldn't move cursor to position " + position + "/" + cursor.getCount() + ". list position " + pos));
                return;
            }

            LocalMediaViewHolder holder =
                    (LocalMediaViewHolder) baseViewHolder;
            MediaInfo mediaInfo = MediaInfo.fromCursor(cursor);
            // Stores the cursor row so getItem can re-read this media later.
            holder.setPosition(cursor.getPosition());
            if (!mediaInfo.isEmpty()) {
                // The badge follows the cursor row's own upload state, while the checkbox needs
                // the separate local-record check in isReady.
                holder.setBadgeVisible(mediaInfo.getUpLoadStatus() == UploadState.COMPLETE);
                holder.setCheckboxVisible(isReady(mediaInfo));
                holder.setItemChecked(isItemChecked(mediaInfo));
                Context context = getContext();
                // From API 29 the thumbnail loads from the content Uri, and it is skipped if that
                // Uri is null; older versions load from the file path.
                if (StorageUtils.API_AT_LEAST_29) {
                    Uri uri = mediaInfo.getContentUri();
                    if (uri != null) {
                        ImageLoader.loadUriImage(context, holder.binding.thirdImage, uri);
                    }
                } else {
                    ImageLoader.loadPathImage(context, holder.binding.thirdImage, mediaInfo.getFilePath());
                }
            }
            // The base bind runs even when the MediaInfo is empty, after the cell-specific views
            // are set.
            super.bindViewHolder(baseViewHolder, cursor);
        }
    }


    @Override
    public void setupLayout(boolean isOrientationChanged) {
        Context context = getContext();
        Point size = getDisplaySize((Activity) context);
        final float margin = getSpacing();
        final float itemWidth = getCellSize();


        // three columns at least, plus as many more as fit the screen width
        final int baseNumColumns =
                (int) ((int) (size.x - (itemWidth * 3 + margin * 2)) / (itemWidth + margin));

        final int numColumns = baseNumColumns + 3;
        columns = numColumns;
        // With those numbers, (1080 - 900 - 72) / 3 = 36, plus 300 gives a cellWidth of 336.
        float width = (int) (size.x - itemWidth * numColumns - margin * (baseNumColumns + 2)) / (float) numColumns;
        width += itemWidth;
        cellWidth = (int) width;


        GridLayoutManager gridLayoutManager = null;
        boolean createNew = isOrientationChanged ||
                !(recyclerView.getLayoutManager() instanceof GridLayoutManager);
        if (createNew) {
            gridLayoutManager = new GridLayoutManager(context, numColumns);
        } else {
            gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        }

        // A new manager is attached first, then given a lookup that reads getSpanCount() from that same
        // manager.
        if (createNew) {
            recyclerView.setLayoutManager(gridLayoutManager);
            GridLayoutManager finalGridLayoutManager = gridLayoutManager;
            finalGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isItem(position) ? 1 : finalGridLayoutManager.getSpanCount();
                }
            });
        } else {
            // A reused manager keeps its span lookup and only gets the new column count.
            gridLayoutManager.setSpanCount(columns);
        }

        recyclerView.setClipToPadding(false);
        // Rebinds all rows so every cell picks up the new width and margins.
        notifyDataSetChanged();
    }

    /**
     * Extends ItemClickListener, so holders can call onItemClicked and onItemSelected on it
     * directly.
     */
    public interface LocalMediaListener extends CursorMediaAdapter.ItemClickListener {
        void onSectionClick(View view, List<MediaInfo> items);
    }

    public class LocalMediaViewHolder extends MediaGridAdapter.ItemViewHolder {

        /**
         * Cursor row of the bound media, set by bindViewHolder and read by getItem.
         */
        private int position;
        private final DeviceItemBinding binding;

        protected LocalMediaViewHolder(DeviceItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The outer layout and the inner view get separate handlers: one for selection with
            // the section's rows, one for the thumbnail itself.
            binding.secondLayout.setOnClickListener(this::onSectionSelectClick);
            binding.secondView.setOnClickListener(this::onThumbnailClick);
        }

        private void onSectionSelectClick(View view) {
            // Treats the outer layout's parent as the section view, so getSectionItems can resolve
            // the section it belongs to.
            View sectionView = (View) view.getParent();
            List<MediaInfo> items = getSectionItems(sectionView);
            // Called without a type check, because itemListener already has the ItemClickListener
            // methods.
            itemListener.onItemClicked(sectionView, items, getItem());
        }

        private void onThumbnailClick(View view) {
            if (itemListener instanceof CursorMediaAdapter.ItemClickListener) {
                // Passes the view three parents above the clicked view as the section view.
                View sectionView = (View) view.getParent().getParent().getParent();
                ((CursorMediaAdapter.ItemClickListener) itemListener).onItemSelected(sectionView, getItem());
            }
        }

        protected void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void setItemChecked(boolean selected) {
            // Both checkables mirror the selection before the base holder records it.
            binding.firstCheckable.setChecked(selected);
            binding.secondCheckable.setChecked(selected);
            super.setItemChecked(selected);
        }

        @Override
        public MediaInfo getItem() {
            Cursor cursor = getCursor();
            // Repositions the shared cursor as a side effect, so a call between other cursor reads
            // changes their row.
            cursor.moveToPosition(position);

            return MediaInfo.fromCursor(cursor);
        }

        public void setCheckboxVisible(boolean visible) {
            // The checkbox is shown through the first image view.
            binding.firstImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setBadgeVisible(boolean visible) {
            // The badge is shown through the second image view.
            binding.secondImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
