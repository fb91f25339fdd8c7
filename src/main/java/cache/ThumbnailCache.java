package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Thumbnails the views have already shown, kept in memory and keyed by the item's hash, with
 * whether each item is known to be stored in the cloud. The least recently used bitmaps are
 * dropped first once an eighth of the heap is taken.
 */
public class ThumbnailCache {

    private final LruCache<Integer, Bitmap> bitmaps;
    private final Map<Integer, Boolean> cloudStates = new HashMap<>();

    public ThumbnailCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        bitmaps = new LruCache<Integer, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public synchronized Bitmap get(BrowseItem item) {
        return item == null ? null : bitmaps.get(item.getItemHash());
    }

    public synchronized void put(BrowseItem item, Bitmap bitmap) {
        if (item != null && bitmap != null) {
            bitmaps.put(item.getItemHash(), bitmap);
        }
    }

    public synchronized boolean contains(BrowseItem item) {
        return get(item) != null;
    }

    public synchronized boolean isCloudStateCached(BrowseItem item) {
        return item != null && cloudStates.containsKey(item.getItemHash());
    }

    public synchronized void setCloudState(BrowseItem item, boolean inCloud) {
        if (item != null) {
            cloudStates.put(item.getItemHash(), inCloud);
        }
    }

    /**
     * Forgets every thumbnail and cloud state, so the next display loads them afresh.
     */
    public synchronized void reset() {
        bitmaps.evictAll();
        cloudStates.clear();
    }
}
