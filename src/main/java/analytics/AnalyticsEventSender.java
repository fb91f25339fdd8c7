package analytics;

import android.os.Bundle;

public class AnalyticsEventSender implements EventSink {

    private final measurement.AnalyticsClient analytics;

    public AnalyticsEventSender(measurement.AnalyticsClient analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        // Every event is logged under the fixed origin "clx", whatever the caller.
        analytics.logEvent("clx", name, params);
    }
}
