package heartbeat;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.firebase.heartbeatinfo.HeartBeatResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Heartbeat storage kept in shared preferences named after the given key, so every instance built
 * from the same context and key sees the same entries: for each user agent, the set of UTC dates
 * (yyyy-MM-dd) on which a heartbeat was stored.
 */
public class HeartbeatStorage
{

    private static final String PREFERENCES_PREFIX = "heartbeat-storage-";
    private final SharedPreferences preferences;

    public HeartbeatStorage(Context context, String s)
    {
        preferences = context.getSharedPreferences(PREFERENCES_PREFIX + s, Context.MODE_PRIVATE);
    }

    private static String formatDate(long millis)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Stores a heartbeat for the agent on the day of the given time; a second one on the same day
     * adds nothing.
     */
    public synchronized void storeHeartbeat(long millis, String userAgent)
    {
        Set dates = new HashSet(preferences.getStringSet(userAgent, Collections.emptySet()));
        dates.add(formatDate(millis));
        preferences.edit().putStringSet(userAgent, dates).commit();
    }

    /**
     * Every stored heartbeat, one result per user agent, its dates in ascending order.
     */
    public synchronized List getAllHeartbeats()
    {
        List results = new ArrayList();
        for(Map.Entry entry : preferences.getAll().entrySet())
        {
            if(!(entry.getValue() instanceof Set))
                continue;
            List dates = new ArrayList((Set)entry.getValue());
            Collections.sort(dates);
            results.add(HeartBeatResult.create((String)entry.getKey(), dates));
        }
        return results;
    }

    public synchronized void deleteAllHeartbeats()
    {
        preferences.edit().clear().commit();
    }

}
