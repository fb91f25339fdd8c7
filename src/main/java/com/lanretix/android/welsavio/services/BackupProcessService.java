package com.lanretix.android.welsavio.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.DataPassingPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.events.BackupErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupProgressEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupStartEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleFactory;
import app.backup.modules.ModuleListener;
import app.backup.modules.ModuleType;
import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;
import app.backupmode.ProcessHost;
import errors.BackupException;
import errors.ProcessException;

/**
 * The backup service: runs the requested modules one after another and forwards the events they
 * post on the bus to the notification and to the registered callbacks. The static helpers build
 * the intents its callers send.
 */
public class BackupProcessService extends BackupProcessService2 {

    private static final String TAG = "BackupProcessService";

    /**
     * An automatic cloud backup of the targets the automatic backup covers, from this device (as
     * a manual one is): the run scans them itself (runBackup).
     */
    public static Intent createIntent(Context context) {
        final ArrayList<String> dataList = new ArrayList<>();
        for (final BackupTarget target : BackupTarget.valuesOfCloudAutoBackup()) {
            dataList.add(ModuleType.valueOf(target.name()).name());
        }
        final Intent intent = new Intent(context, BackupProcessService.class);
        intent.setAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_START");
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE", ProcessHost.ProcessMode.Auto.name());
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE", CloudAwareProcess.CloudProcessType.CLOUD_BACKUP.name());
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DEVICE_DATA", DeviceInfo.create(context));
        intent.putStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID", dataList);
        return intent;
    }

    /**
     * A manual cloud backup of the types the target info holds, in its order.
     */
    public static void startCloudBackup(Context context, DeviceInfo deviceInfo, BRTargetFileInfo targetInfo) {
        final ArrayList<String> dataList = new ArrayList<>();
        if (targetInfo != null) {
            for (final Object type : targetInfo.getOrder()) {
                dataList.add(((ModuleType) type).name());
            }
        }
        final Intent intent = new Intent(context, BackupProcessService.class);
        intent.setAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_START");
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE", ProcessHost.ProcessMode.Manual.name());
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE", CloudAwareProcess.CloudProcessType.CLOUD_BACKUP.name());
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DEVICE_DATA", deviceInfo);
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO", targetInfo);
        intent.putStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID", dataList);
        context.startService(intent);
    }

    /**
     * The upload of the cloud media; auto marks the upload the automatic backup started.
     */
    public static void startCloudMediaUpload(Context context, boolean auto) {
        final ArrayList<String> dataList = new ArrayList<>();
        dataList.add(ModuleType.CLOUD_MEDIA.name());
        final Intent intent = new Intent(context, BackupProcessService.class);
        intent.setAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_START");
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE",
                (auto ? ProcessHost.ProcessMode.Auto : ProcessHost.ProcessMode.Manual).name());
        intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE", CloudAwareProcess.CloudProcessType.CLOUD_MEDIA_UL.name());
        intent.putStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID", dataList);
        context.startService(intent);
    }

    /**
     * Asks a running backup to stop. Its callers send it where the backup must end (the data are
     * cleared, the device shuts down).
     */
    public static void startBackupProcess(Context context) {
        if (context == null) return;
        WorkerIntentService.sendStopForClass(context, BackupProcessService.class.getName());
    }

    public static void cancelBackup(Context context) {
        startBackupProcess(context);
    }

    /**
     * Ends a running backup with the given error code.
     */
    public static void dispatchErrorCode(Context context, String errorCode) {
        WorkerIntentService.sendProcessErrorWithCode(context, BackupProcessService.class.getName(), errorCode);
    }

    @Override
    protected RunState createRunState() {
        return new BackupRunState();
    }

    /**
     * The cloud modules read the token and the device from the request's label and config, as the
     * restore service hands them on; an SD backup needs neither.
     */
    @Override
    protected void onPrepare(Intent intent, RunState state) {
        state.exclusive = intent.getBooleanExtra("com.lanretix.android.ausdbackup.service.PROCESS_EXTRA_NOTINCPHOTO", false);
        if (type instanceof CloudAwareProcess.CloudProcessType) {
            state.deviceInfo = (DeviceInfo) intent.getSerializableExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DEVICE_DATA");
            state.token = fetchAuToken();
        }
    }

    /**
     * Blocks this worker thread for up to one minute while the request runs on the main looper.
     * A refused or timed-out request gives null, and the modules then report their token error.
     */
    private String fetchAuToken() {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<String> token = new AtomicReference<>();
        new Handler(getMainLooper()).post(() -> new AlmlClientWrapper().requestToken(getApplicationContext(),
                ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(), (status, value, message, map) -> {
                    DebugLog.debug(TAG, "[fetchAuToken] status=" + status);
                    token.set(status == 0 ? value : null);
                    latch.countDown();
                }, false));
        try {
            latch.await(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            DebugLog.logException(e);
        }
        return token.get();
    }

    /**
     * The media upload runs on the list the progress screen stored in DataPassingPreferences, as
     * the restore service reads the picked cloud media from there.
     */
    @Override
    protected void startProcess(Context context, ScanRequest processInfo, RunState state) throws ProcessException {
        if (type == CloudAwareProcess.CloudProcessType.CLOUD_MEDIA_UL) {
            process.runWithArgs(processInfo.getProcessType(), DataPassingPreferences.create(context).getMediaInfo());
        } else {
            super.startProcess(context, processInfo, state);
        }
    }

    /**
     * An automatic request that arrives while a backup runs is dropped: the running backup
     * already covers it.
     */
    @Override
    protected void processIntent(Intent intent) {
        DebugLog.debug(TAG, "[processIntent] ignored while running: " + intent);
    }

    /**
     * Runs each requested module in turn. A module that ends stopped or in error ends the run.
     * The run is recorded first, as the restore service records its own: a cloud backup under
     * its process id (manual or auto), where its modules write their results and the screens read
     * them; an SD backup as the fresh SD results.
     */
    @Override
    protected void runBackup(final Context context, final Intent intent, final RunState state) {
        try {
            if (ProcessHost.ProcessMode.Auto.equals(mode) && type == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP) {
                scanAutoTargets(context, state);
            }
            if (type == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP) {
                preferences.startBackup(processId, dataIds, BackupStatus.StorageType.CLOUD, backupType());
            } else if (type == BaseProcess.BaseProcessType.SD_BACKUP) {
                preferences.saveSdBackupResults(processId, dataIds);
            }
            for (final Object dataId : dataIds) {
                if (!runProcess(context, (ModuleType) dataId, state)) {
                    return;
                }
            }
        } catch (ProcessException | IllegalStateException | IllegalArgumentException e) {
            DebugLog.error(TAG, "[runBackup]", e);
        }
    }

    /**
     * An automatic run has no screen that scanned its targets, so it scans them itself before any
     * is backed up: the targets the automatic backup has on, each by its module's own size scan
     * with the token and the device filled in, as the file information loading does. A progress
     * screen that listens is told the targets when the scan starts and each one's info once it is
     * in. A target whose scan fails is left out of the run, as the settings screen leaves it out.
     */
    private void scanAutoTargets(final Context context, final RunState state) {
        final WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);
        final ArrayList<BackupTarget> targets = new ArrayList<>();
        for (final Object dataId : dataIds) {
            final BackupTarget target = BackupTarget.valueOfModuleType((ModuleType) dataId);
            if (preferences.isAutoBackupOn(target)) {
                targets.add(target);
            }
        }
        targetFileInfo = new BRTargetFileInfo();
        notifyStartExtract(targets);
        final ArrayList<ModuleType> scanned = new ArrayList<>();
        for (final BackupTarget target : targets) {
            final ModuleType moduleType = target.toModuleType();
            final BackupModule module = ModuleFactory.createModuleWithListener(context, moduleType, mode, false);
            ((ModuleListener) module).setPath(state.token);
            ((ModuleListener) module).setProgressListener(state.deviceInfo);
            try {
                targetFileInfo.putInfo(moduleType, module.getSizeInfo());
                targetFileInfo.addType(moduleType);
                scanned.add(moduleType);
            } catch (BackupException e) {
                DebugLog.logWarning(e);
            }
            notifyExtracted(targetFileInfo, moduleType.name());
        }
        dataIds = scanned;
    }

    private BackupStatus.BackupType backupType() {
        return ProcessHost.ProcessMode.Auto.equals(mode) ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP;
    }

    /** A cloud backup's record is marked ended (stopped or not), as the screens wait for it. */
    @Override
    protected void onFinishState(final boolean isUserStop) {
        if (type == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP) {
            preferences.setStopped(backupType(), processId, isUserStop);
        }
    }

    /** The end notification counts a cloud backup from its own record, not from the SD results. */
    @Override
    protected BackupStatus loadBackupStatus(final CloudBackupPrefs prefs) {
        if (type == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP) {
            return prefs.loadCloudBackupInfoWithResults(backupType(), processId);
        }
        return super.loadBackupStatus(prefs);
    }

    @Subscribe
    public void onStartEvent(BackupStartEvent event) {
        notifyStart(event);
    }

    @Subscribe
    public void onProgressUpdateEvent(BackupProgressEvent event) {
        notifyProgress(event);
    }

    @Subscribe
    public void onErrorEvent(BackupErrorEvent event) {
        notifyError(event);
    }

    @Subscribe
    public void onFinishEvent(BackupFinishEvent event) {
        notifyFinish(event);
    }

    protected static class BackupRunState extends RunState {
    }
}
