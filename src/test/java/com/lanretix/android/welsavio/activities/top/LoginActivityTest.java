package com.lanretix.android.welsavio.activities.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.pdt.AuKeyChainManager;
import com.lanretix.pdt.PdtResponse;
import com.lanretix.pdt.PdtResponseListener;
import com.lanretix.www.idpwmanagement.IdpwTestSupport;
import com.lanretix.www.idpwmanagement.view.IDPWFeatureDescriptionActivity;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountAddActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWAuthenticationConfigActivity;

import account.storage.AccountDatabase;
import app.autofill.AccountRegistrar;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The login signs the person in through the sign-in stand-in, reports the terms the person agreed
 * to and records the person's au ID before going on to the top screen; another person's ID clears
 * the backup settings kept for the last one. The ID/passwords one phone syncs reach the same
 * person's new phone once it signs in and syncs.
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
        // The stand-in names the one person it stands for "user1", whatever the token.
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

    @Test
    public void idPasswordsSavedOnOnePhoneReachTheSamePersonsNewPhone() throws Exception {
        login();
        setUpManager();
        String person = WelsavioPreferences.getInstance(app).getHashId();
        for (String id : List.of("alice", "bob")) {
            assertTrue(AccountRegistrar.saveAccount(app, person, null, "Example Mail", id, "pw-" + id, "", "", false, false, id, null, false));
        }
        // The usage log is on, as it is by default.
        sync();

        // Another phone of the same person: a new install, signed in afresh.
        TestSupport.signOut(app);
        for (String db : app.databaseList()) {
            app.deleteDatabase(db);
        }
        for (String prefs : new File(app.getDataDir(), "shared_prefs").list()) {
            app.getSharedPreferences(prefs.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        IdpwTestSupport.restoreKeychainStatus(new Object[2]);
        WelsavioPreferences.getInstance(app).setTermsAgreedVersion(WelsavioPreferences.getInstance(app).getTermsVersion());
        login();
        setUpManager();
        sync();
        assertEquals(person, WelsavioPreferences.getInstance(app).getHashId());
        assertEquals("2", AccountDatabase.getInstance(app).getAccountCount(person));
    }

    /** The ID/password manager's first set-up, as the top screen opens it: the intro's next, then skip on the lock screen. */
    private void setUpManager() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AuKeyChainManager.getInstance().startInitialSettingActivity(host, null, new PdtResponseListener() {
            @Override
            public void onResult(PdtResponse response) {
            }

            @Override
            public void onResponse(PdtResponse response) {
            }
        });
        Activity intro = Robolectric.buildActivity(IDPWFeatureDescriptionActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        intro.findViewById(R.id.feature_next_button).performClick();
        Robolectric.buildActivity(IDPWAuthenticationConfigActivity.class, Shadows.shadowOf(intro).getNextStartedActivity()).setup().get()
                .findViewById(R.id.skip).performClick();
    }

    /** The sync the top screen starts when the manager closes with new data, run by the service to its end. */
    private void sync() throws InterruptedException {
        IdPwSyncService.refreshStatus();
        Shadows.shadowOf(app).clearStartedServices();
        assertTrue(IdPwSyncService.startSync(app, null, null, false));
        Robolectric.buildService(IdPwSyncService.class, Shadows.shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestSupport.waitFor(IdPwSyncService::hasSynced);
        assertTrue("sync failed", IdPwSyncService.hasSynced());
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
