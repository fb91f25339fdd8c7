/*
 * Tests the easy-setup restore progress screen with Robolectric. showProgress starts the screen
 * with a percent string in the intent, gives the track view a real width and then sends window
 * focus. The tests read the bar's width only after that focus event. The other tests tap the
 * footer buttons to check the result codes, and fake low memory to check the warning toast.
 */
package com.lanretix.android.welsavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.lanretix.android.welsavio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The progress screen of a restore from the easy setup: the bar shows the percent handed in the
 * extra "easy_setting_restore_progress" as a share of the track, and its footer answers the setup.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyRestoreActivityTest {

    private EasyRestoreActivity showProgress(String percent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasyRestoreActivity.class)
                .putExtra("easy_setting_restore_progress", percent);
        ActivityController<EasyRestoreActivity> controller = Robolectric.buildActivity(EasyRestoreActivity.class, intent).setup();
        EasyRestoreActivity activity = controller.get();
        // Robolectric does no real layout, so without this the track would stay 0 px wide and
        // every bar width would be 0. Here it is given 300 px.
        activity.binding.firstIcon.layout(0, 0, 300, 10);
        // Focus comes after the track has its width, so the bar can be sized from that width.
        controller.windowFocusChanged(true);
        return activity;
    }

    @Test
    public void barShowsTheHandedPercent() {
        EasyRestoreActivity activity = showProgress("40");

        // 40 percent of the 300 px track is 0.4 × 300 = 120 px.
        assertEquals(120, activity.binding.secondIcon.getLayoutParams().width);
        assertEquals(View.VISIBLE, activity.binding.secondIcon.getVisibility());
        assertEquals(activity.getString(R.string.setting_restore_progress_restore_screen_stay_timeout),
                activity.binding.statusText.getText().toString());
    }

    @Test
    public void footerButtonsAnswerTheSetupWizard() {
        // The setup wizard starts this screen for a result: "Return" cancels, "Next" goes on.
        EasyRestoreActivity back = showProgress("0");
        back.findViewById(R.id.leftButton).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(back).getResultCode());

        // A second screen is built because the first one has already finished.
        EasyRestoreActivity next = showProgress("0");
        assertEquals(next.getString(R.string.label_next), ((Button) next.findViewById(R.id.rightButton)).getText().toString());
        next.findViewById(R.id.rightButton).performClick();
        assertTrue(next.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(next).getResultCode());
    }

    @Test
    public void percentAboveHundredFillsTheTrackOnly() {
        // 150 percent of 300 px would be 450 px, but the bar is capped at the track's 300 px.
        assertEquals(300, showProgress("150").binding.secondIcon.getLayoutParams().width);
    }

    @Test
    public void lowMemoryIsWarnedOnOpen() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Marks the device as low on memory. The shadow ActivityManager then reports this to the
        // screen when it opens.
        info.lowMemory = true;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        EasyRestoreActivity activity = showProgress("0");

        // getTextOfLatestToast reads the last toast shown, which should be the low-space warning.
        assertEquals(activity.getString(R.string.common_toast_low_available_space), ShadowToast.getTextOfLatestToast());
    }
}
