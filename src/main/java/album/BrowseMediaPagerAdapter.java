package album;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanretix.android.welsavio.activities.datamove.CloudMediaDetailFragment2;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.db.CloudMediaDbHelper;


/**
 * Pager with one browse detail fragment per cursor row; each page's id is the row's media ID
 * column.
 */
public class BrowseMediaPagerAdapter extends FragmentStateAdapter
{

    private Cursor cursor;
    private CloudMediaDetailFragment2.CloudMediaDetailListener fragmentListener;
    private ThumbnailLoader selectionListener;
    private final cache.ThumbnailCache cacheManager;

    public BrowseMediaPagerAdapter(Fragment fragment)
    {
        super(fragment);
        cursor = null;
        selectionListener = null;
        cacheManager = new cache.ThumbnailCache();
    }

    @Override
    public boolean containsItem(long l)
    {
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        if (cursor.getLong(cursor.getColumnIndexOrThrow(CloudMediaDbHelper.MediaTable.MediaColumns.ID)) == l)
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

    @Override
    public Fragment createFragment(int i)
    {
        // The fragment may receive null media when the cursor is missing or the row cannot be
        // read.
        return (new CloudMediaDetailFragment2(i, getMedia(i), fragmentListener, selectionListener, cacheManager));
    }

    public CloudBrowseMedia getMedia(int i)
    {
        if (cursor != null)
        {
            try
            {
                // The media is read from the row the cursor was just moved to.
                if (cursor.moveToPosition(i))
                    return new CloudBrowseMedia(cursor);
            }
            catch (Throwable throwable)
            {
                DebugLog.warn(throwable);
            }
        }
        return null;
    }

    public void setFragmentListener(CloudMediaDetailFragment2.CloudMediaDetailListener cloudmediadetaillistener)
    {
        fragmentListener = cloudmediadetaillistener;
    }

    public void setSelectionListener(ThumbnailLoader thumbnailloader)
    {
        selectionListener = thumbnailloader;
    }

    public void setCursor(Cursor cursor1)
    {
        cursor = cursor1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        if (cursor != null)
        {
            try
            {
                // A failing getCount is logged as an error and counted as zero pages.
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
    public long getItemId(int i)
    {
        if (cursor != null)
        {
            try
            {
                // Rows that cannot be reached or read give id 0, as does a null cursor.
                if (cursor.moveToPosition(i))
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
