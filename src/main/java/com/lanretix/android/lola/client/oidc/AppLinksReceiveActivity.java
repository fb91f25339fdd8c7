/*
 * Receives an App Links URI and forwards it to OidcCustomTabsActivity, started from the activity
 * stored in OidcManager's OidcParam. The forwarding intent carries the oidcCustomTabsFinish extra
 * and the SINGLE_TOP and CLEAR_TOP flags. A running OidcCustomTabsActivity therefore gets the URI
 * in onNewIntent, while a newly created one sees the extra and reports a launch failure instead of
 * starting authentication. finishActivityFlow is called on every path.
 */
package com.lanretix.android.lola.client.oidc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import log.LolaLog;

/**
 * App Linksを受け取り、CustomTabs Activityへ転送するActivity.<br>
 */
public class AppLinksReceiveActivity extends OidcBaseActivity {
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
            // param is read again here. If the param or its activity is null at this point, the
            // NullPointerException is caught and only logged.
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
