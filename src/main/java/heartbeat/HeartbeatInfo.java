package heartbeat;

/**
 * The type the heartbeat service is registered under besides {@link HeartbeatInfoProvider}.
 */
public interface HeartbeatInfo
{
}
