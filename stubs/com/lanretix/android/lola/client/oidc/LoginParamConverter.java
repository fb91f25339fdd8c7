// Stand-in for the request converter of the login SDK (LOLa), which no registry serves. The
// stand-in's LoginRequest carries no values, so there is nothing to copy.
package com.lanretix.android.lola.client.oidc;

import client.AuthTypes;

public final class LoginParamConverter {
    private LoginParamConverter() {
    }

    public static void convert(AuthTypes.LoginRequest request, OidcParam.Params param) {
    }
}
