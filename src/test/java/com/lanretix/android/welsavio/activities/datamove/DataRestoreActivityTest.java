package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRestoreActivityTest {

    @Test
    public void restoreOpensTheCloudRestoreSelection() {
        DataRestoreActivity activity = Robolectric.buildActivity(DataRestoreActivity.class,
                DataRestoreActivity.createIntent(RuntimeEnvironment.getApplication(), 0, null)).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CloudRestoreFragment);
    }
}
