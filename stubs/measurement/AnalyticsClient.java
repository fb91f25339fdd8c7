package measurement;

import android.os.Bundle;

/**
 * Stand-in for the measurement SDK's analytics connector, which no registry serves: logs an event
 * under an origin.
 */
public interface AnalyticsClient {
    void logEvent(String origin, String name, Bundle params);
}
