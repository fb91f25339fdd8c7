package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanretix.android.welsavio.R;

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
        assertEquals(activity.getString(R.string.common_restore),
                ((TextView) activity.findViewById(R.id.title_text_8)).getText().toString());
    }
}
