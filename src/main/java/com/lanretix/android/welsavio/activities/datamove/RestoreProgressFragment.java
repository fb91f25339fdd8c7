/*
 * Shows the live progress of a cloud restore that runs in a bound service and hands off to a
 * result, Wi-Fi interrupt or error screen when it ends. The factories put the restore type, target
 * info and device data into the arguments and the media list into DataPassingPreferences. onAttach
 * reads the arguments, and onCreate binds the service. Once connected, the fragment registers
 * restoreListener and requests a token, and onTokenResult starts either a media download (type 2)
 * or a module restore. Service callbacks are filtered by processCode and posted to the UI thread
 * to update per-module rows and the overall bar. Outcomes that arrive while the fragment is not
 * resumed are kept in fields and replayed from onResume.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.backup.modules.ModuleType;
import app.backupmode.CloudAwareProcess;
import app.ui.binding.ProgressScrollBinding;
import app.ui.binding.StoreTargetCloudRunningItemBinding;
import app.ui.binding.StoreTargetItemBinding;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.GlideImageLoader;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.DataPassingPreferences;
import com.lanretix.android.welsavio.preferences.ProcessResult;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.RestoreProcessService2;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.events.CloudMediaRestoreFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.FinishEvent;
import com.lanretix.android.welsavio.services.modules.events.ProgressUpdateEvent;
import com.lanretix.android.welsavio.services.modules.events.StartEvent;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.StoreTargetCloudRunningItemView;
import com.lanretix.android.welsavio.views.StoreTargetItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback provider for MessageDialogFragment3 dialogs, which getCallback handles, and
 * supplies the listener for the token error dialog through getMessageDialogListener.
 */
public class RestoreProgressFragment extends BaseScreenFragment implements MessageDialogFragment3.CallbackProvider, MessageDialogFragment.ToolbarProvider {

    /**
     * Tag under which showRestoreResult places the WifiInterruptFragment.
     */
    public static final String FRAGMENT_TAG = "u1";

    /**
     * Identifies the restore run. It is taken from the first event when still null, and any event
     * carrying a different code makes the fragment exit. It is saved across recreation so
     * resumeFromPreferences can load the stored result for this run.
     */
    private String processCode;
    /**
     * Read from the arguments in onAttach. Its module order drives the rows and the module names
     * sent to the service, and its total length drives updateProgress. newCloudInstance does not
     * set it, so it is null for type 2.
     */
    private BRTargetFileInfo targetInfo;
    /**
     * Non-null only between onServiceConnected and disconnect or unbind. It is the handle used to
     * register and remove restoreListener.
     */
    private RestoreProcessService2 restoreService;
    /**
     * Holds the result of bindService, so unbindService is called only for a binding that actually
     * succeeded.
     */
    private boolean serviceBound = false;

    // Type 2 restores individually selected cloud media; any other type restores the chosen modules.
    private int restoreType = 0;
    /**
     * Set in onCreateView and cleared in onDestroyView. Helpers that touch views return early
     * while it is null.
     */
    ProgressScrollBinding binding = null;

    /**
     * With restoreCanceled, records a setSilent outcome that arrived while the fragment was not
     * resumed, so resumeFromPreferences can show it later.
     */
    private boolean restoreFinished = false;
    private boolean restoreCanceled = false;
    /**
     * Last MessageDialogFragment3 shown. While it is still added, resumeFromPreferences does
     * nothing, so a replayed outcome does not stack on an open dialog.
     */
    private MessageDialogFragment3 currentDialog;
    /**
     * Running rows keyed by module, built for non-type-2 restores, so each start, progress or
     * finish event can find the row it belongs to.
     */
    private HashMap<ModuleType, StoreTargetCloudRunningItemView> runningViews;
    private DeviceInfo extraDeviceData;
    /**
     * CloudBrowseMedia items selected for a type 2 restore. buildItemViews counts them by isVideo
     * to size the image and video rows.
     */
    private List mediaList;
    /**
     * Counts CloudMediaRestoreFinishEvents that reported failure for images; failedVideoCount does
     * the same for videos. Both are passed to the result screens.
     */
    private int failedImageCount;
    private int failedVideoCount;
    /**
     * Set when WIFI_ERROR arrives while not resumed. resumeFromPreferences checks it before any
     * other outcome.
     */
    private boolean wifiError;

    /**
     * Connects the bound service to this fragment: it registers the listener and decides whether
     * to start the restore, or removes the listener when the service goes away.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the service interface. A null result leaves the
            // fragment without a service and without a listener.
            restoreService = RestoreProcessService2.RestoreProcessStub.asInterface(service);
            if(restoreService == null) {
                return;
            }

            try {
                restoreService.setCallback(restoreListener);
            } catch (Throwable e) {
                DebugLog.logError(e);
            }

            // The callback is registered even when getActivity() is null; only the start decision is
            // skipped.
            if(getActivity() == null) {
                return;
            }

            try {
                // If isPackageRestorable returns true for the CLOUD_RESTORE name, the screen
                // closes. Otherwise a token is requested without clearing, and onTokenResult then
                // starts the run.
                if (restoreService.isPackageRestorable(CloudAwareProcess.CloudProcessType.CLOUD_RESTORE.name())) {
                    exitRestore();
                } else {
                    fetchToken(false);
                }
            } catch (Throwable e) {
                DebugLog.logError(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if(restoreService == null) {
                return;
            }

            try {
                // Unregisters before dropping the reference, so the service stops calling into
                // this fragment.
                restoreService.removeCallback(restoreListener);
            } catch (Throwable e) {
                DebugLog.logError(e);
            }

            restoreService = null;
        }
    };

    /**
     * Binder callback for service events. onStart, onProgress and onFinish adopt or compare
     * processCode on the calling thread, then post the view work to the UI thread. onError posts
     * first and compares inside handleError.
     */
    private final IProcessServiceCallback.Stub restoreListener = new IProcessServiceCallback.Stub() {
        @Override
        public void onStart(StartEvent event) {
            DebugLog.log(event.getModuleTypes().name());
            if (RestoreProgressFragment.this.getActivity() == null) {
                return;
            }
            // Example: with processCode null, a StartEvent with code "A" sets it to "A" and
            // updates the row. A later event with code "B" calls exitRestore instead.
            if (processCode == null) {
                processCode = event.getProcessCode();
            }
            if (processCode.equals(event.getProcessCode())) {
                runOnUiThreadSafely(() -> handleStart(event));
            } else {
                exitRestore();
            }
        }

        // Runs on the UI thread and primes the module's row as that module begins.
        private void handleStart(StartEvent event) {
            if (RestoreProgressFragment.this.getActivity() == null) {
                return;
            }
            ModuleType moduleTypes = event.getModuleTypes();
            if (runningViews != null) {
                StoreTargetCloudRunningItemView view = runningViews.get(moduleTypes);
                if(view != null) {
                    // Image and video rows count items, so they take the event's count. Other rows
                    // take the event size as their max and restart at 0, replacing the total
                    // length set in buildItemViews.
                    if(ModuleType.IMAGE.equals(moduleTypes) || ModuleType.VIDEO.equals(moduleTypes)) {
                        view.updateProgress(event.getCount(), processCode);
                    } else {
                        view.setMax(event.getSize());
                        view.updateProgress(0, processCode);
                    }
                }
            }
            dismissSafely();
        }

        @Override
        public void onFileInfo(BRTargetFileInfo info, String s) {

        }

        @Override
        public void onFileInfoPair(BRTargetFileInfo target, String random, String para) {

        }

        @Override
        public void onProgress(ProgressUpdateEvent event) {
            if (RestoreProgressFragment.this.getActivity() == null) {
                return;
            }

            // Type 2 ignores progress events. Its bar moves only through the per-item finish
            // events in handleFinish.
            if(restoreType == 2) {
                return;
            }

            DebugLog.log(event.getModuleTypes().name());
            if(processCode == null) {
                processCode = event.getProcessCode();
            }
            if(processCode.equals(event.getProcessCode())) {
                runOnUiThreadSafely(() -> handleProgress(event));
            } else {
                exitRestore();
            }
        }

        // Updates the module's row from the event and, except for the address book, the overall
        // bar.
        private void handleProgress(ProgressUpdateEvent event) {
            if(RestoreProgressFragment.this.getActivity() == null) {
                return;
            }
            ModuleType moduleTypes = event.getModuleTypes();
            StoreTargetCloudRunningItemView view = runningViews.get(moduleTypes);
            if(view != null) {
                if(ModuleType.IMAGE.equals(moduleTypes) || ModuleType.VIDEO.equals(moduleTypes)) {
                    view.updateProgress(event.getCount(), processCode);
                } else {
                    // Non-media rows are rescaled on every progress event, because the event
                    // carries its own max together with the progress.
                    view.setMax(event.getMaxProgress());
                    view.updateProgress(event.getProgress(), processCode);
                }
            }
            // Address book progress moves only its row here. Its share of the overall bar is
            // applied when its FinishEvent arrives.
            if(!moduleTypes.equals(ModuleType.ADDRESS_BOOK)) {
                updateProgress(event.getTotalProgress());
            }
        }

        @Override
        public void setSilent(boolean isSilent) {
            DebugLog.log("isCanceled=" + isSilent);
            // The flag is passed on as handleCancel's isCanceled. If it is true, the stop
            // confirmation is shown before the result screen.
            runOnUiThreadSafely(() -> handleCancel(isSilent));
        }

        private void handleCancel(boolean isCanceled) {
            if(RestoreProgressFragment.this.getActivity() == null) {
                return;
            }

            // When isResumed() is false, the outcome is only recorded. resumeFromPreferences replays it
            // from onResume through restoreFinished and restoreCanceled.
            if(RestoreProgressFragment.this.isResumed()) {
                // When the run was canceled, the stop confirmation dialog and the result screen
                // are both shown, one after the other.
                if(isCanceled) {
                    showStopConfirmation();
                }
                showResultScreen();
            } else {
                restoreFinished = true;
                restoreCanceled = isCanceled;
            }
        }

        @Override
        public void onFinish(FinishEvent event) {
            DebugLog.log(event.getModuleTypes().name());
            if (RestoreProgressFragment.this.getActivity() == null) {
                return;
            }
            if(processCode == null) {
                processCode = event.getProcessCode();
            }
            if(processCode.equals(event.getProcessCode())) {
                runOnUiThreadSafely(() -> handleFinish(event));
            } else {
                exitRestore();
            }
        }

        // Type 2 handles one finish event per media item and updates the success rows and failure
        // counts. Other types complete the module's row and, for the address book, the overall
        // bar.
        private void handleFinish(FinishEvent event) {
            if(RestoreProgressFragment.this.getActivity() == null) {
                return;
            }

            if(restoreType == 2) {
                if(event instanceof CloudMediaRestoreFinishEvent) {

                    CloudMediaRestoreFinishEvent finishEvent =
                            (CloudMediaRestoreFinishEvent) event;
                    CloudBrowseMedia browseMedia =
                            finishEvent.getBrowseMedia();
                    if(browseMedia != null) {
                        // Items that are not videos count as images, matching how buildItemViews
                        // splits the list into rows. Example: three images where one fails add two
                        // image successes and leave failedImageCount at 1.
                        if(browseMedia.isVideo()) {
                            if (finishEvent.isSuccess()) {
                                StoreTargetItemView view =
                                    findItemView(ModuleType.VIDEO);
                                if(view != null) {
                                    view.updateSuccess(BackupTarget.VIDEO);
                                }
                            } else {
                                failedVideoCount ++;
                            }
                        } else {
                            if(finishEvent.isSuccess()) {
                                StoreTargetItemView view =
                                    findItemView(ModuleType.IMAGE);
                                if(view != null) {
                                    view.updateSuccess(BackupTarget.IMAGE);
                                }
                            } else {
                                failedImageCount ++;
                            }
                        }

                    }
                }
                // Every item finish, success or failure, moves the type 2 bar to the total
                // reported by the event.
                updateProgress(event.getTotalProgress());
                return;
            }

            ModuleType moduleTypes = event.getModuleTypes();
            StoreTargetCloudRunningItemView view = runningViews.get(moduleTypes);
            if(view != null) {
                // Image and video rows jump to the event's total count. Other rows are filled to
                // 100 of 100 only when isIncomplete is true; otherwise they keep their last
                // progress.
                if(ModuleType.IMAGE.equals(moduleTypes) || ModuleType.VIDEO.equals(moduleTypes)) {
                    view.updateProgress(event.getTotalCount(), processCode);
                } else {
                    if(event.isIncomplete()) {
                        view.setMax(100);
                        view.updateProgress(100, processCode);
                    }
                }
            }
            // Mirrors handleProgress: only the address book's finish moves the overall bar.
            if(moduleTypes.equals(ModuleType.ADDRESS_BOOK)) {
                updateProgress(event.getTotalProgress());
            }
        }

        @Override
        public void onError(ErrorEvent event) {
            DebugLog.log(event.getModuleTypes().name());
            runOnUiThreadSafely(() -> handleError(event));
        }

        // On the UI thread, checks processCode, routes a Wi-Fi error to the interrupt screen, and
        // routes valid error codes to an error dialog plus the result screen.
        private void handleError(ErrorEvent event) {
            if(RestoreProgressFragment.this.getActivity() == null) {
                return;
            }
            if(processCode == null) {
                processCode = event.getProcessCode();
            }

            if(!processCode.equals(event.getProcessCode())) {
                exitRestore();
                return;
            }

            // A Wi-Fi error leads to WifiInterruptFragment rather than the result screen. It is
            // deferred through wifiError when not resumed.
            if(TextUtils.equals("WIFI_ERROR", event.getErrorCode())) {
                if(RestoreProgressFragment.this.isResumed()) {
                    showRestoreResult();
                } else {
                    wifiError = true;
                }
                return;
            }

            // Error codes that fail isValidErrorCode, or that arrive while isResumed() is false, get no
            // dialog and no result screen here.
            if(RestoreProgressFragment.this.isResumed() && ErrorEvent.isValidErrorCode(event.getErrorCode())) {
                // The error dialog is shown first and the result screen placed after it. BU-03
                // also sends an analytics event.
                showErrorDialog(event.getErrorCode());
                if(event.getErrorCode().equals("BU-03")) {
                    AnalyticsTracker.logAndTrackEvent("【Imp】auサーバーから戻す＿完了（エラーあり）", "【復元実行中検知エラー】", "ローバッテリー");
                }
                showResultScreen();
            }
        }
    };

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created if it is not already running. The
     * Intent names RestoreProcessService, while the binder is read as RestoreProcessService2.
     */
    private void bindRestoreService() {
        final Context context = getActivity();
        if(context == null) {
            return;
        }
        serviceBound = context.bindService(new Intent(context, RestoreProcessService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Replays an outcome that was missed while events could not be shown. This step is skipped
     * while currentDialog is set and isAdded() is true.
     */
    private void resumeFromPreferences() {

        final FragmentActivity activity = getActivity();

        if(activity == null || (currentDialog != null && currentDialog.isAdded())) {
            return;
        }

        // A missing stored result for this processCode closes the screen.
        ProcessResult result = CloudBackupPrefs.getInstance(activity).loadManualRestoreInfoWithResults(processCode);
        if(result == null) {
            exitRestore();
            return;
        }

        if(wifiError) {
            showRestoreResult();
            return;
        }

        // Completion can come from the stored result or from restoreFinished, and cancellation
        // from either source. Example: a stored result that is not completed, with restoreFinished
        // and restoreCanceled both true, gives the stop confirmation and then the result screen.
        // If neither source shows completion, nothing happens and the screen waits for more
        // events.
        if(result.isCompleted() || restoreFinished) {
            if(result.isCanceled() || restoreCanceled) {
                showStopConfirmation();
            }
            if(result.hasErrorCode() && ErrorEvent.isValidErrorCode(result.getErrorCode())) {
                showErrorDialog(result.getErrorCode());
            }
            showResultScreen();
        }
    }

    /**
     * Unbinds first so no further events reach this fragment, then shows the Wi-Fi interrupt
     * screen with the type 2 counts when they apply.
     */
    private void showRestoreResult() {
        final FragmentManager manager = getFragmentManagerSafely();
        if(manager == null) {
            return;
        }
        unbindRestoreService();

        Bundle arguments = new Bundle();

        if(restoreType == 2) {
            StoreTargetItemView view =
                    findItemView(ModuleType.IMAGE);
            if(view != null) {
                arguments.putInt("key_image_count",
                    view.getSuccessCount());
                arguments.putInt("key_image_total_count",
                        view.getTotalCount());
                arguments.putInt("key_failed_image", failedImageCount);
            }
            view = findItemView(ModuleType.VIDEO);
            if(view != null) {
                arguments.putInt("key_video_count",
                    view.getSuccessCount());
                arguments.putInt("key_video_total_count",
                        view.getTotalCount());
                arguments.putInt("key_failed_video", failedVideoCount);
            }
        }

        WifiInterruptFragment fragment =
                WifiInterruptFragment.newInstance(restoreType,
                        processCode, targetInfo, arguments);
        FragmentTransaction transaction = manager.beginTransaction();
        // Type 2 adds the screen over the media container and keeps this fragment underneath.
        // Other types replace the whole content. Both are put on the back stack.
        if(restoreType == 2) {
            transaction.add(R.id.media_container,
                    fragment, FRAGMENT_TAG);
        } else {
            transaction.replace(android.R.id.content, fragment, FRAGMENT_TAG);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void exitRestore() {
        if(getActivity() == null) {
            return;
        }

        unbindRestoreService();

        finishActivity();
    }

    /**
     * Type 2 holds at most an image row followed by a video row. If child 0 is not of the
     * requested type by name, child 1 is returned. Example: with only videos selected, asking for
     * IMAGE finds a VIDEO row at index 0 and gets null from index 1.
     */
    private StoreTargetItemView findItemView(ModuleType moduleType) {
        if(binding == null) {
            return null;
        }
        StoreTargetItemView view = (StoreTargetItemView)
                binding.bodyLayout.getChildAt(0);
        if(!view.getModuleType().name().equals(moduleType.name())) {
            view = (StoreTargetItemView)
                    binding.bodyLayout.getChildAt(1);
        }
        return view;
    }

    /**
     * Hides the back and refresh buttons, in line with the back key being blocked by
     * handleKeyEvent.
     */
    private void initToolbar() {
        DataDefenderToolbar forRestore = setupToolbar();

        if(forRestore == null) {
            return;
        }

        forRestore.setTitle(getString(R.string.restore_title));
        forRestore.setBackButtonVisible(false);
        forRestore.setRefreshButtonVisible(false);
    }

    /**
     * Clears and rebuilds the rows from restoreType, mediaList or targetInfo, then resets the
     * overall bar to 0 of 100.
     */
    private void buildItemViews() {
        FragmentActivity activity = getActivity();

        if(activity == null) {
            return;
        }

        if(binding == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);

        GlideImageLoader
            .loadImage(this,
                binding.icon,
                R.drawable.ic_restore);

        binding.bodyLayout.removeAllViews();

        if(restoreType == 2) {

            int imageCount = 0;
            int videoCount = 0;

            for (CloudBrowseMedia media : (List<CloudBrowseMedia>) mediaList) {
                if (media.isVideo()) {
                    videoCount ++;
                } else {
                    imageCount ++;
                }
            }

            // A row is created only for a media kind that has at least one item. Image rows come
            // first, which findItemView relies on.
            if(imageCount > 0) {
                StoreTargetItemBinding itemBinding = StoreTargetItemBinding.inflate(inflater, binding.bodyLayout, false);
                StoreTargetItemView view = itemBinding.getRoot();

                view.bindTarget(BackupTarget.IMAGE,
                    imageCount);

                binding.bodyLayout.addView(view);
            }

            if(videoCount > 0) {
                StoreTargetItemBinding itemBinding = StoreTargetItemBinding.inflate(inflater, binding.bodyLayout, false);
                StoreTargetItemView view = itemBinding.getRoot();
                view.bindTarget(BackupTarget.VIDEO,
                    videoCount);

                binding.bodyLayout.addView(view);
            }
        } else {

            // One running row per module in targetInfo order, each registered in runningViews for
            // later events.
            runningViews = new HashMap<>(targetInfo.getOrder().size());

            for(ModuleType module : (List<ModuleType>) targetInfo.getOrder()) {

                BackupTarget target = BackupTarget.valueOfModuleType(module);
                BRInfo info = targetInfo.getInfo(module);

                StoreTargetCloudRunningItemBinding itemBinding = StoreTargetCloudRunningItemBinding.inflate(inflater, binding.bodyLayout, false);
                StoreTargetCloudRunningItemView view = itemBinding.getRoot();

                long max;
                // Image and video rows are scaled by item count. Other rows take the targetInfo
                // total length as their max.
                if (ModuleType.IMAGE.equals(module) || ModuleType.VIDEO.equals(module)) {
                    // Example: an IMAGE module with count 120 gets max 120, so an event count of
                    // 60 fills the row halfway.
                    max = info.getCount();
                } else {
                    max = targetInfo.getTotalLength();
                }

                view.bindWithMax(target, false, info, max);
                runningViews.put(module, view);
                binding.bodyLayout.addView(view);
                // The APP_SETTINGS row still receives events through runningViews, but it is never
                // visible.
                if(module.equals(ModuleType.APP_SETTINGS)) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        binding.progress.setMax(100);
        updateProgress(0);

        dismissSafely();
    }

    /**
     * Consumes the back key on ACTION_DOWN and shows a toast, so the user cannot leave by pressing
     * back. Other keys return false.
     */
    private boolean handleKeyEvent(final View view, final int keyCode, final KeyEvent event) {
        boolean result =  false;
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentActivity activity = getActivity();
            if(activity == null) {
                return result;
            }
            result = true;
            Toast.makeText(activity, R.string.back_button_press_error,
                    Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private void onCancelClicked(final View view) {
        onCancelRequested();
    }

    /**
     * errorCode 0 means a token was obtained, and the matching restore is started. Any other code
     * is turned into AlmlErrorInfo, which shows a dialog only when hasAnyError is true.
     */
    private void onTokenResult(int errorCode, final String token, final String reservedId, final Map messageMap) {

        final FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }

        DebugLog.log("ALML:トークン取得" + errorCode);
        // Only whether a token exists is logged, never its value.
        DebugLog.log("ALML:トークン:" + (token != null ? "****" : null));
        DebugLog.log("ALML:osVersion:" + Build.VERSION.RELEASE);
        if(errorCode == 0) {
            DebugLog.log("SUCCESS!!");
            if(restoreType == 2) {
                RestoreProcessService.startMediaDownload(activity, token);
            } else {
                // The service receives module names as strings, in targetInfo order.
                ArrayList<String> orderNames = new ArrayList<>(targetInfo.getOrder().size());
                for(ModuleType moduleType : (List<ModuleType>) targetInfo.getOrder()) {
                    orderNames.add(moduleType.name());
                }

                if(!orderNames.contains(ModuleType.ADDRESS_BOOK.name())) {
                    dismissSafely();
                }
                RestoreProcessService.startCloudRestore(activity, orderNames, token, extraDeviceData, targetInfo);
            }
        } else {

            AlmlErrorInfo errorInfo = new AlmlErrorInfo(requireContext(),
                1, errorCode, messageMap);
            if (errorInfo.hasAnyError()) {
                DebugLog.log("error!!");
                final FragmentManager fragmentManager = getFragmentManagerSafely();
                if (fragmentManager == null) {
                    return;
                }
                // The dialog's listener, from getMessageDialogListener, either retries the token
                // request or finishes the activity.
                MessageDialogFragment dialog =
                    MessageDialogFragment.
                        newInstance(activity, errorInfo, this,
                            1);
                dialog.show(fragmentManager);
            }
        }
    }

    /**
     * Writes an empty media list, which replaces whatever DataPassingPreferences held, then puts
     * the type, target info and device data into the arguments.
     */
    public static RestoreProgressFragment newInstance( final Context context, final int restoreType, final DeviceInfo extraDeviceData, final BRTargetFileInfo info) {
        RestoreProgressFragment fragment = new RestoreProgressFragment();
        fragment.storeMediaList(context, new ArrayList());

        Bundle arguments = new Bundle();
        arguments.putParcelable("targetInfo",  info);
        arguments.putInt("type", restoreType);
        arguments.putSerializable("key_extra_device_data", extraDeviceData);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The list has no place in the arguments, so storeMediaList also writes it to
     * DataPassingPreferences. onCreate reads it back from there after recreation.
     */
    public static RestoreProgressFragment newCloudInstance(final Context context, final List mediaList) {
        RestoreProgressFragment fragment = new RestoreProgressFragment();
        fragment.storeMediaList(context, mediaList);

        Bundle arguments = new Bundle();
        arguments.putInt("type", 2);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        initToolbar();
        buildItemViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Bundle arguments = getArguments();
        if(arguments != null) {
            restoreType      = arguments.getInt("type",  0);
            targetInfo       = (BRTargetFileInfo) arguments.getParcelable("targetInfo");
            extraDeviceData  = (DeviceInfo) arguments.getSerializable("key_extra_device_data");
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // A saved bundle means recreation. processCode and mediaList are restored so onResume can resume
        // and the views can be rebuilt.
        if(bundle != null) {
            processCode = bundle.getString("mProcessCode");
            mediaList =
                DataPassingPreferences.create(requireActivity())
                    .getCloudBrowseMedia();
        }
        // The connection may arrive before the views exist. The start decision in
        // onServiceConnected needs only the activity.
        bindRestoreService();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = ProgressScrollBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.toolbar.getRoot(), binding.rightLayout));

        // The root takes focus so its key listener sees the back key. A click on the title text
        // asks to cancel.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, keyEvent) -> handleKeyEvent(v, keyCode, keyEvent));
        binding.titleText.setOnClickListener(this::onCancelClicked);
        return view;
    }

    /**
     * Rows are dropped and the service unbound before super.onDestroy(), so late callbacks find no views.
     */
    @Override
    public void onDestroy() {
        if(runningViews != null) {
            runningViews.clear();
        }
        unbindRestoreService();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreenView((restoreType == 2) ? "個別画像戻す＿実行中" : "auサーバーから戻す＿実行中");
        if (processCode != null) {
            resumeFromPreferences();
        }
    }

    /**
     * processCode is saved so that, after recreation, onResume knows which stored result to resume.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString("mProcessCode", processCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * onType1 requests a token again without clearing, and onDefault finishes the activity.
     */
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {

            @Override
            public void onType3() {

            }

            @Override
            public void onType1(int requestCode, Bundle args) {
                fetchToken(false);
            }

            @Override
            public void onDefault() {
                finishActivity();
            }
        };
    }

    /**
     * Type 2 uses getParentFragmentManager() instead of the base manager. Any throwable becomes null, and every caller
     * returns early on null.
     */
    @Override
    public FragmentManager getFragmentManagerSafely() {
        try {
            return restoreType == 2 ?
                getParentFragmentManager() :
                super.getFragmentManagerSafely();
        } catch (Throwable e) {
            DebugLog.logException(e);
            return null;
        }
    }

    /**
     * The clear flag goes straight to requestToken. Every call in this class passes false.
     */
    private void fetchToken(final boolean clear) {

        final FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }

        showViewSafely();
        new AlmlClientWrapper()
            .requestToken(activity, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(), (errorCode, authToken, reservedId, messageMap) -> {
                RestoreProgressFragment.this.onTokenResult(errorCode, authToken, reservedId, messageMap);
            }, clear);
    }

    /**
     * Request code 0 belongs to the cancel dialog from showCancelDialog. A positive answer on it
     * stops the service, and the outcome then returns through the listener. Other request codes
     * only clear currentDialog.
     */
    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onDialogCancelled(int which, Bundle args) {
                currentDialog = null;
            }

            @Override
            public void onPositive(int which, Bundle args) {
                if(which == 0) {
                    AnalyticsTracker.trackEvent("【Click】auサーバーから戻す＿実行中", "【中止】", null);
                    final FragmentActivity activity = getActivity();
                    if(activity != null) {
                        RestoreProcessService.stop(activity);
                    }
                } else {
                    currentDialog = null;
                }
            }

            @Override
            public void onNegative(int which, Bundle args) {

            }

            @Override
            public void onNeutral(int which, Bundle args) {

            }
        };
    }

    /**
     * Informational dialog with request code 1 and no callback target.
     */
    private void showStopConfirmation() {
        final FragmentManager manager = getFragmentManagerSafely();
        if(manager == null) {
            return;
        }

        currentDialog =
            MessageDialogFragment3.
                newMessagePositiveTargetInstance(R.string.stop_restore_text, R.string.ok_button, null, 1);
        currentDialog.show(manager, MessageDialogFragment3.TAG);
    }

    /**
     * Uses this fragment as callback target with request code 0, so getCallback's onPositive stops
     * the restore.
     */
    private void showCancelDialog() {
        final FragmentManager manager = getFragmentManagerSafely();
        if(manager == null) {
            return;
        }

        currentDialog =
            MessageDialogFragment3.
                newMessageNegativeInstance(R.string.backup_cancel_message,
                        R.string.stop_button, R.string.button_cancel, this, 0);
        currentDialog.show(manager, MessageDialogFragment3.TAG);
    }

    /**
     * currentDialog is dismissed only when getId() is 0, before the result screen is placed.
     */
    private void showResultScreen() {
        if(currentDialog != null && currentDialog.getId() == 0) {
            currentDialog.dismiss();
        }

        Bundle arguments = new Bundle();

        // Type 2 passes per-kind totals, successes and failures to the result screen.
        if(restoreType == 2) {
            StoreTargetItemView view =
                findItemView(ModuleType.IMAGE);
            if(view != null) {
                arguments.putInt("key_image_total_count", view.getTotalCount());
                arguments.putInt("key_image_count", view.getSuccessCount());
                arguments.putInt("key_failed_image", failedImageCount);
            }
            view = findItemView(ModuleType.VIDEO);
            if(view != null) {
                arguments.putInt("key_video_total_count", view.getTotalCount());
                arguments.putInt("key_video_count", view.getSuccessCount());
                arguments.putInt("key_failed_video", failedVideoCount);
            }
        }

        // Type 2 uses getParentFragmentManager() directly, not the null-checked getFragmentManagerSafely.
        if(restoreType == 2) {
            FragmentManager manager =
                getParentFragmentManager();
            Fragment fragment =
                RestoreResultFragment.newInstance(restoreType, processCode, targetInfo, extraDeviceData, arguments);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.media_container, fragment, RestoreResultFragment.TAG);
            transaction.commit();
        } else {
            final FragmentManager manager = getFragmentManagerSafely();
            if (manager == null) {
                return;
            }
            Fragment fragment =
                    RestoreResultFragment.newInstance(restoreType, processCode, targetInfo, extraDeviceData, arguments);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(android.R.id.content, fragment, RestoreResultFragment.TAG);
            transaction.commit();
        }
    }

    /**
     * Maps error codes to messages. Example: "BU-06" gives the interrupt message, null gives the
     * generic restore error, and any other code gives the restore-finished text.
     */
    private void showErrorDialog(String errorCode) {
        final FragmentManager manager = getFragmentManagerSafely();
        if(manager == null) {
            return;
        }
        String message;
        if("BU-02".equals(errorCode)) {
            message = getString(R.string.err_unknown);
        } else if ("BU-03".equals(errorCode)) {
            message = getString(R.string.dialog_message_battery_empty);
        } else if ("BU-06".equals(errorCode)) {
            message = getString(R.string.err_data_mover_interrupt);
        } else if (errorCode == null) {
            message = getString(R.string.err_restore_execute);
        } else {
            message = getString(R.string.restore_finished);
        }

        currentDialog =
                MessageDialogFragment3.
                        newStringPositiveInstance(message,
                        R.string.ok_button, null, 1);
        currentDialog.show(manager, MessageDialogFragment3.TAG);
    }

    /**
     * Nothing happens unless a binding is held. Clearing restoreService and the bound flag first makes
     * repeated calls a no-op, so exit, result and onDestroy can all call this.
     */
    private void unbindRestoreService() {
        final Context context = getContext();
        if(context == null) {
            return;
        }

        if(restoreService != null) {
            try {
                restoreService.removeCallback(restoreListener);
            } catch (Throwable e) {
                DebugLog.logException(e);
            }
            
            restoreService = null;
        }
        if(serviceBound) {
            serviceBound = false;
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Outside type 2, a targetInfo total length of 0 forces the bar to 100 whatever value is passed;
     * for example, a call with 37 then shows "100%". Type 2 never reads targetInfo, which
     * newCloudInstance leaves unset.
     */
    private void updateProgress(int progress) {

        if(binding == null) {
            return;
        }

        if(restoreType != 2) {
            if(targetInfo.getTotalLength() == 0) {
                progress = 100;
            }
        }

        binding.progress.setProgress(progress);
        String percentage = progress + "%";
        binding.secondaryText.setText(percentage);
    }

    /**
     * Reached from the title text click. The analytics event is sent only for type 2, and both
     * types get the cancel dialog.
     */
    public void onCancelRequested() {
        if(restoreType == 2) {
            AnalyticsTracker.trackEvent("【Click】個別画像戻す＿実行中", "【中止】", null);
        }
        showCancelDialog();
    }

    /**
     * The field is what buildItemViews reads. The preferences copy is what onCreate reads back
     * after recreation.
     */
    public void storeMediaList(final Context context, final List mediaList) {
        DataPassingPreferences pref = DataPassingPreferences.create(context);
        pref.setCloudBrowseMedia(mediaList);
        this.mediaList = mediaList;
    }
}
