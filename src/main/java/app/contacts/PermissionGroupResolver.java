/*
 * Helps manage runtime permissions and related system settings pages. It builds intents for this
 * app's details, battery-optimization and background-data settings screens. It turns flag sets
 * into denied permissions, denied flags or user-visible group labels. From API 31 it caches each
 * permission's platform group in the "permission_group" shared preferences. checkGroupPermissions
 * fills that cache asynchronously, and getPermissionGroupLabels reads from it. A stored "version"
 * below the current SDK level clears the cache before it is filled again.
 */
package app.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

public abstract class PermissionGroupResolver {
    
    private static final String TAG = "x";
    /**
     * Created lazily from the first context passed and reused afterwards. It holds one entry per
     * permission name mapped to its group, plus an int under "version".
     */
    private static SharedPreferences prefs;

    public static void startSettingsIntent(Context context, String action, int flags) {
        context.startActivity(buildSettingsIntent(context, action, flags));
    }

    private static void clearGroupCache(Context context) {
        DebugLog.message("Clear permission group names");
        // clear also removes "version", so the next stored group writes the current SDK level
        // again.
        getPrefs(context).edit().clear().apply();
    }

    public static Intent ignoreBackgroundDataIntent(Context context) {
        return buildSettingsIntent(context, Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, 0);
    }

    private static String getStoredGroup(Context context, String permission) {
        return getPrefs(context).getString(permission, null);
    }

    private static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("permission_group", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static int getStoredVersion(Context context) {
        // The default 0 means no version was ever stored, which forces a clear on the first
        // resolve, since SDK_INT is always above 0.
        return getPrefs(context).getInt("version",0);
    }

    public static Intent batteryOptimizationIntent(Context context) {
        return buildSettingsIntent(context, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, 0);
    }

    public static Collection getPermissionGroupLabels(Context context,int flags) {
        // Keyed by group or permission name, so each label appears once, in the order of the first
        // denied permission that produced it.
        LinkedHashMap collection = new LinkedHashMap<>();
        // Below API 23 permissions are granted at install time, so the result is empty.
        if (!StorageUtils.API_AT_LEAST_23) return collection.values();
        String[] permissions = PermissionMapper.permissionsForFlags(flags);
        PackageManager packageManager = context.getPackageManager();
        if (permissions != null) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    DebugLog.debug(TAG, "[getPermissionGroupNames] denied permission=" + permission);
                    String permissionGroup = null;
                    if (StorageUtils.API_AT_LEAST_31) {
                        // The cache is read only on API 31 and above, the only levels where
                        // checkGroupPermissions fills it.
                        permissionGroup = getStoredGroup(context, permission);
                    }
                    if (StringUtils.isEmpty(permissionGroup)) {
                        // Falls back to the static mapping on API 29 and above. Below that, or for
                        // unmapped permissions, null sends the permission to addPermissionLabels.
                        permissionGroup = StorageUtils.API_AT_LEAST_29 ? PermissionMapper.permissionGroupOf(permission) : null;
                    } else {
                        DebugLog.message("[getPermissionGroupNames] over than S : group=" + permissionGroup);
                    }
                    if (StringUtils.isNotEmpty(permissionGroup)) {
                        try {
                            // A failed lookup, such as an unknown group name, is logged and
                            // skipped, so that permission adds no label.
                            addPermissionGroupInfo(packageManager, packageManager.getPermissionGroupInfo(permissionGroup, 0), collection);
                        } catch (Exception e) {
                            DebugLog.error(TAG, "[getPermissionGroupNames] " + permissionGroup + ":", e);
                        }
                    } else {
                        addPermissionLabels(packageManager, permission, collection);
                    }
                }
            }
        }
        return collection.values();
    }

    private static Intent buildSettingsIntent(Context context, String action, int flags) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The "package:" URI with this app's package name targets this app's own entry on the
        // settings screen.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Zero leaves the intent's flags untouched.
        if (flags != 0) {
            intent.setFlags(flags);
        }
        return intent;
    }

    public static int getDeniedFlags(Context context, int flags) {
        // For example, with flags 3 (storage and contacts) and only READ_CONTACTS denied, the
        // denied list maps back to 2.
        return PermissionMapper.permissionFlagsOf(getDeniedPermissions(context, flags));
    }

    public static String[] getDeniedPermissions(Context context, int flags) {
        return filterDeniedPermissions(context, PermissionMapper.permissionsForFlags(flags));
    }

    public static String[] filterDeniedPermissions(Context context, String[] permissions) {
        // Null means there is nothing to report: below API 23, a null context, a null or empty
        // list, or no denied permission.
        if (!StorageUtils.API_AT_LEAST_23) return null;
        if (context == null || permissions == null || permissions.length <= 0) return null;

        ArrayList deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.size() <= 0) return null;

        // When every permission is denied, the input array itself is returned rather than a new
        // one.
        if (deniedPermissions.size() == permissions.length) return permissions;
        return (String[]) deniedPermissions.toArray(new String[0]);

    }

    private static void addPermissionGroupInfo(PackageManager packageManager, PermissionGroupInfo group, LinkedHashMap linkedHashMap) {
        // A name already present keeps its first label.
        if (!linkedHashMap.containsKey(group.name)) {
            CharSequence loadLabel = group.loadLabel(packageManager);
            DebugLog.debug(TAG, "[groupCollection] group=" + group + "\n\tname=" + group.name + "\n\tlabel=" + loadLabel);
            linkedHashMap.put(group.name, loadLabel);
        }
    }

    private static void addPermissionInfo(PackageManager packageManager, PermissionInfo info, LinkedHashMap labelMap) {
        if (!labelMap.containsKey(info.name)) {
            CharSequence loadLabel = info.loadLabel(packageManager);
            DebugLog.debug(TAG, "[groupCollection] info=" + info + "\n\tname=" + info.name + "\n\tlabel=" + loadLabel);
            labelMap.put(info.name, loadLabel);
        }
    }

    private static void addPermissionLabels(PackageManager packageManager, String name, LinkedHashMap labelMap) {
        try {
            // Names containing ".permission-group." are treated as group names and looked up
            // directly.
            if (name.contains(".permission-group.")) {
                addPermissionGroupInfo(packageManager, packageManager.getPermissionGroupInfo(name, 0), labelMap);
            } else {
                PermissionInfo permissionInfo = packageManager.getPermissionInfo(name, 0);
                DebugLog.debug(TAG, "[groupCollection] info=" + permissionInfo + "\n\tname=" + permissionInfo.name + "\n\tgroup=" + permissionInfo.group);
                // A permission with no group, or with a group name containing "UNDEFINED", shows
                // its own label. Any other permission shows its group's label.
                if (!StringUtils.isNotEmpty(permissionInfo.group) || (permissionInfo.group != null && permissionInfo.group.contains("UNDEFINED"))) {
                    addPermissionInfo(packageManager, permissionInfo, labelMap);
                } else {
                    addPermissionGroupInfo(packageManager, packageManager.getPermissionGroupInfo(permissionInfo.group, 0), labelMap);
                }
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "[groupCollection] " + name + ":", e);
        }
    }

    // Resolves and caches platform permission groups on a background thread
    public static void checkGroupPermissions(Context context) {
        // Runs before the API check, and PermissionMapper.allPermissions also stores the list in
        // requiredPermissions as a side effect.
        String[] allPermissions = PermissionMapper.allPermissions();
        if (!StorageUtils.API_AT_LEAST_31) return;
        // Each call starts a new thread named from TAG and the current time. The finally block
        // quits it once the single posted task ends, even if that task throws.
        HandlerThread handlerThread = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(() -> {
            try {
                resolvePermissionGroups(context, allPermissions);
            } finally {
                handlerThread.quitSafely();
            }
        });
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Below API 23 there is no battery optimization to exempt from, so the app counts as
        // ignoring it.
        if (!StorageUtils.API_AT_LEAST_23) return true;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A null PowerManager gives false.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean hasAllPermissions(Context context) {
        // Uses mediaFlag when isAlwaysAvailable is set, otherwise storageFlag. The result is true
        // when none of those permissions is denied, which is always the case below API 23, because
        // null maps to flag 0.
        return getDeniedFlags(
                context
                , WelsavioPreferences.getInstance(context).isAlwaysAvailable() ? PermissionMapper.mediaFlag
                        : PermissionMapper.storageFlag) == 0;
    }

    public static boolean hasAppPermission(Context context, String permission) {
        // Checks a fixed package name instead of the context's own package, and any result other
        // than denied counts as granted.
        return context.getPackageManager().checkPermission(permission, "com.lanretix.android.welsavio") != PackageManager.PERMISSION_DENIED;
    }

    private static void storeGroupName(Context context, String permission, String groupName) {
        // A null or empty group from the platform callback stores nothing, including the version.
        if (StringUtils.isNotEmpty(groupName)) {
            storePermissionGroup(context, permission, groupName);
            storeVersion(context);
        }
    }

    private static void resolvePermissionGroups(Context context, String[] permissions) {
        // A lower stored version drops every cached group, so groups resolved on an older OS are
        // resolved again.
        if (getStoredVersion(context) < Build.VERSION.SDK_INT) {
            clearGroupCache(context);
        }
        PackageManager packageManager = context.getPackageManager();
        Executor mainExecutor = context.getMainExecutor();
        for (String permission : permissions) {
            // Only permissions without a cached group are queried. getGroupOfPlatformPermission
            // answers asynchronously on the main executor, whose callback stores the name, so the
            // cache may still be incomplete when this loop ends.
            String group = getStoredGroup(context, permission);
            DebugLog.message("check group permission=" + permission + " group=" + group);
            if (!StringUtils.isNotEmpty(group)) {
                packageManager.getGroupOfPlatformPermission(permission, mainExecutor, ( groupName) -> storeGroupName(context, permission, groupName));
            }
        }
    }

    private static void storePermissionGroup(Context context, String permission, String groupName) {
        DebugLog.message("permission=" + permission + " group name=" + groupName);
        getPrefs(context).edit().putString(permission, groupName).apply();
    }

    private static void storeVersion(Context context) {
        SharedPreferences prefs = getPrefs(context);
        int version = prefs.getInt("version", 0);
        // Writes only when the stored value differs, which avoids an edit for every stored group.
        if (version != Build.VERSION.SDK_INT) {
            DebugLog.message("group version=" + Build.VERSION.SDK_INT);
            prefs.edit().putInt("version", Build.VERSION.SDK_INT).apply();
        }
    }

    public static void startAppSettings(Context context) {
        startSettingsIntent(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 0);
        DebugLog.debug(TAG, "startAppSettings");
    }

    public static void startBatteryOptimizationSettings(Context context) {
        startSettingsIntent(context, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, 0);
        DebugLog.debug(TAG, "startAppSettings");
    }
}
