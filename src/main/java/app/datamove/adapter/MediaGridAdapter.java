package app.datamove.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.activities.datamove.SectionViewHolder;
import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.views.ThumbnailCacheView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Selectable media grid whose rows are grouped under month headers. Subclasses size the grid in
 * setupLayout and read their media from the cursor in createMedia and createItem; a header's
 * check selects or clears every item of its section.
 */
public abstract class MediaGridAdapter extends MediaSelectionAdapter {

    protected MediaGridAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    /**
     * Lays the grid out for the current display width: columns, cell size and span lookup.
     */
    public abstract void setupLayout(boolean isOrientationChanged);

    /**
     * The media of the cursor row, as bound to an item holder.
     */
    protected abstract BrowseItem createMedia(Cursor c);

    /**
     * The media of the cursor row, as listed for a section.
     */
    protected abstract BrowseItem createItem(Cursor c);

    @Override
    public void updateSections(boolean checked) {
        setupLayout(checked);
    }

    @Override
    protected BrowseItem getMediaFromCursor(Cursor cursor) {
        return createMedia(cursor);
    }

    /**
     * Whether the section headers show and take their check.
     */
    protected boolean isSectionCheckable() {
        return false;
    }

    protected boolean isItemChecked(BrowseItem item) {
        return isSelected(item);
    }

    protected android.view.LayoutInflater getInflater() {
        return inflater;
    }

    public int getMediaCount() {
        Cursor cursor = getCursor();
        return (cursor == null || cursor.isClosed()) ? 0 : cursor.getCount();
    }

    /**
     * Rebinds every row; a different cursor is put in place first.
     */
    public void refresh(Cursor cursor) {
        if (cursor != getCursor()) {
            replaceCursor(cursor);
        } else {
            refreshHolders();
            notifyDataSetChanged();
        }
    }

    /**
     * The media of the section whose header (or item) view is given.
     */
    public List getSectionMedia(View view) {
        List items = new ArrayList();
        if (recyclerView == null || sections == null || !isDataValid()) {
            return items;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return items;
        }
        int section = getSectionForPosition(position);
        int start = toCursorPosition(getPositionForSection(section) + 1);
        int end = toCursorPosition(getPositionForSection(section + 1) - 1);
        Cursor cursor = getCursor();
        for (int i = start; i <= end; i++) {
            if (cursor.moveToPosition(i)) {
                items.add(createItem(cursor));
            }
        }
        return items;
    }

    /**
     * A header click: selects every item of the section, or clears them when all were selected,
     * then repaints the holders and the header. With notifyAll the whole list is rebound.
     */
    protected void toggleSection(View sectionView, boolean notifyAll) {
        List items = getSectionMedia(sectionView);
        boolean allSelected = true;
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            if (!isSelected((BrowseItem) it.next())) {
                allSelected = false;
                break;
            }
        }
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            BrowseItem item = (BrowseItem) it.next();
            if (allSelected) {
                selectedMedia.remove(item);
            } else if (!isSelected(item)) {
                selectedMedia.add(item);
            }
        }
        setHeaderChecked(sectionView, !allSelected);
        refreshHolders();
        if (notifyAll) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Cursor cursor = getCursor();
        if (isItem(position) && isDataValid()) {
            cursor.moveToPosition(toCursorPosition(position));
        }
        onBindViewHolder(holder, cursor);
    }

    /**
     * Every bind comes here with the cursor on the item's row.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindViewHolder((BaseViewHolder) holder, cursor);
    }

    /**
     * Header rows show their section's title and check; item rows go to onBindItem.
     */
    public void bindViewHolder(BaseViewHolder holder, Cursor cursor) {
        int position = holder.getAdapterPosition();
        Section section = getSection(position);
        if (section != null) {
            if (holder instanceof SectionViewHolder) {
                SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                sectionHolder.views.label.setText(section.title);
                sectionHolder.views.check.setChecked(section.checked);
                sectionHolder.views.check.setVisibility(isSectionCheckable() ? View.VISIBLE : View.GONE);
                sectionHolder.itemView.setClickable(isSectionCheckable());
            }
            return;
        }
        if (isDataValid()) {
            onBindItem(holder, cursor);
        }
    }

    protected void onBindItem(BaseViewHolder holder, Cursor cursor) {
        onBindCursor(holder, cursor);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.setItemChecked(isItemChecked(itemHolder.getItem()));
            itemHolder.updateViews();
        }
    }

    /**
     * Item holder of the grid: a thumbnail whose check follows the adapter's selection.
     */
    public abstract class ItemViewHolder extends MediaSelectionAdapter.SelectableMediaHolder {

        protected ItemViewHolder(ThumbnailCacheView view) {
            super(view);
        }

        public BrowseItem getItem() {
            return getMedia();
        }

        protected void setItemChecked(boolean selected) {
            setCheckedState(selected);
        }

        /**
         * Called on each bind after the check is set.
         */
        public void updateViews() {
        }
    }
}
