/*
 * Shows albums from a cursor as a grid of square thumbnails, each labelled with the album's title
 * and media count. updateSections fits as many fixed-size cells as the display width allows and
 * widens each thumbnail by its share of the leftover pixels. It then installs or updates a
 * GridLayoutManager and forces a rebind, so onBindCursor applies the new size to every visible
 * holder. Rows are read into CloudAlbum objects through CloudMediaCache.readAlbum.
 */
package album;

import app.ui.binding.CloudAlbumThumbnailBinding2;
import app.datamove.adapter.AlbumCounter;
import app.datamove.adapter.BaseViewHolder;
import app.datamove.adapter.MediaSelectionAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.views.CloudAlbumThumbnailView;
import com.lanretix.android.welsavio.views.ThumbnailDownloadView;
import com.lanretix.android.welsavio.R;

public class CloudAlbumAdapter extends MediaSelectionAdapter
{
    /**
     * Refreshes the labels whenever a load starts. The held media must be a CloudAlbum; a missing
     * album shows an empty title and a count of 0.
     */
    protected class AlbumThumbnailHolder extends SelectableMediaHolder
    {

        @Override
        public void onLoadStarting()
        {
            super.onLoadStarting();
            CloudAlbum cloudalbum = (CloudAlbum)getMedia();
            String title;
            int mediaCount;
            if (cloudalbum != null)
            {
                title = cloudalbum.getTitle();
                mediaCount = cloudalbum.getMediaCount();
            } else
            {
                title = "";
                mediaCount = 0;
            }
            thumbnailView.setName(title);
            thumbnailView.setCount(mediaCount);
        }

        AlbumThumbnailHolder(ThumbnailDownloadView thumbnaildownloadview)
        {
            super(thumbnaildownloadview);
        }
    }


    /**
     * Edge length in pixels of each album image; 0 until updateSections has run.
     */
    private int thumbnailSize;

    public CloudAlbumAdapter(Context context, Cursor cursor, boolean autoRequery)
    {
        super(context, cursor, autoRequery);
    }

    /**
     * Inflates an album cell, hands the view the adapter's media database, file loader and display
     * configuration, and registers the holder with the base adapter.
     */
    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup viewGroup)
    {
        CloudAlbumThumbnailBinding2 binding = CloudAlbumThumbnailBinding2.inflate(inflater, viewGroup, false);
        CloudAlbumThumbnailView thumbnailView = binding.getRoot();
        thumbnailView.setDBController(mediaDatabase);
        thumbnailView.setCacheManager(fileLoader);
        thumbnailView.setLoader(getDisplayConfig());
        ImageView image = binding.getRoot().getImage();
        // The image is sized at creation and again in onBindCursor, so recycled holders pick up a
        // size changed by updateSections.
        resizeView(image, thumbnailSize, thumbnailSize);
        AlbumThumbnailHolder holder = new AlbumThumbnailHolder(thumbnailView);
        registerHolder(holder);
        return holder;
    }

    @Override
    protected CloudAlbum getMediaFromCursor(Cursor cursor)
    {
        return toCloudAlbum(cursor);
    }

    protected CloudAlbum readMedia(Cursor cursor)
    {
        return toCloudAlbum(cursor);
    }

    /**
     * Returns null for every cursor row.
     */
    @Override
    protected AlbumCounter.Section createSection(Cursor cursor)
    {
        return null;
    }

    /**
     * The base bind runs first, then the image is resized to the current thumbnailSize.
     */
    @Override
    protected void onBindCursor(BaseViewHolder baseviewholder, Cursor cursor)
    {
        super.onBindCursor(baseviewholder, cursor);
        ImageView imageview = ((AlbumThumbnailHolder)baseviewholder).getThumbnailView().getImage();
        resizeView(imageview, thumbnailSize, thumbnailSize);
    }

    @Override
    public void updateSections(boolean invalidateLayout)
    {
        Context context = getContext();
        // The context must be an Activity for this cast to succeed. The display must also be at
        // least one cellWidth wide; otherwise columns is 0 and computing thumbnailSize throws
        // ArithmeticException.
        float displayWidth = getDisplaySize((Activity)context).x;
        Resources resources = context.getResources();
        int itemSize = resources.getDimensionPixelSize(R.dimen.cloud_album_item_size);
        // cellWidth is one cell's footprint: the base size plus the second dimension on each side.
        int cellWidth = resources.getDimensionPixelSize(R.dimen.cloud_album_item_margin) * 2 + itemSize;
        // Example with width 1080, base 300 and a side dimension of 20: cellWidth = 340,
        // columns = 3, and thumbnailSize = 300 + (1080 - 1020) / 3 = 320.
        int columns = (int)(displayWidth / (float)cellWidth);
        // Spread the leftover width over the cells of a row
        thumbnailSize = itemSize + ((int)displayWidth - cellWidth * columns) / columns;
        boolean createNew;
        // A new grid manager is made when invalidateLayout is set or the current manager is not a
        // grid; otherwise the existing grid is reused and passed the new column count.
        if(!invalidateLayout && (recyclerView.getLayoutManager() instanceof GridLayoutManager))
            createNew = false;
        else
            createNew = true;
        GridLayoutManager gridlayoutmanager;
        if(createNew)
            gridlayoutmanager = new GridLayoutManager(context, columns);
        else
            gridlayoutmanager = (GridLayoutManager)recyclerView.getLayoutManager();
        if(createNew)
            recyclerView.setLayoutManager(gridlayoutmanager);
        else
            gridlayoutmanager.setSpanCount(columns);
        // Clipping is turned off so items can draw into the padding, and notifyDataSetChanged
        // rebinds every row so onBindCursor applies the new thumbnailSize.
        recyclerView.setClipToPadding(false);
        notifyDataSetChanged();
    }

    /**
     * Reads the album at the cursor's current row, so the cursor must already be positioned.
     */
    public static CloudAlbum toCloudAlbum(Cursor cursor)
    {
        return CloudMediaCache.readAlbum(cursor);
    }
}
