/*
 * Shows media of one kind (similar, short movie or out of focus) as a grid of square tiles under
 * date headers, on top of CursorMediaAdapter. The MediaType fixed at creation picks the media
 * class each row becomes in createMedia and the date column in createSection. updateSections
 * derives columnCount and columnWidth from the display width, and createItemViewHolder and
 * updateImageView use them to size each tile and set its end margin. setDbController must be
 * called before rows are bound, since each holder asks it for selection state.
 */
package app.unnecessary.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.datamove.adapter.AlbumCounter;
import app.datamove.adapter.BaseViewHolder;
import app.datamove.adapter.CursorMediaAdapter;
import app.ui.binding.FontTextItemBinding;
import app.ui.binding.UnnecessaryThumbnailBinding;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.activities.unnecessary.data.OutOfFocusMedia;
import com.lanretix.android.welsavio.activities.unnecessary.data.ShortMovie;
import com.lanretix.android.welsavio.activities.unnecessary.data.SimilarMedia;
import com.lanretix.android.welsavio.activities.unnecessary.data.UnnecessaryMediaBase;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.db.UnnecessaryMediaDao;
import com.lanretix.android.welsavio.views.UnnecessaryThumbnailView;

import java.util.Calendar;

import app.unnecessary.media.MediaType;
import app.util.MillisFormatter;
import com.lanretix.android.welsavio.R;

public class UnnecessaryMediaAdapter extends CursorMediaAdapter {
    private final MediaType mediaType;

    protected UnnecessaryMediaAdapter(Context context, Cursor cursor, MediaType mediaType) {
        super(context, cursor, true);
        this.mediaType = mediaType;
        // Read once, so headers keep comparing against the year the adapter was built in.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Same dimension as getSmallSpacing, read once for tile sizing and margins.
        spacing = context.getResources().getDimensionPixelSize(R.dimen.unnecessary_media_spacing);
    }

    protected UnnecessaryMediaDao dbController;
    private int columnCount;
    protected int columnWidth;
    private final int spacing;
    protected int currentYear;

    protected float getSmallSpacing() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.unnecessary_media_spacing);
    }

    protected float getLargeSpacing() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.media_grid_item_size);
    }

    public void setDbController(UnnecessaryMediaDao dbController) {
        this.dbController = dbController;
    }

    private void updateImageView(BaseViewHolder holder) {
        int pos = holder.getAdapterPosition();
        // The position inside its section is the adapter position minus the section's first
        // position.
        int sectionStart = getPositionForSection(getSectionForPosition(pos));
        int posInSection = pos - sectionStart;
        DebugLog.debug("updateImageView pos = " + pos + " posInSection = " + posInSection);
        ThumbnailViewHolder myHolder = (ThumbnailViewHolder) holder;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) myHolder.binding.thumbnailFrame.getLayoutParams();
        // The last cell of a row gets no end margin.
        int lastColumnPosition = sections == null ? columnCount - 1 : 0;
        // Example with columnCount 4 and no sections: posInSection 3, 7, 11 get a zero end
        // margin and every other cell gets spacing.
        int marginEnd = posInSection % columnCount == lastColumnPosition ? 0 : spacing;
        // Same square size as in createItemViewHolder, so a recycled holder is resized after
        // updateSections changes columnWidth.
        resizeSquare(myHolder.binding.thumbnailFrame, columnWidth + spacing);
        if (layoutParams.getMarginEnd() != marginEnd) layoutParams.setMarginEnd(marginEnd);
    }

    @Override
    public void updateSections(boolean invalidateLayout) {
        Context context = getContext();
        float maxViewWidth = getDisplaySize((Activity) context).x;
        float largeSpacing = getLargeSpacing();
        float smallSpacing = getSmallSpacing();
        // Example: width 1080, large 100, small 8 gives availSpace 764, 7 extra columns, 10 in all
        // and columnWidth 100, so ten 108-pixel tiles fill exactly 1080.
        int availSpace = (int) (maxViewWidth - (3 * largeSpacing + 2 * smallSpacing));
        int extraColumns = (int) (availSpace / (largeSpacing + smallSpacing));
        columnCount = extraColumns + 3;
        float colFloat = columnCount;
        float columnWidthFloat = largeSpacing + (int) (maxViewWidth - largeSpacing * colFloat - smallSpacing * (extraColumns + 2)) / colFloat;
        columnWidth = (int) columnWidthFloat;

        // A new grid manager and span lookup are made when asked to or when the current manager is
        // not a grid; otherwise only the span count changes.
        boolean updateLayoutManager = invalidateLayout || !(recyclerView.getLayoutManager() instanceof GridLayoutManager);
        final GridLayoutManager lookupManager;
        if (updateLayoutManager) {
            lookupManager = new GridLayoutManager(context, columnCount);
        } else {
            lookupManager = ((GridLayoutManager) recyclerView.getLayoutManager());
        }
        if (updateLayoutManager) {
            recyclerView.setLayoutManager(lookupManager);
            lookupManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Items take one cell, every other row spans the full width.
                    boolean isItem = isItem(position);
                    return isItem ? 1 : lookupManager.getSpanCount();
                }
            });
        } else {
            lookupManager.setSpanCount(columnCount);
        }
        recyclerView.setClipToPadding(false);
        // Rebinding resizes visible tiles and redoes their margins for the new column count.
        notifyDataSetChanged();
    }


    @Override
    protected UnnecessaryMediaBase getMediaFromCursor(Cursor current) {
        return createMedia(current);
    }

    private UnnecessaryMediaBase createMedia(Cursor cursor) {
        switch (mediaType) {
            case SIMILAR:
                return SimilarMedia.fromCursor(cursor);
            case SHORT_MOVIE:
                return ShortMovie.fromCursor(cursor);
            case OUT_OF_FOCUS:
                return OutOfFocusMedia.fromCursor(cursor);
            // Any other MediaType constant throws, so this adapter only takes these three kinds.
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    public static UnnecessaryMediaAdapter createAdapter(Context context, Cursor cursor, MediaType type) {
        switch (type) {
            case SHORT_MOVIE:
            case OUT_OF_FOCUS:
                return new UnnecessaryMediaAdapter(context, cursor, type);
            // Any type not listed falls through to SimilarMediaAdapter, which fixes its own type
            // to SIMILAR.
            default:
            case SIMILAR:
                return new SimilarMediaAdapter(context, cursor);
        }
    }

    protected UnnecessaryMediaBase createItem(Cursor cursor) {
        return createMedia(cursor);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent) {
        UnnecessaryThumbnailBinding binding = UnnecessaryThumbnailBinding.inflate(inflater, parent, false);
        UnnecessaryThumbnailView itemView = binding.getRoot();
        itemView.setDBController(mediaDatabase);
        itemView.setCacheManager(fileLoader);
        itemView.setLoader(getDisplayConfig());
        ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(binding);
        // Sized from the current columnWidth at creation and again on each bind.
        resizeSquare(viewHolder.binding.thumbnailFrame, columnWidth + spacing);
        registerHolder(viewHolder);
        return viewHolder;
    }

    /** Date header rows, the same text row the all-types list heads itself with. */
    @Override
    protected BaseViewHolder createSectionViewHolder(ViewGroup parent) {
        // An anonymous BaseViewHolder around the text view, which onBindSection casts to TextView.
        return new BaseViewHolder(FontTextItemBinding.inflate(inflater, parent, false).getRoot()) {
        };
    }

    @Override
    protected void onBindSection(RecyclerView.ViewHolder holder, AlbumCounter.Section section) {
        ((TextView) holder.itemView).setText(section.title);
    }

    @Override
    protected AlbumCounter.Section createSection(Cursor cursor) {
        String column = "shoot_dtime_month_year";
        switch (mediaType) {
            case SIMILAR:
                column = null;
                break;
            case SHORT_MOVIE:
            case OUT_OF_FOCUS:
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        // The int read here is split by MillisFormatter into year, month and day for the header
        // text.
        int ts = cursor.getInt(cursor.getColumnIndexOrThrow(column));
        int year = MillisFormatter.getYear(ts);
        int month = MillisFormatter.getMonth(ts);
        int day = MillisFormatter.getDay(ts);
        String dateStr;
        Resources res = getContext().getResources();
        // Same year as currentYear uses the shorter string with month and day only.
        if (year == currentYear) {
            dateStr = res.getString(R.string.unnecessary_media_adapter_date_str_2, Integer.valueOf(month), Integer.valueOf(day));
        } else {
            dateStr = res.getString(R.string.unnecessary_media_adapter_date_str, Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
        }
        return new AlbumCounter.Section(dateStr);
    }

    @Override
    protected void onBindCursor(BaseViewHolder holder, Cursor cursor) {
        // Size and margin are set first from the holder's adapter position, then the base class
        // binds the media.
        updateImageView(holder);
        super.onBindCursor(holder, cursor);
    }

    /**
     * Tile holder that reports clicks on selectArea only, and whose checked look follows
     * dbController's selection state for the bound media.
     */
    private class ThumbnailViewHolder extends CursorMediaAdapter.MediaViewHolder {
        private final UnnecessaryThumbnailBinding binding;

        private ThumbnailViewHolder(UnnecessaryThumbnailBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            ThumbnailViewHolder holder = this;
            binding.selectArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.onItemClick(binding, v);
                }
            });
        }

        private void onItemClick(UnnecessaryThumbnailBinding binding, View view) {
            // The adapter's itemListener must implement OnMediaClickListener, or this cast throws
            // on click.
            OnMediaClickListener onMediaClickListener = (OnMediaClickListener) itemListener;
            onMediaClickListener.onMediaClick(binding.getRoot().getMedia());
        }

        @Override
        public void setMedia(BrowseItem item) {
            // Every bind goes through bindMedia, so the checked state is refreshed each time a row
            // is shown.
            bindMedia((UnnecessaryMediaBase) item);
        }

        protected void setSelected(boolean selected) {
            // The checkbox and the thumbnail view are kept in the same checked state.
            binding.checkBox.setChecked(selected);
            binding.getRoot().setChecked(selected);
        }

        public void bindMedia(UnnecessaryMediaBase media) {
            super.setMedia(media);
            setSelected(dbController.isSelected(media.getMediaId()));
        }
    }

    public interface OnMediaClickListener extends ItemListener {
        void onMediaClick(UnnecessaryMediaBase media);
    }


}
