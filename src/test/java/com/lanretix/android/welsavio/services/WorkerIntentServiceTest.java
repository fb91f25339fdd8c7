/*
 * Checks that the stop and error broadcasts of the worker services end only the service they name.
 * A backup service and a restore service are both created. A stop is sent for the restore service
 * or an error for the backup service, and the main looper is idled so the broadcast is delivered.
 * The named service has then stopped itself, and the other has not.
 */
package com.lanretix.android.welsavio.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The worker base of the process services: the stop and error broadcasts end only the service
 * they name, here the app's own backup and restore services.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerIntentServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both services are created in every test, so each test can check that the one not named keeps
     * running.
     */
    private final BackupProcessService backup = Robolectric.buildService(BackupProcessService.class).create().get();
    private final RestoreProcessService restore = Robolectric.buildService(RestoreProcessService.class).create().get();

    @Test
    public void stopEndsOnlyTheServiceItNames() {
        RestoreProcessService.stop(context);
        // Broadcasts are delivered on the main looper, so its pending tasks must run before the
        // services' state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(restore.stopped);
        assertTrue(shadowOf(restore).isStoppedBySelf());
        assertFalse(backup.stopped);
        assertFalse(shadowOf(backup).isStoppedBySelf());
    }

    @Test
    public void errorEndsOnlyTheServiceItNames() {
        // The error code is passed as given; only the service it targets matters here.
        BackupProcessService.dispatchErrorCode(context, "BU-21");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(backup.stopped);
        assertTrue(shadowOf(backup).isStoppedBySelf());
        assertFalse(restore.stopped);
        assertFalse(shadowOf(restore).isStoppedBySelf());
    }
}
