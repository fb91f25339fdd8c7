/*
 * Loads file info for the module types named in a start intent. onHandleWork accepts only the load
 * start action. startLoad resets state, reads the module list and starts the foreground
 * notification. loadFileInfos then fills targetFileInfo one module at a time, and publishResult
 * reports the outcome and stops the foreground notification. Subclasses supply loadBRInfo for the
 * per-module work and may override createResultHolder and shouldLoad. Failures travel in the
 * LoadResult fields failed and error: 2 after a stop request, 1 after a null module result or any
 * Throwable.
 */
package com.lanretix.android.welsavio.services;

import android.content.Intent;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.services.info.BaseErrorInfo;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;

import app.backupmode.ProcessHost;
import app.backup.modules.BackupModule;
import app.backup.modules.ModuleFactory;
import app.backup.modules.ModuleType;

/**
 * 各プロセスのファイル情報読み込み
 */
public abstract class BaseFileInfoLoadService extends FileInfoLoadService {

    /**
     * Adds no members; its type is what onHandleWork checks before loading, and failed and error
     * come from LoadErrorState.
     */
    protected static class LoadResult extends LoadErrorState {
    }

    /**
     * Construct the object.
     */
    public BaseFileInfoLoadService(String name) {
        super(name);
    }

    /**
     * Empty, so messages passed here cause no action in this class.
     */
    @Override
    protected void onError(String errorMessage) {
    }

    /**
     * 読み込み開始
     * 読み込み可能かどうかのチェックも行う
     *
     * @param intent  要求Intent
     * @param startId サービス開始ID
     * @return 読み込み開始可能ならtrue
     */
    private boolean startLoad(Intent intent, int startId) {
        currentStartId = startId;

        // 開始通知
        setRunning(true);
        // 即停止された
        if (checkStopRequested()) return false;

        // 前回のデータをクリア
        reset();

        // 引数から読み込むモジュールの取得
        restoreModuleTypes(intent);

        // フォアグランド通知開始
        startForegroundNotification();
        broadcastModuleList(moduleTypeNames);

        // Checked again after the notification starts; a stop here returns false, and onHandleWork
        // returns without loading or publishing.
        return !checkStopRequested();
    }

    /**
     * If an override returns something other than a LoadResult, onHandleWork neither loads nor
     * publishes a result.
     */
    protected FileInfoLoadService.LoadErrorState createResultHolder() {
        return new LoadResult();
    }

    /**
     * Hook for subclasses; returning false skips loading, but the result is still published.
     */
    protected boolean shouldLoad(int startId, LoadResult errorState) {
        return true;
    }

    @Override
    protected void onHandleWork(Intent intent, int startId) {
        final String action = intent.getAction();
        DebugLog.log("start action=" + action);

        // A null, empty or different action is logged and ignored.
        if (StringUtils.isEmpty(action)
                || !action.equals("com.lanretix.android.welsavio.service.FileInfoLoadService.ACTION_LOAD_START")) {
            DebugLog.log("finished. action invalid:" + action);
            return;
        }

        if (!startLoad(intent, startId)) {
            return;
        }

        // エラー状態ホルダー取得
        LoadErrorState errorState = createResultHolder();

        boolean shouldLoad = false;
        if (errorState instanceof LoadResult) {
            LoadResult result = (LoadResult) errorState;
            shouldLoad = shouldLoad(startId, result);
            if (shouldLoad) {
                loadFileInfos(result);
            }

            // Runs whether or not loading happened, so a result is sent even when shouldLoad
            // returned false.
            publishResult(startId, result);
        }
        if (shouldLoad) {
            DebugLog.log("completed");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStopRequested() {
        super.onStopRequested();
    }

    /*
     * (非 Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.init();
    }

    /**
     * Returns null to mark the module as failed; it may also set the result fields itself.
     */
    protected abstract BRInfo loadBRInfo(LoadResult result, ModuleType moduleType, BackupModule module);

    /**
     * load File Infos
     *
     * @param result     {@link LoadResult}
     */
    private void loadFileInfos(LoadResult result) {
        try {

            String className = this.getClass().getSimpleName();
            // Counts every module type visited, including skipped ones, so at the third of five
            // types progress reads 3 of 5.
            int matchPos = 0;
            final int totalModuleTypes = moduleTypes.size();
            for (ModuleType moduleType : (java.util.List<ModuleType>) moduleTypes) {
                ++matchPos;

                // キャンセル要求の確認
                if (isStopRequested()) {
                    DebugLog.log("stop requested.");
                    // Code 2 marks a stop; the remaining types are not loaded, but publishResult
                    // still reports what was collected.
                    result.failed = 2;
                    return;
                }

                // Types already present in targetFileInfo are skipped without a progress update or
                // broadcast.
                if (targetFileInfo.hasType(moduleType)) {
                    continue;
                }

                BackupModule module =
                        ModuleFactory.createModuleWithListener(
                                getContext(), moduleType, ProcessHost.ProcessMode.Manual, false);
                // Types for which no module is created are skipped and leave failed unchanged.
                if(module == null){
                    continue;
                }
                BRInfo brInfo = loadBRInfo(result, moduleType, module);

                DebugLog.log(className + ": types=" + moduleType + " info=" + brInfo);
                if (brInfo != null) {
                    targetFileInfo.putInfo(moduleType, brInfo);
                } else if (result.failed == 0) {
                    result.failed = 1;
                    if (result.error == null) {
                        result.error = new ErrorInfo(BaseErrorInfo.ErrorKind.Unknown);
                    }
                }
                if (cloudNotifier != null) {
                    // Progress is shown only when a notifier and a builder exist and no stop is
                    // pending.
                    if (notificationBuilder != null && !isStopRequested()) {
                        cloudNotifier.applyStatusProgress(
                                notificationBuilder, matchPos, totalModuleTypes);
                        // 通知更新
                        notificationManager.notify(notificationId,
                                notificationBuilder.build());
                    }
                }
                // 処理済みモジュールBroadcast
                broadcastFileInfo(targetFileInfo, moduleType.toString());
            }
        } catch (Throwable e) {
            // Any Throwable, including OutOfMemoryError, ends the loop and overwrites the failure
            // state with code 1 and a Memory error.
            DebugLog.logError(e);
            result.failed = 1;
            result.error = new ErrorInfo(BaseErrorInfo.ErrorKind.Memory);
        }
    }

    private void publishResult(int startId, LoadResult result) {
        DebugLog.log("Total Length=" + totalLength);
        // The total length is set before finishWithResult sends targetFileInfo.
        targetFileInfo.setTotalLength(totalLength);

        // 結果のBrodcast送信
        finishWithResult(result.failed, targetFileInfo, result.error, startId);
        // foreground 通知停止
        stopForegroundNotification();
    }
}
