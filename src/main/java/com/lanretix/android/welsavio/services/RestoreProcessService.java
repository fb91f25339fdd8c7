/*
 * Runs a restore as a service in one of three modes chosen by the process type: cloud restore,
 * cloud media download and SD restore. The static starters build a start intent carrying the mode,
 * the type, a token and the data ids. For cloud types, readExtras makes sure a token exists and
 * that the media server check passes. startProcess records the run in preferences and runs each
 * module in turn. Bus events feed progress handlers that share accumulatedProgress, lastDataType,
 * lastEventProgress and totalLength to turn byte counts into a 0–100 notification value. A Wi-Fi
 * receiver reports WIFI_ERROR on disconnect and is removed on error, on stop and in updateState.
 */
package com.lanretix.android.welsavio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import app.backup.modules.ModuleType;
import com.squareup.otto.Subscribe;
import app.talrino.ErrorDialog;
import api.ApiException;
import errors.RestoreBlockedException;
import app.exceptions.ServiceStateException;
import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess.CloudProcessType;
import app.backupmode.ProcessHost;

import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusSynchronousRequest;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.DataPassingPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.events.RestoreErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreProgressEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreStartEvent;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class RestoreProcessService extends DataDefendProcessService {
  private static final String TAG = "RestoreProcessService";
  private BroadcastReceiver networkReceiver;
  /**
   * Sum of the sizes in the media list, set in setupNotification for media downloads and used as
   * the divisor in handleMediaFinish.
   */
  private long totalLength;
  /**
   * Success count seen by the previous media finish event; an event with the same count does not
   * add its length a second time.
   */
  private int lastFinishType;
  /**
   * Running byte total behind the percentage, reset to 0 in updateState and in handleMediaFinish
   * when the success count is 0.
   */
  private long accumulatedProgress;
  /**
   * Module type of the previous counted cloud event; when the type changes, handleCloudProgress
   * takes a new baseline instead of adding a delta.
   */
  private ModuleType lastDataType;
  /**
   * Progress value of the previous cloud event of lastDataType, so that only the growth since then
   * is added.
   */
  private long lastEventProgress;

  static String getTag() {
    return TAG;
  }

  /**
   * Only status 0 yields the token; any other status gives null. The log shows whether a token is
   * present but masks its value.
   */
  private String parseAuToken(int status, String token) {
    DebugLog.d(TAG, "[requestAuToken] トークン取得:" + status);
    DebugLog.d(TAG, "[requestAuToken] トークン:" + (token == null ? "null" : "****"));
    if (status == 0) {
      DebugLog.d(TAG, "[requestAuToken] SUCCESS!!");
      return token;
    }

    return null;
  }

  /**
   * A null intent gives false; otherwise the type extra is mapped through ProcessHost and compared
   * to CLOUD_MEDIA_DL.
   */
  private boolean isMediaDownloadIntent(Intent intent) {
    return intent != null
      && CloudProcessType.CLOUD_MEDIA_DL.equals(ProcessHost.getBaseProcessType(
      intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE")));
  }

  private boolean isCloudMediaDownload() {
    return type == CloudProcessType.CLOUD_MEDIA_DL;
  }

  private boolean isCloudRestore() {
    return type == CloudProcessType.CLOUD_RESTORE;
  }

  /**
   * Callback target for the token request. It must count down on every call, or fetchAuToken waits
   * for the full minute and then fails.
   */
  private void storeTokenResult(AtomicInteger statusHolder, AtomicReference tokenHolder, CountDownLatch latch, int status, String token, String notUse, Map map) {
    statusHolder.set(status);
    tokenHolder.set(parseAuToken(status, token));

    latch.countDown();
  }

  private void requestToken(AtomicInteger statusHolder, AtomicReference tokenHolder, CountDownLatch latch, boolean retry) {
    new AlmlClientWrapper().requestToken(
      getApplicationContext(),
      ServiceModeUtils.getReservedName(),
      ServiceModeUtils.getReservedAltName(),
      (status, token, notUse, map) -> storeTokenResult(statusHolder, tokenHolder, latch, status, token, notUse, map),
      retry);
  }

  /**
   * Runs on the worker thread that checkMediaServer starts. A success response is written to
   * preferences; a response ErrorDialog treats as retryable sets block instead; anything else,
   * including any throwable, leaves both flags false. The latch is counted down on every path
   * because the catch covers all throwables.
   */
  private static void checkServerStatus(String token, WelsavioPreferences preferences, AtomicBoolean success, AtomicBoolean block, CountDownLatch latch) {
    try {
      MediaCheckServerStatusResponse response = new MediaCheckServerStatusSynchronousRequest(
        token, preferences.getSocketTimeout()).run();
      if (response != null && response.isSuccess()) {
        success.set(true);
        MediaCheckServerStatusRequest.setPreference(preferences, response);
      } else if (ErrorDialog.isRetryableResponse(response)) {
        block.set(true);
      }
    } catch (Throwable e) {
      DebugLog.logError(e);
    }

    latch.countDown();
  }

  /**
   * Unregistering first means that at most one receiver stays registered before the field is
   * overwritten.
   */
  private void registerWifiReceiver() {
    unregisterWifiReceiver();

    // Stops the process as soon as the Wi-Fi connection is lost
    networkReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(
          WifiManager.EXTRA_NETWORK_INFO);
        DebugLog.d(TAG, "[registerNetworkChangeReceiver] " + networkInfo);
        // Stops on a null info, a non-Wi-Fi type or a disconnected state, so any network change
        // away from connected Wi-Fi ends the process.
        if (networkInfo == null ||
          networkInfo.getType() != ConnectivityManager.TYPE_WIFI ||
          !networkInfo.isConnected()) {
          DebugLog.d(TAG, "[registerNetworkChangeReceiver] ハンドダウン検知");
          stopWithError(getApplicationContext(), "WIFI_ERROR");
        }
      }
    };
    IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    registerReceiver(networkReceiver, intentFilter);
  }

  /**
   * Posts the request to the main looper and blocks for up to one minute. Called on the main
   * thread, the posted task could not run until await gives up, so it would always time out. A
   * timeout, an interruption or a nonzero status all become ApiException; the catch also catches
   * the timeout exception and throws a new one.
   */
  private String fetchAuToken(boolean retry) throws ApiException {
    CountDownLatch latch = new CountDownLatch(1);
    AtomicReference tokenHolder = new AtomicReference<>("");
    AtomicInteger statusHolder = new AtomicInteger();
    new Handler(getMainLooper()).post(() -> requestToken(statusHolder, tokenHolder, latch, retry));

    try {
      boolean timeout = !latch.await(1, TimeUnit.MINUTES);
      if (timeout) {
        throw new ApiException();
      }
    } catch (Throwable e) {
      DebugLog.logException(e);
      throw new ApiException();
    }

    if (statusHolder.get() != 0) {
      throw new ApiException();
    }

    return (String) tokenHolder.get();
  }

  /**
   * The check runs on its own thread while this one waits up to a minute. Block is tested before
   * success, so a retryable response gives RestoreBlockedException, which readExtras uses to
   * retry. A plain failure gives ApiException.
   */
  private void checkMediaServer(String token) throws ApiException, RestoreBlockedException {
    CountDownLatch latch = new CountDownLatch(1);
    AtomicBoolean success = new AtomicBoolean(false);
    AtomicBoolean block = new AtomicBoolean(false);
    WelsavioPreferences preferences = WelsavioPreferences.getInstance(getApplicationContext());
    new Thread(() -> checkServerStatus(token, preferences, success, block, latch)).start();

    try {
      boolean timeout = !latch.await(1, TimeUnit.MINUTES);
      if (timeout) {
        DebugLog.logMessage("timeout");
        throw new ApiException();
      }
    } catch (Throwable e) {
      DebugLog.logException(e);
      throw new ApiException();
    }

    if (block.get()) {
      throw new RestoreBlockedException();
    }

    if (!success.get()) {
      throw new ApiException();
    }
  }

  /**
   * A null context is ignored; otherwise the stop request is sent through WorkerIntentService,
   * addressed by this class name.
   */
  public static void stop(Context context) {
    if (context == null) return;

  WorkerIntentService.sendStopForClass(context, RestoreProcessService.class.getName());
  }

  /**
   * Cloud restore always runs in Manual mode and carries the device info and balance info, which
   * onPrepare and the base class read back.
   */
  public static void startCloudRestore(Context context, ArrayList<String> dataList,
                                       String token, DeviceInfo deviceInfo, BRTargetFileInfo balanceInfo) {
    Intent intent = new Intent(context, RestoreProcessService.class);
    intent.setAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_START");
    intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE", ProcessHost.ProcessMode.Manual.name());
    intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE", CloudProcessType.CLOUD_RESTORE.name());
    intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TOKEN", token);
    intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DEVICE_DATA", deviceInfo);
    intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO", balanceInfo);
    intent.putStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID", dataList);
    context.startService(intent);
  }

  /**
   * No data ids are sent, because readExtras sets the single CLOUD_MEDIA module itself for this
   * type.
   */
  public static void startMediaDownload(Context context, String token) {
    Intent intent = new Intent(context, RestoreProcessService.class);
    intent.setAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_START");
    intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE", ProcessHost.ProcessMode.Manual.name());
    intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE", CloudProcessType.CLOUD_MEDIA_DL.name());
    intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TOKEN", token);
    context.startService(intent);
  }

  public static void stopWithError(Context context, String errorCode) {
    WorkerIntentService.sendProcessErrorWithCode(context, RestoreProcessService.class.getName(), errorCode);
  }

  /**
   * The caller picks the mode; no token is sent, since readExtras only looks for one for cloud
   * types.
   */
  public static void startSdRestore(Context context, ArrayList<String> dataList, ProcessHost.ProcessMode mode) {
    Intent intent = new Intent(context, RestoreProcessService.class);
    intent.setAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_START");
    intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE", mode.name());
    intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE", BaseProcess.BaseProcessType.SD_RESTORE.name());
    intent.putStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID", dataList);
    context.startService(intent);
  }

  /**
   * Can be called more than once: a null field does nothing, and an IllegalArgumentException from
   * a receiver that is not registered is only logged.
   */
  private synchronized void unregisterWifiReceiver() {
    try {
      if (networkReceiver != null) {
        unregisterReceiver(networkReceiver);
        networkReceiver = null;
      }
    } catch (IllegalArgumentException e) {
      DebugLog.logWarning(TAG, "[unregisterNetworkChangeReceiver] Receiver not registered");
    }
  }

  /**
   * The success count marks each finished item. With totalLength 1000, events with counts 1 and
   * length 300, then 2 and length 200, give 30 and then 50; a repeat of count 2 stays at 50, and
   * count 0 resets to 0. With totalLength 0 the float division gives NaN, which rounds to 0, or
   * Infinity, which is clamped to 100.
   */
  private void handleMediaFinish(RestoreFinishEvent event) {
    int type = event.getSuccessCount();
    int target = event.getTotalCount();

    if (type == 0) {
      accumulatedProgress = 0;
      lastFinishType = 0;
    } else if (lastFinishType != type) {
      lastFinishType = type;
      accumulatedProgress += event.getTotalLength();
    }

    progress = Math.round(accumulatedProgress * 100.0f / totalLength);
    if (progress > 100) progress = 100;

    event.setTotalProgress(progress);
    if (notificationBuilder != null && notifyBuilder != null) {
      // The media notification shows the success count against the total count, not the
      // percentage.
      notificationBuilder.applyMediaProgress(notifyBuilder, type, target);
      notificationManager.notify(notificationId, notifyBuilder.build());
    }
  }

  /**
   * Updates only the notification, with the item count and maximum; the percentage and the event
   * are left unchanged.
   */
  private void handleMediaProgress(RestoreProgressEvent event) {
    int progress = event.getCount();
    int target = event.getMaxCount();

    if (notificationBuilder != null && notifyBuilder != null) {
      notificationBuilder.applyMediaProgress(notifyBuilder, progress, target);
      notificationManager.notify(notificationId, notifyBuilder.build());
    }
  }

  /**
   * Only ADDRESS_BOOK finishes add their length, because handleCloudProgress skips that type;
   * other types just carry the current progress on the event. Example: with a total of 2000, an
   * accumulated 900 and an address book finish of 300, the result is 1200 * 100 / 2000 = 60.
   */
  private void handleCloudFinish(RestoreFinishEvent event) {
    if (targetFileInfo == null) return;

    // The value from getTotalLength() serves as the total size. Without a positive total, the event
    // keeps the last computed progress.
    long totalLength = targetFileInfo.getTotalLength();
    if (totalLength <= 0) {
      event.setTotalProgress(progress);
      return;
    }

    if (!event.getModuleTypes().equals(ModuleType.ADDRESS_BOOK)) {
      event.setTotalProgress(progress);
      return;
    }

    // Recording the type here makes the next progress event of another type take a new baseline.
    lastDataType = event.getModuleTypes();
    accumulatedProgress += event.getTotalLength();
    // This uses the accumulated sum, not the size from this event alone.
    progress = Math.round(accumulatedProgress * 100.0f / totalLength);
    DebugLog.d(TAG,"[updateCloudNotificationFinishProgress] eventTotal=" + event.getTotalLength() +
      ", processTotal=" + totalLength + ", totalProgress=" + progress);
    if (progress > 100) progress = 100;

    event.setTotalProgress(progress);
    if (notificationBuilder != null && notifyBuilder != null) {
      notificationBuilder.applyStateText(notifyBuilder, progress);
      notificationManager.notify(notificationId, notifyBuilder.build());
    }
  }

  /**
   * Adds the growth since the previous event of the same module. For module A, values 100 then 250
   * add 0 (baseline) and then 150. A switch to module B at 40 sets the baseline to 40 and adds
   * nothing. With a total of 1000, an accumulated 150 gives 15.
   */
  private void handleCloudProgress(RestoreProgressEvent event) {
    long progress = event.getProgress();

    if (targetFileInfo == null) return;

    long totalLength = targetFileInfo.getTotalLength();
    DebugLog.d(TAG, "[updateCloudNotificationProgress] " +
      "totalLength = " + totalLength + ", event progress = " + progress);

    if (totalLength <= 0) return;
    if (event.getModuleTypes().equals(ModuleType.ADDRESS_BOOK)) return;

    if (lastDataType != null && lastDataType.equals(event.getModuleTypes())) {
      accumulatedProgress += progress - lastEventProgress;
      lastEventProgress = progress;
    } else {
      lastDataType = event.getModuleTypes();
      lastEventProgress = progress;
    }

    this.progress = Math.round(accumulatedProgress * 100.0f / totalLength);
    DebugLog.d(TAG, "[updateCloudNotificationProgress] " +
      "currentProgress=" + accumulatedProgress +
      ", processTotal=" + totalLength + ", totalProgress=" + this.progress);
    if (this.progress > 100) this.progress = 100;

    event.setTotalProgress(this.progress);
    if (notificationBuilder != null && notifyBuilder != null) {
      notificationBuilder.applyStateText(notifyBuilder, this.progress);
      notificationManager.notify(notificationId, notifyBuilder.build());
    }
  }

  /**
   * The type was already set before this call, so the cloud branches depend on it. Cloud runs
   * record a manual restore on CLOUD storage and register the Wi-Fi receiver only if Wi-Fi is
   * already connected, so a run over another network is not stopped by it. The loop ends at the
   * first module that returns false. The listed exceptions are logged and end the method without
   * rethrowing.
   */
  @Override
  protected void startProcess(Intent intent, ProcessState state) {
    if (!(state instanceof RestoreRequestState)) return;

    RestoreRequestState restoreState = (RestoreRequestState) state;
    restoreState.notIncludePhoto = intent.getBooleanExtra("com.lanretix.android.ausdbackup.service.PROCESS_EXTRA_NOTINCPHOTO", false);
    try {
      preferences.setRestoreProcessRunning(2);
      if (isCloudRestore() || isCloudMediaDownload()) {
        preferences.startBackup(processId, dataIds, BackupStatus.StorageType.CLOUD,
          BackupStatus.BackupType.MANUAL_RESTORE);
        if (NetworkUtils.isWifiConnected(this)) {
          registerWifiReceiver();
        }
      } else {
        preferences.saveSdRestoreResults(processId, dataIds);
      }

      for (ModuleType dataId : dataIds) {
        boolean ret = runProcess(dataId, restoreState);
        if (!ret) return;
      }
    } catch (ServiceStateException | IllegalStateException |
      IllegalArgumentException e) {
      DebugLog.logErrorWithCause(TAG, "[onHandleIntent]", e);
    }
  }

  @Override
  protected boolean executeProcess(ScanRequest request, ProcessState state) {
    return super.executeProcess(request, state);
  }

  /**
   * A media download cancels its own notification (310) and shows no error notification.
   */
  @Override
  protected void updateErrorNotification(RestoreErrorEvent event) {
    if (isCloudMediaDownload()) {
      notificationManager.cancel(310);
      return;
    }

    super.updateErrorNotification(event);
  }

  /**
   * The receiver goes first, so no WIFI_ERROR can arrive during the state update. The cloud delta
   * fields are then cleared so that the next run starts from zero.
   */
  @Override
  protected void updateState(boolean cancel) {
    unregisterWifiReceiver();
    super.updateState(cancel);
    if (isCloudRestore()) {
      preferences.setManualRestoreStopped(processId, cancel);
    }
    lastEventProgress = 0;
    lastDataType = null;
    accumulatedProgress = 0L;
  }

  @Override
  protected void beforeFinish(boolean result) {
    super.beforeFinish(result);
  }

  /**
   * Each cloud type has its own progress arithmetic; SD restore keeps the base behaviour.
   */
  @Override
  protected void handleFinish(RestoreFinishEvent event) {
    if (isCloudRestore()) {
      handleCloudFinish(event);
    } else if (isCloudMediaDownload()) {
      handleMediaFinish(event);
    } else {
      super.handleFinish(event);
    }
  }

  @Override
  protected int getNotificationId() {
    if (isCloudRestore()) {
      return 130;
    } else if (isCloudMediaDownload()) {
      return 310;
    }

    return super.getNotificationId();
  }

  @Override
  protected BackupStatus getUserPreferences(CloudBackupPrefs prefs) {
    if (isCloudRestore()) {
      return prefs.loadManualRestoreInfoWithResults(processId);
    }

    return super.getUserPreferences(prefs);
  }

  /**
   * The device info put in by startCloudRestore is copied into the state for buildRequest.
   */
  @Override
  protected void onPrepare(Intent intent, ProcessState state) {
    super.onPrepare(intent, state);
    if (state instanceof RestoreRequestState) {
      ((RestoreRequestState) state).deviceInfo =
        (DeviceInfo) intent.getSerializableExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DEVICE_DATA");
    }
  }

  /**
   * The forced flag is true only for ADDRESS_BOOK when notIncludePhoto is set. The token becomes
   * the label and the device info the config. The items are cloudMediaList, which only
   * setupNotification fills, for media downloads.
   */
  @Override
  protected ScanRequest buildRequest(ModuleType moduleType, ProcessState state,
                                     BRInfo balanceInfo) {
    if (!(state instanceof RestoreRequestState)) {
      return super.buildRequest(moduleType, state, balanceInfo);
    }

    RestoreRequestState restoreState = (RestoreRequestState) state;
    ScanRequest request = ScanRequest.newBuilder()
      .setPolicy(moduleType)
      .setListener(mode)
      .setCallback(type)
      .setTag(processId)
      .setForced(moduleType.equals(ModuleType.ADDRESS_BOOK) && restoreState.notIncludePhoto)
      .setLabel(restoreState.token)
      .setConfig(restoreState.deviceInfo)
      .setInfo(balanceInfo)
      .build();
    request.setItems(restoreState.cloudMediaList);
    return request;
  }

  /**
   * For cloud restore of MAIL, any positive success size counts as one success; otherwise it
   * counts as one failure. The base rule is skipped.
   */
  @Override
  protected void countResult(ModuleType dataId, BackupResult result, AtomicInteger success, AtomicInteger failed) {
    if (isCloudRestore() && dataId.equals(ModuleType.MAIL)) {
      if (result.getSuccessSize() > 0L) {
        success.incrementAndGet();
      } else {
        failed.incrementAndGet();
      }
      return;
    }

    super.countResult(dataId, result, success, failed);
  }

  /**
   * During a media download, the given notification is cancelled and false is returned; every
   * other type returns true.
   */
  @Override
  protected boolean shouldNotify(int id) {
    if (isCloudMediaDownload()) {
      notificationManager.cancel(id);
      return false;
    }

    return true;
  }

  /**
   * When a media download is running and another media download intent arrives, its data ids are
   * passed to the running process and the intent counts as handled. Otherwise the base result
   * stands.
   */
  @Override
  protected boolean canHandle(Intent intent) {
    boolean result = super.canHandle(intent);
    if (dataIds == null) return result;
    if (!isCloudMediaDownload()) return result;
    if (!isMediaDownloadIntent(intent)) return result;
    if (type != CloudProcessType.CLOUD_MEDIA_DL) return result;

    ArrayList<String> dataIds = intent.getStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID");
    if (process != null) {
      process.onRunProcess(type, dataIds);
      result = true;
    }

    return result;
  }

  /**
   * Dispatches by type only after the process checks pass; SD restore progress is not handled
   * here.
   */
  @Override
  protected void updateProgress(RestoreProgressEvent event) {
    if (process == null) return;
    if (process.isRunning() || process.isDone()) return;

    if (isCloudRestore()) {
      handleCloudProgress(event);
    } else if (isCloudMediaDownload()) {
      handleMediaProgress(event);
    }
  }

  /**
   * For a media download, the media list comes from DataPassingPreferences and its sizes are
   * summed into totalLength; sizes 400 and 600 give 1000, the divisor in handleMediaFinish.
   */
  @Override
  protected void setupNotification(Intent intent, ProcessState state) {
    if (!(state instanceof RestoreRequestState)) return;

    RestoreRequestState restoreState = (RestoreRequestState) state;
    if (isCloudRestore()) {
      restoreState.token = intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TOKEN");
      notificationId = 110;
    } else if (isCloudMediaDownload()) {
      restoreState.token = intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TOKEN");

      DataPassingPreferences preferences = DataPassingPreferences.create(
        getApplicationContext());
      restoreState.cloudMediaList = preferences.getCloudBrowseMedia();
      totalLength = 0;
      for (CloudBrowseMedia media : restoreState.cloudMediaList) {
        totalLength += media.getSize();
      }
      notificationId = 310;
    } else {
      super.setupNotification(intent, state);
    }
  }

  /**
   * The receiver goes first so a later Wi-Fi loss does not raise a second error. BU-03 on a cloud
   * type also logs an analytics event.
   */
  @Override
  protected void onError(String errorCode) {
    unregisterWifiReceiver();

    if ("BU-03".equals(errorCode) &&
      (isCloudRestore() || isCloudMediaDownload())) {
      AnalyticsTracker.logAndTrackEvent("【Imp】auサーバーから戻す＿完了（エラーあり）",
        "【復元実行中検知エラー】", "ローバッテリー");
    }
    super.onError(errorCode);
  }

  @Override
  protected void onStopRequested() {
    unregisterWifiReceiver();
    super.onStopRequested();
  }

    /**
     * Bus subscriptions forward each restore event to the matching base handler.
     */
    @Subscribe
    public void onErrorEvent(RestoreErrorEvent event) {
        handleErrorEvent(event);
    }

    @Subscribe
    public void onFinishEvent(RestoreFinishEvent event) {
        handleFinishEvent(event);
    }

    @Subscribe
    public void onProgressUpdateEvent(RestoreProgressEvent event) {
        handleProgressUpdateEvent(event);
    }

    @Subscribe
    public void onStartEvent(RestoreStartEvent event) {
        handleStartEvent(event);
    }

  /**
   * For cloud types, the intent token is used, and an empty one is fetched. A success from
   * debugFileResponse skips the server check. Otherwise the first retryable response sets retry,
   * which fetches a new token with retry=true and checks once more; a second one, or any other
   * failure, ends the loop. None of these failures stops the process here, so the token can stay
   * empty.
   */
  @Override
  protected void readExtras(Intent intent, ProcessState state) {
    if ((isCloudRestore() || isCloudMediaDownload()) && state instanceof RestoreRequestState) {
      RestoreRequestState restoreState = (RestoreRequestState) state;
      WelsavioPreferences preferences = WelsavioPreferences.getInstance(
        getApplicationContext());
      restoreState.token = intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TOKEN");
      // On a retryable server response, fetch a fresh token and check once more
      boolean retry = false;
      do {
        if (retry || StringUtils.isEmpty(restoreState.token)) {
          try {
            restoreState.token = fetchAuToken(retry);
          } catch (Throwable e) {
            DebugLog.logException(e);
            break;
          }
        }

        MediaCheckServerStatusResponse response = new MediaCheckServerStatusRequest()
          .debugFileResponse("manual");
        if (response != null && response.isSuccess()) {
          MediaCheckServerStatusRequest.setPreference(preferences, response);
        } else {
          try {
            checkMediaServer(restoreState.token);
            retry = false;
          } catch (RestoreBlockedException e) {
            if (retry) break;
            retry = true;
          } catch (Throwable e) {
            DebugLog.logException(e);
            break;
          }
        }
      } while (retry);
    }

    // A media download always runs the single CLOUD_MEDIA module; other types read their ids in
    // the base class.
    if (isCloudMediaDownload()) {
      dataIds = new ArrayList<ModuleType>() {{
          add(ModuleType.CLOUD_MEDIA);
      }};
    } else {
      super.readExtras(intent, state);
    }
  }

  /**
   * A new media download intent during a media download is passed to the running process through
   * canHandle, and an empty Intent is returned in its place.
   */
  @Override
  protected Intent resolveIntent(Intent intent) {
    if (isCloudMediaDownload() && isMediaDownloadIntent(intent)) {
      canHandle(intent);
      return new Intent();
    }

    return super.resolveIntent(intent);
  }

  /**
   * After a cloud restore starts, an IdPwSyncService sync is started with the run's token and the
   * stored hash id.
   */
  @Override
  protected void onAfterStart(ProcessState state) {
    super.onAfterStart(state);
    if (!(state instanceof RestoreRequestState)) return;

    RestoreRequestState restoreState = (RestoreRequestState) state;
    if (isCloudRestore()) {
      IdPwSyncService.startSync(getApplicationContext(), restoreState.token,
        WelsavioPreferences.getInstance(this).getHashId(), false);
    }
  }

  @Override
  protected ProcessState createState() {
    return new RestoreRequestState();
  }

  /**
   * Per-run values. The token comes from the intent or from fetchAuToken; cloudMediaList is set
   * only for media downloads, and notIncludePhoto only in startProcess.
   */
  private static class RestoreRequestState extends ProcessState {
    String token = null;
    DeviceInfo deviceInfo;
    boolean notIncludePhoto;
    ArrayList<CloudBrowseMedia> cloudMediaList = null;
    String extra = null;
  }
}
