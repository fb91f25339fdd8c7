/*
 * Loads file information from each requested module inside a foreground service and reports the
 * combined result. onHandleWork checks the load action, then startLoad resets the inherited state,
 * restores the module list, shows the notification and broadcasts the list. loadFiles asks each
 * module for a BRInfo through the subclass's loadInfo, caches it in targetFileInfo and adds its
 * size to totalLength. sendResult then stores the total, reports the result and stops the
 * notification. A stop request is checked before and after setup and before every module.
 */
package com.lanretix.android.welsavio.services;

import android.content.Intent;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleFactory;
import app.backup.modules.ModuleType;
import app.backupmode.ProcessHost;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.services.info.BaseErrorInfo;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;

public abstract class FileInfoLoadService2
        extends FileInfoLoadService {

    public FileInfoLoadService2(String name) {
        super(name);
    }

    /**
     * Default always loads; returning false ends the run before loading and before sendResult.
     */
    protected boolean shouldLoad(int startId, LoadState state) {
        return true;
    }

    /**
     * Error codes are ignored here; failures are reported through state.failed and state.error
     * instead.
     */
    @Override
    protected void onError(String errorCode) {
        // do nothing
    }

    @Override
    protected void onHandleWork(final Intent intent, final int startId) {
        final String action = intent.getAction();
        DebugLog.log("start action=" + action);
        if (StringUtils.isEmpty(action)
                || !action.equals("com.lanretix.android.welsavio.service.FileInfoLoadService.ACTION_LOAD_START")) {
            DebugLog.log("finished. action invalid:" + action);
            return;
        }

        // startLoad returns false when a stop was requested around setup, and then no result is
        // sent.
        if (!startLoad(intent, startId)) {
            return;
        }

        final LoadErrorState s = createState();
        // The default createState returns a LoadState; an override returning another
        // LoadErrorState skips both loading and sending.
        if (s instanceof LoadState) {
            final LoadState state = (LoadState) s;
            if (!shouldLoad(startId, state)) {
                return;
            }

            // ファイル情報を各Moduleに取得させる
            loadFiles(state);

            sendResult(startId, state);
        }

        DebugLog.log("completed");
    }

    protected void onPrepare(int startId, LoadState state) {

    }

    protected static class LoadState
            extends LoadErrorState {

    }

    protected abstract BRInfo loadInfo(final LoadState state,
            final ModuleType type,
            final BackupModule module);

    /**
     * currentStartId and the running flag are set before the first stop check, so a stop that
     * arrives during setup applies to this run.
     */
    private boolean startLoad(final Intent intent, final int startId) {
        currentStartId = startId;
        setRunning(true);

        if (checkStopRequested()) {
            return false;
        }
        reset();

        restoreModuleTypes(intent);

        startForegroundNotification();
        broadcastModuleList(moduleTypeNames);

        if (checkStopRequested()) {
            return false;
        }
        return true;
    }

    protected LoadErrorState createState() {
        return new LoadState();
    }

    /**
     * state.failed stays 0 while loading succeeds, becomes 1 at the first module without info or
     * on any Throwable, and becomes 2 when a stop is seen. A later null info keeps the first
     * error. count includes skipped modules, so after the third of 5 modules the notification
     * shows 3 of 5 even if one of them was cached.
     */
    private void loadFiles(final LoadState state) {
        final String tag = this.getClass().getSimpleName();
        try {
            int total = moduleTypes.size();
            int count = 0;
            for (final ModuleType type : (java.util.List<ModuleType>) moduleTypes) {
                count++;
                if (isStopRequested()) {
                    DebugLog.log("stop requested.");
                    state.failed = 2;
                    return;
                }

                // 既にキャッシュされている場合は例え重複してもチェックしない
                if (targetFileInfo.hasType(type)) {
                    continue;
                }

                // アプリ設定チェックはしない
                if (ModuleType.APP_SETTINGS.equals(type)) {
                    continue;
                }

                final BackupModule module = ModuleFactory.createModuleWithListener(
                        getContext(),
                        type,
                        ProcessHost.ProcessMode.Manual, false);
                // A module the factory cannot create is skipped without marking a failure.
                if (module == null)
                    continue;

                final BRInfo info = loadInfo(state, type, module);

                DebugLog.log(tag + ": types=" + type + " info=" + info);
                if (info != null) {
                    // Sizes add up across modules, for example 120 + 80 = 200. sendResult stores
                    // the sum as the total length.
                    totalLength += info.getSize();
                    targetFileInfo.putInfo(type, info);
                } else if (state.failed == 0) {
                    state.failed = 1;
                    if (state.error == null) {
                        state.error = new ErrorInfo(BaseErrorInfo.ErrorKind.Unknown);
                    }
                }

                // The notification is refreshed only when both builders exist and no stop is
                // pending.
                if (cloudNotifier != null
                        && notificationBuilder != null
                        && !isStopRequested()) {
                    cloudNotifier.applyStatusProgress(notificationBuilder, count, total);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
                // Broadcasts the whole cache after each module that reached loadInfo, tagged with
                // that module's name.
                broadcastFileInfo(targetFileInfo, type.toString());
            }
        } catch (final Throwable t) {
            DebugLog.logException(t);
            state.failed = 1;
            state.error = new ErrorInfo(BaseErrorInfo.ErrorKind.Memory);
        }
    }


    private void sendResult(final int startId,
            final LoadState state) {
        // onPrepare runs before the total length is written, so a subclass can still adjust the state
        // and info.
        onPrepare(startId, state);
        DebugLog.log("Total Length=" + totalLength);
        // ファイル情報を通知する
        targetFileInfo.setTotalLength(totalLength);
        finishWithResult(state.failed, targetFileInfo, state.error, startId);
        // The foreground notification is stopped only after the result has been handed over.
        stopForegroundNotification();
    }

    @Override
    protected void onStopRequested() {
        super.onStopRequested();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // DebugLog is initialized only after the superclass setup.
        DebugLog.initialize();
    }
}
