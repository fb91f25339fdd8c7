// Stand-in for Google Play services' ClientSettings (play-services-base), which Maven Central does
// not serve.
package com.google.android.gms.common.internal;

public class ClientSettings {
}
