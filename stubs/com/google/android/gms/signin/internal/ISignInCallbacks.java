// Stand-in for Google Play services' sign-in callback interface (play-services-base), which Maven
// Central does not serve.
package com.google.android.gms.signin.internal;

public interface ISignInCallbacks {
}
