// Stand-in for Google Play services' SignInClientImpl (play-services-base), which Maven Central does
// not serve. No Google sign-in service is reachable here: the client holds its settings and does
// nothing.
package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public class SignInClientImpl implements Api.Client {
    private final ClientSettings settings;
    private final Bundle options;

    public SignInClientImpl(Context context, Looper looper, boolean requiresSignIn, ClientSettings settings,
            Bundle options, GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener listener) {
        this.settings = settings;
        this.options = options;
    }

    public static Bundle createBundleFromClientSettings(ClientSettings settings) {
        return new Bundle();
    }
}
