/*
 * Checks the display and hide records of the notification store. A display recorded for one id
 * with the false flag reads back as a positive time only for that id and flag. Hiding an item
 * moves its display time into the hide record and clears the display.
 */
package com.lanretix.android.welsavio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationStoreTest {

    @Test
    public void displayTimeIsReadBackAndKeptApartForNotifications() {
        // The false and true flags keep separate times, so this display is seen only when read
        // with false.
        NotificationStore.getInstance(RuntimeEnvironment.getApplication()).recordDisplay("news1", false);

        NotificationStore store = NotificationStore.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(store.getDisplayTime("news1", false) > 0);
        assertEquals(0L, store.getDisplayTime("news1", true));
        assertEquals(0L, store.getDisplayTime("other", false));
    }

    @Test
    public void hidingMovesTheDisplayTimeToTheHideRecord() {
        NotificationStore store = NotificationStore.getInstance(RuntimeEnvironment.getApplication());
        store.recordDisplay("news1", false);
        long shown = store.getDisplayTime("news1", false);

        // After hiding, the hide time equals the earlier display time, not the moment of hiding.
        store.markInformationHidden("news1");

        assertEquals(shown, store.getHideTime("news1"));
        assertEquals(0L, store.getDisplayTime("news1", false));
    }
}
