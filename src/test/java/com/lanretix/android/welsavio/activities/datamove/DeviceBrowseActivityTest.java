package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertTrue;

import com.lanretix.android.welsavio.activities.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceBrowseActivityTest {

    @Test
    public void browsingOpensTheMediaSelectionAndBackLeavesTheScreen() {
        DeviceBrowseActivity activity = Robolectric.buildActivity(DeviceBrowseActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MediaSelectFragment.TAG9) instanceof MediaSelectFragment);
        assertTrue(activity.getSharedPreferences("device_browse", 0).getBoolean("show_photos", false));
        TestSupport.assertEveryControlShows(activity.getWindow().getDecorView());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
