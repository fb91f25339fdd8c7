/*
 * Drives the settings screen under Robolectric with the TestSupport.Cloud rule in place and checks
 * two toggles. The analysis switch is tapped on and off, and each state is read back into the
 * switch after the change. The notification switch is turned off, then checked in
 * NotificationStore and on a freshly built screen. Both turn-offs go through confirm, which
 * answers the confirmation dialog before the test reads any state.
 */
package com.lanretix.android.welsavio.activities.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.ui.binding.FourTextBinding;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.preferences.NotificationStore;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings screen keeps the notification choice on the device and the analysis choice in the
 * cloud, each turned off only after a confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class VariousSettingsActivityTest {
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    /**
     * Runs before each test and inside the rule, so every screen opened below already sees the
     * agreed-terms flag set.
     */
    @Before
    public void setUp() throws Exception {
        // The person signed in before and the agreed terms were sent then.
        WelsavioPreferences.getInstance(RuntimeEnvironment.getApplication()).setSentAgreedTerms(true);
    }

    @Test
    public void analysisSwitchShowsWhatTheCloudHolds() throws Exception {
        VariousSettingsActivity screen = open();
        // The switch is waited for until enabled, so the checked state read next is the loaded one
        // and not the layout default; the assert repeats the condition to carry the failure
        // message.
        TestSupport.waitFor(() -> screen.binding.toggleSwitch.isEnabled());
        assertTrue("analysis switch not enabled after loading the terms", screen.binding.toggleSwitch.isEnabled());
        // Analysis starts off, so the first tap below turns it on with no dialog; only the
        // turn-off goes through confirm.
        assertFalse(screen.binding.toggleSwitch.isChecked());
        TestSupport.assertEveryControlShows(screen.getWindow().getDecorView());

        // The tap goes to the row layout, not the switch, and the switch is then polled because
        // the new state arrives after the click returns.
        screen.binding.middleLayout.performClick();
        TestSupport.waitFor(() -> screen.binding.toggleSwitch.isChecked());
        assertTrue("analysis on not read back from the cloud", screen.binding.toggleSwitch.isChecked());

        screen.binding.middleLayout.performClick();
        confirm(screen);
        TestSupport.waitFor(() -> !screen.binding.toggleSwitch.isChecked());
        assertFalse("analysis off not read back from the cloud", screen.binding.toggleSwitch.isChecked());
    }

    @Test
    public void notificationsTurnedOffStayOff() throws Exception {
        VariousSettingsActivity screen = open();
        assertTrue(screen.binding.secondSwitch.isChecked());

        screen.binding.bottomLayout.performClick();
        confirm(screen);
        assertFalse(NotificationStore.getInstance(RuntimeEnvironment.getApplication()).isPushAvailable());
        // A second activity is built from scratch, so its switch reflects stored state and not the
        // first screen's views.
        assertFalse("reopened settings show notifications on", open().binding.secondSwitch.isChecked());
    }

    private static VariousSettingsActivity open() {
        return Robolectric.buildActivity(VariousSettingsActivity.class).setup().get();
    }

    /**
     * Idles the main looper so the dialog's fragment transaction commits and the fragment is
     * listed, then takes the first MessageDialogFragment3 found. It clicks the view bound as third
     * in that dialog's FourTextBinding and idles again, so work the click posts runs before the
     * caller checks state.
     */
    private static void confirm(VariousSettingsActivity screen) {
        ShadowLooper.idleMainLooper();
        MessageDialogFragment3 asked = (MessageDialogFragment3) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageDialogFragment3).findFirst().orElse(null);
        assertNotNull("no confirmation asked", asked);
        FourTextBinding.bind(asked.requireView()).third.performClick();
        ShadowLooper.idleMainLooper();
    }

}
