/*
 * Runs a cloud restore of the call history and the Wi-Fi settings end to end in one test. The
 * static starter only queues an intent, so the test takes that intent from the shadow application,
 * builds the service from it and starts it. It then pumps the main looper until the service stops
 * itself. A subscriber registered in setUp collects each finish event, and the stored restore
 * results are read back by that event's process code. The keychain statics that the run refreshes
 * are saved before each test and put back after it.
 */
package com.lanretix.android.welsavio.services.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.modules.events.RestoreFinishEvent;
import com.squareup.otto.Subscribe;

import com.lanretix.www.idpwmanagement.IdpwTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.backup.modules.DefaultConfig;
import app.backup.modules.ModuleType;

/**
 * A cloud restore through the restore service: the engine has no process for the call history
 * (ModuleFactory gives it only an unsupported CallHistoryModule), so it is skipped, and the Wi-Fi
 * settings module counts its type restored (the settings themselves are restored on the Wi-Fi screen).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingCloudRestoreTest {

    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Application app;
    private Object[] keychain;
    /**
     * A copy-on-write list, because the finish event may be posted from a thread other than the
     * one that polls and asserts below.
     */
    private final List<RestoreFinishEvent> finished = new CopyOnWriteArrayList<>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void on(RestoreFinishEvent e) {
            finished.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        keychain = IdpwTestSupport.keychainStatus();
        // Registered before the restore starts so the finish event is not missed; tearDown
        // unregisters it, or this test's subscriber would keep collecting events from later runs.
        DefaultConfig.getDefaultConfig().register(subscriber);
    }

    @After
    public void tearDown() throws Exception {
        // The run refreshes the keychain status, which the app keeps in statics.
        IdpwTestSupport.restoreKeychainStatus(keychain);
        DefaultConfig.getDefaultConfig().unregister(subscriber);
    }

    @Test
    public void callHistoryIsSkippedAndWifiSettingsAreCountedRestored() throws Exception {
        RestoreProcessService.startCloudRestore(app, new ArrayList<>(Arrays.asList(
                ModuleType.CALL_HISTORY.name(), ModuleType.WIFI_SETTING.name())),
                "token-1", DeviceInfo.create(app), null);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<RestoreProcessService> service =
                Robolectric.buildService(RestoreProcessService.class, started).create().startCommand(0, 1);
        // A twenty-second deadline. The loop ends as soon as the service has stopped itself, and
        // the assert after the loop tells a timeout apart from a finished run.
        long end = System.currentTimeMillis() + 20_000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            // Runs whatever has been posted to the main looper, which does not run on its own
            // under the test runner; the short sleep lets work on other threads move on between
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("service did not finish", shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        // Exactly one finish event is expected for the whole run, and it names only the Wi-Fi
        // module.
        assertEquals(1, finished.size());
        RestoreFinishEvent event = finished.get(0);
        assertEquals(ModuleType.WIFI_SETTING, event.getModuleTypes());
        BackupStatus status = CloudBackupPrefs.getInstance(app).loadManualRestoreInfoWithResults(event.getProcessCode());
        assertNotNull(status);
        BackupResult wifi = status.getResult(ModuleType.WIFI_SETTING);
        assertEquals(1, wifi.getSuccessCount());
        assertEquals(0, wifi.getFailedCount());
        // No result is stored for the skipped call history, so it counts as neither a success nor
        // a failure.
        assertNull(status.getResult(ModuleType.CALL_HISTORY));
    }
}
