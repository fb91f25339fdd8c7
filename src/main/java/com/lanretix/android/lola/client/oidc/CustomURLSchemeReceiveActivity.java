/*
 * Receives a redirect URI through the app's custom URL scheme and passes it on to
 * OidcCustomTabsActivity, using the activity held in OidcManager's OidcParam. The SINGLE_TOP and
 * CLEAR_TOP flags deliver the URI to an existing OidcCustomTabsActivity through onNewIntent. The
 * oidcCustomTabsFinish extra makes a freshly created instance skip authentication and report a
 * launch failure. When no OidcParam or activity is available nothing is forwarded, and
 * finishActivityFlow runs either way.
 */
package com.lanretix.android.lola.client.oidc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import log.LolaLog;

/**
 * このアプリケーションCustom URL Schemeを受け取るActivity.<br>
 * AndroidManifest.xmlで本クラスに合致する設定を行っておけば、本クラスを呼び出すことができる.<br>
 */
public class CustomURLSchemeReceiveActivity extends OidcBaseActivity {
    /**
     * CustomTabsシステムを呼び出す
     * 
     * @param uri
     *            再呼び出し時に必要となるUri
     */
    private void launchCustomTabs(Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.lanretix.android.lola.oidcCustomTabsFinish", true);
        intent.setClassName(this.getPackageName(),
                OidcCustomTabsActivity.class.getName());

        try {
            OidcParam param = OidcManager.getInstance().getOidcParam();
            // param is fetched a second time, so it may have become null since onCreate's check.
            // The resulting NullPointerException is caught and logged rather than propagated.
            param.activity.startActivity(intent);
        } catch (NullPointerException e) {
            LolaLog.error("activity is null");
        }
    }

    /**
     * 本クラスをActivity起動する
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LolaLog.start("");
        LolaLog.debug("CCA OIDC_AUTHZ_AU_RES CustomTabs");

        OidcParam param = OidcManager.getInstance().getOidcParam();
        if (param == null || param.activity == null) {
            // OidcParamまたはactivityがnullの場合はCustomTabs
            // Activityを起動できない。何もせず処理終了する。
            finishActivityFlow();
            LolaLog.end("");
            return;
        }

        launchCustomTabs(getIntent().getData());

        finishActivityFlow();
        LolaLog.end("");
    }
}
