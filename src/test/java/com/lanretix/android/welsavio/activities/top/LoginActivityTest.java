package com.lanretix.android.welsavio.activities.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanretix.android.welsavio.activities.others.OpinionRequestActivityTest;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * A signed-in login reports the terms the person agreed to before going on to the top screen; a
 * refused sign-in neither reports them nor stops the person there.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private CloudServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(0).start();
        System.setProperty(CloudServer.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The person agreed to the terms on the first-run guide.
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(app);
        preferences.setTermsAgreedVersion(preferences.getTermsVersion());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(CloudServer.BASE_URL_PROPERTY);
        System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
    }

    @Test
    @Config(shadows = OpinionRequestActivityTest.ShadowSignIn.class,
            instrumentedPackages = "com.lanretix.market.alml.lib.AuthHelper")
    public void signedInLoginReportsAgreedTermsAndGoesOn() throws Exception {
        ShadowActivity login = login();
        assertTrue("agreed terms not reported", WelsavioPreferences.getInstance(app).isSentAgreedTerms());
        assertEquals(Activity.RESULT_OK, login.getResultCode());
        assertEquals(TopActivity.class.getName(), login.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSignInGoesOnWithoutReportingTerms() throws Exception {
        ShadowActivity login = login();
        assertFalse(WelsavioPreferences.getInstance(app).isSentAgreedTerms());
        assertEquals(Activity.RESULT_OK, login.getResultCode());
        assertEquals(TopActivity.class.getName(), login.getNextStartedActivity().getComponent().getClassName());
    }

    private ShadowActivity login() throws InterruptedException {
        Intent intent = LoginActivity.createStartIntent(app, new Intent(app, TopActivity.class), false, true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("login did not finish", activity.isFinishing());
        return Shadows.shadowOf(activity);
    }
}
