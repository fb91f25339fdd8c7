/*
 * Holds process-wide environment settings: the build mode from app metadata and, in debuggable
 * builds only, a debug preferences file. That file stores a cloud environment id (0..9), a phase
 * (0..2), a test-traffic header flag and thumbnail tuning values. init must run first, and until
 * it opens preferences the getters return build defaults and the setters do nothing. Reads check
 * stored ids against the build mode. Moving the cloud environment between the product group and
 * the kensyo group deletes matching preference files and calls AuthHelper.removeData.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.MetaDataReader;
import com.lanretix.market.alml.lib.AuthHelper;

import okhttp3.Request;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public abstract class EnvSettings {
    /**
     * Set from DebugLog.isDebuggable in init; debugModeCopy records the same value at that moment.
     */
    public static boolean debugMode;
    public static boolean debugModeCopy;

    /**
     * Opened only by init in a debuggable build; while null, every getter returns its default and
     * every setter does nothing.
     */
    private static SharedPreferences prefs;

    /**
     * Build mode read from the env_alml metadata: 0 restricts choices to kensyo environments, 10
     * lists every environment, and any other value is forced to 1, the product list.
     */
    public static int envMode = 1;

    /**
     * Parallel to envIds, so index i names the environment whose id is envIds[i]; for example,
     * index 1 "AWS Product SB" has id 8. Both arrays must keep the same length and order.
     */
    private static final String[] envNames = {
            "AWS Product",          //0
            "AWS Product SB",       //8
            "AWS Staging",          //1
            "AWS Kensyo A",         //2
            "AWS Kensyo B",         //3
            "KCPS Product",         //4
            "KCPS Product SB",      //9
            "KCPS Staging",          //5
            "KCPS Kensyo A",         //6
            "KCPS Kensyo B"          //7
    };

    private static final int[] envIds = {
            0,
            8,
            1,
            2,
            3,
            4,
            9,
            5,
            6,
            7
    };

    /**
     * Product-group subset offered when envMode is neither 0 nor 10, parallel to productEnvIds;
     * staging ids belong to this group.
     */
    private static final String[] productEnvNames = {
            "AWS Product",          //0
            "AWS Product SB",       //8
            "AWS Staging",          //1
            "KCPS Product",         //4
            "KCPS Product SB",      //9
            "KCPS Staging"         //5
    };

    private static final int[] productEnvIds = {
            0,
            8,
            1,
            4,
            9,
            5
    };

    /**
     * Kensyo subset offered when envMode is 0, parallel to kensyoEnvIds.
     */
    private static final String[] kensyoEnvNames = {
            "AWS Kensyo A",         //2
            "AWS Kensyo B",         //3
            "KCPS Kensyo A",         //6
            "KCPS Kensyo B"          //7
    };

    private static final int[] kensyoEnvIds = {
            2,
            3,
            6,
            7
    };

    /**
     * Phase labels parallel to phaseIds, matching getSettingEnv's 0 Product, 1 Staging and 2
     * Kensyo.
     */
    private static final String[] phaseNames = {
            "Product",    //0
            "Staging",    //1
            "Kensyo"      //2
    };

    private static final int[] phaseIds = {
            0,
            1,
            2
    };

    private static final Calendar firstCutoff = Calendar.getInstance(Locale.JAPAN);
    static {
        firstCutoff.set(2022, Calendar.DECEMBER, 8);
    }

    private static final Calendar secondCutoff = Calendar.getInstance(Locale.JAPAN);
    static {
        secondCutoff.set(2023, Calendar.JANUARY, 6);
    }
    private static final Calendar thirdCutoff= Calendar.getInstance(Locale.JAPAN);
    static {
        thirdCutoff.set(2023, Calendar.JANUARY, 12);
    }

    /**
     * Adds the header only when the debug flag add_header_traffic_type_test is set; without debug
     * preferences nothing is added.
     */
    public static void addTrafficTypeHeader(Request.Builder headers) {
        if (isTrafficTypeTest()) {
            headers.addHeader("X-traffic-type", "test");
        }
    }

    /**
     * Changes the caller's map by inserting the test traffic header when enabled, then logs every
     * entry, including that header.
     */
    public static void logHeaders(Map<String, String> headers) {
        if (isTrafficTypeTest()) {
            headers.put("X-traffic-type", "test");
        }

        for (String key : headers.keySet()) {
            DebugLog.log("key=" + key + " val=" + headers.get(key));
        }
    }

    /**
     * Lists shared_prefs beside the app's files directory. Returns null for a null context, and
     * File.listFiles itself returns null when the directory does not exist.
     */
    private static File[] findPrefFiles(Context context) {
        if (context == null) {
            return null;
        }
        File prefsDir = new File(context.getFilesDir().getParentFile(), "shared_prefs");
        return prefsDir.listFiles((File dir, String filename) -> isPrefXmlFile(dir, filename));
    }

    private static void migrateCoopEnv() {
        /* If the coop_env flag has been turned off,
         * clear the stored data and turn the flag back on.
         */
        if (prefs != null) {
            // An absent flag reads as true, so only an explicitly stored false triggers clearing.
            Boolean migration_target = prefs.getBoolean("coop_env", true);
            if (!migration_target) {
                DebugLog.log("FLAVOR_aSTLib=product: " + migration_target + "->true");
                EnvSettings.clearPrefFiles(WelsavioBaseApplication.getAppContext());
                prefs.edit().putBoolean("coop_env", true).apply();
            }
        }
    }

    /**
     * Returns the stored id only when it lies in 0..9 and matches the build: envMode 0 accepts
     * only kensyo ids and other modes only product-group ids; anything else gives -1. Without
     * debug preferences it returns 2 for a kensyo build and 0 otherwise. Example: envMode 1 with a
     * stored 3 gives -1.
     */
    public static int getCloudEnv() {
        int env = -1;
        int envPref = -1;
        if (prefs != null) {
            envPref = prefs.getInt("cloud_env", -1);
            DebugLog.log("preference get:" + envPref);
            if (envPref < 0 || envPref > 9) {
                DebugLog.log("out of scope");
            } else {
                env = envPref;
                if (envMode == 0 && !isKensyoEnv(env)) {
                    env = -1;
                    DebugLog.log("aSTa : Build kensyo and Runtime product");
                } else if (envMode != 0 && !isProductEnv(env)){
                    env = -1;
                    DebugLog.log("aSTa : Build product and Runtime kensyo");
                }
            }
            // Runs the coop_env migration on every read while debug preferences exist, so a plain
            // read can delete stored preference files.
            migrateCoopEnv();
        } else {
            if (envMode == 0) {
                env = 2;
                DebugLog.log("Build kensyo");
            } else {
                env = 0;
                DebugLog.log("Build product");
            }
        }
        return env;
    }

    /**
     * Maps the id from getCloudEnv to its label and returns an empty string for -1; for example, 8
     * yields "AWS Product SB".
     */
    public static String getCloudEnvName() {
        String name = "";
        switch (EnvSettings.getCloudEnv()) {
            case 0:
                name = "AWS Product";
            break;
            case 1:
                name = "AWS Staging";
            break;
            case 2:
                name = "AWS Kensyo A";
            break;
            case 3:
                name = "AWS Kensyo B";
            break;
            case 4:
                name = "KCPS Product";
            break;
            case 5:
                name = "KCPS Staging";
            break;
            case 6:
                name = "KCPS Kensyo A";
            break;
            case 7:
                name = "KCPS Kensyo B";
                break;
            case 8:
                name = "AWS Product SB";
                break;
            case 9:
                name = "KCPS Product SB";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Chooses the same list that getEnvNames chooses for the build mode, so names and ids can be
     * paired by index.
     */
    public static int[] getEnvIds() {
        return (EnvSettings.envMode == 10) ? envIds : (EnvSettings.envMode == 0) ? kensyoEnvIds : productEnvIds;
    }

    public static String[] getEnvNames() {
        return (EnvSettings.envMode == 10) ? envNames : (EnvSettings.envMode == 0) ? kensyoEnvNames : productEnvNames;
    }

    /**
     * Resolves the phase 0..2. A stored setting_env is used only when the cloud env is valid and
     * the value is in range; otherwise the phase comes from the cloud id. Example: envMode 1 with
     * a stored cloud_env of 2 gives a cloud env of -1, so the stored phase is ignored and the
     * default branch returns 0.
     */
    public static int getSettingEnv() {
        int cloudEnv = EnvSettings.getCloudEnv();
        int env = -1;
        int envPref = -1;
        if (prefs != null) {
            envPref = prefs.getInt("setting_env", -1);
            DebugLog.log("preference get:" + envPref);
            if (cloudEnv == -1) {
                DebugLog.log("au Cloud env: out of scope");
                env = -1;
            } else if (envPref < 0 || envPref > 2) {
                DebugLog.log("out of scope");
                env = -1;
            } else {
                env = envPref;
            }
        }
        if (env == -1) {
            // Product ids 0, 4, 8 and 9 map to 0, staging ids 1 and 5 to 1, and kensyo ids 2, 3, 6
            // and 7 to 2; -1 falls through to the build default.
            switch (cloudEnv) {
                case 0:
                case 4:
                case 8:
                case 9:
                    DebugLog.log("product");
                    env = 0;
                break;
                case 1:
                case 5:
                    DebugLog.log("stg");
                    env = 1;
                break;
                case 2:
                case 3:
                case 6:
                case 7:
                    DebugLog.log("kensyo");
                    env = 2;
                break;
                default:
                    DebugLog.log("Build " + ((EnvSettings.envMode == 0) ? "kensyo" : "product"));
                    env = (EnvSettings.envMode == 0) ? 2 : 0;
                    break;
            }
        }
        return env;
    }

    /**
     * getSettingEnv returns only 0, 1 or 2, so one of the three labels is always chosen.
     */
    public static String getSettingEnvName() {
        String name = "";
        switch (EnvSettings.getSettingEnv()) {
            case 0:
                name = "Product";
            break;
            case 1:
                name = "Staging";
            break;
            case 2:
                name = "Kensyo";
            break;
            default:
                break;
        }
        return name;
    }

    public static int[] getPhaseIds() {
        return phaseIds;
    }

    public static String[] getPhaseNames() {
        return phaseNames;
    }

    /**
     * Defaults to 1 when unset or without debug preferences; the setter rejects values below 1.
     */
    public static int getThumbOnetimeCount() {
        return (prefs != null) ? prefs.getInt("thumb_onetime_count", 1) : 1;
    }

    /**
     * Defaults to 2 when unset or without debug preferences; the setter rejects values below 1.
     */
    public static int getThumbTaskNum() {
        return (prefs != null) ? prefs.getInt("thumb_task_num", 2) : 2;
    }

    /**
     * Synchronized so concurrent callers cannot both open the preferences. Metadata values other
     * than 0, 1 and 10 fall back to 1, and preferences are opened once, and only in a debuggable
     * build.
     */
    public static synchronized void init(Context context) {
        debugMode = DebugLog.isDebuggable();
        debugModeCopy = debugMode;
        EnvSettings.envMode = MetaDataReader.getIntMetaData("env_alml", 1);
        if (EnvSettings.envMode != 10 &&
                EnvSettings.envMode != 0 &&
                EnvSettings.envMode != 1) {
            EnvSettings.envMode = 1;
        }
        if (debugMode && prefs == null) {
            prefs = context.getSharedPreferences("app_debug", Context.MODE_PRIVATE);
        }
    }

    public static boolean isTrafficTypeTest() {
        return prefs != null && prefs.getBoolean("add_header_traffic_type_test", false);
    }

    /**
     * The product group is ids 0, 1, 4, 5, 8 and 9. Together with isKensyoEnv it splits 0..9 into
     * two groups, and -1 belongs to neither.
     */
    public static boolean isProductEnv(int env) {
        if (env == 0 || //AWS Product
                env == 8 || //AWS Product SB
                env == 1 || //AWS Staging
                env == 4 || //KCPS Product
                env == 9 || // KCPS Product SB
                env == 5) { //KCPS Staging
            return true;
        } else {
            return false;
        }
    }

    public static boolean isKensyoEnv(int env) {
        if (env == 2 || //AWS Kensyo A
                env == 3 || //AWS Kensyo B
                env == 6 || //KCPS Kensyo A
                env == 7) { //KCPS Kensyo B
            return true;
        } else {
            return false;
        }
    }

    /**
     * The filter receives the listed directory as f, so the isFile test applies to shared_prefs
     * itself, and selection rests on the filename prefix and the .xml suffix.
     */
    private static boolean isPrefXmlFile(File f, String filename) {
        return !f.isFile() && filename.startsWith("com.lanretix.android.ast") && filename.endsWith(".xml");
    }

    /**
     * Deletes each matching preference file and logs whether deletion succeeded, then always calls
     * AuthHelper.removeData, even when no files were found.
     */
    public static void clearPrefFiles(Context context) {
        File[] prefFiles = findPrefFiles(context);
        if (prefFiles != null) {
            for (File file : prefFiles) {
                DebugLog.log("remove " + file.getAbsolutePath() + ": " + "result=" + file.delete());
            }
        }

        AuthHelper.removeData(context);
    }

    public static void setTrafficTypeTest(boolean value) {
        if (prefs != null) {
            DebugLog.log("value=" + value);
            prefs.edit().putBoolean("add_header_traffic_type_test", value).apply();
        }
    }

    /**
     * Moving between the product group and the kensyo group clears stored preference files; for
     * example, 0 to 2 clears, while 0 to 8 does not. A previous value of -1 belongs to neither
     * group, so the first store never clears. The id is stored unchecked, and getCloudEnv checks
     * it on read.
     */
    public static void setCloudEnv(int env) {
        if (prefs != null) {
            DebugLog.log("env=" + env);
            int beforeEnv = prefs.getInt("cloud_env", -1);
            if ((EnvSettings.isProductEnv(beforeEnv) && EnvSettings.isKensyoEnv(env)) ||
                    (EnvSettings.isKensyoEnv(beforeEnv) && EnvSettings.isProductEnv(env))) {
                DebugLog.log(beforeEnv + "->" + env);
                EnvSettings.clearPrefFiles(WelsavioBaseApplication.getAppContext());
            } else {
                migrateCoopEnv();
            }
            prefs.edit().putInt("cloud_env", env).apply();
        }
    }

    /**
     * Stored unchecked; getSettingEnv ignores values outside 0..2.
     */
    public static void setSettingEnv(int env) {
        if (prefs != null) {
            DebugLog.log("env=" + env);
            prefs.edit().putInt("setting_env", env).apply();
        }
    }

    /**
     * Non-positive counts are ignored, keeping the previous value.
     */
    public static void setThumbOnetimeCount(int count) {
        if (prefs != null && count > 0) {
            prefs.edit().putInt("thumb_onetime_count", count).apply();
        }
    }

    public static void setThumbTaskNum(int num) {
        if (prefs != null && num > 0) {
            prefs.edit().putInt("thumb_task_num", num).apply();
        }
    }

}
