package heartbeat;

/**
 * Marks a source of heartbeats. The service stores heartbeats only while at least one is registered.
 */
public interface g_2
{
}
