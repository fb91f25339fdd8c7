/*
 * Wraps a d1_2 instance and exposes its measurement calls under descriptive names. Each public
 * method passes its arguments unchanged to one single-letter method of the wrapped object and
 * returns that call's result, if it has one. The proxy adds no state or checks of its own.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.d1_2;
import com.google.android.gms.measurement.internal.T3_2;

import java.util.List;
import java.util.Map;

public class MeasurementProxy {

    /**
     * Gives callers a listener type to pass to registerEventListener without naming T3_2
     * themselves.
     */
    public interface EventListener extends T3_2 {}

    /**
     * Set once by the constructor. Every call goes through it.
     */
    private final d1_2 measurement;

    public MeasurementProxy(d1_2 measurement) {
        this.measurement = measurement;
    }

    public void clearConditionalUserProperty(String event, String name, Bundle bundle) {
        measurement.A(event, name, bundle);
    }

    public List getConditionalUserProperties(String origin, String name) {
        return measurement.g(origin, name);
    }

    public int getMaxUserProperties(String origin) {
        return measurement.a(origin);
    }

    public Map getUserProperties(String origin, String name, boolean includeInternal) {
        return measurement.h(origin, name, includeInternal);
    }

    public void logEvent(String event, String name, Bundle bundle) {
        measurement.s(event, name, bundle);
    }

    public void registerEventListener(EventListener eventListener) {
        measurement.p(eventListener);
    }

    public void setConditionalUserProperty(Bundle bundle) {
        measurement.k(bundle);
    }
}
