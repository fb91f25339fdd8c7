package com.lanretix.android.welsavio.activities.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.connection.file.FileEndpoints;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.www.idpwmanagement.IdpwTestSupport;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountAddActivity;

import model.ServiceEntry;
import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The login signs the person in through the sign-in stand-in, reports the terms the person agreed
 * to and records the person's au ID before going on to the top screen; another person's ID clears
 * the backup settings kept for the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private CloudServer server;
    private Application app;
    /** The keychain status IdPwSyncService caches when the login opens the keychain. */
    private final Object[] keychainStatus = new Object[2];

    @Before
    public void startServer() throws Exception {
        // The keychain's singletons may hold another test's database and service list.
        IdpwTestSupport.resetSingletons();
        server = new CloudServer(0).start();
        System.setProperty(CloudServer.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(FileEndpoints.BASE_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        keychainStatus[0] = keychainField("keychainInfo").get(null);
        keychainStatus[1] = keychainField("initResult").get(null);
        // The person agreed to the terms on the first-run guide.
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(app);
        preferences.setTermsAgreedVersion(preferences.getTermsVersion());
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.signOut(RuntimeEnvironment.getApplication());
        // The login opens the keychain: its singletons hold this test's application.
        IdpwTestSupport.resetSingletons();
        keychainField("keychainInfo").set(null, keychainStatus[0]);
        keychainField("initResult").set(null, keychainStatus[1]);
        server.stop();
        System.clearProperty(CloudServer.BASE_URL_PROPERTY);
        System.clearProperty(FileEndpoints.BASE_URL_PROPERTY);
    }

    @Test
    public void signedInLoginReportsAgreedTermsAndGoesOn() throws Exception {
        ShadowActivity login = login();
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(app);
        assertTrue("agreed terms not reported", preferences.isSentAgreedTerms());
        // The stand-in gives the first token it sees the ID "user1".
        assertTrue("au ID not recorded", preferences.isAuIdMatchingHashId("user1"));
        assertEquals(Activity.RESULT_OK, login.getResultCode());
        assertEquals(TopActivity.class.getName(), login.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherPersonsIdClearsTheStoredBackupSettings() throws Exception {
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(app);
        preferences.setHashId("someone-else");
        preferences.setAllAutoBackupTargets(true);
        login();
        assertFalse("auto backup kept for another person", preferences.hasAutoBackupTarget());
        assertTrue(preferences.isAuIdMatchingHashId("user1"));
    }

    @Test
    public void signedInLoginBringsTheServiceListToTheIdPasswordAddScreen() throws Exception {
        login();
        IDPWAccountAddActivity add = Robolectric.buildActivity(IDPWAccountAddActivity.class).setup().get();
        ListView list = add.findViewById(R.id.service_list);
        List<String> services = new ArrayList<>();
        // Position 0 is the list's header.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            services.add(((ServiceEntry) list.getAdapter().getItem(i)).getServiceName());
        }
        Collections.sort(services);
        assertEquals(Arrays.asList("Example Bank", "Example Mail", "Example Shop"), services);
    }

    private static Field keychainField(String name) throws NoSuchFieldException {
        Field field = IdPwSyncService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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
