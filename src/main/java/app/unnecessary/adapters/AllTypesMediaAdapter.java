/*
 * Shows one grid row per deletion type: position 0 is a header row with view type 101, and each
 * later position is a section row of up to four thumbnails whose cursor rows share a del_type
 * value. buildSections walks the cursor and records in sectionOffsets the cursor row where each
 * run of equal types starts, keyed by adapter position from 1. It runs in the constructor and
 * again in swapCursor before the base class takes the new cursor, so getItemCount and onBindCursor
 * always read offsets for the current cursor. updateSections sizes the grid columns and
 * itemSpacing from the display width.
 */
package app.unnecessary.adapters;

import app.ui.binding.FontTextItemBinding;
import app.ui.binding.SectionRowsBinding;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.datamove.adapter.AlbumCounter;
import app.datamove.adapter.BaseViewHolder;
import app.datamove.adapter.CursorMediaAdapter;

import com.lanretix.android.welsavio.activities.unnecessary.data.UnnecessaryAllTypesMedia;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.views.UnnecessaryAllTypeThumbnailView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import cache.ThumbnailCache;
import app.unnecessary.media.MediaType;
import com.lanretix.android.welsavio.R;

public class AllTypesMediaAdapter extends CursorMediaAdapter {
    public AllTypesMediaAdapter(Context context, Cursor cursor) {
        super(context, cursor, true);
        // Field initializers have already run here, so sectionOffsets exists when it is filled for
        // the first cursor.
        buildSections(cursor);
    }

    private OnTypeClickListener listener;
    protected int itemSpacing;

    protected float getTileSize() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.all_types_media_item_size);
    }

    protected float getInnerPadding() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.all_types_media_spacing);
    }

    protected float getOuterPadding() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.all_types_media_header_height);
    }

    @Override
    protected UnnecessaryAllTypesMedia getMediaFromCursor(Cursor current) {
        return null;
    }

    protected UnnecessaryAllTypesMedia createItem(Cursor cursor) {
        return UnnecessaryAllTypesMedia.fromCursor(cursor);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindHolder((BaseViewHolder) holder, cursor);
    }

    public void setListener(OnTypeClickListener listener) {
        this.listener = listener;
    }

    public interface OnTypeClickListener {
        void onTypeClick(MediaType type);
    }

    /** Rebuilds the type blocks before the base class takes the new cursor. */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        buildSections(newCursor);
        return super.swapCursor(newCursor);
    }

    /**
     * The offsets go into sectionOffsets; the TreeMap created here is returned without ever being
     * filled.
     */
    protected SortedMap buildSections(Cursor cursor) {
        SortedMap sections = new TreeMap<>();
        // Cleared first so a null, closed or empty cursor leaves no stale sections behind.
        sectionOffsets.clear();
        if (cursor == null) return sections;
        if (cursor.isClosed()) return sections;
        if (!cursor.moveToFirst()) return sections;
        // Each section (numbered from 1, after the header row) starts where the deletion type changes.
        int typeIndex = cursor.getColumnIndexOrThrow("del_type");
        int type = cursor.getInt(typeIndex);
        // Example: del_type values 2,2,5,5,5,7 give {1:0, 2:2, 3:5}, because a new key (size + 1)
        // is added at rows 2 and 5 where the type changes. A type in two separate runs gets two
        // sections.
        sectionOffsets.put(1, 0);
        int expectedPosition = 0;
        // The position must advance by exactly one per pass; the normal exit is the return when
        // moveToNext fails after the last row, and any other move of the cursor drops to the
        // exception.
        while (cursor.getPosition() == expectedPosition) {
            int currentType = cursor.getInt(typeIndex);
            if (type != currentType) {
                sectionOffsets.put(sectionOffsets.keySet().size() + 1, expectedPosition);
                type = currentType;
            }
            expectedPosition++;
            if (cursor.isClosed() || !cursor.moveToNext()) return sections;
        }
        throw new IllegalStateException("Do no move the cursor's position in getSection.");
    }

    /**
     * Adapter position (header at 0, sections from 1) to the first cursor row of that type's run.
     */
    private final Map sectionOffsets = new TreeMap();

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent) {
        // The database, cache and loader are pushed into all four thumbnail views once here, not
        // on every bind.
        TypeSectionViewHolder holder = new TypeSectionViewHolder(SectionRowsBinding.inflate(inflater, parent, false));
        holder.bindDbController(mediaDatabase);
        holder.bindCacheManager(fileLoader);
        holder.bindLoader(getDisplayConfig());
        // itemSpacing is 0 until updateSections has run.
        setViewWidth(holder.binding.cellContainer, itemSpacing);
        return holder;
    }

    @Override
    public boolean isItem(int position) {
        // Position 0 is the header, so it is never an item and the span lookup gives it the full
        // row.
        return position != 0 && super.isItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // 101 marks the header; onCreateViewHolder and bindHolder test the same value.
        if (position == 0) return 101;
        return super.getItemViewType(position);
    }

    @Override
    public int toCursorPosition(int position) {
        // Subtracts one so the header at position 0 takes no cursor row.
        return super.toCursorPosition(position) - 1;
    }

    @Override
    protected AlbumCounter.Section createSection(Cursor cursor) {
        return null;
    }

    public void bindHolder(BaseViewHolder holder, Cursor cursor) {
        if (holder.getItemViewType() == 101) return;
        onBindCursor(holder, cursor);
    }

    @Override
    public int getItemCount() {
        boolean isEmpty = super.getItemCount() == 0;
        // The base count only decides emptiness; the result is the header plus one row per
        // section, so {1:0, 2:2, 3:5} gives 4 and an empty cursor shows no header.
        return isEmpty ? 0 : sectionOffsets.keySet().size() + 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 101) {
            return new BaseViewHolder(FontTextItemBinding.inflate(inflater, parent, false).getRoot()) {
            };
        }
        return (BaseViewHolder) super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void onBindCursor(BaseViewHolder holder, Cursor cursorView) {
        TypeSectionViewHolder myHolder = (TypeSectionViewHolder) holder;
        setViewWidth(myHolder.binding.cellContainer, itemSpacing);
        // Looked up by adapter position; a position with no entry binds nothing.
        Integer cursorPos = (Integer) sectionOffsets.get(holder.getAdapterPosition());
        if (cursorPos == null) return;
        boolean moved = cursorView.moveToPosition(cursorPos);
        if (!moved) return;
        int typeColumn = cursorView.getColumnIndexOrThrow("del_type");
        int currentType = cursorView.getInt(typeColumn);
        List<UnnecessaryAllTypesMedia> thumbnails = new ArrayList<>();
        // Collects every consecutive row with the run's type until the type changes or the cursor
        // ends; in the example, position 2 takes rows 2 to 4 and stops at row 5.
        do {
            int type = cursorView.getInt(typeColumn);
            if (currentType != type) break;
            thumbnails.add(UnnecessaryAllTypesMedia.fromCursor(cursorView));
            cursorPos = cursorPos + 1;
            boolean moved1 = cursorView.moveToPosition(cursorPos);
            if (!moved1) break;
        } while (true);
        myHolder.bindMedia(thumbnails);
        // The enum is kept in the holder so a click reports this row's type.
        myHolder.bindType(MediaType.getFromType(currentType));
    }

    @Override
    public void updateSections(boolean invalidateLayout) {
        Context context = getContext();
        // Example: width 1080, tile 200, inner 8, outer 20 gives 256 per tile, (568 / 256) + 2 = 4
        // columns, whiteSpace 56, 7 extra on each side and itemSpacing 254.
        float maxViewWidth = getDisplaySize((Activity) context).x;
        float tileSize = getTileSize();
        float innerPadding = getInnerPadding();
        float outerPadding = getOuterPadding();
        int minimalWidthOneTile = (int) (outerPadding * 2 + innerPadding * 2 + tileSize);
        int maxTileCountForOneRow = (int) (maxViewWidth - minimalWidthOneTile * 2) / minimalWidthOneTile + 2;
        float whiteSpace = maxViewWidth - minimalWidthOneTile * maxTileCountForOneRow;
        float usedFreeSpace = (float) (int) whiteSpace / (maxTileCountForOneRow * 2);
        float outerPaddingWithAddedSpace = outerPadding + usedFreeSpace;
        float tileWidthWithAddedSpace = outerPaddingWithAddedSpace * 2 + tileSize;
        this.itemSpacing = (int) tileWidthWithAddedSpace;

        // A new grid manager and span lookup are made when asked to or when the current manager is
        // not a grid; otherwise only the span count changes.
        boolean updateLayoutManager = invalidateLayout || !(recyclerView.getLayoutManager() instanceof GridLayoutManager);
        final GridLayoutManager lookupManager;
        if (updateLayoutManager) {
            lookupManager = new GridLayoutManager(context, maxTileCountForOneRow);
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
            lookupManager.setSpanCount(maxTileCountForOneRow);
        }
        recyclerView.setClipToPadding(false);
        // Rebinding lets every row pick up the new itemSpacing through setViewWidth in
        // onBindCursor.
        notifyDataSetChanged();

    }

    /**
     * A row view with four thumbnail slots in fixed order; a click anywhere on the row reports its
     * bound type to the adapter's listener.
     */
    private class TypeSectionViewHolder extends BaseViewHolder {
        final List<UnnecessaryAllTypeThumbnailView> thumbnails = new ArrayList<>();
        MediaType type;

        protected TypeSectionViewHolder(SectionRowsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // clickListener, declared below, is already set here because field initializers run
            // right after super(); until bindType runs, a click reports a null type.
            binding.getRoot().setOnClickListener(clickListener);
            thumbnails.add(binding.firstThumbnail.getRoot());
            thumbnails.add(binding.secondThumbnail.getRoot());
            thumbnails.add(binding.thirdThumbnail.getRoot());
            thumbnails.add(binding.fourthThumbnail.getRoot());
        }

        private final SectionRowsBinding binding;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter's listener is read at click time, so setListener after holders exist
                // still takes effect.
                if (listener != null) listener.onTypeClick(type);
            }
        };


        void bindCacheManager(ThumbnailCache cache) {
            for (UnnecessaryAllTypeThumbnailView thumb : thumbnails) {
                thumb.setCacheManager(cache);
            }
        }

        void bindType(MediaType type) {
            binding.titleText.setText(type.getTitleRes());
            this.type = type;
        }

        void bindDbController(com.lanretix.android.welsavio.db.ThumbnailCache dbController) {
            for (UnnecessaryAllTypeThumbnailView thumb : thumbnails) {
                thumb.setDBController(dbController);
            }
        }

        void bindLoader(ThumbnailLoader loader) {
            for (UnnecessaryAllTypeThumbnailView thumb : thumbnails) {
                thumb.setLoader(loader);
            }
        }

        /**
         * Fills slots in order and shows a placeholder in the rest; with three media, slots 0 to 2
         * get media and slot 3 a placeholder, and media past the fourth are not shown.
         */
        void bindMedia(List<UnnecessaryAllTypesMedia> medias) {
            int ts = thumbnails.size();
            int ms = medias.size();
            for (int i = 0; i < ts; i++) {
                if (i < ms) {
                    UnnecessaryAllTypesMedia top = medias.get(i);
                    thumbnails.get(i).setMedia(top);
                } else {
                    thumbnails.get(i).showPlaceholder();
                }
            }
        }
    }
}
