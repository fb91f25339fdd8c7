// Stand-in for the base activity of the login SDK's OIDC flow (LOLa), which no registry serves.
package com.lanretix.android.lola.client.oidc;

import androidx.appcompat.app.AppCompatActivity;

public abstract class OidcBaseActivity extends AppCompatActivity {

    /** Ends this step of the flow. */
    protected void finishActivityFlow() {
        finish();
    }
}
