/*
 * Static helpers that read account, calendar and per-device-model settings from
 * WelsavioPreferences. The account name and type getters prefer the stored contact account and
 * keep the last non-null value they saw in static fields, which they fall back on when the store
 * has none. The three pref getters cache a value only when the key equals this device's model,
 * which is Build.MODEL with all whitespace removed and computed once. The boolean checks pass a
 * key to a preference query through the application context, so they need no Context argument.
 */
package app.contacts;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.file.AccountInfoResponse;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public abstract class AccountPreferences {
    
    /**
     * Process-wide state: accountName and accountType hold the last non-null values read, the
     * three pref fields hold values only for this device's model key, and deviceModel is set once
     * on first use.
     */
    private static String accountName, accountType, primaryPref, secondaryPref, tertiaryPref, deviceModel;

    public static synchronized String getAccountName(Context context) {
        AccountInfoResponse.ContactAccount account = WelsavioPreferences.getInstance(context).getContactAccount();
        // When no account is stored or its name is null, the previously seen name is returned,
        // which is null until one read succeeds.
        if(account != null && account.getAccountName() != null) {
            accountName = account.getAccountName();
            return account.getAccountName();
        }
        return accountName;
    }

    public static synchronized String getAccountType(Context context) {
        AccountInfoResponse.ContactAccount account = WelsavioPreferences.getInstance(context).getContactAccount();
        if(account != null && account.getAccountType() != null) {
            accountType = account.getAccountType();
            return account.getAccountType();
        }
        return accountType;
    }

    // Values for this device's own model are cached after the first lookup
    public static String getPrimaryPref(Context context, String key) {
        // Keys are compared exactly with the whitespace-free model, so for a device reporting
        // "Model A 1" only the key "ModelA1" uses the cache.
        boolean isDeviceModel = TextUtils.equals(key, getDeviceModel());
        // Only a non-empty value is cached here, so an empty stored value is read from preferences
        // again on every call.
        if (StringUtils.isNotEmpty(primaryPref) && isDeviceModel) {
            return primaryPref;
        }
        String value = WelsavioPreferences.getInstance(context).getCallendarAccountType(key);
        if (isDeviceModel && StringUtils.isNotEmpty(value)) {
            primaryPref = value;
        }
        return value;
    }

    public static String getSecondaryPref(Context context, String key) {
        boolean isDeviceModel = TextUtils.equals(key, getDeviceModel());
        // Unlike the primary getter, any non-null value including an empty string is cached, and
        // only null forces another read.
        if(secondaryPref != null && isDeviceModel ) {
            return secondaryPref;
        }
        String value = WelsavioPreferences.getInstance(context).getCallendarAccountName(key);
        if(isDeviceModel && value != null) {
            secondaryPref = value;
        }
        return value;
    }

    public static String getTertiaryPref(Context context, String key) {
        boolean isDeviceModel = TextUtils.equals(key, getDeviceModel());
        if (tertiaryPref != null && isDeviceModel) {
            return tertiaryPref;
        }
        String preference = WelsavioPreferences.getInstance(context).getCallendarOwnerAccount(key);
        if (isDeviceModel && preference != null) {
            tertiaryPref = preference;
        }
        return preference;
    }

    public static synchronized String getDeviceModel() {
        if (deviceModel == null) {
            // Removes every whitespace character, for example "Model A 1" becomes "ModelA1". All
            // model keys above are compared against this form.
            deviceModel = Build.MODEL.replaceAll("\\s", "");
        }
        return deviceModel;
    }

    public static boolean isValueSet(String key) {
        // Goes through getSecondaryPref, so a device-model key may be answered from the cache;
        // null and empty both give false.
        return StringUtils.isNotEmpty(getSecondaryPref(WelsavioBaseApplication.getAppContext(), key));
    }

    public static boolean hasSetting(String key) {
        return WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext()).isMultiAccount(key);
    }

    public static boolean isSettingFlagged(String key) {
        return WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext()).isRestoreSearch(key);
    }

    public static boolean isGoogleAccount(BaseBRContacts.AccountInfo info) {
        // A null info gives false; otherwise the account type must equal "com.google" exactly.
        return info != null && TextUtils.equals(info.getAccountType(), "com.google");
    }

    public static boolean isOptionActive(String key) {
        return WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext()).isHolidayCallendarDisplay(key);
    }

    public static boolean isOptionSet(String key) {
        return WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext()).isHolidayCallendarModel(key);
    }

    public static boolean isEmptyOrSet(String value) {
        // Null or empty values are accepted without consulting preferences.
        if (StringUtils.isEmpty(value)) {
            return true;
        }
        return WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext()).isBodyCallendarAccount(value);
    }

    public static boolean isSettingEnabled(String key) {
        return WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext()).isNoBackupCallendarDisplayName(key);
    }

    public static boolean matchesAccount(String accountName, String accountType, String subject, String object) {
        // Any null or empty argument gives false, so two empty names never match. Otherwise the
        // name must equal subject and the type must equal object, case-sensitively.
        if (StringUtils.isEmpty(accountName) 
                || StringUtils.isEmpty(accountType) 
                || StringUtils.isEmpty(subject) 
                || StringUtils.isEmpty(object)) {
            return false;
        }
        return accountName.equals(subject) && accountType.equals(object);
    }

    public static boolean isPreferenceOn(String key) {
        return WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext()).isRestoreIgnore(key);
    }
}
