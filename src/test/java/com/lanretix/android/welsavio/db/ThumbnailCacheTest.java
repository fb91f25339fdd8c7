/*
 * Checks that saving a thumbnail again for a photo already in the thumbnail cache replaces only
 * that entry. Eight one-byte thumbnails are saved and the first is saved again with new bytes.
 * Every one is then read back at the same size. The cache's static instance is cleared before and
 * after each test, so each test gets a cache bound to its own application.
 */
package com.lanretix.android.welsavio.db;

import static org.junit.Assert.assertArrayEquals;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {
    @Rule public final TestSupport.Settled settled = new TestSupport.Settled();

    /** The cache is a process-wide singleton bound to the first test's application. */
    @Before
    @After
    public void forgetTheCache() {
        // Setting the private static field to null by reflection makes the next getInstance call
        // build a fresh cache.
        ReflectionHelpers.setStaticField(ThumbnailCache.class, "instance", null);
    }

    @Test
    public void aThumbnailSavedAgainLeavesTheOthersCached() {
        ThumbnailCache cache = ThumbnailCache.getInstance(RuntimeEnvironment.getApplication());
        String size = MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM.getParam();
        for (int i = 0; i < 8; i++) {
            // Each thumbnail's single byte is its index, so a read shows which save it came from.
            cache.saveThumbnail("m" + i, size, new byte[] {(byte) i}, true, "image");
        }
        // The first photo's thumbnail is shown again and saved again, now newer.
        cache.saveThumbnail("m0", size, new byte[] {9}, true, "image");

        assertArrayEquals(new byte[] {9}, cache.getThumbnail("m0", size, true));
        for (int i = 1; i < 8; i++) {
            assertArrayEquals("m" + i, new byte[] {(byte) i}, cache.getThumbnail("m" + i, size, true));
        }
    }
}
