package com.lanretix.android.welsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanretix.android.welsavio.activities.LaunchActivity;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.commons.PermissionCheckActivity;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.connection.file.FileEndpoints;
import com.lanretix.market.alml.lib.AuthHelper;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app started from LaunchActivity, past its first-run guide and its login step (which signs the
 * person in), reaches the top screen; with its permissions refused it goes to its own permission
 * screen instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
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
    public void launchReachesTheTopScreen() throws Exception {
        // The person allows what the app asks for.
        android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        Intent next = launch();
        // The login step runs through the sign-in stand-in and hands on to the top screen.
        for (int hop = 0; hop < 3 && !TopActivity.class.getName().equals(next.getComponent().getClassName()); hop++) {
            Activity step = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = startedBy(step);
        }
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the login step did not sign in", AuthHelper.loginBlocking(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void refusedPermissionsLeadToThePermissionScreen() throws Exception {
        assertEquals(PermissionCheckActivity.class.getName(), launch().getComponent().getClassName());
    }

    private Intent launch() throws Exception {
        return startedBy(Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
    }

    /** Waits for the activity to start the next one, tapping a first-run guide's button if it shows one. */
    private static Intent startedBy(Activity launch) throws Exception {
        Intent next = null;
        for (int wait = 0; wait < 100 && next == null; wait++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            View guideButton = firstButton(launch.getWindow().getDecorView());
            if (guideButton != null) {
                guideButton.performClick();
            }
            next = Shadows.shadowOf(launch).getNextStartedActivity();
        }
        assertNotNull(launch.getClass().getSimpleName() + " started nothing", next);
        return next;
    }

    private static View firstButton(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && view.isEnabled()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
