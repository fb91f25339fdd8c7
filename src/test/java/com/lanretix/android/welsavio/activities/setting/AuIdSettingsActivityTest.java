/*
 * Checks sign-out. The test taps the sign-out row, idles the main looper so the confirm dialog
 * fragment is committed, and asserts the activity is not yet finishing. Pressing the dialog's
 * positive button must then finish the activity with RESULT_OK as its result.
 */
package com.lanretix.android.welsavio.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import app.ui.binding.DialogTitleMessageBinding;
import app.ui.binding.ImageRowBinding;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.commons.ConfirmDialogFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The au ID screen signs out only after the person confirms, and tells its caller so. */
@RunWith(RobolectricTestRunner.class)
public class AuIdSettingsActivityTest {

    @Test
    public void logoutAsksFirstThenReturnsOk() {
        AuIdSettingsActivity screen = Robolectric.buildActivity(AuIdSettingsActivity.class).setup().get();
        TestSupport.assertEveryControlShows(screen.getWindow().getDecorView());
        // The sign-out control is layout2 of the first child under android.R.id.content.
        ImageRowBinding.bind(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).layout2.performClick();
        // Showing a dialog fragment commits asynchronously. Idling the main looper runs that
        // commit so the fragment appears in getFragments().
        ShadowLooper.idleMainLooper();
        ConfirmDialogFragment2 asked = (ConfirmDialogFragment2) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConfirmDialogFragment2).findFirst().get();
        assertFalse("signed out before confirming", screen.isFinishing());

        DialogTitleMessageBinding.bind(asked.requireView()).positiveButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
    }
}
