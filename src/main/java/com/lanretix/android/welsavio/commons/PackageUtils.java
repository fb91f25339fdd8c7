/*
 * Queries the PackageManager about another app: whether it is installed, enabled, shown in the
 * launcher and new enough. It also builds an intent for that app's settings page. getInstallStatus
 * combines several checks into one Status, while the smaller methods each answer a single
 * question. isAppEnabled depends on hasLauncherActivity and skips the enabled check for apps
 * without a launcher entry. In getInstallStatus, isPackageInstalled and isSupportedVersion, lookup
 * failures are caught and turned into the negative answer.
 */
package com.lanretix.android.welsavio.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import java.util.List;

public abstract class PackageUtils {

    /**
     * Outcomes of getInstallStatus. NotInstalled is the default, and Unable, Stub and
     * NotSupportVersion are tested in that order, so a disabled stub reports Unable.
     */
    public enum Status {
        Normal,
        NotInstalled,
        Unable,
        Stub,
        NotSupportVersion,
    }

    @SuppressLint("QueryPermissionsNeeded")
    @CheckResult
    @NonNull
    public static Status getInstallStatus(@NonNull Context context, @NonNull String packageName, int supportVersionCode) {

        DebugLog.enter("packageName=" + packageName + " supportVersionCode=" + supportVersionCode);

        Status ret = Status.NotInstalled;
        try {
            PackageManager packageManager = context.getPackageManager();
            // An uninstalled package makes getPackageInfo throw. The catch below then keeps
            // NotInstalled, as it does for any other exception in these checks.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                // 端末にインストールされてはいるものの、無効化されている場合
                int enable = packageManager.getApplicationEnabledSetting(packageName);
                // Any state other than default or enabled, such as disabled by the user, counts as
                // Unable.
                if (enable != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT &&
                        enable != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    DebugLog.trace("enable=" + enable);
                    ret = Status.Unable;
                } else if (packageInfo.versionName.endsWith("_Stub") && packageInfo.versionCode == 0) {
                    DebugLog.trace("versionName=" + packageInfo.versionName + " versionCode=" + packageInfo.versionCode);
                    ret = Status.Stub;
                } else if (packageInfo.versionCode < supportVersionCode) {
                    DebugLog.trace("versionCode=" + packageInfo.versionCode);
                    ret = Status.NotSupportVersion;
                } else {
                    ret = Status.Normal;
                }
            }
        } catch (Throwable ex) {
            DebugLog.printError(ex);
        }

        DebugLog.exit("ret=" + ret);
        return ret;
    }

    /**
     * 利用可能状態のものを確認する
     * 状態を内部向け用 component-enable-stateとして取得する
     * @param packageName 確認対象のパッケージNAME
     * @return true = 有効、またはランチャーに表示されないアプリ
     */
    public static boolean isAppEnabled(Context context, String packageName){
        // Apps with no launcher entry are reported as enabled without reading their state. An
        // uninstalled package has no entry either, so it also gives true.
        if(!hasLauncherActivity(context, packageName)) {
            return true;
        }

        DebugLog.enter(packageName);
        boolean returnValue = true;

        PackageManager packageManager = context.getPackageManager();
        int applicationEnabledSetting = packageManager.getApplicationEnabledSetting(packageName);
        // Default and enabled keep true; every disabled state and any unknown value give false.
        switch (applicationEnabledSetting) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                break;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
            default:
                returnValue = false;
                break;
        }

        DebugLog.exit("result=" + returnValue);
        return returnValue;
    }

    /**
     * 主画面(ランチャー)に表示されるアプリか検査する
     * @param packageName 確認対象のパッケージNAME
     * @return true=主画面(ランチャー)に表示されるアプリ
     */
    public static boolean hasLauncherActivity(Context context, String packageName) {

        boolean result = false;
        PackageManager manager = context.getPackageManager();
        DebugLog.trace(packageName);

        Intent i = new Intent(Intent.ACTION_MAIN ,null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        // MATCH_DISABLED_COMPONENTS keeps disabled apps in the result, so isAppEnabled can still
        // reach its disabled-state check for them.
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, PackageManager.MATCH_DISABLED_COMPONENTS);
        for (ResolveInfo ri:availableActivities) {
            if (ri.activityInfo.packageName.equals(packageName)) {
                result = true;
                break;
            }
        }
        DebugLog.trace(result ? "true" : "false");
        return result;
    }

    /**
     * 端末にインストールされた状態か否かを返す
     * @param context Context
     * @param targetId 確認対象アプリのパッケージ名
     * @return 結果(true=インストールされている。false=インストールされていない)
     */
    public static boolean isPackageInstalled(Context context, String targetId) {
        boolean result = false;
        try {
            // getPackageInfo throws for an unknown package, and the catch turns that into false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(targetId, 0);
            if(packageInfo != null){
                result = true;
            }
        } catch (Throwable e) {
            //Packageが取得できない場合は、未インストール
        }
        DebugLog.trace("package=" + targetId + ":" + result);
        return result;
    }

    /**
     * 端末にインストールされたPackageが条件のバージョンであるかを返す
     * @param context Context
     * @param targetId 確認対象アプリのパッケージ名
     * @param supportversion バージョン
     * @return true = インストールされたバージョンが条件を満たす
     */
    public static boolean isSupportedVersion(Context context, String targetId, int supportversion) {
        int versionCode = 0;
        boolean returnResult = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            DebugLog.trace(targetId);
            PackageInfo packageInfo = packageManager.getPackageInfo(targetId, 0);
            versionCode = packageInfo.versionCode;
            DebugLog.trace("versionCode=" + versionCode + " SUPPORT_VER=" + supportversion);
            // The comparison is inclusive: a required 30 with an installed 30 gives true. A
            // missing package throws and gives false.
            if (versionCode >= supportversion) {
                returnResult = true;
                DebugLog.trace("true");
            }
        } catch (Throwable ex) {
            DebugLog.printError(ex);
        }
        return returnResult;
    }

    public static Intent createAppDetailsIntent(String packageName) {
        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects which app's details screen the settings action opens; the
        // caller must start the intent.
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

}
