/*
 * Drives the autofill authentication screen through the device screen-lock check and looks at what
 * the screen returns. setUp gives the keychain one stored account, turns the app's authentication
 * setting on, makes the device secure and leaves no biometrics, so the screen has to ask for the
 * screen lock. The helper starts the screen with a dataset key and a login-screen structure, then
 * answers the check with the chosen result code. Each test then reads the finished screen's
 * result.
 */
package com.lanretix.www.idpwmanagement;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;

import org.robolectric.RuntimeEnvironment;

import com.lanretix.www.idpwmanagement.view.authentication.IDPWAutoFillAuthenticationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutofillAuthenticationTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        IdpwTestSupport.initKeychain(context);
        IdpwTestSupport.storeAccount(context, "alice", "secret1", "");
        // commit writes synchronously, so the setting is in place before the screen is created.
        context.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("authentication_setting_enabled", true).commit();
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        // Both the plain and the per-user device-secure flags are set, so the screen sees a secure
        // device through either query.
        shadowOf(keyguard).setIsDeviceSecure(context.getUserId(), true);
        // No fingerprint or face enrolled: the screen lock is the only way in.
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
    }

    /** Starts the screen the autofill service's authentication entry opens, and answers the screen-lock check. */
    private IDPWAutoFillAuthenticationActivity authenticate(int screenLockResult) throws Exception {
        Intent intent = new Intent(context, IDPWAutoFillAuthenticationActivity.class);
        // The extras the screen reads: the dataset key under serviceExtraKey, and the structure of
        // the shop's login screen.
        intent.putExtra(IDPWAutoFillAuthenticationActivity.serviceExtraKey, "my_dataset");
        intent.putExtra(IDPWAutoFillAuthenticationActivity.ASSIST_STRUCTURE_EXTRA,
                IdpwTestSupport.loginScreen(IdpwTestSupport.SHOP_PACKAGE, new AutofillId(101), new AutofillId(102)));
        ActivityController<IDPWAutoFillAuthenticationActivity> controller =
                Robolectric.buildActivity(IDPWAutoFillAuthenticationActivity.class, intent).create();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult check = shadow.getNextStartedActivityForResult();
        assertNotNull("the screen lock must be asked for", check);
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, check.intent.getAction());
        // Delivers the chosen code to the screen as the result of that request, with no data
        // intent.
        shadow.receiveResult(check.intent, screenLockResult, null);
        return controller.get();
    }

    @Test
    public void wrongScreenLockIsRefusedAndNoAccountIsHandedOver() throws Exception {
        IDPWAutoFillAuthenticationActivity activity = authenticate(Activity.RESULT_CANCELED);
        ShadowActivity shadow = shadowOf(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // The result intent exists but holds no authentication result, so no account reaches the
        // autofill framework.
        assertFalse(shadow.getResultIntent().hasExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT));
    }

    @Test
    public void confirmedScreenLockHandsOverTheStoredAccount() throws Exception {
        ShadowActivity shadow = shadowOf(authenticate(Activity.RESULT_OK));

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertNotNull(shadow.getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT));
    }
}
