/*
 * Picks which of three mail apps to use, and exposes its identifiers, permissions, launch intent,
 * store link, title and icon. On models where DeviceStore.isAuMarketMailModel holds,
 * findInstalledIndex picks index 0 or 2 if that app is installed and its vmessage permission is
 * held. On other models it picks index 1 if that app is installed and passes a signature check.
 * getCurrentIndex falls back to 0 when none qualifies, and most accessors use it to index the
 * parallel per-app tables. The index is recomputed on every call, and the version tables must be
 * set by MailAppDefaults first.
 */
package mail.backup;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.ausdbackup.process.mail.AuEMailResultReceiver;
import com.lanretix.android.ausdbackup.process.mail.AuMailResultReceiver;
import com.lanretix.android.ausdbackup.process.mail.EMailResultReceiver;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.HashKeyRegistry;
import com.lanretix.android.welsavio.commons.PackageUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.DeviceStore;

import app.contacts.BaseStorageUtility;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import trust.TrustedApps;

import java.io.File;

public abstract class MailAppRegistry extends PackageUtils {

    private static final String TAG = "a";

    /**
     * This order fixes the app index used by every parallel table here and in MailAppDefaults.
     */
    private static final String[] packageNames = new String[] {
            "com.lanretix.android.auemail", "com.lanretix.android.aumail", "com.lanretix.android.email"
    };
    public static final int PACKAGE_COUNT = packageNames.length;

    /**
     * These stay null until MailAppDefaults.applyVersionCodes assigns them. Detection reads
     * normalVersionCodes at every API level. getAppState reads debugVersionCodes from API 29, and
     * versionCodes gates the launch action in createIntent.
     */
    protected static int[] normalVersionCodes;
    protected static int[] debugVersionCodes;
    protected static int[] versionCodes;

    /**
     * Index 1 has no entry, so findInstalledIndex never selects it by permission; it goes through
     * the signature check instead.
     */
    private static final String[] vmessagePermissions = new String[] {
            packageNames[0] + ".permission.vmessage",
            null,
            packageNames[2] + ".permission.vmessage"
    };

    /**
     * Index 1 has a null entry, which hasMailInfoPermission treats as granted.
     */
    private static final String[] mailInfoPermissions = new String[] {
            packageNames[0] + ".permission.READ_MAILINFO",
            null,
            packageNames[2] + ".permission.READ_MAILINFO"
    };

    /**
     * These sources supply the package and signature pairs loaded into permissionChecker.
     */
    private static final TrustedApps.App[] mappingSources = {
            TrustedApps.MAIL_APP
    };

    /**
     * getStoreUrl joins the prefix and suffix at the same index; for index 1 the suffix is the
     * package name itself.
     */
    private static final String[] storeUrlPrefixes = new String[] {
            "auonemkt://download?id=",
            "https://play.google.com/store/apps/details?id=",
            "auonemkt://download?id="
    };
    private static final String[] storeUrlSuffixes = new String[] {
            "7312210000003&referer=5129",
            packageNames[1],
            "7312200000002"
    };

    /**
     * Each row holds one app's components, and its fields are read by number here and in
     * MailAppBroadcaster, so a new field must be appended, not inserted. Row 1's null permission
     * at field 1 makes the senders do a signature check and register the result receiver.
     */
    private static final String[][] appComponents = new String[][] {
            {
                    packageNames[0],    // package name / 0
                    packageNames[0] + ".permission.vmessage", // vmessage permission
                    packageNames[0] + ".Backup", // backup receiver class
                    packageNames[0] + ".AcquirePermissionActivity", // acquire permission activity class
                    packageNames[0] + ".acquire_permission", // acquire permission action
                    packageNames[0] + ".get_export_dialog_info", // get_export_dialog_info
                    packageNames[0] + ".export_request", // export_request
                    packageNames[0] + ".export_cancel", // export_cancel

                    packageNames[0] + ".export_size_request", // export_size_request / 8
                    packageNames[0] + ".export_size_result", // export_size_result
                    packageNames[0] + ".export_last_modified_request", // export_last_modified_request
                    packageNames[0] + ".export_last_modified_result", // export_last_modified
                    packageNames[0] + ".export_result", // export_result / 12
                    packageNames[0] + ".import_request", // import_request
                    packageNames[0] + ".import_cancel", // import_cancel
                    packageNames[0] + ".import_result", // import_result / 15

                    packageNames[0] + ".MainActivity", // launch activity class / 16
                    packageNames[0] + ".provisioning_from_external", // launch action
                    AuEMailResultReceiver.class.getName() // Result receiver
            },
            {
                    packageNames[1],    // package name / 0
                    null, // vmessage permission
                    packageNames[1] + ".Backup", // backup receiver class
                    packageNames[1] + ".AcquirePermissionActivity", // acquire permission activity class
                    packageNames[1] + ".acquire_permission", // acquire permission action
                    packageNames[1] + ".get_export_dialog_info", // get_export_dialog_info
                    packageNames[1] + ".export_request", // export_request
                    packageNames[1] + ".export_cancel", // export_cancel / 7

                    packageNames[1] + ".export_size_request", // export_size_request / 8
                    packageNames[1] + ".export_size_result", // export_size_result
                    packageNames[1] + ".export_last_modified_request", // export_last_modified_request
                    packageNames[1] + ".export_last_modified_result", // export_last_modified
                    packageNames[1] + ".export_result", // export_result / 12
                    packageNames[1] + ".import_request", // import_request
                    packageNames[1] + ".import_cancel", // import_cancel
                    packageNames[1] + ".import_result", // import_result / 15

                    packageNames[1] + ".MainActivity", // launch activity class / 16
                    packageNames[1] + ".provisioning_from_external", // launch action
                    AuMailResultReceiver.class.getName() // Result receiver
            },
            {
                    packageNames[2],    // package name / 0
                    packageNames[2] + ".permission.vmessage", // vmessage permission
                    packageNames[2] + ".vmessage.Backup", // backup receiver class
                    packageNames[2] + ".vmessage.AcquirePermissionActivity", // acquire permission activity class
                    packageNames[2] + ".vmessage.acquire_permission", // acquire permission action
                    packageNames[2] + ".vmessage.backup.get_export_dialog_info", // get_export_dialog_info
                    packageNames[2] + ".vmessage.backup.export_request", // export_request
                    packageNames[2] + ".vmessage.backup.export_cancel", // export_cancel / 7

                    packageNames[2] + ".vmessage.backup.export_size_request", // export_size_request / 8
                    packageNames[2] + ".vmessage.backup.export_size_result", // export_size_result
                    packageNames[2] + ".vmessage.backup.export_last_modified_request", // export_last_modified_request
                    packageNames[2] + ".vmessage.backup.export_last_modified_result", // export_last_modified
                    packageNames[2] + ".vmessage.backup.export_result", // export_result / 12
                    packageNames[2] + ".vmessage.backup.import_request", // import_request
                    packageNames[2] + ".vmessage.backup.import_cancel", // import_cancel
                    packageNames[2] + ".vmessage.backup.import_result", // import_result / 15

                    packageNames[2] + ".system.AppStarter", // launch activity class / 16
                    packageNames[2] + ".provisioning", // launch action
                    EMailResultReceiver.class.getName() // Result receiver
            },
    };

    /**
     * initPermissionChecker builds this lazily, then keeps it for all later checks.
     */
    private static HashKeyRegistry permissionChecker = null;

    /**
     * A null or empty entry (index 1) returns true without asking the system.
     */
    public static boolean hasMailInfoPermission() {
        final int index = getCurrentIndex();
        return StringUtils.isEmpty(mailInfoPermissions[index]) ||
                PermissionGroupResolver.hasAppPermission(getAppContext(), mailInfoPermissions[index]);
    }

    /**
     * Runs full detection on every call, including install lookups.
     */
    public static synchronized boolean isSupported() {
        return findInstalledIndex() >= 0;
    }

    private static Context getAppContext() {
        return WelsavioBaseApplication.getAppContext();
    }

    /**
     * Registers every signature of each mapping source under that source's package, once. After
     * that the field is non-null and later calls return at once. Synchronized so two first callers
     * cannot both build it.
     */
    private static synchronized void initPermissionChecker() {
        if (permissionChecker == null) {
            permissionChecker = new HashKeyRegistry();
            for (TrustedApps.App src : mappingSources) {
                final String pkg = src.getPackageName();
                for (String sig : src.getSignatures()) {
                    permissionChecker.addKey(pkg, sig);
                }
            }
        }
    }

    /**
     * Makes sure the registry exists, then returns its verify result for packageName.
     */
    public static boolean checkPackagePermission(Context ctx, String packageName) {
        initPermissionChecker();
        return permissionChecker.verify(ctx, packageName);
    }

    /**
     * Returns true when no app is detected, when the current row has no permission string, or when
     * the install state is not Normal. Only otherwise does it ask the system whether field 1 is
     * held. The do-while(false) gives each early case a break exit. Example: on a non-market model
     * with index 1 detected, field 1 is null, so the result is true.
     */
    public static boolean isPermissionGranted(Context ctx) {
        boolean ret = false;
        do {
            if (!isSupported()) {
                DebugLog.log("Not supported");
                ret = true;
                break;
            }
            final String[] curComponents = getCurrentComponents();
            // This double negative is the same as an isEmpty test.
            if (!StringUtils.isNotEmpty(curComponents[1])) {
                DebugLog.log("permission none");
                ret = true;
                break;
            }
            final Status state = getAppState();
            if (!Status.Normal.equals(state)) {
                DebugLog.log("state=" + state);
                ret = true;
                break;
            }
            ret = PermissionGroupResolver.hasAppPermission(ctx, curComponents[1]);
            DebugLog.log("permission=" + curComponents[1] + ": granted=" + ret);
        } while (false);

        return ret;
    }

    /**
     * Targets the launch activity (field 16). The launch action (field 17) is added only when
     * isSupportedVersion passes for versionCodes[i]; otherwise the intent carries only the class
     * name.
     */
    public static Intent createIntent() {
        final String[] components = getCurrentComponents();
        final int i = getCurrentIndex();
        final String appPackage = getPackageName(i);
        final Intent importIntent = new Intent();
        importIntent.setClassName(appPackage, components[16]);
        // After applyVersionCodes this compares against permissionVersionCodes, e.g. 10057 for
        // index 0.
        if (PackageUtils.isSupportedVersion(getAppContext(), appPackage, versionCodes[i])) {
            importIntent.setAction(components[17]);
        }

        DebugLog.debug(TAG, "[createIntent]:Class=" + components[16] + " Action=" + importIntent.getAction());
        return importIntent;
    }

    /**
     * Only index 2 gets the newer name; indexes 0 and 1 share the old one.
     */
    public static int getTitleResId() {
        return getTitleResIdFor(getCurrentIndex() == 2);
    }

    public static int getTitleResIdFor(boolean enabled) {
        return (enabled)
                ? R.string.kddi_au_mail_application_name
                : R.string.kddi_au_mail_application_name_old;
    }

    public static String getTitle() {
        return getAppContext().getString(getTitleResId());
    }

    /**
     * Returns null from API 29, which makes sendMailExportBroadcast leave out its path extra.
     * Below that, it creates .exportEmail under the public temporary directory if missing and
     * returns its absolute path.
     */
    public static String getExportTempPath() {
        if (StorageUtils.API_AT_LEAST_29) {
            return null;
        }

        File tempDir = new File(BaseStorageUtility.getExternalPublicDir("ausdbackupTemporary"), ".exportEmail");
        tempDir.mkdirs();
        return tempDir.getAbsolutePath();
    }

    /**
     * As with the title, only index 2 gets its own icon.
     */
    public static int getIconResId() {
        return (getCurrentIndex() == 2)
                ? R.drawable.backup_restore_auemail
                : R.drawable.backup_restore_mail;
    }

    /**
     * Import counterpart of getExportTempPath, using the .importEmail subdirectory.
     */
    public static String getImportTempPath() {
        if (StorageUtils.API_AT_LEAST_29) {
            return null;
        }

        File tempDir = new File(BaseStorageUtility.getExternalPublicDir("ausdbackupTemporary"), ".importEmail");
        tempDir.mkdirs();
        return tempDir.getAbsolutePath();
    }

    /**
     * Never fails on a missing app, since getCurrentIndex falls back to row 0.
     */
    public static String[] getCurrentComponents() {
        return getComponents(getCurrentIndex());
    }

    /**
     * There is no bounds check, so appIndex must be 0 to PACKAGE_COUNT-1.
     */
    public static String[] getComponents(int appIndex) {
        return appComponents[appIndex];
    }

    public static Status getAppState() {
        final int i = getCurrentIndex();
        // Index 0, for example, compares against 10212 from API 29 and against 10001 below.
        final int targetCode = StorageUtils.API_AT_LEAST_29 ? debugVersionCodes[i] : normalVersionCodes[i];
        final Status ret = getInstallStatus(getAppContext(), packageNames[i], targetCode);
        DebugLog.debug(TAG, "[getAcmeEmailAppState] index=" + i + " state=" + ret);
        return ret;
    }

    /**
     * The fallback gives callers a valid row, but that row may name an app that is not installed.
     */
    public static int getCurrentIndex() {
        int ret = findInstalledIndex();
        if (ret < 0) {
            ret = 0;
        }
        return ret;
    }

    public static String getCurrentPackage() {
        final int i = getCurrentIndex();
        return getPackageName(i);
    }

    public static String getPackageName(int appIndex) {
        return packageNames[appIndex];
    }

    /**
     * Tries candidates in a fixed order and stops at the first that qualifies, returning -1 if
     * none does. On market-mail models, index 0 wins over 2 when both qualify, and index 1 is only
     * tried on other models. Any install status except NotInstalled passes the first test,
     * whatever the API level.
     */
    public static int findInstalledIndex() {
        int ret = -1;

        final Context context = getAppContext();
        do {
            if (DeviceStore.isAuMarketMailModel(context)) {
                if (getInstallStatus(context,packageNames[0],normalVersionCodes[0]) != Status.NotInstalled) {
                    if (StringUtils.isNotEmpty(vmessagePermissions[0]) && PermissionGroupResolver.hasAppPermission(context, vmessagePermissions[0])) {
                        ret = 0;
                        break;
                    }
                }
                if (getInstallStatus(context,packageNames[2],normalVersionCodes[2]) != Status.NotInstalled) {
                    if (StringUtils.isNotEmpty(vmessagePermissions[2]) && PermissionGroupResolver.hasAppPermission(context, vmessagePermissions[2])) {
                        ret = 2;
                        break;
                    }
                }
            } else {
                if (getInstallStatus(context,packageNames[1],normalVersionCodes[1]) != Status.NotInstalled) {
                    // Index 1 has no permission to test, so the signature check decides instead.
                    if (checkPackagePermission(context, packageNames[1])) {
                        ret = 1;
                        break;
                    }
                }
            }
        } while (false);

        return ret;
    }

    public static String getStoreUrl() {
        int index = findInstalledIndex();
        // With nothing detected, a market-mail model gets index 0's link and any other model gets
        // index 1's: the https prefix followed by the package name.
        if (index < 0) {
            index = DeviceStore.isAuMarketMailModel(getAppContext()) ? 0 : 1;
        }
        return storeUrlPrefixes[index] + storeUrlSuffixes[index];
    }

    /**
     * Same index 2 test that picks the newer title and icon.
     */
    public static boolean isNewestEmailApp() {
        return getCurrentIndex() == 2;
    }

    /**
     * Normal is judged against getAppState's API-dependent version threshold.
     */
    public static boolean isNormalState() {
        return getAppState() == Status.Normal;
    }

    public static abstract class StateCodeMapper {
        /**
         * Maps 2 to 5 and 3 to 6; every other code, negatives included, maps to 4.
         */
        public static int mapStateCode(int code) {
            switch (code) {
                case 2: return 5;
                case 3: return 6;
                default: return 4;
            }
        }
    }
}
