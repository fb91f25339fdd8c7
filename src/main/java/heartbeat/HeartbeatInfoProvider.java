/*
 * Declares one source of heartbeat data, delivered asynchronously as a Play services Task.
 */
package heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartbeatInfoProvider
{
    Task getHeartbeatsTask();
}
