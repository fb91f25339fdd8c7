package com.lanretix.www.idpwmanagement.view.authentication;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.autofill.BiometricHelper;
import app.autofill.IdpwLog;
import app.autofill.KeyChainPrefs;
import app.idpw.view.AnalyticsActivity;

/**
 * Asks for the device authentication (biometrics, else the screen lock) once when created. A
 * confirmed user reaches onAuthenticationSucceeded; a cancel, an error or a wrong screen lock
 * reaches onAuthenticationCanceled. With the authentication setting off, or no secure screen lock,
 * there is nothing to ask and the user counts as confirmed.
 */
public abstract class BaseAutofillActivity extends AnalyticsActivity {
    public static final String ACTION_COMPLETE_AUTOFILL = "com.lanretix.www.idpwmanagement.view.authentication.ACTION_COMPLETE_AUTOFILL";
    public static final String ACTION_AUTHENTICATION_COMPLETE = "IDPWAuthenticationComplete";
    private static final int REQUEST_CONFIRM_DEVICE_CREDENTIAL = 3001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen keeps the request already under way.
        if (savedInstanceState == null) {
            startAuthentication();
        }
    }

    private void startAuthentication() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean enabled = KeyChainPrefs.getSettingBoolean(getApplicationContext(), "authentication_setting_enabled", Boolean.FALSE);
        if (!enabled || keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            IdpwLog.logDebug(BaseAutofillActivity.class.getSimpleName(), "authentication not required");
            notifySucceeded();
            return;
        }
        if (BiometricHelper.isBiometricAvailable(this)) {
            BiometricHelper.authenticate(this, new BiometricHelper.AuthCallback() {
                @Override
                public void onCancel() {
                    notifyCanceled();
                }

                @Override
                public void onUseFallback() {
                    confirmDeviceCredential();
                }

                @Override
                public void onError(int errCode, CharSequence errString) {
                    IdpwLog.logDebug(BaseAutofillActivity.class.getSimpleName(), "biometric error=" + errCode);
                    notifyCanceled();
                }

                @Override
                public void onSuccess() {
                    notifySucceeded();
                }
            });
        } else {
            confirmDeviceCredential();
        }
    }

    private void confirmDeviceCredential() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = keyguardManager == null ? null : keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent == null) {
            // No screen lock to confirm against: the request cannot be confirmed.
            notifyCanceled();
            return;
        }
        startActivityForResult(intent, REQUEST_CONFIRM_DEVICE_CREDENTIAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONFIRM_DEVICE_CREDENTIAL) {
            // Only a confirmed screen lock returns RESULT_OK; a wrong one never does.
            if (resultCode == RESULT_OK) {
                notifySucceeded();
            } else {
                notifyCanceled();
            }
        }
    }

    private void notifySucceeded() {
        // Shows the account list again (IDPWAccountListActivity hides it while locked).
        sendBroadcast(new Intent(ACTION_AUTHENTICATION_COMPLETE).setPackage(getPackageName()));
        onAuthenticationSucceeded();
    }

    private void notifyCanceled() {
        onAuthenticationCanceled();
    }

    /**
     * Tells the autofill service that the user is confirmed, then hands the response back.
     */
    public void onAuthenticationSucceeded() {
        sendBroadcast(new Intent(ACTION_COMPLETE_AUTOFILL).setPackage(getPackageName()));
        returnAutofillResponse();
    }

    public void onAuthenticationCanceled() {
        cancelAuthentication();
    }

    public void returnAutofillResponse() {
        setResult(RESULT_OK);
        finish();
    }

    public void cancelAuthentication() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
