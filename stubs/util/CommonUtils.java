// Stand-in for the internal helpers of the login SDK (LOLa), which no registry serves.
package util;

import android.content.Context;
import android.os.Build;

import java.util.Map;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static Object getMapValue(Map map, Object key) {
        return map == null ? null : map.get(key);
    }

    public static boolean isX86Device() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi != null && abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidClientId(String clientId) {
        return isNotEmpty(clientId);
    }

    /**
     * The stand-in always answers the release environment.
     */
    public static String getServerEnv(Context context) {
        return "release";
    }

    public static String getAppLinksPrefix(Context context) {
        return "";
    }

    public static String buildUserAgent(String packageName) {
        return packageName + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
