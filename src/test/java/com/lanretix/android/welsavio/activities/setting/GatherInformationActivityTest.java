package com.lanretix.android.welsavio.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import app.ui.binding.RelativeRowBinding;

import com.lanretix.android.welsavio.activities.top.TopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** From the settings screen, the person stops the app's information gathering and the app closes. */
@RunWith(RobolectricTestRunner.class)
public class GatherInformationActivityTest {

    @Test
    public void stoppingGatheringIsRecordedAndClosesTheApp() {
        // Created only: resuming would start a sign-in, which this job doesn't need.
        VariousSettingsActivity settings = Robolectric.buildActivity(VariousSettingsActivity.class).create().get();
        settings.binding.topLayout.performClick();
        Intent opened = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(GatherInformationActivity.class.getName(), opened.getComponent().getClassName());

        GatherInformationActivity screen = Robolectric.buildActivity(GatherInformationActivity.class, opened).setup().get();
        RelativeRowBinding.bind(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).titleText.performClick();

        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)
                .getBoolean("info_gathering_stopped", false));
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("top screen not told to close", next.getBooleanExtra("finish_top", false));
    }
}
