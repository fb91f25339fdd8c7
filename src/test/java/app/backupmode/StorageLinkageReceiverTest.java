/*
 * Sends a battery-okay intent straight to a new StorageLinkageReceiver while the shadow activity
 * manager reports BackupProcessService as running. A local receiver collects any broadcast on the
 * two process-error actions, and the test expects none. The receiver's static fields are read
 * before each test and written back after it, so changes from one run do not leak into the next.
 */
package app.backupmode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.services.BackupProcessService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The receiver that turns battery and storage broadcasts into a process error while a backup runs. */
@RunWith(RobolectricTestRunner.class)
public class StorageLinkageReceiverTest {
    /**
     * These static field names are read and restored by reflection, in order, with savedState
     * holding each value at the same index.
     */
    private static final String[] STATE_FIELDS = {"batteryStatus", "batteryLevel", "batteryState", "lastErrorTime"};
    private final Object[] savedState = new Object[STATE_FIELDS.length];
    @Rule public final TestSupport.Settled settled = new TestSupport.Settled();

    @Before
    public void setUp() {
        for (int i = 0; i < STATE_FIELDS.length; i++) {
            // Each value is captured before the test changes anything, including a null, so
            // tearDown can write back exactly what was there.
            savedState[i] = ReflectionHelpers.getStaticField(StorageLinkageReceiver.class, STATE_FIELDS[i]);
        }
        // No error sent just before, so none is held back by the two-second window.
        ReflectionHelpers.setStaticField(StorageLinkageReceiver.class, "lastErrorTime", 0L);
    }

    @After
    public void tearDown() {
        for (int i = 0; i < STATE_FIELDS.length; i++) {
            ReflectionHelpers.setStaticField(StorageLinkageReceiver.class, STATE_FIELDS[i], savedState[i]);
        }
    }

    /** A backup runs and the battery recovers: no process error is sent, so the run goes on. */
    @Test
    public void batteryOkayWhileABackupRunsSendsNoProcessError() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow ActivityManager lists BackupProcessService as a running service, which is the
        // "backup runs" condition this test depends on.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BackupProcessService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        List<String> errors = new ArrayList<>();
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getAction());
            }
        };
        // Both action spellings are registered, so an error sent under either name is collected.
        IntentFilter filter = new IntentFilter("com.lanretix.android.datadefend.service.ACTION_PROCESS_ERROR");
        filter.addAction("com.lanretix.android.datadefend.service_PROCESS_ERROR");
        // The listener is registered before onReceive, so any broadcast the receiver sends during
        // the call is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(listener, filter);
        try {
            // onReceive is called directly instead of sending a system broadcast, so only this
            // receiver reacts.
            new StorageLinkageReceiver().onReceive(app, new Intent(Intent.ACTION_BATTERY_OKAY));
            // LocalBroadcastManager delivers through a main-thread handler, so the looper is idled
            // to flush any queued broadcast before the assertion.
            ShadowLooper.idleMainLooper();
        } finally {
            // Unregistering in finally keeps the listener from surviving into later tests even if
            // onReceive throws.
            LocalBroadcastManager.getInstance(app).unregisterReceiver(listener);
        }
        assertEquals("process errors sent", List.of(), errors);
    }
}
