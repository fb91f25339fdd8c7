package com.lanretix.android.welsavio.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.connection.file.FileEndpoints;
import com.lanretix.market.alml.lib.AuthHelper;

import cloudserver.CloudServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Shared test steps: the local cloud stand-in, waiting for the app's background work, and signing in
 * and out the way a person does, through the app's own AuthHelper and the sign-in stand-in.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Signs in from a screen with the AuthHelper call a sign-in button makes, for screens that check
     * the sign-in before they ask for a token; returns the token handed out.
     */
    public static String signIn() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        String[] token = new String[1];
        new AlmlClientWrapper().fetchAuOneToken(screen.get(), null, null, (code, t, query, map) -> token[0] = t, false);
        assertTrue("not signed in", AuthHelper.loginBlocking(screen.get()));
        screen.pause().stop().destroy();
        return token[0];
    }

    /** Signs out as the app does, so that the next test starts signed out. */
    public static void signOut(Context context) {
        AuthHelper.removeData(context);
        AuthHelper.loginBlocking(context);
    }

    /**
     * The local cloud stand-in for each test (a rule): started on a free loopback port, with the cloud
     * API and the settings-file endpoints pointed at it; afterwards the person is signed out, the
     * stand-in stopped and the properties cleared.
     */
    public static final class Cloud extends ExternalResource {
        public CloudServer server;

        @Override
        protected void before() throws Exception {
            server = new CloudServer(0).start();
            System.setProperty(CloudServer.BASE_URL_PROPERTY, server.baseUrl());
            System.setProperty(FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
        }

        @Override
        protected void after() {
            signOut(RuntimeEnvironment.getApplication());
            server.stop();
            System.clearProperty(CloudServer.BASE_URL_PROPERTY);
            System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
        }
    }
}
