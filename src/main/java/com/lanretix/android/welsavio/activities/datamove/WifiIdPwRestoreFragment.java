/*
 * Restores saved Wi-Fi ID and password settings from either a cloud backup or an SD source, then
 * shows the outcome. On first creation the fragment binds IdPwSyncService. When that service is
 * found not running, or its callback reports setSilent or onError, the fragment asks for a token
 * with request code -100. onTokenReady then starts RestoreResultTask, which runs getTarget on a
 * pool thread and passes the RestoreResult to setTarget on the main thread. setTarget maps the
 * result to a RestoreScreenState, and setScreenState redraws the toolbar, text and buttons and
 * reports the screen to analytics. The retry dialog, the time-settings button and the service
 * callbacks all go back through requestToken, so one screen can run the restore several times.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.talrino.ErrorDialog;

import app.backup.modules.ModuleType;

import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;
import app.backupmode.ProcessHost;

import app.ui.binding.WifiIdPwRestoreBinding;

import api.ApiException;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.LaunchActivity;
import com.lanretix.android.welsavio.activities.commons.AccountRequestFragment;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.connection.talrino.people.GetAuOneIDInfoResponse;
import com.lanretix.android.welsavio.connection.talrino.people.GetAuOneIDInfoSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.services.IIdPwSyncService;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.BaseWiFiSettingModule;
import com.lanretix.android.welsavio.services.modules.WifiSettingRestoreModule;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.FinishEvent;
import com.lanretix.android.welsavio.services.modules.events.ProgressUpdateEvent;
import com.lanretix.android.welsavio.services.modules.events.StartEvent;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Wi-Fi Data Restore Fragment. */
public class WifiIdPwRestoreFragment extends AccountRequestFragment
        implements MessageDialogFragment3.CallbackProvider, ModuleTargetAccessor {
    /**
     * Used only as the fragment-manager tag of the retry dialog shown for ConnectRetry.
     */
    private static final String TAG = "Y2";
    /**
     * Set in onCreateView and cleared in onDestroyView. setScreenState and resetScreen return
     * early while it is null, so results that arrive after the view is gone leave the UI
     * untouched.
     */
    WifiIdPwRestoreBinding binding = null;

    /**
     * Comes from the arguments or the saved state. For a cloud restore with a history, getTarget
     * replaces it, and loadBackupInfo uses its IMEI to look up the backed-up data types.
     */
    private AbstractDevice deviceData;
    /**
     * Optional. When it is non-null during a cloud restore, getTarget builds both brInfo and
     * deviceData from it.
     */
    private BRHistoryInfo.History history;

    /**
     * Count and size of the backup to restore. It can be set from the history, by loadBackupInfo,
     * by getCloudInfo or by getSdInfo. A zero count makes getTarget answer UnknownData instead of
     * restoring.
     */
    private BRInfo brInfo;

    /**
     * Filled only when the restore returns Wifi_IDPW_002 or Wifi_IDPW_003. getErrorMessage reports
     * it for PartiallyComplete.
     */
    private String errorDetail;

    /**
     * Either Cloud or Sd. It picks both the ScanRequest and the restore call in getTarget, whose
     * switches handle only these two values.
     */
    private WifiSettingRestoreModule.RestoreSource restoreType;

    /** Restore progress status. */
    enum RestoreScreenState {
        /**
         * setScreenState, reportResult and getErrorMessage each switch on these values. A new
         * value needs a case in all three, or it draws an empty screen and is not reported.
         */
        Running, Complete, PartiallyComplete, NotFoundSettings, ConnectRetry, ConnectError, AuIdChangedError, DeviceTimeSettingError, OtherError
    }

    /** 復元画面の現状態. */
    private RestoreScreenState screenState = RestoreScreenState.Running;

    /**
     * Shown in the PartiallyComplete and OtherError descriptions and reported for OtherError. It
     * starts as the Wifi_IDPW_010 code, and Abort sets it back to that code.
     */
    private String errorCode = WifiSettingRestoreModule.RestoreResult.Wifi_IDPW_010.code();

    /**
     * Retries left after network failures. Example: 3 → Network shows ConnectRetry → positive
     * makes it 2 → … → 0, and the next Network result shows ConnectError. That allows at most
     * three retries.
     */
    private int retryCount = 3;

    /**
     * Set on the lookup thread in queryAuOneIdInfo when the stored hash does not match. Once it is
     * true, each later onTokenReady shows AuIdChangedError instead of restoring, and nothing in
     * this class sets it back to false.
     */
    private boolean auIdChanged = false;

    /**
     * Created only when savedState is null. onDestroyView treats a non-null value as proof that
     * the service was bound.
     */
    private ServiceConnection serviceConnection = null;

    /**
     * Proxy set in onServiceConnected and cleared in onServiceDisconnected. The register and
     * unregister helpers act only while it is non-null.
     */
    private IIdPwSyncService idPwSyncService = null;

    /**
     * Stops syncCallback from being registered twice, and from being unregistered when it was
     * never registered.
     */
    private boolean callbackRegistered = false;

    /**
     * Guards the check-then-act on idPwSyncService and callbackRegistered in the register and
     * unregister helpers.
     */
    private final Object lock = new Object();

    /**
     * Only setSilent and onError act, and each starts the token request that leads to the restore.
     * Progress, start and finish events are only logged, and file-info calls are ignored.
     */
    private final IProcessServiceCallback syncCallback = new IProcessServiceCallback.Stub() {
        @Override
        public void onProgress(ProgressUpdateEvent event) {
            DebugLog.debug("event=" + event);
        }

        @Override
        public void setSilent(boolean isCanceled) {
            DebugLog.debug("isCanceled=" + isCanceled);
            // isCanceled is only logged; true and false both trigger the same token request.
            requestToken(false, -100, null);
        }

        @Override
        public void onFileInfo(BRTargetFileInfo entity, String fromFullPath) {
            // 何もしない
        }

        @Override
        public void onFileInfoPair(BRTargetFileInfo entity, String fromFullPath, String toFullPath) {
            // 何もしない
        }

        @Override
        public void onStart(StartEvent event) {
            DebugLog.debug("event=" + event);
        }

        @Override
        public void onFinish(FinishEvent event) {
            DebugLog.debug("event=" + event);
        }

        @Override
        public void onError(ErrorEvent event) {
            DebugLog.debug("event=" + event);
            // A service error still goes on to the restore rather than showing an error screen
            // here.
            requestToken(false, -100, null);
        }
    };

    /**
     * Called when the service connects. If the service is running, the callback is registered and
     * the restore waits for setSilent or onError; if not, the token is requested at once. Any
     * exception from the binder shows ConnectError.
     */
    private void registerSyncCallback() {
        if (getActivity() != null) {
            synchronized (lock) {
                DebugLog.debug("iIdPwSyncService=" + idPwSyncService + " mIdPwCallbackRegister="
                        + callbackRegistered);
                if (idPwSyncService != null && !callbackRegistered) {
                    try {
                        if (idPwSyncService.isRunning()) {
                            idPwSyncService.registerCallback(syncCallback);
                            callbackRegistered = true;
                        } else {
                            requestToken(false, -100, null);
                        }
                    } catch (Throwable th) {
                        DebugLog.error(th);
                        setScreenState(RestoreScreenState.ConnectError);
                    }
                }
            }
        }
    }

    // Fragment

    @Override
    public void onCreate(Bundle savedState) {
        // Reads the device, history and restore type either from the arguments or from the state
        // saved by onSaveInstanceState.
        super.onCreate(savedState);

        // Without arguments the activity is finished and no service is bound, so serviceConnection
        // stays null.
        if (null == savedState) {
            Bundle args = getArguments();
            if (null == args) {
                finishActivity();
                return;
            }

            deviceData = (AbstractDevice) args.getSerializable("key_imei");
            history = (BRHistoryInfo.History) args.getParcelable("key_history");
            restoreType = (WifiSettingRestoreModule.RestoreSource) args.getSerializable("key_restore_type");

            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    DebugLog.trace();
                    // The callback is registered as soon as the proxy exists, and that
                    // registration is what eventually starts the restore.
                    idPwSyncService = IIdPwSyncService.Stub.asInterface(iBinder);
                    registerSyncCallback();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    DebugLog.trace();
                    // Unregistering runs before the proxy is cleared, because
                    // unregisterSyncCallback does nothing once idPwSyncService is null.
                    unregisterSyncCallback();
                    idPwSyncService = null;
                }
            };

            // The service is bound only on first creation. After recreation serviceConnection
            // stays null and onDestroyView skips both the unregister and the unbind.
            IdPwSyncService.bind(getActivity(), serviceConnection);
        } else {
            // The same keys that onSaveInstanceState writes are read back here. The device is cast to DeviceInfo in
            // this branch only.
            deviceData = (DeviceInfo) savedState.getSerializable("key_imei");
            history = (BRHistoryInfo.History) savedState.getParcelable("key_history");
            restoreType = (WifiSettingRestoreModule.RestoreSource) savedState
                    .getSerializable("key_restore_type");
        }

        DebugLog.debug("mRestoreType=" + restoreType + "\n" +
                "\tmDeviceData=" + deviceData + "\n" +
                "\tmHistory=" + history);
    }

    @Override
    public void onResume() {
        // reportResult sends the current screen to analytics again on every resume, on top of the
        // report made in setScreenState.
        super.onResume();

        reportResult();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the three inputs are saved. screenState, retryCount, errorCode and brInfo start
        // from their field defaults after recreation.
        outState.putSerializable("key_imei", deviceData);
        outState.putParcelable("key_history", history);
        outState.putSerializable("key_restore_type", restoreType);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // Hides the back and refresh buttons and blanks the title before the Running screen is
        // drawn. With no toolbar, the method returns and Running is not drawn.
        super.onViewCreated(view, savedState);

        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        toolbar.setBackButtonVisible(false);
        toolbar.setRefreshButtonVisible(false);

        toolbar.setTitle("");
        setScreenState(RestoreScreenState.Running);
    }

    @Override
    public void onDestroyView() {
        // Only a fragment that bound the service on first creation unregisters and unbinds. The
        // callback is removed while the binding is still open.
        if (serviceConnection != null) {
            unregisterSyncCallback();
            Context context = getActivity();
            if (context != null) {
                context.unbindService(serviceConnection);
            }
        }

        super.onDestroyView();
        // Clearing binding after super makes later setScreenState calls from pending tasks return
        // without drawing.
        binding = null;
    }

    /**
     * Mirrors registerSyncCallback under the same lock. A binder failure asks for ConnectError,
     * which setScreenState ignores once the view is gone.
     */
    private void unregisterSyncCallback() {
        if (getActivity() != null) {
            synchronized (lock) {
                DebugLog.debug("iIdPwSyncService=" + idPwSyncService + " mIdPwCallbackRegister="
                        + callbackRegistered);
                if (idPwSyncService != null && callbackRegistered) {
                    try {
                        idPwSyncService.unregisterCallback(syncCallback);
                        callbackRegistered = false;
                    } catch (Throwable th) {
                        DebugLog.error(th);
                        setScreenState(RestoreScreenState.ConnectError);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        binding = WifiIdPwRestoreBinding.inflate(inflater, container, false);

        // The toolbar layout and content layout are handed to the base screen, which getToolbar
        // later reads.
        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.toolbarLayout.getRoot(), binding.contentLayout));

        // Both buttons route through handlers that switch on screenState, so the same button does
        // different things on different screens.
        binding.nextButton.setOnClickListener(this::onNextClick);
        binding.backButton.setOnClickListener(this::onBackClick);

        return binding.getRoot();
    }

    // ResultListener

    @Override
    public void onResult(int id, ResultListener.ResultCode code, Bundle bundle) {
        // do nothing.
    }

    // MessageDialogFragment3.CallbackProvider

    /**
     * @see com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3.DialogCallback
     */
    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        // A new callback object is returned on each call. Only dialog id 1001, the retry dialog
        // that setScreenState shows for ConnectRetry, is handled.
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onPositive(int dialogId, Bundle data) {
                if (getActivity() != null) {
                    switch (dialogId) {
                        case 1001:
                            // Using one retry and requesting a new token restarts the whole
                            // restore through onTokenReady.
                            retryCount--;
                            requestToken(false, -100, null);
                            break;
                    }
                }
            }

            @Override
            public void onNegative(int dialogId, Bundle data) {
                if (getActivity() != null) {
                    switch (dialogId) {
                        case 1001:
                            // Zeroing the retries means setScreenState draws ConnectError without
                            // its stack-trace log.
                            retryCount = 0;
                            setScreenState(RestoreScreenState.ConnectError);
                            break;
                    }
                }
            }

            @Override
            public void onNeutral(int dialogId, Bundle data) {
                // nothing.
            }

            @Override
            public void onDialogCancelled(int dialogId, Bundle data) {
                // nothing.
            }
        };
    }

    // ModuleTargetAccessor

    @Override
    public void setTarget(WifiSettingRestoreModule.RestoreResult result) {
        // Runs from onPostExecute on the main thread and turns the restore result into a screen
        // state. Cases that set errorCode do so before the redraw that shows it.
        DebugLog.debug("Error = " + result.name());
        switch (result) {
            case Success:
                setScreenState(RestoreScreenState.Complete);
                break;
            case Wifi_IDPW_002:
            case Wifi_IDPW_003:
                // The partial-result code is kept for the PartiallyComplete description.
                errorCode = result.code();
                setScreenState(RestoreScreenState.PartiallyComplete);
                break;
            case UnknownData:
                setScreenState(RestoreScreenState.NotFoundSettings);
                break;
            case Network:
                // A network failure offers a retry only while retries remain, as traced at
                // retryCount.
                setScreenState(retryCount > 0 ? RestoreScreenState.ConnectRetry : RestoreScreenState.ConnectError);
                break;
            case NotExistsAuId:
                setScreenState(RestoreScreenState.AuIdChangedError);
                break;
            case Abort:
                // Abort always shows the default Wifi_IDPW_010 code, whatever a previous result
                // stored.
                errorCode = WifiSettingRestoreModule.RestoreResult.Wifi_IDPW_010.code();
                setScreenState(RestoreScreenState.OtherError);
                break;
            case SetDateTime:
                setScreenState(RestoreScreenState.DeviceTimeSettingError);
                break;
            default:
                // Any other result shows its own code on the OtherError screen.
                errorCode = result.code();
                setScreenState(RestoreScreenState.OtherError);
                break;
        }
    }

    /**
     * Runs on a pool thread from RestoreResultTask. It builds a ScanRequest, fetches the backup
     * info and restores, returning Abort when the fragment has no activity.
     */
    @Override
    public WifiSettingRestoreModule.RestoreResult getTarget() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return WifiSettingRestoreModule.RestoreResult.Abort;
        }

        ScanRequest scanRequest = null;

        switch (restoreType) {
            case Cloud:
                // A history selects a specific backup, so brInfo and deviceData are rebuilt from
                // it instead of from the arguments.
                if (history != null) {
                    BaseWiFiSettingModule.WifiSettingBRInfo info = new BaseWiFiSettingModule.WifiSettingBRInfo();
                    history.applyTo(info);
                    brInfo = info;

                    deviceData = new DeviceInfo(history.getImei(), history.getDevice());

                    DebugLog.debug("mBRInfo=" + brInfo + "\n" +
                            "\tmDeviceData=" + deviceData);
                }
                // The cloud request carries the token stored by onTokenReady, the device and
                // brInfo; the SD request carries only the token.
                scanRequest = ScanRequest.newBuilder()
                        .setPolicy(ModuleType.WIFI_SETTING)
                        .setListener(ProcessHost.ProcessMode.Manual)
                        .setCallback(CloudAwareProcess.CloudProcessType.CLOUD_RESTORE)
                        .setLabel(token)
                        .setConfig(deviceData)
                        .setInfo(brInfo)
                        .build();
                break;
            case Sd:
                scanRequest = ScanRequest.newBuilder()
                        .setPolicy(ModuleType.WIFI_SETTING)
                        .setListener(ProcessHost.ProcessMode.Manual)
                        .setCallback(BaseProcess.BaseProcessType.SD_RESTORE)
                        .setLabel(token)
                        .build();
                break;
        }
        WifiSettingRestoreModule module = new WifiSettingRestoreModule(activity, null, scanRequest);

        WifiSettingRestoreModule.RestoreResult result = null;
        switch (restoreType) {
            case Cloud:
                // 履歴からの復元ではwifi情報が取得済みなので取得しない。
                if(!(brInfo instanceof BRHistoryInfo) || StringUtils.isEmpty(((BRHistoryInfo) brInfo).getSelectId())){
                    // loadBackupInfo may swap brInfo for the newest backup's count and size.
                    // getCloudInfo takes that value and returns the brInfo checked below. If the
                    // lookup fails, brInfo is left as it was.
                    loadBackupInfo();
                    brInfo = module.getCloudInfo(brInfo);

                    DebugLog.debug("mBRInfo=" + brInfo);
                }

                // Both values must be zero to skip the restore. Count 0 with size 0 gives
                // UnknownData, while count 0 with size 512 still calls restoreFromCloud.
                if (brInfo.getCount() == 0 && brInfo.getSize() == 0) {
                    result = WifiSettingRestoreModule.RestoreResult.UnknownData;
                } else {
                    result = module.restoreFromCloud();
                }
                break;
            case Sd:
                brInfo = module.getSdInfo();
                // For SD, a null info or a zero count gives UnknownData; size is not checked.
                if ((brInfo == null) || (brInfo.getCount() == 0)) {
                    result = WifiSettingRestoreModule.RestoreResult.UnknownData;
                } else {
                    result = module.restoreFromSd();
                }
                break;
        }
        if (result != null) {
            DebugLog.debug("result = " + result.name());
        }
        // Only partial results collect the module's error codes for the analytics message.
        if(WifiSettingRestoreModule.RestoreResult.Wifi_IDPW_002 == result || WifiSettingRestoreModule.RestoreResult.Wifi_IDPW_003 == result) {
            errorDetail = module.getErrorCodes();
        }

        return result;
    }

    /**
     * バックアップ作成日時を取得する。
     */
    private void loadBackupInfo() {
        // Runs on the pool thread from getTarget. It lists the device's WIFI data types, takes the
        // newest file by the device's own backup date, and stores that file's size, count and
        // upload date in brInfo. When there is no such file, brInfo is left unchanged.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AbstractDevice deviceInfo = deviceData;
        if (deviceInfo == null) {
            return;
        }
        try {
            List<MultiDeviceUtils.DataType> types = MultiDeviceUtils.getDataType(activity, token, deviceInfo.getImei(),
                    Collections.singletonList(FileTypes.WIFI));
            // The activity is checked again because the fragment can detach during the network
            // call.
            activity = getActivity();
            if (activity == null) {
                return;
            }
            MultiDeviceUtils.DataType wiFi = null;
            // Only the first WIFI entry in the returned list is used.
            for (MultiDeviceUtils.DataType type : types) {
                if (FileTypes.WIFI.equals(type.getFileType())) {
                    wiFi = type;
                    break;
                }
            }
            BackupFileSearchResponse.Response.File file = wiFi == null ? null :
                    wiFi.getNew(activity, MultiDeviceUtils.DATA_SORT_TYPE.SELF_DEVICE_BACKUP_DATE);
            int count = 0;
            long size = 0;
            if (file != null) {
                count = file.getDataCount();
                size = file.getFileBytes();
                BaseWiFiSettingModule.WifiSettingBRInfo backupAt = new BaseWiFiSettingModule.WifiSettingBRInfo(size, count);
                // brInfo is assigned before the upload date is set, but it is the same object, so
                // the date is still present when getTarget reads it.
                brInfo = backupAt;
                backupAt.setUploadedDate(file.getFileUploadDate());
            }
            DebugLog.debug("count=" + count + " size=" + size);
        } catch (Throwable e) {
            // On failure an error dialog is posted to the UI thread and brInfo stays as it was, so
            // getTarget continues with the previous value.
            DebugLog.error(e);

            activity = getActivity();
            if (activity == null) {
                return;
            }
            FragmentManager fragmentManager = getFragmentManagerSafely();
            if (fragmentManager == null) {
                return;
            }
            FragmentActivity dialogActivity = activity;
            runOnUiThreadSafely(() -> ErrorDialog.newResponseOrErrorDialog(
                    dialogActivity,
                    e instanceof ApiException ? ((ApiException) e).getResponse() : null,
                    e instanceof HttpRequestException ? (HttpRequestException) e : null,
                    this, 0).show(fragmentManager));
        }
    }

    /** IDPW Info Restoring Task. */
    public static class RestoreResultTask extends AsyncTask {

        /**
         * Strong reference to the fragment for the lifetime of the task.
         */
        final ModuleTargetAccessor owner;

        /**
         * @param fragment the owner.
         */
        RestoreResultTask(ModuleTargetAccessor fragment) {
            this.owner = fragment;
        }

        protected WifiSettingRestoreModule.RestoreResult getRestoreResult(Void... params) {
            // params are ignored; all inputs come from the owner's fields.
            return owner.getTarget();
        }

        // AsyncTask

        @Override
        protected Object doInBackground(Object[] os) {
            // The cast succeeds only because onTokenReady passes a Void array.
            return getRestoreResult((Void[])os);
        }

        protected void publishRestoreResult(WifiSettingRestoreModule.RestoreResult values) {
            owner.setTarget(values);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Called on the main thread, so setTarget can update views.
            publishRestoreResult((WifiSettingRestoreModule.RestoreResult) o);
        }
    }

    // AccountRequestFragment

    @Override
    protected void onTokenReady(String tk, int requestCode, Bundle data) {
        // Acts only for request code -100 while attached. A changed account ID wins over
        // everything else, and an empty token shows ConnectError. Otherwise the token is stored
        // and the task runs on the thread-pool executor rather than the serial default.
        if ((getActivity() != null) && (requestCode == -100)) {
            if (auIdChanged) {
                setScreenState(RestoreScreenState.AuIdChangedError);
            } else {
                if (StringUtils.isEmpty(tk)) {
                    setScreenState(RestoreScreenState.ConnectError);
                } else {
                    token = tk;
                    new RestoreResultTask(WifiIdPwRestoreFragment.this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }
    }

    /** For au ONe ID API. */
    @Override
    protected void startAuOneIdRequest(String token, int requestCode, Bundle data) {
        if (getActivity() == null) {
            return;
        }

        // The synchronous lookup is started on a plain new thread so the network call stays off
        // the main thread.
        new Thread(() -> queryAuOneIdInfo(token, requestCode, data)).start();
    }

    /**
     * Looks up the account ID with the socket timeout from preferences. On success it compares the
     * ID with the stored hash and goes on to onTokenReceived. A retryable response triggers a
     * fresh login. Any other outcome shows an error dialog and then dismisses.
     */
    private void queryAuOneIdInfo(String token, int requestCode, Bundle data) {
        if ((getActivity() != null) && isAdded()) {
            try {
                GetAuOneIDInfoResponse result = new GetAuOneIDInfoSynchronousRequest(
                        token, preferences.getSocketTimeout())
                        .run();
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                if (result != null && result.isSuccess()) {
                    // au IDが変更されている場合
                    if (!preferences.isAuIdMatchingHashId(result.response.auOneId)) {
                        DebugLog.debug("auID変更");
                        //以前のIDはクリア
                        preferences.clearAllBackupData();
                        auIdChanged = true;
                    }
                    preferences.setHashId(result.response.auOneId);
                    // Returning here skips the dismissSafely call at the end of the method.
                    runOnUiThreadSafely(() -> retryWithAuOneId(requestCode, data));
                    return;
                }

                if (ErrorDialog.isRetryableResponse(result)) {
                    // A retryable response forces a new login through requestToken(true, …).
                    runOnUiThreadSafely(() -> retryAfterLogin(requestCode, data));
                    return;
                }

                FragmentManager fragmentManager = getFragmentManagerSafely();
                if (fragmentManager != null) {
                    runOnUiThreadSafely(() -> ErrorDialog.newResponseDialog(activity, result, this, 0)
                            .show(fragmentManager));
                }
            } catch (HttpRequestException e) {
                DebugLog.error(e);
                // add dialog if request is failed
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    FragmentManager fragmentManager = getFragmentManagerSafely();
                    if (fragmentManager != null) {
                        runOnUiThreadSafely(() -> ErrorDialog.newExceptionDialog(activity, e, this, 0)
                                .show(fragmentManager));
                    }
                }
            } catch (Throwable th) {
                // Other failures are only logged, then fall through to the dismiss below without
                // any dialog.
                DebugLog.error(th);
            }

            runOnUiThreadSafely(this::dismissSafely);
        } else {
            DebugLog.debug("activity is null or fragment is not added");
        }
    }

    private void retryAfterLogin(int requestCode, Bundle data) {
        requestToken(true, requestCode, data);
    }

    private void retryWithAuOneId(int requestCode, Bundle data) {
        onTokenReceived(requestCode, data);
    }

    /**
     * Running is never reported, and every other non-Complete state goes to the error screen with
     * index 27. Because this runs on each state change and again from onResume, one screen can be
     * reported more than once.
     */
    private void reportResult() {
        switch (screenState) {
            case Complete:
                AnalyticsTracker.trackScreenView("Wi-Fi情報_IDPW管理誘導_登録完了（Androidのみ）");
                break;
            case PartiallyComplete:
            case NotFoundSettings:
            case ConnectRetry:
            case ConnectError:
            case AuIdChangedError:
            case DeviceTimeSettingError:
            case OtherError:
                AnalyticsTracker
                        .trackScreenViewIndexed("Wi-Fi情報_IDPW管理誘導_エラー画面（Androidのみ）",
                                27,
                                getErrorMessage());
                break;
        }
    }

    private String getErrorMessage() {
        // Running and Complete yield null. PartiallyComplete also yields null if errorDetail was
        // never filled.
        String message = null;

        switch (screenState) {
            case PartiallyComplete:
                message = errorDetail;
                break;
            case NotFoundSettings:
                message = "復元対象不明";
                break;
            case ConnectRetry:
                message = "通信失敗";
                break;
            case ConnectError:
                message = "現在利用不可";
                break;
            case AuIdChangedError:
                message = "au ID変更";
                break;
            case DeviceTimeSettingError:
                message = "端末時刻変更";
                break;
            case OtherError:
                message = errorCode;
                break;
        }
        return message;
    }

    /**
     * Stores the state, clears the previous layout, draws the new one, then reports it. The UI
     * parts run inside a try block, so a failure while drawing is only logged, while screenState
     * already holds the new value.
     */
    private void setScreenState(RestoreScreenState state) {
        DataDefenderToolbar toolbar = getToolbar();
        // Returning here leaves screenState unchanged, so a result that arrives without a view
        // keeps the previous screen state.
        if ((toolbar == null) || (binding == null)) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManagerSafely();
        if (fragmentManager == null) {
            return;
        }

        try {
            DebugLog.debug("screen mode : " + state.name());
            screenState = state;
            // resetScreen hides both buttons and empties the text, so each case below shows only
            // the buttons it needs.
            resetScreen();
            switch (screenState) {
                case Running:
                    toolbar.setTitle(R.string.data_d15__handover_title_running);
                    showViewSafely();
                    break;
                case Complete:
                    toolbar.setTitle(R.string.data_d15_handover_title_complete);
                    binding.descriptionText.setText(R.string.data_d15_complete_desc);
                    binding.nextButton.setVisibility(View.VISIBLE);
                    binding.nextButton.setText(R.string.data_d15_complete_btn);
                    binding.backButton.setVisibility(View.VISIBLE);
                    binding.backButton.setText(R.string.button_bottom_cancel);
                    break;
                case PartiallyComplete:
                    toolbar.setTitle(R.string.data_d15_handover_title_partially_complete);

                    String desc =
                            getString(R.string.data_d15_partially_complete_desc, errorCode);
                    binding.descriptionText.setText(desc);

                    binding.nextButton.setVisibility(View.VISIBLE);
                    binding.nextButton.setText(R.string.data_d15_partially_complete_btn);
                    binding.backButton.setVisibility(View.VISIBLE);
                    binding.backButton.setText(R.string.button_bottom_cancel);
                    break;
                case NotFoundSettings:
                    toolbar.setTitle(R.string.data_d15_handover_title_error);
                    binding.descriptionText.setText(R.string.data_d15_not_fount_desc);
                    binding.backButton.setVisibility(View.VISIBLE);
                    binding.backButton.setText(R.string.button_bottom_cancel);
                    break;
                case ConnectRetry:
                    // The toolbar is hidden only while the retry dialog is up; the next
                    // resetScreen makes it visible again.
                    toolbar.setVisibility(View.GONE);
                    // Dialog id 1001 must match the id that getCallback switches on.
                    MessageDialogFragment3.newTitledInstance(
                            R.string.data_d6_title, R.string.data_d6_message,
                            R.string.data_d6_yes, R.string.dialog_cancel,
                            WifiIdPwRestoreFragment.this, 1001)
                            .show(fragmentManager, TAG);
                    break;
                case ConnectError:
                    // A stack trace is logged only when ConnectError is reached while retries
                    // remain, meaning not by using them up.
                    if (retryCount > 0) {
                        DebugLog.stackTrace(new Throwable(), "unknown error !!");
                    }
                    toolbar.setTitle(R.string.data_d15_handover_title_error);
                    binding.descriptionText.setText(R.string.data_d15_connect_error_desc);

                    binding.backButton.setVisibility(View.VISIBLE);
                    binding.backButton.setText(R.string.button_bottom_cancel);
                    break;
                case AuIdChangedError:
                    toolbar.setTitle(R.string.data_d15_handover_title_auidchanged_error);
                    binding.descriptionText.setText(R.string.data_d15_auidchanged_desc);
                    binding.backButton.setVisibility(View.VISIBLE);
                    binding.backButton.setText(R.string.data_d15_auidchanged_btn);
                    break;
                case DeviceTimeSettingError:
                    toolbar.setTitle(R.string.data_d15_handover_title_error);
                    // The description carries a clickable span that opens the system date
                    // settings, and the movement method makes the span receive taps.
                    binding.descriptionText.setText(createDateSettingLink());
                    binding.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
                    binding.nextButton.setVisibility(View.VISIBLE);
                    binding.nextButton.setText(R.string.data_d15_time_settings_btn);
                    binding.backButton.setVisibility(View.VISIBLE);
                    binding.backButton.setText(R.string.button_bottom_cancel);
                    break;
                case OtherError:
                    toolbar.setTitle(R.string.data_d15_handover_title_error);

                    String desc1 =
                            getString(R.string.data_d15_other_error_desc, errorCode);
                    binding.descriptionText.setText(desc1);

                    binding.backButton.setVisibility(View.VISIBLE);
                    binding.backButton.setText(R.string.button_bottom_cancel);
                    break;
            }

            // Reporting follows drawing, so analytics reflects the state that was actually stored.
            reportResult();
        } catch (Throwable th) {
            DebugLog.error(th);
        }
    }

    /**
     * Makes the toolbar visible, clears the description, hides both buttons, then calls
     * dismissSafely before the next state is drawn.
     */
    private void resetScreen() {
        View rootView = getToolbar();

        if ((rootView == null) || (binding == null)) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);

        binding.descriptionText.setText("");
        binding.nextButton.setVisibility(View.GONE);
        binding.backButton.setVisibility(View.GONE);

        dismissSafely();
    }

    /**
     * Wraps each match of the literal pattern in a clickable span that opens the system date
     * settings, coloured as a link without underline. If the resource text has no match, plain
     * text is returned.
     */
    private SpannableString createDateSettingLink() {
        SpannableString spannableString = new SpannableString(getString(R.string.data_d15_time_settings_desc));
        Matcher matcher = Pattern.compile("こちら").matcher(spannableString);
        while (matcher.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    WifiIdPwRestoreFragment.this.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(WifiIdPwRestoreFragment.this.getResources().getColor(R.color.font_link));
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    // Clickable Views

    private void onNextClick(View view) {
        onNextAction();
    }

    /**
     * Complete and PartiallyComplete open TopActivity, and DeviceTimeSettingError runs the restore
     * again. Other states do nothing, and their next button is hidden anyway.
     */
    public void onNextAction() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        switch (screenState) {
            case Complete:
                // Complete logs the click and then falls through, sharing PartiallyComplete's
                // navigation.
                AnalyticsTracker.trackEvent("【Click】Wi-Fi情報_IDPW管理誘導_登録完了（Androidのみ）",
                        "【登録情報を確認する】", null);
            case PartiallyComplete:
                Intent intent = new Intent(activity, TopActivity.class);
                // The extra is set on the intent and CLEAR_TOP reuses an existing TopActivity in
                // the task.
                intent.putExtra("TRANS_ID_PW", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
            case DeviceTimeSettingError:
                // After the user changes the clock, a new token request starts the whole restore
                // again.
                requestToken(false, -100, null);
                break;
        }
    }

    private void onBackClick(View view) {
        onBackAction();
    }

    /**
     * Most states finish the activity, while AuIdChangedError restarts from LaunchActivity and
     * closes every activity of the task's affinity. Running and ConnectRetry do nothing, since
     * their back button is hidden.
     */
    public void onBackAction() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        switch (screenState) {
            case Complete:
                // Complete logs the click, then falls through to finishActivity.
                AnalyticsTracker.trackEvent(
                        "【Click】Wi-Fi情報_IDPW管理誘導_登録完了（Androidのみ）",
                        "【復元完了画面に戻る】", null);
            case PartiallyComplete:
            case NotFoundSettings:
            case ConnectError:
            case DeviceTimeSettingError:
            case OtherError:
                finishActivity();
                break;
            case AuIdChangedError:
                Intent intent = new Intent(activity, LaunchActivity.class);
                startActivity(intent);
                activity.finishAffinity();
                break;
        }
    }

}
