/*
 * Base Application whose onCreate runs a fixed startup sequence and publishes itself as the static
 * appContext. It calls subclass hooks at set points: initLogging right after the context is set,
 * then logBuildInfo, then initServices, and registerHooks last, after standard output and error
 * are silenced. It also builds the user-agent string once and appends the current network type on
 * each getUserAgent call.
 */
package com.lanretix.android.welsavio;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;
import com.lanretix.android.ausdbackup.process.sdbackup.BackupTaskBase;
import com.lanretix.android.ausdbackup.process.sdbackup.CalendarBackupProcessor;
import com.lanretix.android.welsavio.commons.AdjustHelper;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.CrashReportHelper;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.MetaDataReader;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.ReceiverScheduler;
import com.lanretix.android.welsavio.commons.StringDecoder;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.EnvSettings;
import com.lanretix.android.welsavio.preferences.ProcessPreferences;
import com.lanretix.android.welsavio.provider.MediaStoreManager;

import app.contacts.DataDefenderAccess;
import app.contacts.DataDefenderGuard;
import app.contacts.PermissionGroupResolver;

import app.logsave.ContextProvider;

import mail.backup.MailAppDefaults;

import app.sms.backup.ActionMessageProvider;

import startup.StartupTasks;

import java.io.OutputStream;
import java.io.PrintStream;

public abstract class WelsavioBaseApplication extends MultiDexApplication implements ContextProvider {
    private static final String TAG = "a";
    private static String userAgent;
    /**
     * Null until onCreate runs, so static helpers that read it, such as getUserAgent, need
     * onCreate to have run first.
     */
    protected static Context appContext = null;
    // Discards everything written to it
    private final PrintStream silentStream = new PrintStream(new OutputStream() {
        @Override
        public void write(int i) {
        }
    });

    protected abstract void initLogging();

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Installs MultiDex at attach time, which comes before onCreate, so classes from secondary dex
     * files can be loaded during startup.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    protected void logBuildInfo() {
        DebugLog.info("BuildConfig\n\tAPPLICATION_ID=com.lanretix.android.welsavio\n\tFLAVOR=welsavioSpFullDlMinLProductVSpDl\n\tVERSION=15.10.103/1510103\n\tBUILD_VERSION=jenkins-auWelsavio-android_October24Development-release-177-177");
        DebugLog.info("Model name=" + DataDefenderGuard.getDeviceModel());
    }

    protected void initServices() {
        CalendarBackupProcessor.deleteTempFiles(this);
    }

    protected void registerHooks() {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any hook runs, so subclass statics that read appContext see this instance.
        setAppContext(this);
        initLogging();
        CrashReportHelper.init(this);
        // Stetho inspection is turned on only when the meta-data flag debug_db reads true; when
        // the flag is absent it defaults to false.
        if (MetaDataReader.getBooleanMetaData("debug_db", false)) {
            Stetho.InitializerBuilder initializerBuilder = Stetho.newInitializerBuilder(this);
            Stetho.Initializer initializer = initializerBuilder.enableDumpapp(Stetho.defaultDumperPluginsProvider(this)).enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this)).build();
            Stetho.initialize(initializer);
        }
        StartupTasks.run();
        EnvSettings.init(this);
        DataDefenderAccess.installPolicy();
        ProcessPreferences backupPref = CloudBackupPrefs.getInstance(this);
        // Both running states are reset to the same value on every process start.
        backupPref.setBackupProcessRunning(4);
        backupPref.setRestoreProcessRunning(4);
        // A bad package name only logs the IllegalArgumentException; startup continues and the key
        // parts are not set.
        try {
            StringDecoder.setKeyParts(new StringDecoder.KeyParts(getPackageName()));
        } catch (IllegalArgumentException ex) {
            DebugLog.error(TAG, "onCreate", ex);
        }
        logBuildInfo();
        CloudNotifier.initialize(this);
        PermissionGroupResolver.checkGroupPermissions(this);
        ReceiverScheduler.scheduleReceivers(this);
        // userAgent is built before it is logged; before this call, getUserAgent's result would
        // start with null.
        initUserAgent();
        DebugLog.debug(TAG, "generate UserAgent : " + userAgent);
        MailAppDefaults.applyVersionCodes();
        ActionMessageProvider.installMessageResolver();
        AnalyticsTracker.initialize(this);
        AdjustHelper.initAdjust(this);
        BackupTaskBase.clearTemporaryFiles(this);
        initServices();
        MediaStoreManager.init(this);
        // From here on, System.out and System.err discard all output, including anything that
        // registerHooks prints.
        silenceStdStreams();
        registerHooks();
    }

    private void silenceStdStreams() {
        System.setOut(this.silentStream);
        System.setErr(this.silentStream);
    }

    static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Example: model M1 on release 14 gives M1_14_datamamoru_15.10.103.
     */
    static void initUserAgent() {
        userAgent = Build.MODEL + "_" + Build.VERSION.RELEASE + "_datamamoru_15.10.103";
    }

    /**
     * Recomputed on each call: with network type T, the result is the stored base plus _T.
     */
    public static String getUserAgent() {
        String networkType = NetworkUtils.getNetworkType(appContext);
        String ua = userAgent + "_" + networkType;
        DebugLog.debug(TAG, "UA:" + ua);
        return ua;
    }
}
