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
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.www.idpwmanagement.IdpwTestSupport;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountAddActivity;

import model.ServiceEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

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
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private Application app;
    /** The keychain status IdPwSyncService caches when the login opens the keychain. */
    private Object[] keychainStatus;

    @Before
    public void setUp() throws Exception {
        // The keychain's singletons may hold another test's database and service list.
        IdpwTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        keychainStatus = IdpwTestSupport.keychainStatus();
        // The person agreed to the terms on the first-run guide.
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(app);
        preferences.setTermsAgreedVersion(preferences.getTermsVersion());
    }

    @After
    public void tearDown() throws Exception {
        // The login opens the keychain: its singletons hold this test's application.
        IdpwTestSupport.restoreKeychainStatus(keychainStatus);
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
