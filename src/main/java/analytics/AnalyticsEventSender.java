/*
 * Forwards each event name and parameter bundle unchanged to the wrapped analytics connector,
 * always under the fixed origin string "clx".
 */
package analytics;

import android.os.Bundle;

public class AnalyticsEventSender implements EventSink {

    private final com.google.firebase.analytics.connector.AnalyticsConnector analytics;

    public AnalyticsEventSender(com.google.firebase.analytics.connector.AnalyticsConnector analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        analytics.logEvent("clx", name, params);
    }
}
