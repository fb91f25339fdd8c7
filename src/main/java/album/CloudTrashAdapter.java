/*
 * Shows trashed cloud media from a cursor in a flat grid without section headers, since
 * createSection returns null for every row. setupLayout derives the column count and cell width
 * from the display width, then either attaches a new GridLayoutManager or updates the span count
 * of the attached one. updateItemMargin reads both values on each item bind. setMode stores the
 * view mode and refreshes, so holders show their selection panel only in SELECT mode, and
 * thumbnail clicks reach the listener only when it is a CloudTrashListener.
 */
package album;

import app.ui.binding.CloudTrashThumbnailBinding;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.datamove.BaseTrashListFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudTrashMedia;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.views.CloudTrashThumbnailView;

import app.datamove.adapter.AlbumCounter;
import app.datamove.adapter.BaseViewHolder;
import app.datamove.adapter.CursorMediaAdapter;
import app.datamove.adapter.MediaGridAdapter;

public class CloudTrashAdapter extends MediaGridAdapter {

    /**
     * Computed by setupLayout as the thumbnail size plus an even share of the leftover screen
     * width.
     */
    protected int cellWidth;
    private int columns;

    public CloudTrashAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public static CloudTrashMedia toMedia(Cursor c) {
        return CloudMediaCache.readTrashMedia(c);
    }

    private BaseTrashListFragment.ViewMode mode;

    private boolean isSelectMode() {
        // Only SELECT counts; a null mode gives false.
        return BaseTrashListFragment.ViewMode.SELECT.equals(mode);
    }

    protected class CloudTrashViewHolder extends MediaGridAdapter.ItemViewHolder {

        private final CloudTrashThumbnailBinding binding;

        CloudTrashViewHolder(CloudTrashThumbnailBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The lambda passes the holder's own binding so the click handler reads the media from
            // the bound thumbnail view.
            binding.middleDivider.setOnClickListener((v) -> onThumbnailClick(binding, v));
        }

        private void onThumbnailClick(CloudTrashThumbnailBinding binding, View view) {
            if (itemListener instanceof CloudTrashListener) {
                ((CloudTrashListener) itemListener).onMediaClick(binding.getRoot().getMedia());
            }
        }

        @Override
        protected void setItemChecked(boolean selected) {
            binding.selectBox.setChecked(selected);
            super.setItemChecked(selected);
        }

        @Override
        public void updateViews() {
            super.updateViews();

            // Recomputed on every updateViews, so setMode's refresh shows or hides the panel on
            // every visible cell.
            binding.topPanel.setVisibility(
                    (isSelectMode()) ? View.VISIBLE : View.GONE);
        }
    }

    public interface CloudTrashListener extends CursorMediaAdapter.ItemListener {
        void onMediaClick(CloudTrashMedia media);
    }

    public void setMode(BaseTrashListFragment.ViewMode mode) {
        this.mode = mode;
        // Rebinds with the same cursor so the selection panels follow the new mode.
        refresh(getCursor());
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup viewGroup) {
        CloudTrashThumbnailBinding binding = CloudTrashThumbnailBinding.inflate(inflater,
                viewGroup, false);
        CloudTrashThumbnailView thumbnailView = binding.getRoot();
        thumbnailView.setDBController(mediaDatabase);
        thumbnailView.setCacheManager(fileLoader);
        thumbnailView.setLoader(getDisplayConfig());

        CloudTrashViewHolder holder = new CloudTrashViewHolder(binding);
        // Starts the panel at cell width plus spacing; cellWidth is 0 until setupLayout has run.
        setViewWidth(holder.binding.bottomPanel, cellWidth + (int) getSpacing());
        registerHolder(holder);
        return holder;
    }

    private void updateItemMargin(BaseViewHolder baseViewHolder) {
        int pos = baseViewHolder.getAdapterPosition();
        int posInSection = pos - getPositionForSection(getSectionForPosition(pos));
        Logger.debug("updateImageView pos = " + pos +
                " posInSection = " + posInSection);
        CloudTrashViewHolder holder = (CloudTrashViewHolder) baseViewHolder;
        ViewGroup.MarginLayoutParams parentParams =
                (ViewGroup.MarginLayoutParams) holder.binding.bottomPanel.getLayoutParams();

        // Picks which position within a row is the last column, the one that gets no end margin.
        int check = (this.sections != null) ? 0 : columns - 1;
        int margin = (posInSection % columns != check) ?
                (int) getSpacing() : 0;
        // Sizes the thumbnail image rather than the bottom panel, while the margin goes on the
        // bottom panel's params.
        setViewWidth(holder.binding.getRoot().getImage(), cellWidth + (int) getSpacing());

        // Writes the margin only when it changed.
        if (parentParams.getMarginEnd() != margin) {
            parentParams.setMarginEnd(margin);
        }
    }

    @Override
    protected void onBindItem(BaseViewHolder holder, Cursor cursor) {
        updateItemMargin(holder);
        super.onBindItem(holder, cursor);
    }

    @Override
    protected CloudTrashMedia createMedia(Cursor c) {
        return toMedia(c);
    }

    @Override
    protected CloudTrashMedia createItem(Cursor c) {
        return toMedia(c);
    }

    @Override
    protected AlbumCounter.Section createSection(Cursor c) {
        // Returning null for every row gives this grid no month sections.
        return null;
    }

    protected float getSpacing() {
        // Read from resources on each call and cast to int by every caller, so the spacing is
        // always whole pixels.
        return getContext().getResources().getDimensionPixelSize(R.dimen.space6dp);
    }

    protected float getThumbnailSize() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.trash_thumbnail_size);
    }

    @Override
    public void setupLayout(boolean isOrientationChanged) {
        Context context = getContext();
        Point size = getDisplaySize((Activity) context);

        final float margin = getSpacing();
        final float itemWidth = getThumbnailSize();


        // three columns at least, plus as many more as fit the screen width
        final int baseNumColumns =
                (int) ((int) (size.x - (itemWidth * 3 + margin * 2)) / (itemWidth + margin));

        final int numColumns = baseNumColumns + 3;
        columns = numColumns;
        // With those numbers, (1080 - 1000 - 72) / 5 = 1.6, plus 200 is 201.6, stored as 201.
        float width = (int) (size.x - itemWidth * numColumns - margin * (baseNumColumns + 2)) / (float) numColumns;
        width += itemWidth;
        cellWidth = (int) width;


        GridLayoutManager gridLayoutManager = null;
        // A new manager is built on an orientation change or when the view has no grid manager
        // yet; otherwise the attached one is reused.
        boolean createNew = isOrientationChanged ||
                !(recyclerView.getLayoutManager() instanceof GridLayoutManager);
        if (createNew) {
            gridLayoutManager = new GridLayoutManager(context, numColumns);
        } else {
            gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        }

        if (createNew) {
            GridLayoutManager finalGridLayoutManager = gridLayoutManager;
            recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
            finalGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header rows, if any, span the whole column count of the manager this lookup
                    // was set on.
                    return isItem(position) ? 1 : finalGridLayoutManager.getSpanCount();
                }
            });
        } else {
            // A reused manager only has its column count updated.
            gridLayoutManager.setSpanCount(columns);
        }

        recyclerView.setClipToPadding(false);
        // Rebinds every row so the new cell width and margins take effect.
        notifyDataSetChanged();
    }
}
