// Stand-in for the Play services measurement SDK's internal client, which no registry serves: the
// calls the app's measurement proxy forwards (events, user properties, conditional user properties,
// event listeners), under the names the project's code uses.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.T3_2;

import java.util.List;
import java.util.Map;

public interface d1_2 {
    void A(String event, String name, Bundle bundle);

    List g(String origin, String name);

    int a(String origin);

    Map h(String origin, String name, boolean includeInternal);

    void s(String event, String name, Bundle bundle);

    void p(T3_2 listener);

    void k(Bundle bundle);
}
