package app.config;

import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.preferences.UrlInfoPreferences;

/**
 * Page addresses of the service that come from the downloaded URL list (SettingsHolder).
 */
public final class ServiceUrls {

    private ServiceUrls() {
    }

    /** The help page; throws when the URL list has no "help" entry. */
    public static String getHelpUrl() throws UrlInfoPreferences.NotExistsKeyException {
        return SettingsHolder.getInstance().getUrl("help");
    }
}
