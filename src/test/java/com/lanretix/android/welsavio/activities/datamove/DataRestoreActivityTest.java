package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DataRestoreActivityTest {
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private ActivityController<DataRestoreActivity> screen;

    @After
    public void tearDown() {
        // The app keeps a process-wide list of the live activities (ActivityStackManager): the screen goes from it.
        screen.pause().stop().destroy();
    }

    @Test
    public void restoreOpensTheCloudRestoreSelection() throws Exception {
        screen = Robolectric.buildActivity(DataRestoreActivity.class,
                DataRestoreActivity.createIntent(RuntimeEnvironment.getApplication(), 0, null)).setup();
        DataRestoreActivity activity = screen.get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CloudRestoreFragment);
        assertEquals(activity.getString(R.string.common_restore),
                ((TextView) activity.findViewById(R.id.title_text_8)).getText().toString());
        // The screen checks the contract on a thread of its own, which ends in the join popup (the cloud
        // stand-in says "not member"); left running, it would show that popup in the next test.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SmartPassJoinFragment));
    }
}
