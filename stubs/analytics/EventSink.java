package analytics;

import android.os.Bundle;

/**
 * Stand-in for the crash reporter's analytics event receiver type, which no registry serves.
 */
public interface EventSink {
    void logEvent(String name, Bundle params);
}
