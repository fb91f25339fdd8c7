// Stand-in for the parameters of the login SDK's OIDC flow (LOLa), which no registry serves.
package com.lanretix.android.lola.client.oidc;

import android.app.Activity;

import result.ResultCode;

public class OidcParam {
    /** The activity that started the login; the receive activities start the tab from it. */
    public Activity activity;

    public static class Params {
        public String serverEnv;
        public String appLinksPrefix;
        public String appLinksId;
    }

    public static class RetryUrl {
        public ResultCode state;
        public String url;

        public RetryUrl(ResultCode state, String url) {
            this.state = state;
            this.url = url;
        }
    }
}
