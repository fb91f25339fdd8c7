/*
 * Drives a ViewPager2 over a cursor of browse results, building one CloudMediaDetailFragment2 page
 * per row. The count, the ids and each page's CloudBrowseMedia all come from repositioning the
 * single cursor that setCursor installs, so no method may rely on where an earlier call left it.
 * Each page shares the adapter's listener, loader and one thumbnail cache. Failed cursor reads are
 * logged and yield false, null, 0 or 0L.
 */
package album;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanretix.android.welsavio.activities.datamove.CloudMediaDetailFragment2;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.db.CloudMediaDbHelper;


public class BrowseMediaPagerAdapter extends FragmentStateAdapter
{

    /**
     * Null until setCursor is called; replacing it does not close the previous cursor.
     */
    private Cursor cursor;
    private CloudMediaDetailFragment2.CloudMediaDetailListener fragmentListener;
    private ThumbnailLoader loader;
    private final cache.ThumbnailCache cacheManager;

    public BrowseMediaPagerAdapter(Fragment fragment)
    {
        super(fragment);
        cursor = null;
        loader = null;
        cacheManager = new cache.ThumbnailCache();
    }

    /**
     * Linear scan from the first row; for example, itemId 42 is found only if some row's ID column
     * holds 42. FragmentStateAdapter uses the answer to keep or drop saved page state.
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
     * The page gets getMedia(position), which is null if the row cannot be reached, plus whatever
     * listener and loader were set at that moment.
     */
    @Override
    public Fragment createFragment(int position)
    {
        return (new CloudMediaDetailFragment2(position, getMedia(position), fragmentListener, loader, cacheManager));
    }

    public CloudBrowseMedia getMedia(int position)
    {
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToPosition(position))
                    return new CloudBrowseMedia(cursor);
            }
            catch (Throwable throwable)
            {
                DebugLog.warn(throwable);
            }
        }
        return null;
    }

    public void setFragmentListener(CloudMediaDetailFragment2.CloudMediaDetailListener listener)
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

    /**
     * Row count of the cursor; a read error is logged at error level and treated as an empty
     * pager.
     */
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
