package app.autobackup.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.cloud.CloudStoreActivity;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * On the automatic backup settings screen, the network choice (Wi-Fi only or mobile data too) is
 * stored in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupSettingsFragmentTest {
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Test
    public void networkChoiceIsStored() {
        CloudStoreActivity activity = Robolectric.buildActivity(CloudStoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The screen scrolls: each control against the rest of the scrolled part, then the toolbar.
        TestSupport.assertEveryControlShows(((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0));
        TestSupport.assertEveryControlShows(activity.findViewById(R.id.toolbar_2));
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(activity);
        activity.findViewById(R.id.mobile_included_radio).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("mobile data not stored", preferences.isAutoBackupMobile());
        activity.findViewById(R.id.wifi_only_radio).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse("Wi-Fi only not stored", preferences.isAutoBackupMobile());
    }
}
