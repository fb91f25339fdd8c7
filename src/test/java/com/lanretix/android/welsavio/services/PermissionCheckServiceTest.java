package com.lanretix.android.welsavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Who may call the bound services: the app itself, and nobody else without a registered
 * signature.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckServiceTest {

    private final AuInitService service = Robolectric.buildService(AuInitService.class).create().get();

    private void callerIs(int uid, String... packages) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, packages);
    }

    @Test
    public void theAppItselfIsAdmitted() {
        callerIs(10001, "com.lanretix.android.welsavio");

        assertTrue(service.enforcePermission(10001));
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
        assertFalse(service.enforcePermission(10003));
    }
}
