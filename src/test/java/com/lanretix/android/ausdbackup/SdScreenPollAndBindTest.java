/*
 * Opens SettingActivity with key_process_type set to true and checks two things. Binding to the
 * process service, unbinding and binding again must leave exactly one connection more than the
 * screen's own. Cancelling a poll of a process still marked running must call the end callback
 * exactly once.
 */
package com.lanretix.android.ausdbackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/** The SD backup screen's service binding and its poll of the running process. */
@RunWith(RobolectricTestRunner.class)
public class SdScreenPollAndBindTest {
    @Rule public final TestSupport.Settled settled = new TestSupport.Settled();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through resume, so anything it binds during startup exists before
     * the tests count connections.
     */
    private SettingActivity openScreen() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("key_process_type", true)).setup().get();
    }

    @Test
    public void leavingAndReturningBindsTheServiceAgain() {
        SettingActivity screen = openScreen();
        // The looper is idled first, so bindings the screen makes while opening are part of the
        // baseline.
        ShadowLooper.idleMainLooper();
        // The screen's file-info loader holds a binding of its own.
        int others = shadowOf(app).getBoundServiceConnections().size();
        screen.bindProcessService(true);
        ShadowLooper.idleMainLooper();
        screen.unbindProcessService();
        screen.bindProcessService(true);
        ShadowLooper.idleMainLooper();
        // One more than the baseline means the unbind released the first binding and the rebind
        // added a single connection, not two and not none.
        assertEquals(others + 1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void cancellingTheRunningPollReportsTheEndOnce() throws Exception {
        SettingActivity screen = openScreen();
        // The process stays running, so the poll keeps checking until it is cancelled.
        CloudBackupPrefs.getInstance(app).setBackupProcessRunning(2);
        AtomicInteger ends = new AtomicInteger();
        // The callback only counts how many times the end is reported.
        screen.startPolling(true, canceled -> ends.incrementAndGet());
        screen.cancelPollTask();
        // The end may be reported off the test thread, which is why an AtomicInteger and waitFor
        // are used.
        TestSupport.waitFor(() -> ends.get() > 0);
        // Idling the looper lets any second, posted report run before the count is checked, so a
        // duplicate would make it 2.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ends.get());
    }
}
