/*
 * Checks the caller check of the bound services. The package manager is told which packages belong
 * to a calling uid. enforcePermission on AuInitService then admits the app's own package and
 * denies another package or a uid with none, recording the package it saw. The last test binds
 * both exported services under another app's uid. A call on each is refused: AuInitService throws
 * RemoteException, and the bridge call posts no notification.
 */
package com.lanretix.android.welsavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * Who may call the bound services: the app itself, and nobody else without a registered
 * signature.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckServiceTest {

    /**
     * A single AuInitService, created through Robolectric's service lifecycle, serves each test's
     * direct checks and binding.
     */
    private final AuInitService service = Robolectric.buildService(AuInitService.class).create().get();

    /**
     * Sets the packages the Robolectric package manager reports for a uid. The service looks these
     * up to identify a caller.
     */
    private void callerIs(int uid, String... packages) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, packages);
    }

    @Test
    public void theAppItselfIsAdmitted() {
        callerIs(10001, "com.lanretix.android.welsavio");

        assertTrue(service.enforcePermission(10001));
        // callerPackage holds the package looked up for the last checked uid, whether that caller
        // was admitted or denied.
        assertEquals("com.lanretix.android.welsavio", service.callerPackage);
    }

    @Test
    public void anotherAppIsDenied() {
        callerIs(10002, "com.example.stranger");

        assertFalse(service.enforcePermission(10002));
        assertEquals("com.example.stranger", service.callerPackage);
    }

    @Test
    public void aCallerWithoutPackageIsDenied() {
        // No packages were registered for 10003, so the lookup finds none and the caller is
        // denied.
        assertFalse(service.enforcePermission(10003));
    }

    /** The manifest lets other apps bind both services; a stranger's calls meet the services' own check. */
    @Test
    public void anotherAppBindsBothServicesAndMeetsTheirCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> exported : new Class<?>[]{AuInitService.class, BackupBridgeService.class}) {
            // Reads the exported flag the manifest gives each service, failing with the service's
            // name if either is not exported.
            assertTrue(exported.getSimpleName(), app.getPackageManager().getServiceInfo(new ComponentName(app, exported), 0).exported);
        }
        callerIs(10002, "com.example.stranger");
        // Binder calls made after this report 10002 as the calling uid, so both services see the
        // other app as the caller.
        ShadowBinder.setCallingUid(10002);

        IAuInitService auInit = (IAuInitService) service.onBind(new Intent());
        assertThrows(RemoteException.class, auInit::start);
        BackupBridgeService bridge = Robolectric.buildService(BackupBridgeService.class).create().get();
        ((BackupBridgeInterface) bridge.onBind(new Intent())).setAutoBackup(true);
        // No notification was posted, so setAutoBackup from the other app produced nothing that
        // reaches the notification manager.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
