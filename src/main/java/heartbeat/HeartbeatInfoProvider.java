package heartbeat;

public interface HeartbeatInfoProvider
{
    /**
     * The task may complete with an empty string instead of a heartbeat payload.
     */
    x1.l_2 getHeartbeatsTask();
}
