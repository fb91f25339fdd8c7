/*
 * Shows the media of one album in a grid, optionally preceded by a full-width header row at
 * adapter position 0 that displays the album cover and media count. When the header is on, every
 * position-based method shifts by one: getItemCount adds it, toCursorPosition subtracts it, and
 * getItemId, getItemViewType and isItem treat position 0 specially. updateSections derives the
 * header size, column count and cell width from the display. applyItemMargins uses those numbers
 * on each bind, so updateSections must run before items are bound. The header holder is held only
 * weakly; setAlbum and refreshHolders reach it while it exists.
 */
package album;

import app.ui.binding.AlbumItemBinding2;
import app.ui.binding.CloudAlbumThumbnailBinding;
import app.datamove.adapter.AlbumCounter;
import app.datamove.adapter.BaseViewHolder;
import app.datamove.adapter.MediaSelectionAdapter;
import app.datamove.adapter.ThumbnailMediaHolder;


import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.views.CloudAlbumMediaThumbnailView;

import java.lang.ref.WeakReference;
import com.lanretix.android.welsavio.R;

public class CloudAlbumMediaAdapter extends MediaSelectionAdapter
{

    /**
     * Album shown in the header; setAlbum replaces it and rebinds a live header.
     */
    private CloudAlbum album;
    /**
     * setShowHeader changes only this flag; positions shift on the next full refresh, such as the
     * one updateSections triggers.
     */
    private boolean showHeader;
    /**
     * Header cover height and width in pixels, both set by updateSections and 0 before it.
     */
    private float thumbnailHeight;
    private float screenWidth;
    /**
     * Used as a divisor in applyItemMargins; it stays 0, and that modulo throws, until
     * updateSections has run.
     */
    private int columnCount;
    private int itemSize;
    private final int marginSize;
    /**
     * View type reserved for the header row; onCreateViewHolder tells the header apart only by
     * this value, so base view types must not equal it.
     */
    private final int headerViewType;
    /**
     * Holds the latest header holder without keeping it alive; every reader checks for null.
     */
    private WeakReference headerRef;
    /**
     * Created by the first updateSections and reused afterwards; while it is null,
     * findViewByPosition returns null.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Header row: bindAlbum hands the album to the thumbnail logic. Each load start shows the
     * no-data layout when the cursor has no rows, sets the count and sizes the cover to
     * screenWidth by thumbnailHeight.
     */
    protected class AlbumHeaderHolder extends ThumbnailMediaHolder
    {
        final AlbumItemBinding2 binding;
        public void bindAlbum(CloudAlbum cloudalbum)
        {
            super.setMediaWithFlag(cloudalbum, true);
        }

        @Override
        public void onLoadStarting()
        {
            super.onLoadStarting();
            int mediaCount = CloudAlbumMediaAdapter.this.getMediaCount();
            binding.getRoot().setNoDataLayoutVisibility(mediaCount <= 0);
            binding.getRoot().setCount(mediaCount);
            resizeView(binding.cover, (int)screenWidth, (int)thumbnailHeight);
        }

        public AlbumHeaderHolder(AlbumItemBinding2 itemBinding, cache.ThumbnailCache thumbnailCache)
        {
            super(itemBinding.getRoot());
            binding = itemBinding;
            itemBinding.getRoot().setCloudAlbumMediaCacheManager(thumbnailCache);
        }
    }

    protected class MediaThumbnailHolder extends SelectableMediaHolder
    {
        final CloudAlbumThumbnailBinding binding;

        MediaThumbnailHolder(CloudAlbumThumbnailBinding cloudalbumthumbnailbinding)
        {
            super(cloudalbumthumbnailbinding.getRoot());
            binding = cloudalbumthumbnailbinding;
        }
    }


    public CloudAlbumMediaAdapter(Context context, Cursor cursor, boolean autoRequery)
    {
        super(context, cursor, autoRequery);
        headerViewType = 101;
        gridLayoutManager = null;
        marginSize = context.getResources().getDimensionPixelSize(R.dimen.unnecessary_media_spacing);
    }

    /**
     * Example: with the header shown, adapter position 3 reaches the base mapping as 2; without
     * it, as 3.
     */
    @Override
    public int toCursorPosition(int i)
    {
        // Skip the header row when it is shown
        return super.toCursorPosition(isShowHeader() ? i - 1 : i);
    }

    public View findViewByPosition(int i)
    {
        if(gridLayoutManager == null)
            return null;
        else
            return gridLayoutManager.findViewByPosition(i);
    }

    /**
     * Counts cursor rows only, so the header is never included; a missing or closed cursor, or a
     * failed read, gives 0.
     */
    public int getMediaCount()
    {
        Cursor cursor = getCursor();
        if(cursor != null && !cursor.isClosed())
        {
            try
            {
                return cursor.getCount();
            }
            catch(Throwable throwable)
            {
                DebugLog.warn(throwable);
                return 0;
            }
        }
        return 0;
    }

    @Override
    protected CloudAlbumMedia getMediaFromCursor(Cursor cursor) {
        return toCloudAlbumMedia(cursor);
    }

    protected CloudAlbumMedia readMedia(Cursor cursor) {
        return toCloudAlbumMedia(cursor);
    }

    public boolean isShowHeader()
    {
        return showHeader;
    }

    public void setAlbum(CloudAlbum cloudalbum)
    {
        album = cloudalbum;
        updateHeader();
    }

    @Override
    protected AlbumCounter.Section createSection(Cursor cursor)
    {
        return null;
    }

    public void setShowHeader(boolean showHeader)
    {
        this.showHeader = showHeader;
    }

    public void updateHeader()
    {
        AlbumHeaderHolder albumheaderholder = headerRef != null ? (AlbumHeaderHolder)headerRef.get() : null;
        if(albumheaderholder != null && album != null)
            albumheaderholder.setMediaWithFlag(album, true);
    }

    /**
     * For example, with the header shown position 0 is never an item, while position 1 is decided
     * by the base adapter.
     */
    @Override
    public boolean isItem(int i)
    {
        return (i != 0 || !isShowHeader()) && super.isItem(i);
    }

    /**
     * The header branch calls bindAlbum only when an album is set and the holder really is a
     * header. Other rows go straight to the base onBindViewHolder, since this class's override
     * would route back here.
     */
    public void bindItem(BaseViewHolder baseviewholder, int i)
    {
        if(i == 0 && isShowHeader())
        {
            if(album != null && (baseviewholder instanceof AlbumHeaderHolder))
                ((AlbumHeaderHolder)baseviewholder).bindAlbum(album);
        } else
        {
            super.onBindViewHolder(baseviewholder, i);
        }
    }

    /**
     * itemSize is 0 until updateSections runs, so a cell created earlier is only marginSize wide
     * until applyItemMargins resets it on bind.
     */
    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup viewGroup)
    {
        CloudAlbumThumbnailBinding binding = CloudAlbumThumbnailBinding.inflate(inflater, viewGroup, false);
        CloudAlbumMediaThumbnailView thumbnailView = binding.getRoot();
        thumbnailView.setDBController(mediaDatabase);
        thumbnailView.setCacheManager(fileLoader);
        thumbnailView.setLoader(getDisplayConfig());
        MediaThumbnailHolder holder = new MediaThumbnailHolder(binding);
        setViewWidth(holder.binding.container, itemSize + marginSize);
        registerHolder(holder);
        return holder;
    }

    /**
     * Each new header replaces the weak reference, so updateHeader and refreshHolders reach only
     * the newest header holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewType)
    {
        if(viewType == headerViewType)
        {
            headerRef = new WeakReference(new AlbumHeaderHolder(AlbumItemBinding2.inflate(inflater, viewgroup, false), fileLoader));
            AlbumHeaderHolder albumheaderholder = (AlbumHeaderHolder)headerRef.get();
            resizeView(albumheaderholder.binding.cover, (int)screenWidth, (int)thumbnailHeight);
            return albumheaderholder;
        } else
        {
            return super.onCreateViewHolder(viewgroup, viewType);
        }
    }

    @Override
    public int getItemCount()
    {
        int i = super.getItemCount();
        if(isShowHeader())
            i++;
        return i;
    }

    @Override
    protected void onBindCursor(BaseViewHolder baseviewholder, Cursor cursor)
    {
        applyItemMargins(baseviewholder);
        super.onBindCursor(baseviewholder, cursor);
    }

    @Override
    public long getItemId(int i)
    {
        if(i == 0 && isShowHeader())
            return 0L;
        else
            return super.getItemId(i);
    }

    @Override
    public int getItemViewType(int i)
    {
        if(i == 0 && isShowHeader())
            return headerViewType;
        else
            return super.getItemViewType(i);
    }

    @Override
    public void updateSections(boolean invalidateLayout)
    {
        Context context = getContext();
        float displayWidth = getDisplaySize((Activity)context).x;
        Resources resources = context.getResources();
        // The ratio of the two dimension resources fixes the header's aspect: for example 240 over
        // 360 gives 0.667, so a 1080-pixel display gets a 720-pixel cover. screenWidth holds the
        // first resource only briefly before taking the display width.
        screenWidth = resources.getDimension(R.dimen.cloud_album_media_screen_width);
        float heightRatio = resources.getDimension(R.dimen.cloud_album_media_spacing) / screenWidth;
        screenWidth = displayWidth;
        thumbnailHeight = heightRatio * displayWidth;
        float cellSize = context.getResources().getDimensionPixelSize(R.dimen.media_grid_item_size);
        int margin = marginSize;
        // extraColumns counts the columns beyond a minimum of three. Example with width 1080, cell
        // 200 and margin 10: (1080 - (600 + 20)) / 210 = 2, so columns = 5.
        int extraColumns = (int)((displayWidth - (3F * cellSize + (float)(margin * 2))) / ((float)margin + cellSize));
        int columns = extraColumns + 3;
        float columnsF = columns;
        columnCount = columns;
        // Continuing that example: itemSize = 200 + ((1080 - 200 * 5) - 10 * 4) / 5 = 200 + 8 =
        // 208 pixels.
        itemSize = (int)(cellSize + ((displayWidth - cellSize * columnsF) - (float)(margin * (extraColumns + 2))) / columnsF);
        if(gridLayoutManager == null)
            gridLayoutManager = new GridLayoutManager(context, columns);
        // The grid manager is created once and reused. When invalidateLayout is true it is
        // attached to the RecyclerView; in either case the manager is passed the new column count.
        gridLayoutManager.setSpanCount(columnCount);
        if(invalidateLayout)
            recyclerView.setLayoutManager(gridLayoutManager);
        // Rows other than media items span the full grid width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position)
            {
                // The span count is read at call time, so the header row follows later
                // setSpanCount changes.
                if(CloudAlbumMediaAdapter.this.isItem(position))
                    return 1;
                else
                    return CloudAlbumMediaAdapter.this.gridLayoutManager.getSpanCount();
            }

        });
        // Items may draw into the padding, and the full rebind makes onBindCursor apply the new
        // itemSize and columnCount to every visible cell.
        recyclerView.setClipToPadding(false);
        notifyDataSetChanged();
    }

    /**
     * The header holder is never passed to registerHolder, so it is refreshed here separately when
     * it still exists.
     */
    @Override
    public void refreshHolders()
    {
        super.refreshHolders();
        AlbumHeaderHolder albumheaderholder = headerRef != null ? (AlbumHeaderHolder)headerRef.get() : null;
        if(albumheaderholder != null)
            albumheaderholder.onLoadStarting();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
    {
        bindItem((BaseViewHolder)holder, i);
    }

    public static CloudAlbumMedia toCloudAlbumMedia(Cursor cursor)
    {
        return CloudMediaCache.readAlbumMedia(cursor);
    }

    /**
     * Position in section is the adapter position minus the section's first position. The holder
     * must be a MediaThumbnailHolder whose container has MarginLayoutParams, or the casts throw.
     */
    private void applyItemMargins(BaseViewHolder baseviewholder)
    {
        int position = baseviewholder.getAdapterPosition();
        int posInSection = position - getPositionForSection(getSectionForPosition(position));
        DebugLog.debug((new StringBuilder("updateImageView pos = ")).append(position).append(" posInSection = ").append(posInSection).toString());
        MediaThumbnailHolder mediathumbnailholder = (MediaThumbnailHolder)baseviewholder;
        View view = mediathumbnailholder.binding.container;
        ViewGroup.MarginLayoutParams marginlayoutparams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        // The last cell of a row gets no end margin
        int lastInRow = showHeader ? 0 : columnCount - 1;
        // Example with 5 columns: without the header, posInSection = 4, 9, 14 lose the end margin;
        // with the header, posInSection = 0, 5, 10 do.
        int marginEnd = posInSection % columnCount == lastInRow ? 0 : marginSize;
        // Width is reset on every bind so cells follow an itemSize changed by updateSections; the
        // margin is written only when it differs.
        setViewWidth(view, itemSize + marginSize);
        if(marginlayoutparams.getMarginEnd() != marginEnd)
            marginlayoutparams.setMarginEnd(marginEnd);
    }

}
