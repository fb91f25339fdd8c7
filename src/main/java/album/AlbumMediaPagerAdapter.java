/*
 * Supplies a ViewPager2 with one MediaDetailFragment per row of a database cursor. setCursor swaps
 * in a cursor and asks the pager to refresh. The item count, stable ids and media objects are all
 * read by moving that one shared cursor, so each call leaves it at a new position. Every fragment
 * receives the same listener and loader, plus a thumbnail cache made once per adapter. Cursor
 * failures are logged and become empty results instead of exceptions.
 */
package album;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanretix.android.welsavio.activities.datamove.MediaDetailFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.db.CloudMediaDbHelper;


public class AlbumMediaPagerAdapter extends FragmentStateAdapter
{

    /**
     * Owned by the caller: setCursor replaces it without closing the old one, and null means an
     * empty pager.
     */
    private Cursor cursor;
    private MediaDetailFragment.MediaDetailListener fragmentListener;
    private ThumbnailLoader loader;
    private final cache.ThumbnailCache cacheManager;

    public AlbumMediaPagerAdapter(Fragment fragment)
    {
        super(fragment);
        cursor = null;
        loader = null;
        cacheManager = new cache.ThumbnailCache();
    }

    /**
     * Walks every row from the first, comparing the ID column with itemId; ViewPager2 pairs this
     * with getItemId to tell which kept fragments still match a row. No cursor, no rows or a read
     * error gives false.
     */
    @Override
    public boolean containsItem(long itemId)
    {
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        if (cursor.getLong(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.MediaTable.MediaColumns.ID)) == itemId)
                            return true;
                    } while (cursor.moveToNext());
                }
            }
            catch (Throwable throwable)
            {
                DebugLog.warn(throwable);
            }
        }
        return false;
    }

    /**
     * Set the listener and loader before pages are built, since a fragment created earlier
     * receives null for them; an unreadable row passes a null media.
     */
    @Override
    public Fragment createFragment(int position)
    {
        return (new MediaDetailFragment(position, getMedia(position), fragmentListener, loader, cacheManager));
    }

    public CloudAlbumMedia getMedia(int position)
    {
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToPosition(position))
                    return new CloudAlbumMedia(cursor);
            }
            catch (Throwable throwable)
            {
                DebugLog.warn(throwable);
            }
        }
        return null;
    }

    public void setFragmentListener(MediaDetailFragment.MediaDetailListener listener)
    {
        fragmentListener = listener;
    }

    public void setLoader(ThumbnailLoader loader)
    {
        this.loader = loader;
    }

    public void setCursor(Cursor cursor)
    {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        if (cursor != null)
        {
            try
            {
                return cursor.getCount();
            }
            catch (Throwable throwable)
            {
                DebugLog.error(throwable);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns the row's ID column value, or 0 when there is no cursor, the position is outside the
     * rows or the read fails.
     */
    @Override
    public long getItemId(int position)
    {
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToPosition(position))
                    return cursor.getLong(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.MediaTable.MediaColumns.ID));
            }
            catch (Throwable throwable)
            {
                DebugLog.warn(throwable);
            }
        }
        return 0L;
    }

}
