/*
 * Displays a running backup or media upload and follows its progress until it stops. onCreate
 * binds BackupProcessService. Once connected, the fragment registers backupCallback, then either
 * starts a run chosen by displayType or closes the screen if a cloud backup is already running.
 * Most callbacks adopt the first process code they see, close the screen on any other code, and
 * post view updates that fill per-module item views and one overall progress bar. When the run
 * stops while the fragment is resumed, the summary or result fragment opens at once; otherwise the
 * outcome is kept in fields and resumeBackupState replays it from onResume.
 */
package app.autobackup.ui;

import app.backup.modules.ModuleType;
import app.backupmode.CloudAwareProcess;
import app.ui.binding.ScrollFormBinding3;
import app.ui.binding.StoreTargetCloudRunningItemBinding;
import app.ui.binding.StoreTargetItemBinding;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.datamove.BackupResultFragment;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.GlideImageLoader;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.DataPassingPreferences;
import com.lanretix.android.welsavio.preferences.ProcessResult;
import com.lanretix.android.welsavio.preferences.ReviewPromoPrefs;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.services.AutoBackupAlarm;
import com.lanretix.android.welsavio.services.BackupProcessInterface;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.events.BackupErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.CloudMediaBackupFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.FinishEvent;
import com.lanretix.android.welsavio.services.modules.events.ProgressUpdateEvent;
import com.lanretix.android.welsavio.services.modules.events.StartEvent;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.StoreTargetCloudRunningItemView;
import com.lanretix.android.welsavio.views.StoreTargetItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Shows the progress of a running backup and reacts to the events of BackupProcessService.
 */
public class BackupProgressFragment extends BaseScreenFragment implements MessageDialogFragment3.CallbackProvider {

    /**
     * Used as the fragment tag when showResultScreen adds or replaces the result fragment.
     */
    public static final String TAG = AutoBackupSettingsFragment.class.getSimpleName();

    /**
     * Chosen by the factory methods: 0 from newInstance, 5 from newInstanceForCloud, 6 from
     * newInstanceForMediaList and 7 from newInstanceForRetry. Read from the arguments in onAttach
     * and overwritten from saved state in onCreate. It decides which run is started, which item
     * views are built and how each event is shown.
     */
    protected int displayType = 0;

    /**
     * Taken from the BackupErrorEvent in onError and passed on to both PreviewResultFragment and
     * BackupResultFragment.
     */
    private boolean errorOccurred = false;

    /**
     * Stays null until the first service event or until it is restored from saved state. Once set,
     * events carrying any other code close the screen. onResume calls resumeBackupState only while
     * this is non-null.
     */
    private String processCode;

    /**
     * Counts type 6 uploads that finished without success. Each is added in onFinishEvent, and
     * buildResultBundle reports the count.
     */
    private int failedVideoCount;

    private int failedImageCount;

    /**
     * Written to DataPassingPreferences by saveMediaList and read back in onAttach and onCreate.
     * Only type 6 reads it, to count images and videos.
     */
    private List mediaList;

    /**
     * completed and cancelled hold the outcome of a run that stopped while isResumed() was false.
     * resumeBackupState acts on them later.
     */
    private boolean completed = false;

    private boolean cancelled = false;

    /**
     * Set when a Wi-Fi error arrives while isResumed() is false. resumeBackupState then shows the result
     * screen.
     */
    private boolean wifiError;

    /**
     * Set from a valid error code in onError or resumeBackupState, with "none" used when that code
     * is null. It is passed to PreviewResultFragment.
     */
    private String errorCode = null;

    /**
     * Comes from the arguments and is absent for type 6. For types other than 5 and 6 it is
     * replaced once the run starts (see onServiceConnected), and it is then handed to
     * BackupResultFragment.
     */
    private BRTargetFileInfo targetInfo;

    /**
     * Null between onDestroyView and the next onCreateView. Every method that touches views checks
     * it first.
     */
    @Nullable
    private ScrollFormBinding3 binding;

    /**
     * Maps a ModuleType to the StoreTargetCloudRunningItemView that shows it. It is built by
     * populateItemViews for type 5 or by buildProgressViews when onFileInfo arrives. Event
     * handlers that need it return early while it is null.
     */
    private HashMap progressViews;

    /**
     * Holds the last stop or cancel dialog. resumeBackupState waits while it shows as a dialog,
     * and onDialogCancelled clears it.
     */
    private MessageDialogFragment3 messageDialog;

    private BackupProcessInterface backupService;

    /**
     * Set as soon as bindService is requested, so unbindBackupService can release the binding even
     * before onServiceConnected runs.
     */
    private boolean serviceBound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // asInterface can yield null for a null binder. In that case nothing is registered or
            // started.
            backupService = BackupProcessInterface.Stub.asInterface(service);
            if (backupService == null) {
                return;
            }
            try {
                // Registering before the run is started lets backupCallback receive the events of
                // the run begun below. A failure here is only logged, and the start still goes
                // ahead.
                backupService.registerCallback(backupCallback);
            } catch (Throwable t) {
                DebugLog.logError(t);
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                try {
                    // If a cloud backup is already running, this screen closes instead of starting
                    // a second run.
                    if (backupService.isBackupRunning(CloudAwareProcess.CloudProcessType.CLOUD_BACKUP.name())) {
                        closeScreen();
                    } else {
                        // Type 6 starts a media upload with false and type 7 with true. Every
                        // other type, 5 included, starts a cloud backup with the current device
                        // info and targetInfo.
                        if (displayType == 6) {
                            BackupProcessService.startCloudMediaUpload(activity, false);
                        } else if (displayType == 7) {
                            BackupProcessService.startCloudMediaUpload(activity, true);
                        } else {
                            BackupProcessService.startCloudBackup(activity, DeviceInfo.create(activity), targetInfo);
                        }
                        // For types other than 5 and 6, targetInfo is swapped for an empty
                        // BRTargetFileInfo once the run has started. onItemFinished then fills it
                        // only with modules that succeed, and their sizes add up in its total length.
                        // Type 5 keeps the passed-in object because its item views were sized from
                        // it.
                        if (displayType != 5 && displayType != 6) {
                            targetInfo = new BRTargetFileInfo();
                        }
                    }
                } catch (Throwable t) {
                    DebugLog.logError(t);
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // If the connection drops before a usable interface was obtained, there is nothing to
            // unregister.
            if (backupService == null) {
                return;
            }

            try {
                backupService.unregisterCallback(backupCallback);
            } catch (Throwable t) {
                DebugLog.logError(t);
            }
            backupService = null;
        }
    };


    /**
     * Creates a BackupProgressFragment object.
     *
     * @param targetInfo file info array of selected category
     * @return BackupProgressFragment object
     */
    public static BackupProgressFragment newInstance(Context context, BRTargetFileInfo targetInfo) {

        // Creates the plain backup variant, type 0. It stores an empty media list so that onAttach
        // does not read an older list back from preferences.
        final BackupProgressFragment f = new BackupProgressFragment();

        final Bundle args = new Bundle();

        args.putParcelable("targetInfo", targetInfo);
        args.putInt("type", 0);

        // The list goes to DataPassingPreferences rather than the Bundle. onAttach reads it back
        // from there, and so does onCreate after recreation.
        f.saveMediaList(context, new ArrayList<>());
        f.setArguments(args);

        return f;
    }

    public static BackupProgressFragment newInstanceForMediaList(Context context, List mediaInfoList) {

        final BackupProgressFragment f = new BackupProgressFragment();

        final Bundle args = new Bundle();

        // No targetInfo is put here, so targetInfo stays null for type 6. updateProgressBar skips
        // its targetInfo check for this type.
        args.putInt("type", 6);

        f.saveMediaList(context, mediaInfoList);
        f.setArguments(args);

        return f;
    }

    public static BackupProgressFragment newInstanceForRetry(Context context, BRTargetFileInfo targetInfo) {
        // Type 7 is the retry variant. onServiceConnected starts a media upload with true for it,
        // and the result screen for it is added on top of the back stack.
        final BackupProgressFragment f = new BackupProgressFragment();
        final Bundle args = new Bundle();
        args.putParcelable("targetInfo", targetInfo);
        args.putInt("type", 7);
        f.saveMediaList(context, new ArrayList<>());
        f.setArguments(args);
        return f;
    }

    public static BackupProgressFragment newInstanceForCloud(Context context, BRTargetFileInfo targetInfo) {

        // Type 5 builds its item views up front in populateItemViews from the passed targetInfo,
        // so that object must list its modules in getOrder.
        final BackupProgressFragment f = new BackupProgressFragment();

        final Bundle args = new Bundle();

        args.putParcelable("targetInfo", targetInfo);
        args.putInt("type", 5);

        f.saveMediaList(context, new ArrayList<>());
        f.setArguments(args);

        return f;
    }

    protected void saveMediaList(Context context, List mediaList) {
        // The list is also kept in the field, so a fragment used before onAttach still has it.
        DataPassingPreferences helper = DataPassingPreferences.create(context);
        helper.setMediaInfo(mediaList);
        this.mediaList = mediaList;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        final Bundle args = getArguments();
        if (args != null) {
            // A missing "type" argument falls back to 0. targetInfo is null when the argument is
            // absent.
            displayType = args.getInt("type", 0);
            targetInfo = args.getParcelable("targetInfo");
            mediaList = DataPassingPreferences.create(getContext()).getMediaInfo();
        }

        // Only type 0 starts the review-promotion timer and cancels the scheduled auto backup
        // alarm.
        if (displayType == 0) {
            ReviewPromoPrefs.getInstance().startStoreCountTimer();
            AutoBackupAlarm.cancelAlarm(context);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the values written in onSaveInstanceState. The media list again comes from
        // DataPassingPreferences.
        if (savedInstanceState != null) {
            processCode = savedInstanceState.getString("processCode");
            displayType = savedInstanceState.getInt("type");
            targetInfo = savedInstanceState.getParcelable("targetInfo");
            mediaList = DataPassingPreferences.create(getContext()).getMediaInfo();
        }

        DebugLog.log("mDisplayType=" + displayType);

        // Deletes the "valid" folder before the service is bound, so the new run starts without
        // leftovers from an earlier one.
        clearValidFiles();

        // onCreate runs after onAttach, so getActivity is normally set here. Without an activity,
        // no binding is made and no run starts.
        bindBackupService();
    }

    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        // A new callback object is returned on each call, and it acts on the fragment's current
        // fields.
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onPositive(final int requestCode, final Bundle args) {
                DebugLog.logEntry();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Request code 0 belongs to the stop dialog from showStopDialog. Confirming it
                    // records an analytics event and calls startBackupProcess. The cancel dialog's
                    // code 1 does nothing here.
                    if (requestCode == 0) {

                        AnalyticsTracker.trackEvent(
                                getRunningMessage()
                                , getStopLabel()
                                , null
                        );
                        BackupProcessService.startBackupProcess(activity);
                    }
                }
            }

            @Override
            public void onNegative(final int requestCode, final Bundle args) {
                DebugLog.logEntry();
            }

            @Override
            public void onNeutral(final int requestCode, final Bundle args) {

            }

            @Override
            public void onDialogCancelled(final int requestCode, final Bundle args) {
                DebugLog.logEntry();
                // Clearing the reference lets a later resumeBackupState proceed instead of waiting
                // on a dialog that is gone.
                messageDialog = null;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = ScrollFormBinding3.inflate(inflater, container, false);
        // The footer and linearLayout3 are passed to the base class for its toolbar handling.
        setToolbarHolder(new ToolbarHolder(binding.footer.getRoot(), binding.linearLayout3));

        // Tapping the title text acts as the stop button and leads to the stop dialog.
        binding.titleText.setOnClickListener(BackupProgressFragment.this::onStopButtonClick);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Only the map is cleared here; the item views go with the view hierarchy. Unbinding in
        // onDestroy still has an activity, because a fragment is detached only after onDestroy.
        if (progressViews != null) {
            progressViews.clear();
        }

        unbindBackupService();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets later callbacks see null and skip view work.
        this.binding = null;
    }

    @Override
    public void onResume() {

        super.onResume();
        DebugLog.log("mDisplayType=" + displayType
                + " mProcessCode=" + processCode
                + " mIsCompleted=" + completed
                + " mIsCancelled=" + cancelled);
        // Records a screen view each time the fragment resumes.
        showStatusMessage();

        // Without a process code, no event has arrived yet and there is no stored result to look
        // up.
        if (processCode != null) {
            resumeBackupState();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The media list is not saved here, because it already lives in DataPassingPreferences.
        outState.putString("processCode", processCode);
        outState.putInt("type", displayType);
        outState.putParcelable("targetInfo", targetInfo);
    }

    @Override
    public void onViewCreated(final View inflated, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(inflated, savedInstanceState);

        //タイトルバー初期化
        setupProcessingToolbar();

        //プログレスバー初期化
        populateItemViews();
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running yet. onServiceConnected then
     * continues the setup.
     */
    private void bindBackupService() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.bindService(new Intent(activity, BackupProcessService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    /**
     * Does nothing unless the service is bound and the activity is present. Clearing
     * serviceBound before unbinding makes a second call a no-op, so closeScreen, showResultScreen
     * and O2 can all call it.
     */
    private void unbindBackupService() {
        final FragmentActivity activity = getActivity();
        if (backupService != null && activity != null) {
            try {
                backupService.unregisterCallback(backupCallback);
            } catch (Throwable t) {
                DebugLog.logError(t);
            }
            backupService = null;
        }
        if (serviceBound && activity != null) {
            serviceBound = false;
            activity.unbindService(serviceConnection);
        }
    }

    /**
     * Unbinds first, so no further callbacks reach a fragment whose activity is finishing.
     */
    private void closeScreen() {
        if (getActivity() == null) {
            return;
        }

        unbindBackupService();

        super.finishActivity();
    }

    /**
     * Unbinds the service and calls startBackupProcess, then opens BackupResultFragment. Type 6
     * passes image and video counts from buildResultBundle, while the other types pass an empty
     * bundle. Types 6 and 7 add the result on top with a back-stack entry, and the other types
     * replace this screen. Without a fragment manager, nothing happens, not even the unbinding.
     */
    private void showResultScreen() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = getFragmentManagerSafely();
            if (fragmentManager == null) { return; }

            unbindBackupService();

            BackupProcessService.startBackupProcess(activity);
            Bundle resultBundle = null;
            if (displayType == 6) {
                resultBundle = buildResultBundle();
            } else {
                resultBundle = new Bundle();
            }
            final Fragment fragment = BackupResultFragment.newInstance(displayType, processCode, errorOccurred, targetInfo, resultBundle);
            final FragmentTransaction t = fragmentManager
                    .beginTransaction();
            if (displayType == 6 || displayType == 7) {
                t.add(android.R.id.content, fragment, TAG);
                t.addToBackStack(null);
            } else {
                t.replace(android.R.id.content, fragment, TAG);
            }
            t.commit();
        }
    }

    /**
     * Success and total counts come from the item views, and failure counts come from the fields.
     * A key group is written only if its view is found. With only images uploaded, the three video
     * keys are absent.
     */
    private Bundle buildResultBundle() {
        final Bundle resultBundle = new Bundle();

        final StoreTargetItemView image = findItemViewByType(ModuleType.IMAGE);
        if (image != null) {

            resultBundle.putInt("key_image_count", image.getSuccessCount());
            resultBundle.putInt("key_image_total_count", image.getTotalCount());
            resultBundle.putInt("key_failed_image", failedImageCount);
        }
        final StoreTargetItemView video = findItemViewByType(ModuleType.VIDEO);
        if (video != null) {
            resultBundle.putInt("key_video_count", video.getSuccessCount());
            resultBundle.putInt("key_video_total_count", video.getTotalCount());
            resultBundle.putInt("key_failed_video", failedVideoCount);
        }
        return resultBundle;
    }


    /**
     * Dismisses the stop dialog if it is still open, because the run has ended. Type 6 adds the
     * summary on top with a back-stack entry, and every other type, 7 included, replaces this
     * screen.
     */
    private void showSummaryFragment() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) { return; }
        if (messageDialog != null && messageDialog.getTargetRequestCode() == 0) {
            messageDialog.dismiss();
        }
        final Fragment fragment = PreviewResultFragment.newInstance(displayType, errorOccurred, errorCode, processCode);
        final FragmentTransaction t = fm.beginTransaction();
        if (displayType == 6) {
            t.add(android.R.id.content, fragment, PreviewResultFragment.TAG);
            t.addToBackStack(null);
        } else {
            t.replace(android.R.id.content, fragment, PreviewResultFragment.TAG);
        }
        t.commit();
    }

    /**
     * The fragment is the dialog's target with request code 0. That code is checked in
     * getCallback.onPositive and in showSummaryFragment.
     */
    private void showStopDialog() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) { return; }
        DebugLog.logEntry();

        messageDialog = MessageDialogFragment3.newMessageNegativeInstance(
                R.string.dlg_title_stop_backup,
                R.string.dlg_msg_stop_backup,
                R.string.button_decide,
                this,
                0);

        messageDialog.show(fm, MessageDialogFragment3.TAG);
    }

    /**
     * Request code 1 has no action in onPositive, so this dialog only informs.
     */
    private void showCancelDialog() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) { return; }
        DebugLog.logEntry();

        messageDialog = MessageDialogFragment3.newMessagePositiveTargetInstance(
                R.string.dlg_title_common_error,
                R.string.dlg_msg_backup_cancelled,
                null,
                1);
        messageDialog.show(fm, MessageDialogFragment3.TAG);
    }

    private void resumeBackupState() {
        // Logged before the checks below, for diagnosis.
        DebugLog.log("isShowDialog=" + (messageDialog != null && messageDialog.getShowsDialog()) + " isAliveActivity=" + (getActivity() != null));
        //ダイアログ表示中は処理保留
        if (messageDialog != null && messageDialog.getShowsDialog()) { return; }
        if (getActivity() == null) { return; }

        // Reads the result saved for this process code. A null result means no record, and the
        // screen closes.
        ProcessResult r = CloudBackupPrefs.getInstance(getActivity())
                .loadCloudBackupInfoWithResults(BackupStatus.BackupType.MANUAL_BACKUP, processCode);

        if (r == null) {
            closeScreen();
        } else if (wifiError) {
            showResultScreen();
        } else if (r.isCompleted() || completed) {
            if (r.hasErrorCode() && ErrorEvent.isValidErrorCode(r.getErrorCode())) {
                errorCode = r.getErrorCode();
                if (errorCode == null) {
                    errorCode = "none";
                }
            }
            // The cancel dialog is shown and then the summary fragment opens, so both appear.
            if (r.isCanceled() || cancelled) {
                showCancelDialog();
            }
            showSummaryFragment();
        }
    }

    /**
     * value is a percentage, and the bar max is set to 100 in populateItemViews.
     */
    private void updateProgressBar(final int value) {
        if (binding == null) { return; }
        int progress = value;
        // Outside type 6, a total length of zero on targetInfo pins the bar at 100 whatever value
        // arrives. For example, value 40 with total length 0 shows "100%". targetInfo must be
        // non-null whenever this runs for those types.
        if (displayType != 6 && targetInfo.getTotalLength() == 0) {
            progress = 100;
        }
        binding.progressBar.setProgress(progress);
        binding.textView2.setText(progress + "%");
    }

    private void onStopButtonClick(final View v) {
        onStopClicked();
    }

    /**
     * BackupProcessService から受け取るイベントを反映する
     */
    private final IProcessServiceCallback.Stub backupCallback = new IProcessServiceCallback.Stub() {

        // Each event goes through the same gate: the first process code seen is adopted, any other
        // code closes the screen, and the view work is handed to runOnUiThreadSafely.
        @Override
        public void onStart(final StartEvent event) {
            DebugLog.log("processCode=" + event.getProcessCode() + " " + event.getModuleTypes().name());
            if (getActivity() == null) { return; }
            // Start events that arrive before progressViews exists are dropped.
            if (progressViews == null) { return; }

            if (processCode == null) {
                processCode = event.getProcessCode();
            }
            if (!processCode.equals(event.getProcessCode())) {
                // Forceに画面を終了する
                closeScreen();
                return;
            }
            runOnUiThreadSafely(() -> onStartEvent(event));
        }

        private void onStartEvent(StartEvent event) {
            if (getActivity() == null) { return; }
            // Dismisses any open dialog once a module starts.
            dismissSafely();
            ModuleType moduleType = event.getModuleTypes();
            final StoreTargetCloudRunningItemView progressView = (StoreTargetCloudRunningItemView) progressViews.get(moduleType);
            if (progressView != null) {
                // Non-media modules get their size as max and restart at zero. Image and video
                // views keep the max they were bound with.
                if (!ModuleType.IMAGE.equals(moduleType) && !ModuleType.VIDEO.equals(moduleType)) {
                    progressView.setMax(event.getSize());
                    progressView.updateProgress(0, processCode);
                }
            }
        }

        // Unlike onStart there is no progressViews check here, because type 6 works on
        // StoreTargetItemViews and not on the map.
        @Override
        public void onFinish(final FinishEvent event) {

            DebugLog.log(" processCode=" + event.getProcessCode() + " type=" + event.getModuleTypes().name());

            if (getActivity() == null) { return; }
            if (processCode == null) {
                processCode = event.getProcessCode();
            }
            if (!processCode.equals(event.getProcessCode())) {
                // Forceに画面を終了する
                closeScreen();
                return;
            }

            runOnUiThreadSafely(() -> onFinishEvent(event));
        }

        private void onFinishEvent(FinishEvent event) {
            if (getActivity() == null) { return; }

            if (displayType == 6) {

                // Only a CloudMediaBackupFinishEvent with media info changes counts. Any other
                // finish event still updates the bar.
                if (event instanceof CloudMediaBackupFinishEvent) {
                    CloudMediaBackupFinishEvent e = (CloudMediaBackupFinishEvent) event;
                    MediaInfo info = e.getMediaInfo();
                    if (info != null) {
                        if (info.isVideo()) {
                            if (e.isSuccess()) {
                                final StoreTargetItemView video = findItemViewByType(ModuleType.VIDEO);
                                if (video != null) {
                                    video.updateSuccess(BackupTarget.VIDEO);
                                }
                            } else {
                                // A failure only raises the counter. The video view is not
                                // touched.
                                failedVideoCount++;
                            }
                        } else {
                            if (e.isSuccess()) {
                                final StoreTargetItemView image = findItemViewByType(ModuleType.IMAGE);
                                if (image != null) {
                                    image.updateSuccess(BackupTarget.IMAGE);
                                }
                            } else {
                                failedImageCount++;
                            }
                        }
                    }

                }
                updateProgressBar(event.getTotalProgress());

            } else {
                if (progressViews == null) { return; }

                ModuleType moduleType = event.getModuleTypes();
                final StoreTargetCloudRunningItemView progressView = (StoreTargetCloudRunningItemView) progressViews.get(moduleType);
                if (progressView != null) {
                    // Image and video views show the finished count. Other modules jump to 100 of
                    // 100 only when the event is incomplete, and onItemFinished then sets their
                    // status.
                    if (ModuleType.IMAGE.equals(moduleType) || ModuleType.VIDEO.equals(moduleType)) {
                        progressView.updateProgress(event.getTotalCount(), processCode);
                    } else {
                        if (event.isIncomplete()) {
                            progressView.setMax(100);
                            progressView.updateProgress(100, processCode);
                        }
                    }
                }
                // The overall bar moves on ADDRESS_BOOK finish events, while onProgressEvent moves
                // it for every other module. So address book progress shows up only once it
                // finishes.
                if (moduleType.equals(ModuleType.ADDRESS_BOOK)) {
                    updateProgressBar(event.getTotalProgress());
                }
            }
        }

        @Override
        public void onProgress(final ProgressUpdateEvent event) {
            // Type 6 ignores progress events before any other step, logging included.
            if (displayType == 6) {
                return;
            }

            DebugLog.log(event.getModuleTypes().name() + " " + event.getProgress() + "/" + event.getMaxProgress());
            if (getActivity() == null) { return; }
            if (processCode == null) {
                processCode = event.getProcessCode();
            }
            if (!processCode.equals(event.getProcessCode())) {
                // Forceに画面を終了する
                closeScreen();
                return;
            }

            runOnUiThreadSafely(() -> onProgressEvent(event));
        }

        private void onProgressEvent(ProgressUpdateEvent event) {
            if (getActivity() == null) { return; }
            if (progressViews == null) { return; }

            ModuleType moduleType = event.getModuleTypes();

            final StoreTargetCloudRunningItemView progressView = (StoreTargetCloudRunningItemView) progressViews.get(moduleType);
            if (progressView != null) {
                // Image and video views show a count. Other modules show progress against the max
                // in the event, which is reset on each update.
                if (ModuleType.IMAGE.equals(moduleType) || ModuleType.VIDEO.equals(moduleType)) {
                    progressView.updateProgress(event.getCount(), processCode);
                } else {
                    progressView.setMax(event.getMaxProgress());
                    progressView.updateProgress(event.getProgress(), processCode);
                }
            }
            if (!moduleType.equals(ModuleType.ADDRESS_BOOK)) {
                updateProgressBar(event.getTotalProgress());
            }
        }

        @Override
        public void onError(final ErrorEvent event) {
            DebugLog.log(event.getModuleTypes().name());
            if (getActivity() == null) { return; }

            if (processCode == null) {
                processCode = event.getProcessCode();
            }
            if (!processCode.equals(event.getProcessCode())) {
                // Forceに画面を終了する
                closeScreen();
                return;
            }

            // A Wi-Fi error switches to the result screen at once when isResumed() is true. Otherwise it
            // is only flagged, and resumeBackupState shows the result screen later. This check
            // comes before the general error handling.
            if (TextUtils.equals("WIFI_ERROR", event.getErrorCode())) {
                // A resumed fragment can change screens now. When paused, the flag waits for
                // resumeBackupState.
                if (isResumed()) {
                    showResultScreen();
                } else {
                    wifiError = true;
                }
                return;
            }

            // Other error codes are recorded only when isResumed() is true. Errors that arrive otherwise
            // are picked up from the saved process result in resumeBackupState.
            if (isResumed()) {
                // Codes that ErrorEvent.isValidErrorCode rejects leave errorCode and errorOccurred
                // unchanged.
                if (ErrorEvent.isValidErrorCode(event.getErrorCode())) {
                    errorCode = event.getErrorCode();
                    BackupErrorEvent event1 = (BackupErrorEvent) event;
                    errorOccurred = event1.isSmartPassMember();
                    if (errorCode == null) {
                        errorCode = "none";
                    }
                }
            }
        }

        @Override
        public void onFileInfo(final BRTargetFileInfo fileInfo, final String processCode) {
            Activity activity = getActivity();
            if (activity == null) { return; }
            // Without a view binding there is nowhere to add item views, and the file info is
            // dropped.
            if (binding == null) { return; }

            if (BackupProgressFragment.this.processCode == null) {
                BackupProgressFragment.this.processCode = processCode;
            }
            if (!BackupProgressFragment.this.processCode.equals(processCode)) {
                // Forceに画面を終了する
                closeScreen();
                return;
            }


            runOnUiThreadSafely(() -> buildProgressViews(activity, fileInfo));
        }

        // Replaces progressViews with one view per module in the order fileInfo lists them. Each
        // view is added to linearLayout1. APP_SETTINGS gets a hidden view, so it stays in the map
        // and events for it still land.
        private void buildProgressViews(Activity activity, BRTargetFileInfo fileInfo) {
            if (getActivity() == null) { return; }
            final LayoutInflater inflater = LayoutInflater.from(activity);
            progressViews = new HashMap(fileInfo.getOrder().size());
            for (ModuleType targetType : (List<ModuleType>) fileInfo.getOrder()) {
                final BackupTarget type = BackupTarget.valueOfModuleType(targetType);
                final BRInfo info = fileInfo.getInfo(targetType);
                StoreTargetCloudRunningItemView itemView = StoreTargetCloudRunningItemBinding.inflate(inflater, binding.linearLayout1, false).getRoot();
                itemView.bind(type, true, info);
                progressViews.put(targetType, itemView);
                binding.linearLayout1.addView(itemView);
                if (targetType.equals(ModuleType.APP_SETTINGS)) {
                    itemView.setVisibility(View.GONE);
                }
            }
        }

        // Reports the outcome of one module, named by moduleTypeName, together with its info.
        @Override
        public void onFileInfoPair(final BRTargetFileInfo fileInfo, String moduleTypeName, final String processCode) {
            if (getActivity() == null) { return; }
            if (BackupProgressFragment.this.processCode == null) {
                BackupProgressFragment.this.processCode = processCode;
            }
            if (!BackupProgressFragment.this.processCode.equals(processCode)) {
                // Forceに画面を終了する
                closeScreen();
                return;
            }

            runOnUiThreadSafely(() -> onItemFinished(moduleTypeName, fileInfo));
        }

        private void onItemFinished(String moduleTypeName, BRTargetFileInfo fileInfo) {
            if (getActivity() == null) { return; }
            if (progressViews == null) { return; }
            dismissSafely();

            // valueOf throws IllegalArgumentException for a name that matches no ModuleType.
            ModuleType moduleType = ModuleType.valueOf(moduleTypeName);
            final StoreTargetCloudRunningItemView itemView = (StoreTargetCloudRunningItemView) progressViews.get(moduleType);
            final BRInfo info = fileInfo.getInfo(moduleType);
            if (itemView != null) {
                // A missing or abnormal info marks the item with status 0 and adds nothing to
                // targetInfo.
                if (info == null || !info.isNormal()) {
                    itemView.updateStatus(processCode, 0);
                } else {
                    if (targetInfo != null) {
                        // success info saving here
                        targetInfo.putInfo(moduleType, info);
                        // Sizes are added only for modules that report at least one item. For
                        // example, two successful modules of sizes 300 and 200, both with count >
                        // 0, leave the total length at 500.
                        if (info.getCount() > 0) {
                            targetInfo.setTotalLength(targetInfo.getTotalLength() + info.getSize());
                        }
                    }

                    // Image and video items show a count of files, and other modules show a size.
                    if (ModuleType.IMAGE.equals(moduleType) || ModuleType.VIDEO.equals(moduleType)) {
                        itemView.updateStatus(processCode, info.getCount());
                    } else {
                        itemView.updateStatus(processCode, info.getSize());
                    }
                }
            }
        }

        // Signals that the run has stopped, with isCanceled telling whether it was cancelled. This
        // callback checks no process code.
        @Override
        public void setSilent(boolean isCanceled) {
            DebugLog.log("isCanceled=" + isCanceled);

            runOnUiThreadSafely(() -> onBackupStopped(isCanceled));
        }

        // When resumed, the cancel dialog (if cancelled) and the summary open now.
        private void onBackupStopped(boolean isCanceled) {
            if (getActivity() == null) { return; }
            DebugLog.log("mDisplayType=" + displayType + " mProcessCode=" + processCode);
            // When isResumed() is false, only the completed and cancelled flags are kept, and
            // resumeBackupState acts on them once onResume runs with a known process code.
            if (isResumed()) {
                DebugLog.log("FG:Complete action ");
                if (isCanceled) {
                    showCancelDialog();
                }
                showSummaryFragment();
            } else {
                //save complete status only
                completed = true;
                cancelled = isCanceled;
                DebugLog.log("BG:Not complete action: mIsCompleted=" + completed + " mIsCancelled=" + cancelled);
            }
        }
    };

    /**
     * Fixed label for the stop event in analytics.
     */
    private String getStopLabel() {
        return "\u3010\u4e2d\u6b62\u3011";
    }

    /**
     * Picks the analytics category for the stop event by display type. Types 0 and 5 share one,
     * types 6 and 7 share another, and any type not listed gives null.
     */
    private String getRunningMessage() {
        switch (displayType) {
            case 0:
            case 5:
                return "\u3010Click\u3011au\u30b5\u30fc\u30d0\u30fc\u306b\u9810\u3051\u308b\uff3f\u5b9f\u884c\u4e2d";
            case 7:
            case 6:
                return "\u3010Click\u3011\u500b\u5225\u753b\u50cf\u9810\u3051\u308b\uff3f\u5b9f\u884c\u4e2d";
            case 2:
                return "\u3044\u307e\u3059\u3050\u304a\u9810\u308a\u5b9f\u884c\u4e2d";
            default:
                return null;
        }
    }

    /**
     * Type 6 records a click event here before the stop dialog opens. All types then go through
     * showStopDialog.
     */
    public void onStopClicked() {
        DebugLog.logEntry();
        if (displayType == 6) {
            AnalyticsTracker.trackEvent("\u3010Click\u3011\u500b\u5225\u753b\u50cf\u9810\u3051\u308b\uff3f\u5b9f\u884c\u4e2d", "\u3010\u4e2d\u6b62\u3011", null);
        }
        showStopDialog();
    }

    /**
     * Records a screen view whose name depends on the display type. Types without a case record
     * nothing.
     */
    private void showStatusMessage() {
        switch (displayType) {
            case 0:
            case 5:
                AnalyticsTracker.trackScreenView("au\u30b5\u30fc\u30d0\u30fc\u306b\u9810\u3051\u308b\uff3f\u5b9f\u884c\u4e2d");
                break;
            case 7:
            case 6:
                AnalyticsTracker.trackScreenView("\u500b\u5225\u753b\u50cf\u9810\u3051\u308b\uff3f\u5b9f\u884c\u4e2d");
                break;
            case 2:
                AnalyticsTracker.trackScreenView("\u3044\u307e\u3059\u3050\u304a\u9810\u308a\u5b9f\u884c\u4e2d");
                break;
            default:
                break;
        }
    }

    /**
     * Hides the back and refresh buttons while processing. Nothing happens if the base class
     * provides no toolbar.
     */
    private void setupProcessingToolbar() {
        DataDefenderToolbar toolbar = setupToolbar();
        if (toolbar == null) { return; }
        toolbar.setTitle(getString(R.string.title_processing));
        toolbar.setBackButtonVisible(false);
        toolbar.setRefreshButtonVisible(false);
    }

    /**
     * Returns the overall bar and its label to zero.
     */
    private void resetProgress() {
        if (binding == null) { return; }
        binding.progressBar.setProgress(0);
        binding.textView2.setText("0%");
    }

    /**
     * Clears linearLayout1 and builds item views up front for types 5 and 6. Other types get their
     * views later from onFileInfo. For type 6 with 3 images and 1 video, two StoreTargetItemViews
     * are added, image first, bound to 3 and 1. A kind with no files gets no view.
     */
    private void populateItemViews() {
        final FragmentActivity activity = getActivity();
        if (activity == null) { return; }
        if (binding == null) { return; }
        int running = R.drawable.ic_storage_m;
        final LayoutInflater inflater = LayoutInflater.from(activity);
        GlideImageLoader.loadImage(this, binding.imageView, running);
        binding.linearLayout1.removeAllViews();

        if (displayType == 6) {
            int imageCount = 0;
            int videoCount = 0;
            for (MediaInfo t : (List<MediaInfo>) mediaList) {
                if (t.isVideo()) {
                    videoCount++;
                } else {
                    imageCount++;
                }
            }
            if (imageCount > 0) {
                StoreTargetItemView itemView = StoreTargetItemBinding.inflate(inflater, binding.linearLayout1, false).getRoot();
                itemView.bindTarget(BackupTarget.IMAGE, imageCount);
                binding.linearLayout1.addView(itemView);
            }
            if (videoCount > 0) {
                StoreTargetItemView itemView = StoreTargetItemBinding.inflate(inflater, binding.linearLayout1, false).getRoot();
                itemView.bindTarget(BackupTarget.VIDEO, videoCount);
                binding.linearLayout1.addView(itemView);
            }
        } else if (displayType == 5) {
            progressViews = new HashMap(targetInfo.getOrder().size());
            for (ModuleType targetType : (List<ModuleType>) targetInfo.getOrder()) {
                final BackupTarget type = BackupTarget.valueOfModuleType(targetType);
                final BRInfo info = targetInfo.getInfo(targetType);
                StoreTargetCloudRunningItemView itemView = StoreTargetCloudRunningItemBinding.inflate(inflater, binding.linearLayout1, false).getRoot();
                // Image and video views take their file count as max, and other modules take the
                // total length. For example, IMAGE with count 40 gets max 40, while CONTACTS with
                // a total length of 500 gets 500.
                itemView.bindWithMax(type, true, info, (ModuleType.IMAGE.equals(targetType) || ModuleType.VIDEO.equals(targetType)) ? targetInfo.getInfo(targetType).getCount() : targetInfo.getTotalLength());
                progressViews.put(targetType, itemView);
                binding.linearLayout1.addView(itemView);
                if (targetType.equals(ModuleType.APP_SETTINGS)) {
                    itemView.setVisibility(View.GONE);
                }
            }
        }

        // The bar always works in percent, and updateProgressBar writes values from 0 to 100.
        binding.progressBar.setMax(100);
        resetProgress();

        // Dismisses any dialog left from before the view was rebuilt.
        dismissSafely();
    }

    private StoreTargetItemView findItemViewByType(final ModuleType moduleType) {
        if (binding == null) { return null; }
        //ダサいけどviewの数増えん
        final StoreTargetItemView item = (StoreTargetItemView) binding.linearLayout1.getChildAt(0);
        // If the first child does not match, the second child is returned without a type check.
        // With only a video view present, asking for IMAGE gives getChildAt(1), which is null, and
        // the callers skip a null view.
        if (item.getModuleType().name().equals(moduleType.name())) {
            return item;
        } else {
            return (StoreTargetItemView) binding.linearLayout1.getChildAt(1);
        }
    }

    /**
     * Deletes the "valid" folder under the app's files directory. Without a context this does
     * nothing.
     */
    void clearValidFiles() {
        final Context c = getContext();
        if (c != null) {
            FileUtils.forceDelete(new File(c.getFilesDir(), "valid"));
        }
    }
}
