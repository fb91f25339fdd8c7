package heartbeat;

import java.util.List;

/**
 * The stored heartbeats of one user agent: the agent and the dates on which heartbeats were stored.
 */
public final class r_2
{

    private final String userAgent;
    private final List dates;

    r_2(String userAgent, List dates)
    {
        this.userAgent = userAgent;
        this.dates = dates;
    }

    public List b()
    {
        return dates;
    }

    public String c()
    {
        return userAgent;
    }

}
