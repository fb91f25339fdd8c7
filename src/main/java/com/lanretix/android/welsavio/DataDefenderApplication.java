/*
 * Adds app-specific startup to the base application: extra cache cleanup in initServices, and in
 * registerHooks an activity lifecycle listener plus a scheduled timer job. The listener keeps
 * ActivityStackManager's stack current on create and destroy and pauses and resumes AdjustHelper.
 * On every resume it also checks AuthHelper's login flag and runs the hourly-throttled preference
 * update. Both static helpers read the appContext that the base onCreate sets before these hooks
 * run.
 */
package com.lanretix.android.welsavio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.lanretix.android.welsavio.commons.ActivityStackManager;
import com.lanretix.android.welsavio.commons.AdjustHelper;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupInquirySynchronousRequest;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.db.ProcessResultDbHelper;
import com.lanretix.android.welsavio.db.contacts.ContactCardDatabase;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.android.welsavio.services.TimerCheckJobService;
import com.lanretix.market.alml.lib.AuthHelper;

import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import java.util.concurrent.TimeUnit;

public class DataDefenderApplication extends WelsavioBaseApplication {
    private static final String TAG = "DataDefenderApplication";
    /**
     * Elapsed-realtime mark of the last update; zero means none yet in this process, since the
     * field lives only in memory.
     */
    private static long lastUpdateElapsedRealtime;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            ActivityStackManager.onActivityCreated(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            DebugLog.verbose(activity.getComponentName().getClassName() + " FG=" + ActivityStackManager.isAppInForeground(activity));
        }

        // Runs on every resume of any activity, so the login check and the update below fire far
        // more often than once per launch.
        @Override
        public void onActivityResumed(Activity activity) {
            DebugLog.verbose(activity.getComponentName().getClassName());
            DataDefenderApplication.handleLoginStateChange(activity);
            AdjustHelper.resumeAdjust();
            DataDefenderApplication.runPeriodicUpdate();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            DebugLog.verbose(activity.getComponentName().getClassName());
            AdjustHelper.pauseAdjust();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            DebugLog.verbose(activity.getComponentName().getClassName() + " FG=" + ActivityStackManager.isAppInForeground(activity));
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStackManager.onActivityDestroyed(activity);
        }
    };

    /**
     * When AuthHelper reports logged in, wipes all stored backup data, blanks the hash id and
     * moves the activity to the top of the stack; otherwise it does nothing.
     */
    public static void handleLoginStateChange(Activity activity) {
        if (AuthHelper.isLoggedIn()) {
            DebugLog.debug(TAG, "[onActivityResumed] change login state : user data clear");
            String loginActivity = activity.getComponentName().getClassName();
            // A resumed activity whose class name starts with this package prefix also cancels
            // IdPwSyncService.
            if (loginActivity.startsWith("com.lanretix.www.idpwmanagement")) {
                IdPwSyncService.cancel();
            }
            WelsavioPreferences prefs = WelsavioPreferences.getInstance(appContext);
            prefs.clearAllBackupData();
            prefs.setHashId("");
            ActivityStackManager.moveTopActivity(activity);
        }
    }

    @Override
    protected void logBuildInfo() {
        super.logBuildInfo();
        // Adds the LOLa version from AuthHelper after the base build info.
        DebugLog.info("Library\n\tID Password vName: 2.0.0\n\tLOLa " + AuthHelper.getVersion(this));
    }

    /**
     * Base cleanup runs first; after it, cached media, contact-card cache files and the backup
     * cache directory are cleared and the database folder is migrated on each process start.
     */
    @Override
    protected void initServices() {
        super.initServices();
        CloudMediaCache.clearAll(this);
        ContactCardDatabase.deleteCacheFiles(this);
        BackupInquirySynchronousRequest.clearCacheDir(this);
        ProcessResultDbHelper.migrateDatabaseDir(this);
        CloudBackupPrefs.getInstance(this).markAutoBackupCompleted();
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        // registerHooks is called last in the base onCreate, so the callbacks start only after all
        // other startup work is done.
        registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        TimerCheckJobService.scheduleJob(this);
    }

    // Runs at most once an hour while an activity is resumed
    public static synchronized void runPeriodicUpdate() {
        // Returns early below API 23, and also on API 23 to 29 when the app holds
        // WRITE_MEDIA_STORAGE; from API 30 on, the permission check is skipped and the update can
        // run.
        if (!StorageUtils.API_AT_LEAST_23 || (!StorageUtils.API_AT_LEAST_30 && PermissionGroupResolver.hasAppPermission(appContext, "android.permission.WRITE_MEDIA_STORAGE"))) {
            return;
        }
        long nowElapsed = SystemClock.elapsedRealtime();
        // Example: after a mark of 5,000,000 ms, the update runs again only once elapsedRealtime
        // exceeds 8,600,000; exactly 8,600,000 is not enough because the test is strict.
        if (lastUpdateElapsedRealtime == 0 || nowElapsed > lastUpdateElapsedRealtime + TimeUnit.HOURS.toMillis(1L)) {
            WelsavioPreferences prefs = WelsavioPreferences.getInstance(appContext);
            // The stored time is wall-clock, while the throttle uses elapsedRealtime, so
            // wall-clock changes can't shift the hourly window.
            long now = System.currentTimeMillis();
            prefs.setLastBootTime(now);
            lastUpdateElapsedRealtime = nowElapsed;
            prefs.setAutoRevokePermissionsNotificationCount(0);
        }
    }

    @Override
    protected void initLogging() {
        DebugLog.configure(this, false, true);
    }
}
