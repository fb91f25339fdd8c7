package com.lanretix.android.welsavio.activities.others;

import com.lanretix.android.welsavio.activities.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SD-card screen's save, restore and delete rows each show a word and can be tapped. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreRestoreWithSDActivityTest {

    @Test
    public void everyControlShows() {
        DataStoreRestoreWithSDActivity screen = Robolectric.buildActivity(DataStoreRestoreWithSDActivity.class).setup().get();
        TestSupport.assertEveryControlShows(screen.getWindow().getDecorView());
    }
}
