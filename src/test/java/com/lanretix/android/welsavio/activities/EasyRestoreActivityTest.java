package com.lanretix.android.welsavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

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
 * extra "easy_setting_restore_progress" as a share of the track.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyRestoreActivityTest {

    private EasyRestoreActivity showProgress(String percent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasyRestoreActivity.class)
                .putExtra("easy_setting_restore_progress", percent);
        ActivityController<EasyRestoreActivity> controller = Robolectric.buildActivity(EasyRestoreActivity.class, intent).setup();
        EasyRestoreActivity activity = controller.get();
        activity.binding.firstIcon.layout(0, 0, 300, 10);
        controller.windowFocusChanged(true);
        return activity;
    }

    @Test
    public void barShowsTheHandedPercent() {
        EasyRestoreActivity activity = showProgress("40");

        assertEquals(120, activity.binding.secondIcon.getLayoutParams().width);
        assertEquals(View.VISIBLE, activity.binding.secondIcon.getVisibility());
        assertEquals(activity.getString(R.string.setting_restore_progress_restore_screen_stay_timeout),
                activity.binding.statusText.getText().toString());
        // No fragment sits in this layout, so the footer buttons leave the screen as it is.
        activity.findViewById(R.id.leftButton).performClick();
        activity.findViewById(R.id.rightButton).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void percentAboveHundredFillsTheTrackOnly() {
        assertEquals(300, showProgress("150").binding.secondIcon.getLayoutParams().width);
    }

    @Test
    public void lowMemoryIsWarnedOnOpen() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.lowMemory = true;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        EasyRestoreActivity activity = showProgress("0");

        assertEquals(activity.getString(R.string.common_toast_low_available_space), ShadowToast.getTextOfLatestToast());
    }
}
