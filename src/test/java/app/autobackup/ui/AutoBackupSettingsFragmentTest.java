package app.autobackup.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.cloud.CloudStoreActivity;
import com.lanretix.android.welsavio.connection.file.FileEndpoints;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * On the automatic backup settings screen, the network choice (Wi-Fi only or mobile data too) is
 * stored in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupSettingsFragmentTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(CloudServer.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        TestSupport.signOut(RuntimeEnvironment.getApplication());
        server.stop();
        System.clearProperty(CloudServer.BASE_URL_PROPERTY);
        System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
    }

    @Test
    public void networkChoiceIsStored() {
        CloudStoreActivity activity = Robolectric.buildActivity(CloudStoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(activity);
        activity.findViewById(R.id.mobile_included_radio).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("mobile data not stored", preferences.isAutoBackupMobile());
        activity.findViewById(R.id.wifi_only_radio).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse("Wi-Fi only not stored", preferences.isAutoBackupMobile());
    }
}
