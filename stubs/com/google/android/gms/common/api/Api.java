// Stand-in for Google Play services' Api (play-services-base), which Maven Central does not serve:
// only the nested types the app's sign-in classes use.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

public final class Api {
    private Api() {
    }

    public interface ApiOptions {
    }

    public interface Client {
    }

    public abstract static class AbstractClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener);
    }
}
