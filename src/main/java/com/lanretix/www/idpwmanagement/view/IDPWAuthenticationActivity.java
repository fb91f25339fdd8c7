/*
 * Shows the authentication layout and turns the base class's callbacks into an activity result:
 * RESULT_OK and finish on success, RESULT_CANCELED on cancel.
 */
package com.lanretix.www.idpwmanagement.view;

import com.lanretix.android.welsavio.R;

import android.app.Activity;
import android.os.Bundle;

import com.lanretix.www.idpwmanagement.view.authentication.BaseAutofillActivity;

public class IDPWAuthenticationActivity extends BaseAutofillActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
    }

    @Override
    public void onAuthenticationSucceeded() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onAuthenticationCanceled() {
        // Only the result is set here; the screen stays open until it is finished elsewhere.
        setResult(Activity.RESULT_CANCELED);
    }
}
