// Stand-in for Google Play services' sign-in callback interface, which the served play-services-base
// holds only under an obfuscated name: the name signin.SignInClient uses.
package com.google.android.gms.signin.internal;

public interface ISignInCallbacks {
}
