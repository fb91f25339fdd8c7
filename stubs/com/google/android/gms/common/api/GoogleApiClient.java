// Stand-in for Google Play services' GoogleApiClient (play-services-base), which Maven Central does
// not serve: only the two listener types the app's sign-in classes use.
package com.google.android.gms.common.api;

public final class GoogleApiClient {
    private GoogleApiClient() {
    }

    public interface ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener {
    }
}
