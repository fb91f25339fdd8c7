/*
 * Decides whether a backup or restore process may handle a given module for a device model.
 * isFeatureEnabled switches on the module type. Address book, image and video are always allowed.
 * Calendar uses the cached defender state, mail uses MailAppRegistry, and SMS, app settings and
 * Wi-Fi use the static policy. The policy field is only assigned by a subclass, as in
 * DataDefenderAccess.installPolicy, so the policy-backed branches throw a NullPointerException
 * until it is set. The defender flag is derived once from the primary account preference and
 * reused afterwards.
 */
package app.contacts;

import app.backup.modules.ModuleType;
import app.backupmode.BaseProcess;
import app.sms.backup.CmailSupport;
import mail.backup.MailAppRegistry;

import android.content.Context;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public abstract class DataDefenderGuard {

    /**
     * cachedKey becomes non-null once the primary preference lookup returns non-null. After that,
     * active is returned for any key without another lookup.
     */
    private static String cachedKey;
    private static boolean active;
    protected static DataDefenderPolicy policy;
    private static final String TAG = "f";

    public static String getDeviceModel() {
        return AccountPreferences.getDeviceModel();
    }

    public static boolean isFeatureEnabled(Context context, BaseProcess.ProcessType type, String subject, ModuleType object) {
        // Module types without a case return false. A null module throws a NullPointerException,
        // because the switch is on an enum.
        switch (object) {
            case ADDRESS_BOOK :
                return isAddressBookAllowed(context, type, subject);
            case IMAGE :
                return isImageAllowed(context, type, subject);
            case VIDEO :
                return isVideoAllowed(context, type, subject);
            case CALENDAR : 
                return isCalendarAllowed(context, type, subject);
            case MAIL :
                return isMailAllowed(context, type, subject);
            case SMS :
                return isSmsAllowed(context, type, subject);
            case WIFI_SETTING :
                return isWifiSettingAllowed(context, type, subject);
            case APP_SETTINGS :
                return isAppSettingsAllowed(context, type, subject);
        }
        return false;
    }

    public static boolean isDataDefenderEnabled() {
        return isDefenderActive(WelsavioBaseApplication.getAppContext(), getDeviceModel());
    }

    // The result is computed once and then reused for every later call
    public static synchronized boolean isDefenderActive(Context context, String key) {
        // A null context skips the lookup and returns the current flag, which starts as false. A
        // null preference leaves cachedKey unset so the next call retries. An empty string fixes
        // the flag at false. For example, if the first call with key "A" reads "" then active is
        // false, and a later call with key "B" returns false without a lookup.
        if (context != null && cachedKey == null) {
            String primaryPref = AccountPreferences.getPrimaryPref(context, key);
            active = StringUtils.isNotEmpty(primaryPref);
            if (primaryPref != null) {
                cachedKey = key;
            }
        }
        return active;
    }

    public static boolean isBackupSupported() {
        return MailAppRegistry.isSupported();
    }

    public static boolean isNotSupported() {
        // API 23 and above always count as supported. Only older devices consult the per-model
        // no-support preference, which logs a warning when set.
        if (StorageUtils.API_AT_LEAST_23) return false;
        String deviceModel = getDeviceModel();
        boolean isFromUndefined = WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext()).isNoSupport(deviceModel);
        if (isFromUndefined) {
            DebugLog.warn(TAG, "[isNotSupportDataDefender] "+deviceModel+" is not supported");
        }
        return isFromUndefined;
    }

    public static boolean isDefenderAvailable() {
        return isFeatureAvailable(WelsavioBaseApplication.getAppContext());
    }

    public static boolean isFeatureAvailable(Context context) {
        return CmailSupport.isCmailInstalled(context);
    }

    public static boolean isAppSettingsAllowed(Context context, BaseProcess.ProcessType type, String subject) {
        return policy.checkAllowed(context, type, subject);
    }

    public static boolean isCalendarAllowed(Context context, BaseProcess.ProcessType type, String subject) {
        // The process type is not used; only the cached defender state decides.
        return isDefenderActive(context, subject);
    }

    public static boolean isAddressBookAllowed(Context context, BaseProcess.ProcessType type, String subject) {
        return true;
    }

    public static boolean isImageAllowed(Context context, BaseProcess.ProcessType type, String subject) {
        return true;
    }

    public static boolean isMailAllowed(Context context, BaseProcess.ProcessType type, String subject) {
        return isBackupSupported();
    }

    public static boolean isSmsAllowed(Context context, BaseProcess.ProcessType type, String subject) {
        return policy.checkAppAllowed(context, type, subject);
    }

    public static boolean isVideoAllowed(Context context, BaseProcess.ProcessType type, String subject) {
        return true;
    }

    public static boolean isWifiSettingAllowed(Context context, BaseProcess.ProcessType type, String subject) {
        return policy.checkDeviceAllowed(context, type, subject);
    }

    /**
     * Synchronized on the class, so enabled-state changes through the policy run one at a time.
     */
    public static synchronized boolean setDefenderState(Context context, boolean enabled) {
        return policy.setEnabledState(context, enabled);
    }

    public static boolean setDefenderEnabled(boolean enabled) {
        return setDefenderState(WelsavioBaseApplication.getAppContext(), enabled);
    }

    protected static abstract class DataDefenderPolicy {

        public abstract boolean checkAllowed(Context context, BaseProcess.ProcessType type, String subject);
        public abstract boolean checkAppAllowed(Context context, BaseProcess.ProcessType type, String subject);
        public abstract boolean checkDeviceAllowed(Context context, BaseProcess.ProcessType type, String subject);
        public abstract boolean setEnabledState(Context context, boolean enabled);
    }
}
