/*
 * Runs the automatic cloud backup settings screen in one of two modes, initial setup or settings,
 * chosen by the type argument or by saved state. Each resume requests a token through
 * AlmlClientWrapper and checks the contract on a new thread. When that check passes, refreshViews
 * leads to a second token request for the server status. A successful status stores preferences,
 * syncs the alarm and posts loadBackupTargets to the worker HandlerThread, which ends by building
 * one switch row per BackupTarget on the UI thread. Switch changes write preferences and resync
 * the alarm. A manual backup start walks proceedBackupStep from step 0 to step 4, and the dialog
 * answers come back through getCallback.
 */
package app.autobackup.ui;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import app.ui.binding.SettingsScreenBinding2;
import app.ui.binding.StoreTargetSwitchItemBinding;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleFactory;
import app.backup.modules.ModuleType;

import errors.BackupException;

import app.backupmode.CloudAwareProcess;

import app.contacts.AccountPreferences;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import app.talrino.AppActionDialog;
import app.talrino.ErrorDialog;

import adapter.AddressBookFragment;

import app.sms.backup.BackupBroadcaster;
import app.sms.backup.CmailSupport;

import mail.backup.MailAppBroadcaster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.ausdbackup.process.sms.ChatThread;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.SupportInquiryFragment;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.PermissionCheckActivity;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.commons.TermsLinkDialogFragment;
import com.lanretix.android.welsavio.activities.datamove.CloudAlbumListFragment2;
import com.lanretix.android.welsavio.activities.datamove.RcsChatThreadSelectActivity;
import com.lanretix.android.welsavio.activities.datamove.ResultListener;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceAvailability;
import com.lanretix.android.welsavio.commons.LowMemoryChecker;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.db.RcsThreadDatabase;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.services.AutoBackupAlarm;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.StoreTargetSwitchSelectItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自動おまかせ保存設定ScreenFragment
 */

public class AutoBackupSettingsFragment extends CloudAlbumListFragment2 implements DataDefenderToolbar.ToolbarListener, AppActionDialog.ActionListenerProvider {
    /**
     * Key for the screen type, used both for the fragment arguments and for the saved instance
     * state, so both places must keep the same key.
     */
    public static final String EXTRA_BACKUP_TYPE = "type";

    /**
     * Tag given to most dialogs and to SmartPassJoinFragment when they are shown from this screen.
     */
    public static final String FRAGMENT_TAG = "Q";

    /**
     * 初期設定タイプ
     */
    private static final int SCREEN_TYPE_INITIAL = 1;

    /**
     * 設定画面
     */
    private static final int SCREEN_TYPE_SETTINGS = 0;

    /**
     * Null before onCreateView and after onDestroyView, so every view helper checks it before
     * touching views.
     */
    private SettingsScreenBinding2 binding;
    /**
     * Shared preference object. It holds the per-target switches, the mobile-data choice, the
     * tutorial flag and the alarm time read by this screen.
     */
    private final WelsavioPreferences appPreferences = WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext());

    /**
     * Handler on workerThread's looper. loadBackupTargets and reloadTargets run on it so that
     * module size queries stay off the UI thread.
     */
    Handler backgroundHandler;
    /**
     * Recreated on every onCreateView, after the previous one has been quit, and quit again in
     * onDestroy.
     */
    HandlerThread workerThread = null;

    /**
     * Last token from a successful onTokenResult. onSwitchChanged reuses it to check the server
     * status without asking for a new token.
     */
    private String authToken = null;

    /**
     * Handler built when the fragment is constructed, so it posts to that thread's looper.
     * scheduleRefresh uses it for the delayed dismissal.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Kept as one instance so that removeCallbacks in scheduleRefresh can cancel an earlier
     * delayed dismissal before posting a new one.
     */
    private final Runnable refreshRunnable = this::dismissSafely;

    /**
     * バックアップターゲット情報
     */
    protected BRTargetFileInfo backupInfo;

    /**
     * バックアップタイプ
     */
    protected int backupType = 0;

    /**
     * 初期設定中かどうか
     */
    protected boolean isInitialSetup = false;

    /**
     * Tutorial page shown in the list header. NONE means no tutorial is visible.
     */
    private TopActivity.PageState pageState = TopActivity.PageState.NONE;

    /**
     * Set in onCreateView. onRcsThreadResult reads the selected thread ids from it.
     */
    private RcsThreadDatabase database;

    /**
     * Maps each BackupTarget to its TargetItem row. buildTargetList clears and refills it, and the
     * selection helpers only look at rows whose info lacks STATE_VIEW_GONE.
     */
    private final Map targetItems = new HashMap<>();

    /**
     * メールバックアップ対象のパーミッション許諾チェック予約
     */
    private boolean pendingMailCheck = false;

    /**
     * SMSバックアップ対象のパーミッション許諾チェック予約
     */
    private boolean pendingSmsCheck = false;

    /**
     * Null until onCreateView. needsPermissionSetting dereferences it, so the backup steps must
     * not run before the view exists.
     */
    private CloudBackupPrefs cloudBackupPrefs = null;

    /**
     * Chat thread taken from the SMS info while building rows, or from the thread picker result.
     * It is passed back into the picker intent as the current choice.
     */
    protected ChatThread selectedChatThread = null;

    /**
     * Becomes true after the thread picker returns OK. From then on reloadTargets keeps the SMS
     * info set by onRcsThreadResult instead of querying the module again.
     */
    private boolean rcsThreadSelected = false;

    /**
     * Every launcher is registered as a field initializer because registerForActivityResult must
     * be called before the fragment is created. This one starts the contacts permission flow from
     * onTargetClick.
     */
    ActivityResultLauncher contactsPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> acknowledgeContactsResult(result)
    );

    /**
     * Starts the storage permission flow for the image and video rows.
     */
    ActivityResultLauncher storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> acknowledgeStorageResult(result)
    );

    /**
     * Starts the calendar permission flow for the calendar row.
     */
    ActivityResultLauncher calendarPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> acknowledgeCalendarResult(result)
    );

    /**
     * Starts the message data permission flow for the SMS row.
     */
    ActivityResultLauncher messagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> acknowledgeMessageResult(result)
    );

    /**
     * Starts the mail app's permission intent from processPendingRequests. onMailPermissionResult
     * handles the result.
     */
    ActivityResultLauncher mailRequestLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onMailPermissionResult(result)
    );

    /**
     * Starts the SMS permission check intent from processPendingRequests. onSmsPermissionResult
     * handles the result.
     */
    ActivityResultLauncher smsRequestLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onSmsPermissionResult(result)
    );

    /**
     * Opens RcsChatThreadSelectActivity, both from the size-over dialog and from a tap on a row
     * whose state needs thread confirmation.
     */
    ActivityResultLauncher rcsThreadLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onRcsThreadResult(result)
    );

    /**
     * RCSアプリの実行権限リクエスト用
     */
    ActivityResultLauncher rcsAppPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> acknowledgeRcsAppResult(result)
    );

    /**
     * Launches the install intent from request code 190. The result only triggers a
     * CmailSupport.hasRcsVersion() call.
     */
    ActivityResultLauncher installLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> refreshAppState(result)
    );

    /**
     * Set when a backup start was deferred; onResume consumes it.
     */
    private boolean pendingBackupStart = false;

    /**
     * Despite its name, it launches the battery optimization exemption intent from
     * requestIgnoreBatteryOptimization.
     */
    ActivityResultLauncher connectivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> acknowledgeConnectivityResult(result)
    );

    /**
     * Launches the background data restriction settings intent from
     * requestBackgroundDataPermission.
     */
    ActivityResultLauncher backgroundRestrictionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> acknowledgeBackgroundResult(result)
    );

    /**
     * Builds a new callback each time it is called. Only onPositive does work, and it branches on
     * the request code that was given when each dialog was created in this class.
     */
    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onDialogCancelled(int requestCode, Bundle data) {
            }

            @Override
            public void onNeutral(int requestCode, Bundle data) {
            }

            @Override
            public void onPositive(int requestCode, Bundle data) {
                // The activity is needed by every branch that follows, so without one the answer
                // is dropped.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Code 1 is the Wi-Fi recommendation dialog from step 3. Accepting it skips the
                // Wi-Fi check and goes straight to step 4, the actual start.
                if (requestCode == 1) {
                    AnalyticsTracker.trackClick(
                            "【Click】Wi-Fi接続推奨ダイアログ＿預ける実行前",
                            "【開始する】",
                            null
                    );
                    proceedBackupStep(4);
                } else if (requestCode == 30) {
                    BackupProcessService.cancelBackup(activity);

                    if (needsPermissionSetting(2)) {
                        openRestoreDialog();
                    } else {
                        proceedBackupStep(2);
                    }
                } else if (requestCode == 100) {
                    RestoreProcessService.stop(activity);
                    proceedBackupStep(2);
                } else if (requestCode == 170) {
                    rcsThreadLauncher.launch(
                            RcsChatThreadSelectActivity.createIntent(
                                    activity,
                                    selectedChatThread,
                                    CloudAwareProcess.CloudProcessType.CLOUD_BACKUP,
                                    true
                            )
                    );
                } else if (requestCode == 140 || requestCode == 160) {
                    rcsAppPermissionLauncher.launch(CmailSupport.getThreadListIntent());
                } else if (requestCode == 190) {
                    try {
                        installLauncher.launch(CmailSupport.getInvitationIntent());
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(activity, R.string.auto_backup_settings_toast, Toast.LENGTH_SHORT).show();
                    } catch (Throwable unexpected) {
                        DebugLog.logError(unexpected);
                    }
                }
            }

            @Override
            public void onNegative(int requestCode, Bundle data) {
            }
        };
    }

    @Override
    public AppActionDialog.ActionListener getActionListener() {
        // Starts whatever intent AppActionDialog returns. A null intent or a detached fragment is
        // ignored, and a missing activity for the intent shows a toast instead of crashing.
        return new AppActionDialog.ActionListener() {
            @Override
            public void onResult(int requestCode, Intent intent) {
                if (getActivity() != null && intent != null) {
                    try {
                        AutoBackupSettingsFragment.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DebugLog.logWarning(e);
                        Toast.makeText(getContext(), R.string.auto_backup_settings_toast, Toast.LENGTH_SHORT).show();
                    } catch (Throwable e) {
                        DebugLog.logError(e);
                    }
                }
            }

            @Override
            public void onCancelled(int requestCode) {
            }
        };
    }

    /**
     * トークン取得モード
     */
    enum TokenMode {
        /**
         * Chooses the follow-up after a successful token: the contract status check or the media
         * server status check.
         */
        TOKEN_MODE_AU_ID,
        TOKEN_MODE_SERVER_STATUS,
    }

    /**
     * Bound to actionText on the settings screen, whose enabled state comes from canStartRestore
     * in updateButtons.
     */
    private void onPermissionButtonClick(View view) {
        startBackup();
    }

    /**
     * The two screen modes enable different buttons. Initial setup gates the set-now button with
     * canStartBackup and relabels the later button, while settings gates the start button with
     * canStartRestore.
     */
    private void updateButtons() {
        if (binding == null) {
            return;
        }

        if (isInitialSetup) {
            binding.detailText.setEnabled(
                    canStartBackup(getContext())
            );
            binding.statusText.setText(
                    hasAnySelectedTarget() ? R.string.auto_backup_settings_status_text_2 : R.string.auto_backup_settings_status_text
            );
        } else {
            binding.actionText.setEnabled(
                    canStartRestore(getContext())
            );
        }
    }

    /**
     * Only the initial-setup screen can start a backup. It needs a visible selected target, Wi-Fi,
     * and the battery exemption where StorageUtils.API_AT_LEAST_23 is set.
     */
    private boolean canStartBackup(Context context) {
        return isInitialSetup && hasAnySelectedTarget() && NetworkUtils.isWifiConnected(context)
                && (!StorageUtils.API_AT_LEAST_23 || PermissionGroupResolver.isIgnoringBatteryOptimizations(context));
    }

    /**
     * Same rules as canStartBackup except that it applies to the settings screen and does not
     * require Wi-Fi here. Wi-Fi is checked later, at step 3 of proceedBackupStep.
     */
    private boolean canStartRestore(Context context) {
        return !isInitialSetup && hasAnySelectedTarget()
                && (!StorageUtils.API_AT_LEAST_23 || PermissionGroupResolver.isIgnoringBatteryOptimizations(context));
    }

    /**
     * A type of 1 makes the initial-setup screen, and any other value makes the settings screen,
     * as decided in onAttach.
     */
    public static AutoBackupSettingsFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_BACKUP_TYPE, type);
        AutoBackupSettingsFragment fragment = new AutoBackupSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showBackupDialog() {
        // Yes/no dialog with request code 30, shown by step 1 when needsPermissionSetting(1)
        // holds.
        final FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            final MessageDialogFragment3 dialog = MessageDialogFragment3.newMessageNegativeInstance(
                    R.string.auto_backup_settings_dialog, R.string.dialog_yes, R.string.dialog_no,
                    this, 30
            );
            dialog.show(fm, MessageDialogFragment3.TAG);
        }
    }

    /**
     * Request code 20 has no positive branch in getCallback, so this dialog ends the start flow
     * that began at step 0.
     */
    private void showRestrictedDialog() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            MessageDialogFragment3.newMessagePositiveTargetInstance(R.string.auto_backup_settings_dialog_message, R.string.dialog_ok, this, 20)
                    .show(fm, MessageDialogFragment3.TAG);
        }
    }

    /**
     * Request code 100. Its positive answer stops the restore service and continues at step 2.
     */
    private void openRestoreDialog() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            MessageDialogFragment3.newMessageNegativeInstance(R.string.auto_backup_settings_dialog_message_5, R.string.dialog_yes, R.string.dialog_no, this, 100)
                    .show(fm, MessageDialogFragment3.TAG);
        }
    }

    /**
     * Adds the result screen over android.R.id.content rather than replacing it, and puts it on
     * the back stack so that Back returns here.
     */
    private void showResultPage() {
        final FragmentActivity activity = getActivity();
        final FragmentManager fm = getFragmentManagerSafely();
        if (activity == null || fm == null) {
            return;
        }

        AnalyticsTracker.trackClick(
                "【Click】お預かり結果を確認する",
                "【お預かり結果を確認する】",
                null
        );

        final PreviewResultFragment fragment = PreviewResultFragment.newDefaultInstance();
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(android.R.id.content, fragment, PreviewResultFragment.TAG);
        transaction.addToBackStack(PreviewResultFragment.TAG);
        transaction.commit();
    }

    /**
     * 表示中の対象がすべてONならtrue（対象なしの場合もtrue）
     */
    private boolean hasAllTargetsSelected() {
        // Rows hidden by STATE_VIEW_GONE are ignored. For example, a map whose only unselected row
        // is a hidden calendar still counts as all selected.
        if (!targetItems.isEmpty()) {
            for (Object target : targetItems.values()) {
                TargetItem item = (TargetItem) target;
                if (item.isVisible() && !item.itemView.isSelected()) {
                    return false;
                }
            }

            return true;
        }
        return true;
    }

    /**
     * A target without a row, for instance one whose info failed to load, counts as not selected.
     */
    private boolean isTargetSelected(BackupTarget target) {
        TargetItem item = (TargetItem) targetItems.get(target);
        return item != null && item.itemView.isSelected();
    }

    private void onMasterSwitchChanged(boolean checked) {
        setAllTargetSwitches(checked);
    }

    /**
     * Only visible rows are switched, so hidden targets keep their stored state.
     */
    void setAllTargetSwitches(boolean checked) {
        for (TargetItem item : (Collection<TargetItem>) targetItems.values()) {
            if (item.isVisible()) {
                item.itemView.setSwitchValue(checked);
            }
        }
    }

    /**
     * Each match of the literal word in the message gets a ClickableSpan and a colour span over
     * the same range. The URL is looked up by tag when the link is clicked, not when the text is
     * built.
     */
    private void setClickableLink(int msgResId, TextView linkTextView, final String urlTagData) {
        Context activity = getActivity();
        if (activity == null) {
            return;
        }

        //「こちら」リンクの色設定とクリック時の処理
        String message = getString(msgResId);
        SpannableString spannableString = new SpannableString(message);
        Matcher matcher = Pattern.compile("こちら").matcher(spannableString);

        while (matcher.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    try {
                        // An unknown tag or a failed launch is logged and swallowed, so a bad link
                        // never crashes the screen.
                        String url = SettingsHolder.getInstance().getUrl(urlTagData);
                        StorageUtils.openCustomTab(getContext(), url);
                    } catch (Throwable e) {
                        DebugLog.logError(e);
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(activity.getApplicationContext(), R.color.auto_backup_highlight)),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        linkTextView.setText(spannableString);

        // LinkMovementMethod is what routes taps on the TextView to its ClickableSpans, so without
        // it the link text would not respond.
        MovementMethod m = LinkMovementMethod.getInstance();
        linkTextView.setMovementMethod(m);
    }

    private void bindNextPageButton() {
        if (binding == null) {
            return;
        }

        // Set only on the settings screen, and only while the tutorial is still pending.
        binding.listHeader.nextButton.setOnClickListener(this::onNextPageClick);
    }

    private void onNextPageClick(View view) {
        showPage(pageState.next());
    }

    /**
     * Records the new page even for states that change no views. A missing view or activity
     * returns without updating pageState.
     */
    private void showPage(TopActivity.PageState state) {
        if (binding == null || getActivity() == null) {
            return;
        }

        switch (state) {
            // PAGE1 is the only case that makes the header visible. PAGE2 then just swaps the
            // image, the text and the button label.
            case PAGE1 -> {
                binding.listHeader.getRoot().setVisibility(View.VISIBLE);
                binding.listHeader.tutorialImage.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.auto_backup_tutorial_1, null));
                binding.listHeader.tutorialText.setText(R.string.auto_backup_settings_tutorial_text);
                binding.listHeader.nextButton.setText(R.string.auto_backup_settings_next_button);

                AnalyticsTracker.trackScreen("auサーバーに預ける（チュートリアル1）");
            }
            case PAGE2 -> {
                binding.listHeader.tutorialImage.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.auto_backup_tutorial_2, null)
                );
                binding.listHeader.tutorialText.setText(R.string.auto_backup_settings_tutorial_text_2);
                binding.listHeader.nextButton.setText(R.string.auto_backup_settings_next_button_2);

                AnalyticsTracker.trackScreen("auサーバーに預ける（チュートリアル2）");
            }
            // Leaving the tutorial clears the header content and stores the done flag, so
            // onCreateView will not show the tutorial again.
            case NONE -> {
                binding.listHeader.getRoot().setVisibility(View.GONE);
                binding.listHeader.tutorialImage.setImageDrawable(null);
                binding.listHeader.tutorialText.setText(null);
                binding.listHeader.nextButton.setText(null);

                appPreferences.setFirstTutorialDone();
            }
            default -> {
            }
        }

        pageState = state;
    }

    /**
     * True while a tutorial page, rather than NONE, is recorded.
     */
    public boolean isPageShown() {
        return pageState != TopActivity.PageState.NONE;
    }

    private void startBackup() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // When the low-memory check reports true, the start is abandoned and the check is left to
        // tell the user.
        if (LowMemoryChecker.checkAndNotifyLowMemory(activity)) {
            return;
        }

        // Step 0 begins the chain in proceedBackupStep.
        proceedBackupStep(0);
    }

    /**
     * Only visible rows count, and an empty map returns false, which keeps both start buttons
     * disabled before the rows are built.
     */
    private boolean hasAnySelectedTarget() {
        if (!targetItems.isEmpty()) {
            for (Object target : targetItems.values()) {
                TargetItem item = (TargetItem) target;
                if (item.isVisible() && item.itemView.isSelected()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 1: バックアップ処理状態、2: リストア処理状態を確認する
     */
    private boolean needsPermissionSetting(int type) {
        // Type 1 compares the backup running value with 2, and type 2 compares the restore running
        // value with 2. Any other type returns false, so needsPermissionSetting(3) is always
        // false.
        return type != 1
                ? type == 2 && cloudBackupPrefs.getRestoreProcessRunning() == 2
                : cloudBackupPrefs.getBackupProcessRunning() == 2;
    }

    /**
     * The result is read and discarded; the screen picks up permission changes through the refresh
     * that onResume starts.
     */
    private static void acknowledgeContactsResult(ActivityResult result) {
        result.getResultCode();
    }

    /**
     * Same as the contacts result: the value is ignored.
     */
    private static void acknowledgeStorageResult(ActivityResult result) {
        result.getResultCode();
    }

    private static void acknowledgeCalendarResult(ActivityResult result) {
        result.getResultCode();
    }

    private static void acknowledgeMessageResult(ActivityResult result) {
        result.getResultCode();
    }

    /**
     * No state changes on return from the thread list or permission screen.
     */
    private static void acknowledgeRcsAppResult(ActivityResult result) {
    }

    /**
     * Calls hasRcsVersion only for its effect and discards the returned value.
     */
    private static void refreshAppState(ActivityResult result) {
        CmailSupport.hasRcsVersion();
    }

    private static void acknowledgeConnectivityResult(ActivityResult result) {
    }

    private static void acknowledgeBackgroundResult(ActivityResult result) {
    }

    /**
     * Makes the alarm match hasAutoBackupTarget(). It schedules only when no alarm is set and
     * cancels only when one is set, so repeated calls do nothing more. The debug label is then
     * refreshed.
     */
    private void syncAutoBackupAlarm() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (appPreferences.hasAutoBackupTarget()) {
            if (!AutoBackupAlarm.isAlarmSet(activity)) {
                AutoBackupAlarm.scheduleNext(activity);
            }
        } else {
            if (AutoBackupAlarm.isAlarmSet(activity)) {
                AutoBackupAlarm.cancelAlarm(activity);
            }
        }

        updateDebugInfo();
    }

    /**
     * Returns a new BRTargetFileInfo that holds only visible, selected targets, each with the info
     * copied from the given object and its type added. ModuleType.valueOf needs a constant named
     * exactly like each BackupTarget, or it throws IllegalArgumentException.
     */
    private BRTargetFileInfo collectSelectedTargets(BRTargetFileInfo targetFileInfo) {
        BRTargetFileInfo result = new BRTargetFileInfo();
        for (BackupTarget target : BackupTarget.valuesOfCloudAutoBackup()) {
            ModuleType moduleType = ModuleType.valueOf(target.name());
            TargetItem item = (TargetItem) targetItems.get(target);
            if (item != null && item.isVisible() && item.itemView.isSelected()) {
                result.putInfo(moduleType, targetFileInfo.getInfo(moduleType));
                result.addType(moduleType);
            }
        }

        return result;
    }

    /**
     * Runs after the mail or SMS permission screen returns. It handles a remaining pending check
     * before letting the chain go on to step 3.
     */
    private void continueAfterPermission() {
        if (getActivity() == null) {
            return;
        }

        dismissSafely();
        if (!processPendingRequests()) {
            proceedBackupStep(3);
        }
    }

    /**
     * Returns true only when an intent was actually launched, in which case its result callback
     * continues the flow. Mail is handled before SMS. A launch failure is logged and falls
     * through, so the progress is dismissed and false is returned.
     */
    private boolean processPendingRequests() {
        if ((pendingMailCheck | pendingSmsCheck)) {
            if (getActivity() == null) {
                return false;
            }

            showProgress();

            if (pendingMailCheck) {
                pendingMailCheck = false;
                try {
                    mailRequestLauncher.launch(MailAppBroadcaster.createAcquirePermissionIntent());
                    return true;
                } catch (Throwable unexpected) {
                    DebugLog.logErrorWithTag(unexpected, "Mail");
                }
            }
            if (pendingSmsCheck) {
                // With an RCS version present, the SMS flag stays set and no intent is sent, so a
                // later call sees the same pending flag.
                if (!CmailSupport.hasRcsVersion()) {
                    pendingSmsCheck = false;
                    try {
                        smsRequestLauncher.launch(BackupBroadcaster.createPermissionCheckIntent());
                        return true;
                    } catch (Throwable unexpected) {
                        DebugLog.logErrorWithTag(unexpected, "SMS");
                    }
                }
            }
            dismissSafely();
        }

        return false;
    }

    /**
     * Only SDK 23 to 28 inclusive set the pending flags. For example SDK 29 returns false at once,
     * and step 2 goes straight to step 3.
     */
    private boolean checkMessagePermissions() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 23 && sdk <= 28) {
            pendingMailCheck = isTargetSelected(BackupTarget.MAIL);
            pendingSmsCheck = isTargetSelected(BackupTarget.SMS);
            return processPendingRequests();
        }
        return false;
    }

    /**
     * A result of 0 stores the token and starts the check chosen by mode. Any other result shows
     * an AlmlErrorInfo dialog, and only when that info reports an error.
     */
    private void onTokenResult(TokenMode mode, Activity activity, int result, String auth, String osVer, Map almlResultMap) {
        DebugLog.debug("ALML:トークン取得:" + result);
        // Logs only whether a token exists, never its value.
        DebugLog.debug("ALML:トークン:" + (auth != null ? "****" : null));
        DebugLog.debug("ALML:osVersion:" + Build.VERSION.RELEASE);

        if (result == 0) {
            DebugLog.debug("SUCCESS!!");
            authToken = auth;

            switch (mode) {
                case TOKEN_MODE_AU_ID -> {
                    checkContractStatus(auth);
                    return;
                }
                case TOKEN_MODE_SERVER_STATUS -> {
                    checkServerStatus(auth, true);
                    return;
                }
            }
        }
        else {
            DebugLog.debug("error!!");

            final FragmentManager fm = getFragmentManagerSafely();
            if (fm == null) {
                return;
            }

            final AlmlErrorInfo info = new AlmlErrorInfo(activity, 1, result, almlResultMap);
            if (info.hasAnyError()) {
                MessageDialogFragment.newInstance(activity, info, this, 0).show(fm);
            }
        }
    }

    /**
     * PATTERN_A and PATTERN_C or PATTERN_D disable auto backup and show the join screen, with true
     * for A and false otherwise. Every other pattern goes on to refreshViews, the only path that
     * reaches the server status check.
     */
    private void onContractStatusChecked(AuContractStatus status, Activity activity) {
        AuContractStatus.AccountPattern pattern = status.getPattern();
        if (pattern == AuContractStatus.AccountPattern.PATTERN_A) {
            disableAutoBackup(activity);
            SmartPassJoinFragment.newInstance(true, null).show(getParentFragmentManager(), FRAGMENT_TAG);
            return;
        }
        if (pattern != AuContractStatus.AccountPattern.PATTERN_C
                && pattern != AuContractStatus.AccountPattern.PATTERN_D) {
            refreshViews();
            return;
        }
        disableAutoBackup(activity);
        SmartPassJoinFragment.newInstance(false, null).show(getParentFragmentManager(), FRAGMENT_TAG);
    }

    /**
     * Repeats the token request with isLaunch set to true, which the first request in
     * startAuIdCheck does not set.
     */
    private void retryAuIdCheck() {
        requestToken(true, TokenMode.TOKEN_MODE_AU_ID);
    }

    /**
     * Reached on every failure path of fetchContractStatus. The battery and background views are
     * still refreshed, and the progress and refresh indicator are stopped.
     */
    private void onContractStatusFailed() {
        refreshViews();
        dismissSafely();
    }

    /**
     * Runs on the thread started by checkContractStatus and makes a synchronous network call.
     * Success and a retryable response return early; every other outcome, including an exception,
     * falls through to onContractStatusFailed.
     */
    private void fetchContractStatus(String auth, Activity activity) {
        try {
            BackupGetContractStatusResponse response = new BackupGetContractStatusSynchronousRequest(auth, appPreferences.getSocketTimeout()).run();
            if (response != null && response.isSuccess()) {
                BackupStatusResponse.Response status = response.getResponse();
                AuContractStatus contractStatus = new AuContractStatus(status);
                String auId = status.getAuId();
                String spassStatusString = status.getSpassStatusString();
                DebugLog.debug("auId : " + auId);
                DebugLog.debug("res = " + status);
                // When the returned id differs from the stored hash id, all stored backup data is
                // cleared before the new id is saved.
                if (!appPreferences.isAuIdMatchingHashId(auId)) {
                    DebugLog.debug("auId change");
                    appPreferences.clearAllBackupData();
                }
                appPreferences.setHashId(auId);
                // The member status is cleared or stored before the UI callback runs, so
                // onContractStatusChecked sees preferences that are already updated.
                if (contractStatus.hasNoSpass()) {
                    appPreferences.clearSmartPassMember();
                } else {
                    appPreferences.setSmartPassMember(spassStatusString);
                }
                runOnUiThreadSafely(() -> onContractStatusChecked(contractStatus, activity));
                return;
            }
            if (ErrorDialog.isRetryableResponse(response)) {
                runOnUiThreadSafely(() -> retryAuIdCheck());
                return;
            }
            FragmentManager fm = getFragmentManagerSafely();
            if (fm != null) {
                ErrorDialog.newResponseDialog(activity, response, null, 0).show(fm);
            }
        } catch (HttpRequestException e) {
            DebugLog.logException(e);
            FragmentManager fm = getFragmentManagerSafely();
            if (fm != null) {
                ErrorDialog.newExceptionDialog(activity, e, null, 0).show(fm);
            }
        } catch (Throwable e) {
            DebugLog.logError(e);
        }
        runOnUiThreadSafely(() -> onContractStatusFailed());
    }

    /**
     * Runs on the worker handler. It replaces backupInfo with a fresh object and asks each module
     * for its size. A module that throws BackupException gets no entry, and buildTargetList then
     * skips that target.
     */
    private void loadBackupTargets(Activity activity, boolean updateView) {
        backupInfo = new BRTargetFileInfo();
        for (BackupTarget target : BackupTarget.valuesOfCloudAutoBackup()) {
            ModuleType moduleType = ModuleType.valueOf(target.name());
            BackupModule module = ModuleFactory.createModule(activity, moduleType);
            try {
                BRInfo info = module.getSizeInfo();
                // The states only produce analytics impressions here. The info is stored either
                // way.
                if (info.hasState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION)) {
                    if (target == BackupTarget.SMS) {
                        AnalyticsTracker.trackImpression("【Imp】パーミッション取得拒否",
                                "【ＳＭＳ／プラスメッセージ】",
                                null);
                    }
                    if (target == BackupTarget.MAIL) {
                        AnalyticsTracker.trackImpression("【Imp】パーミッション取得拒否",
                                "【メール】", null);
                    }
                }
                backupInfo.putInfo(moduleType, info);
            } catch (BackupException e) {
                DebugLog.logWarning(e);
            }
        }
        if (updateView) {
            runOnUiThreadSafely(() -> buildTargetList());
        }
    }

    /**
     * Runs on its own thread. Success saves the status into preferences, syncs the alarm and loads
     * targets on the worker handler. A retryable response asks for a new token, and any other
     * result only syncs the alarm on the UI thread.
     */
    private void fetchServerStatus(String auth, Activity activity, boolean updateView) {
        try {
            MediaCheckServerStatusResponse response = new MediaCheckServerStatusSynchronousRequest(auth, appPreferences.getSocketTimeout()).setAuto()
                    .run(true);
            if (response != null && response.isSuccess()) {
                // The status goes into preferences before syncAutoBackupAlarm, because the alarm
                // decision reads hasAutoBackupTarget() from them.
                MediaCheckServerStatusRequest.setPreference(appPreferences, response);
                syncAutoBackupAlarm();
                backgroundHandler.post(() -> loadBackupTargets(activity, updateView));
                return;
            }
            if (ErrorDialog.isRetryableResponse(response)) {
                requestToken(true, TokenMode.TOKEN_MODE_SERVER_STATUS);
                return;
            }
        } catch (Throwable e) {
            DebugLog.logError(e);
        }
        runOnUiThreadSafely(() -> syncAutoBackupAlarm());
    }

    /**
     * Does nothing unless both the row and its info exist.
     */
    private void refreshTargetItem(BackupTarget target) {
        TargetItem item = (TargetItem) targetItems.get(target);
        BRInfo info = backupInfo.getInfo(ModuleType.valueOf(target.name()));
        if (item != null && info != null) {
            item.updateInfo(info);
        }
    }

    /**
     * Runs on the worker handler. It refreshes size info for the given targets and posts a row
     * update for each one, even when the module threw.
     */
    private void reloadTargets(ArrayList targets, Activity activity) {
        for (BackupTarget target : (ArrayList<BackupTarget>) targets) {
            ModuleType moduleType = ModuleType.valueOf(target.name());
            BackupModule module = ModuleFactory.createModule(activity, moduleType);
            try {
                // After a thread has been picked, the SMS size set from the picker result is kept
                // rather than overwritten by the module's total.
                if (!BackupTarget.SMS.equals(target) || !rcsThreadSelected) {
                    backupInfo.putInfo(moduleType, module.getSizeInfo());
                }
            } catch (BackupException e) {
                DebugLog.logWarning(e);
            }
            runOnUiThreadSafely(() -> refreshTargetItem(target));
        }
    }

    /**
     * Handles a tap on a row's action area. For SMS the states are tested in a fixed order and
     * only the first match acts. For example, info with both STATE_APP_BUSY and
     * STATE_NEED_MESSAGE_DATA_PERMISSION shows only the busy dialog with code 130.
     */
    private void onTargetClick(BRInfo info, BackupTarget target) {
        FragmentManager fm = getFragmentManagerSafely();
        FragmentActivity activity = getActivity();
        if (fm != null && activity != null) {
            switch (target) {
                case ADDRESS_BOOK:
                    if (info.hasState(BRInfo.BRInfoState.STATE_NEED_CONTACTS_PERMISSION)) {
                        contactsPermissionLauncher.launch(PermissionCheckActivity.createIntent(activity, 2, 4096, null));
                    }
                    break;
                case IMAGE:
                case VIDEO:
                    if (info.hasState(BRInfo.BRInfoState.STATE_NEED_STORAGE_PERMISSION)) {
                        storagePermissionLauncher.launch(PermissionCheckActivity.createIntent(activity, 1, 4096, null));
                    }
                    break;
                case CALENDAR:
                    if (info.hasState(BRInfo.BRInfoState.STATE_NEED_CALENDAR_PERMISSION)) {
                        calendarPermissionLauncher.launch(PermissionCheckActivity.createIntent(activity, 8, 4096, null));
                    }
                    break;
                case SMS:
                    // The size limit from preferences is formatted into the message. Accepting,
                    // with code 170, opens the thread picker so a smaller selection can be made.
                    if (info.hasState(BRInfo.BRInfoState.STATE_RCS_BACKUP_SIZE_OVER)) {
                        MessageDialogFragment3.newStringMessageInstance(getString(R.string.auto_backup_settings_dialog_message_3,
                                StringUtils.formatSize(appPreferences.getUploadFileLimitSpecSize(), StringUtils.SizeUnit.Auto, 0, false, false, true, null)),
                                R.string.dialog_yes, R.string.dialog_no, this, 170).show(fm, FRAGMENT_TAG);
                        break;
                    }
                    if (info.hasState(BRInfo.BRInfoState.STATE_APP_BUSY)) {
                        MessageDialogFragment3.newMessagePositiveTargetInstance(R.string.auto_backup_settings_dialog_message_4, R.string.auto_backup_settings_dialog_message_6, this, 130)
                                .show(fm, FRAGMENT_TAG);
                        break;
                    }
                    if (info.hasState(BRInfo.BRInfoState.STATE_RCS_PASS_CODE_LOCKED)) {
                        MessageDialogFragment3.newMessageNegativeInstance(R.string.cloud_restore_prepare_msg_3, R.string.dialog_yes, R.string.dialog_no, this, 140)
                                .show(fm, FRAGMENT_TAG);
                        break;
                    }
                    if (info.hasState(BRInfo.BRInfoState.STATE_NEED_MESSAGE_DATA_PERMISSION)) {
                        messagePermissionLauncher.launch(PermissionCheckActivity.createIntent(activity, 32, 4096, null));
                        break;
                    }
                    if (info.hasState(BRInfo.BRInfoState.STATE_RCS_APP_PERMISSION)) {
                        MessageDialogFragment3.newMessageNegativeInstance(R.string.cloud_restore_prepare_msg_4, R.string.dialog_yes, R.string.dialog_no, this, 160)
                                .show(fm, FRAGMENT_TAG);
                        break;
                    }
                    if (info.hasState(BRInfo.BRInfoState.STATE_RCS_CHAT_THREAD_CONFIRM)) {
                        rcsThreadLauncher.launch(RcsChatThreadSelectActivity.createIntent(activity, selectedChatThread,
                                CloudAwareProcess.CloudProcessType.CLOUD_BACKUP, false));
                        break;
                    }
                    // The update path applies only when StorageUtils.API_AT_LEAST_29 is set.
                    // Without an RCS version it offers installation with code 190, and otherwise
                    // it opens AppActionDialog.
                    if (StorageUtils.API_AT_LEAST_29 && info.hasState(BRInfo.BRInfoState.STATE_NEED_APP_UPDATE)) {
                        if (!CmailSupport.hasRcsVersion()) {
                            MessageDialogFragment3.newMessageNegativeInstance(R.string.auto_backup_settings_dialog_message_2, R.string.dialog_yes, R.string.dialog_no, this,
                                    190).show(fm, FRAGMENT_TAG);
                            break;
                        }
                        AppActionDialog.newInstance(2, 3, this).show(fm, FRAGMENT_TAG);
                        break;
                    }
                    if (info.hasState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION)) {
                        SupportInquiryFragment.newInstance(getString(target.getName(CmailSupport.hasRcsVersion())), true, "cloud")
                                .show(fm, FRAGMENT_TAG);
                    }
                    break;
                case MAIL:
                    // For mail, a needed update takes priority over the install-permission help
                    // screen.
                    if (info.hasState(BRInfo.BRInfoState.STATE_NEED_APP_UPDATE)) {
                        AppActionDialog.newInstance(0, 0, this).show(fm, AppActionDialog.TAG);
                        break;
                    }
                    if (info.hasState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION)) {
                        SupportInquiryFragment.newInstance(getString(target.getName()), true, "cloud")
                                .show(fm, FRAGMENT_TAG);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * au ID取得を開始する
     */
    private void startAuIdCheck() {
        requestToken(false, TokenMode.TOKEN_MODE_AU_ID);
    }

    /**
     * Shows progress and asks for a token. The callback hands the mode through to onTokenResult,
     * which picks the next check.
     */
    private void requestToken(boolean isLaunch, TokenMode tokenMode) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        showProgress();

        new AlmlClientWrapper().requestToken(
            activity,
            ServiceModeUtils.getReservedName(),
            ServiceModeUtils.getReservedAltName(),
            (result, str, str2, map) -> {
                AutoBackupSettingsFragment.this.onTokenResult(tokenMode, activity, result, str, str2, map);
            },
            isLaunch
        );
    }

    /**
     * Called only while resumed, either directly or through onResume with pendingBackupStart. It
     * marks the backup as started in CloudBackupPrefs, then replaces the content with the progress
     * screen for the selected targets only.
     */
    private void startBackupNow() {
        final FragmentActivity activity = getActivity();
        final FragmentManager fm = getFragmentManagerSafely();
        if (activity == null || fm == null) {
            return;
        }

        final CloudBackupPrefs prefs = CloudBackupPrefs.getInstance(activity);
        prefs.onStart();

        final BRTargetFileInfo info = collectSelectedTargets(backupInfo);
        AnalyticsTracker.trackBackupStart(true, info.getInfos());

        final BackupProgressFragment fragment = BackupProgressFragment.newInstance(activity, info);
        final FragmentTransaction transaction = fm.beginTransaction();
        // Back from the progress screen returns to this one because the replace is put on the back
        // stack.
        transaction.addToBackStack(null);
        transaction.replace(android.R.id.content, fragment, BackupProgressFragment.TAG);
        transaction.commit();
    }

    /**
     * The activity is read on the calling thread and handed to a new plain Thread, because the
     * request in fetchContractStatus is synchronous.
     */
    private void checkContractStatus(String auth) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Thread thread = new Thread(() -> {
            fetchContractStatus(auth, activity);
        });
        thread.start();
    }

    /**
     * updateView is true after a token request and false after a switch change. Only true rebuilds
     * the row list once the targets are loaded.
     */
    private void checkServerStatus(String auth, boolean updateView) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Thread thread = new Thread(() -> {
            fetchServerStatus(auth, activity, updateView);
        });
        thread.start();
    }

    /**
     * Bound to valueText on the settings screen.
     */
    private void onBackupClick(View view) {
        requestBackgroundDataPermission();
    }

    private void onResultClick(View view) {
        showResultPage();
    }

    /**
     * Only debug builds show the next alarm time, and only while a view exists.
     */
    private void updateDebugInfo() {
        if (!DebugLog.isDebugEnabled() || binding == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        runOnUiThreadSafely(() -> {
            showNextBackupTime();
        });
    }

    private void closeScreen() {
        finishActivity();
    }

    /**
     * Commits the progress screen only when isResumed() is true. Otherwise it records pendingBackupStart,
     * so the next onResume() call starts the backup instead of running the au ID check.
     */
    private void startBackupWhenResumed() {
        if (getActivity() == null) {
            return;
        }

        if (isResumed()) {
            startBackupNow();
        }
        else {
            pendingBackupStart = true;
        }
    }

    /**
     * If the exemption is already granted, the views are just refreshed, which also requests a
     * server status token. Otherwise the system exemption screen is opened.
     */
    private void requestIgnoreBatteryOptimization() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (isAuAccount(activity)) {
            updateBatteryOptimizationView();
        }
        else {
            connectivityLauncher.launch(PermissionGroupResolver.batteryOptimizationIntent(activity));
        }
    }

    /**
     * The settings result is ignored. The view is updated later through refreshViews, after the
     * contract check that onResume starts.
     */
    private void requestBackgroundDataPermission() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (isBackgroundRestricted(activity)) {
            backgroundRestrictionLauncher.launch(PermissionGroupResolver.ignoreBackgroundDataIntent(activity));
        }
        else {
            updateBackgroundRestrictionView();
        }
    }

    /**
     * Steps run in order, and each passes to the next unless it shows a dialog. With no running
     * processes, SDK 29 and Wi-Fi on, a call with 0 goes through 1, 2 and 3 in one call stack and
     * reaches startBackupWhenResumed. A dialog's positive answer in getCallback picks up at the
     * right step.
     */
    public void proceedBackupStep(int step) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (step == 0) {
            // When DeviceAvailability reports the device as available, the restricted dialog is
            // shown and the chain stops.
            if (DeviceAvailability.isAvailable(activity)) {
                showRestrictedDialog();
            } else {
                proceedBackupStep(1);
            }
        } else if (step == 1) {
            // A running backup is handled before a running restore, and both come before the
            // message permission checks.
            if (needsPermissionSetting(1)) {
                showBackupDialog();
            } else if (needsPermissionSetting(2)) {
                openRestoreDialog();
            } else {
                proceedBackupStep(2);
            }
        } else if (step == 2) {
            if (!checkMessagePermissions()) {
                proceedBackupStep(3);
            }
        } else if (step == 3) {
            if (NetworkUtils.isWifiConnected(activity)) {
                proceedBackupStep(4);
            } else {
                AnalyticsTracker.trackScreen("Wi-Fi接続推奨ダイアログ＿預ける実行前");
                FragmentManager fm = getFragmentManagerSafely();
                if (fm != null) {
                    TermsLinkDialogFragment.newInstance(this, 1).show(fm, FRAGMENT_TAG);
                }
            }
        } else if (step == 4) {
            startBackupWhenResumed();
        }
    }

    /**
     * On API 24 and later, this is true when the system reports background data restriction as
     * enabled for this app. Earlier versions always return false.
     */
    private boolean isBackgroundRestricted(Activity activity) {
        if (StorageUtils.API_AT_LEAST_24) {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        }
        return false;
    }

    /**
     * Clears the auto backup preferences and cancels the alarm whether or not one was set.
     */
    private void disableAutoBackup(Context context) {
        appPreferences.clearAutoBackup();
        AutoBackupAlarm.cancelAlarm(context);
        updateDebugInfo();
    }

    /**
     * Rebuilds every row from backupInfo, skipping targets without info. The master switch and
     * buttons are updated afterwards because they read the new map, and then the progress started
     * by the token request is dismissed.
     */
    private void buildTargetList() {
        final FragmentActivity activity = getActivity();
        if (activity == null || binding == null) {
            return;
        }

        binding.row7.removeAllViews();
        targetItems.clear();
        LayoutInflater inflater = LayoutInflater.from(activity);

        for (BackupTarget target : BackupTarget.valuesOfCloudAutoBackup()) {
            ModuleType moduleType = ModuleType.valueOf(target.name());
            BRInfo info = backupInfo.getInfo(moduleType);
            if (info == null) {
                continue;
            }

            // The calendar row is hidden by adding STATE_VIEW_GONE when no device model is set.
            // The hidden row is still put in the map, so the selection helpers skip it through
            // isVisible.
            if (BackupTarget.CALENDAR.equals(target)) {
                String deviceModel = AccountPreferences.getDeviceModel();
                if (!AccountPreferences.isValueSet(deviceModel)) {
                    info.addState(BRInfo.BRInfoState.STATE_VIEW_GONE);
                }
            }

            // The thread held by the SMS info becomes the default choice offered to the thread
            // picker.
            if (info instanceof BaseSmsModule.SmsBRInfo) {
                selectedChatThread = ((BaseSmsModule.SmsBRInfo) info).getChatThread();
                if (selectedChatThread == null) {
                    DebugLog.debug("mChatThread is null");
                }
            }

            StoreTargetSwitchItemBinding switchItemBinding = StoreTargetSwitchItemBinding.inflate(inflater, binding.row7, false);
            StoreTargetSwitchSelectItemView itemView = switchItemBinding.getRoot();
            // The click listener captures this build's info, so a tap reads the state from when
            // the row was created even after updateInfo swaps in newer info.
            targetItems.put(target, new TargetItem(target, info, itemView,
                    view -> onTargetClick(info, target)));

            binding.row7.addView(itemView);
        }

        setMasterSwitch(
                hasAllTargetsSelected());
        updateButtons();

        dismissSafely();

        DebugLog.debug("Preference address book="
                + appPreferences.isAutoBackupOn(BackupTarget.ADDRESS_BOOK)
        );
        DebugLog.debug("Preference image=" + appPreferences.isAutoBackupOn(BackupTarget.IMAGE));
        DebugLog.debug("Preference video=" + appPreferences.isAutoBackupOn(BackupTarget.VIDEO));
        DebugLog.debug("Preference calendar=" + appPreferences.isAutoBackupOn(BackupTarget.CALENDAR));
        DebugLog.debug("Preference sms=" + appPreferences.isAutoBackupOn(BackupTarget.SMS));
        DebugLog.debug("Preference mail=" + appPreferences.isAutoBackupOn(BackupTarget.MAIL));
        DebugLog.debug("Preference auto backup=" + appPreferences.hasAutoBackupTarget());
    }

    /**
     * Sends one impression for the master switch, one per row and, on the settings screen only,
     * one for the mobile data radio. onDestroyView calls it while the binding still exists.
     */
    private void logToggleStates() {
        if (binding == null) {
            return;
        }

        String screen = isInitialSetup
                ? "【自動お預かり設定初期設定すべて】"
                : "【自動お預かり設定すべて】";
        boolean selected = binding.buttonBar.getRoot().isSelected();
        AnalyticsTracker.trackImpression("【Imp】すべてトグル", screen,
                selected ? "ON" : "OFF");
        for (TargetItem item : (Collection<TargetItem>) targetItems.values()) {
            switch (item.targetType) {
                case ADDRESS_BOOK:
                    AnalyticsTracker.trackImpression("【Imp】アドレス帳トグル",
                            isInitialSetup
                            ? "【自動お預かり設定初期設定アドレス帳】"
                            : "【自動お預かり設定アドレス帳】",
                            item.itemView.isSelected() ? "ON" : "OFF");
                    break;
                case IMAGE:
                    AnalyticsTracker.trackImpression("【Imp】写真トグル",
                            isInitialSetup
                            ? "【自動お預かり設定初期設定写真】"
                            : "【自動お預かり設定写真】",
                            item.itemView.isSelected() ? "ON" : "OFF");
                    break;
                case VIDEO:
                    AnalyticsTracker.trackImpression("【Imp】動画トグル",
                            isInitialSetup
                            ? "【自動お預かり設定初期設定動画】"
                            : "【自動お預かり設定動画】",
                            item.itemView.isSelected() ? "ON" : "OFF");
                    break;
                case CALENDAR:
                    AnalyticsTracker.trackImpression("【Imp】カレンダートグル",
                            isInitialSetup
                            ? "【自動お預かり設定初期設定カレンダー】"
                            : "【自動お預かり設定カレンダー】",
                            item.itemView.isSelected() ? "ON" : "OFF");
                    break;
                case SMS:
                    AnalyticsTracker.trackImpression("【Imp】+メッセージトグル",
                            isInitialSetup
                            ? "【自動お預かり設定初期設定プラスメッセージ】\n"
                            : "【自動お預かり設定+メッセージ】",
                            item.itemView.isSelected() ? "ON" : "OFF");
                    break;
                case MAIL:
                    AnalyticsTracker.trackImpression("【Imp】メールトグル",
                            isInitialSetup
                            ? "【自動お預かり設定初期設定メール】"
                            : "【自動お預かり設定メール】",
                            item.itemView.isSelected() ? "ON" : "OFF");
                    break;
                default:
                    break;
            }
        }
        if (!isInitialSetup) {
            AnalyticsTracker.trackImpression("【Imp】モバイルデータラジオボタン",
                    "【自動お預かり設定モバイルデータ】",
                    binding.observeRadio.isRadioChecked(R.id.mobile_included_radio) ? "ON" : "OFF");
        }
    }

    /**
     * The back button is shown only on the settings screen, which matches onToolbarClick ignoring
     * it during initial setup.
     */
    private void initToolbar() {
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(getString(isInitialSetup ? R.string.auto_backup_settings_title : R.string.auto_backup_settings_title_2));
        toolbar.setBackButtonVisible(!isInitialSetup);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setOnToolbarListener(button -> onToolbarClick(button));
    }

    private void onToolbarClick(DataDefenderToolbar.ToolbarButton button) {
        if (!isInitialSetup && button == DataDefenderToolbar.ToolbarButton.BACK) {
            closeScreen();
        }
    }

    /**
     * Returns only whether battery optimizations are ignored for the app.
     */
    private boolean isAuAccount(Activity activity) {
        return PermissionGroupResolver.isIgnoringBatteryOptimizations(activity);
    }

    /**
     * Sets the master switch value without going through the row switches.
     */
    private void setMasterSwitch(boolean value) {
        if (binding != null) {
            binding.buttonBar.getRoot().setSwitchValue(value);
        }
    }

    /**
     * Shows progress and restarts a 500 ms timer to dismiss it. Calls 200 ms apart keep the
     * progress up until 500 ms after the last one.
     */
    private void scheduleRefresh() {
        showProgress();
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.postDelayed(refreshRunnable, 500L);
    }

    /**
     * Only the settings screen shows these layouts, so initial setup leaves them alone.
     */
    private void updateBackgroundRestrictionView() {
        FragmentActivity activity = getActivity();
        if (activity != null && binding != null && !isInitialSetup) {
            if (isBackgroundRestricted(activity)) {
                binding.backgroundRestrictedLayout.setVisibility(View.VISIBLE);
                binding.backgroundAllowedLayout.setVisibility(View.GONE);
            } else {
                binding.backgroundRestrictedLayout.setVisibility(View.GONE);
                binding.backgroundAllowedLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With the exemption, the OK layout is shown and the server status token is requested, which
     * is the only path from refreshViews to the target list. Without it, the warning layout and
     * help link are shown, auto backup is disabled and the progress is dismissed.
     */
    private void updateBatteryOptimizationView() {
        FragmentActivity activity = getActivity();
        if (activity != null && binding != null) {
            if (isAuAccount(activity)) {
                binding.batteryWarningLayout.setVisibility(View.GONE);
                binding.batteryOkLayout.setVisibility(View.VISIBLE);
                // The footer format argument is empty here and the extra warning text in the other
                // branch.
                binding.footerText.setText(getString(R.string.auto_backup_settings_footer_text, ""));
                requestToken(false, TokenMode.TOKEN_MODE_SERVER_STATUS);
            } else {
                binding.batteryWarningLayout.setVisibility(View.VISIBLE);
                binding.batteryOkLayout.setVisibility(View.GONE);
                binding.footerText.setText(getString(R.string.auto_backup_settings_footer_text, getString(R.string.auto_backup_settings_footer_text_2)));
                setClickableLink(R.string.auto_backup_settings_text, binding.helpLinkText, "help_backup_general_on_au_home_page");
                disableAutoBackup(activity);
                dismissSafely();
            }
        }
    }

    /**
     * Queues a reload of the given targets on the worker handler while a view exists.
     */
    private void postTargetRefresh(ArrayList targets) {
        Activity activity = getActivity();
        if (activity != null && binding != null) {
            backgroundHandler.post(() -> reloadTargets(targets, activity));
        }
    }

    /**
     * Any code other than 1 marks mail as denied, and only code 0 stops the flow. For example,
     * code 1 continues with no mark, code 0 marks and dismisses, and code -1 marks and continues.
     */
    private void onMailPermissionResult(ActivityResult result) {
        if (result.getResultCode() != 1) {
            BRInfo info = backupInfo.getInfo(ModuleType.MAIL);
            info.addState(BRInfo.BRInfoState.STATE_DENIED_PERMISSION);
            backupInfo.putInfo(ModuleType.MAIL, info);
        }
        if (result.getResultCode() != 0) {
            continueAfterPermission();
        } else {
            dismissSafely();
        }
    }

    /**
     * Same rules as the mail result, applied to the SMS info.
     */
    private void onSmsPermissionResult(ActivityResult result) {
        if (result.getResultCode() != 1) {
            BRInfo info = backupInfo.getInfo(ModuleType.SMS);
            info.addState(BRInfo.BRInfoState.STATE_DENIED_PERMISSION);
            backupInfo.putInfo(ModuleType.SMS, info);
        }
        if (result.getResultCode() != 0) {
            continueAfterPermission();
        } else {
            dismissSafely();
        }
    }

    /**
     * A result without data is ignored even when it is OK. On OK the selected ids are saved and
     * the SMS info takes the picked thread and its size, with a missing size extra becoming 0. The
     * size-over state is then swapped for thread confirmation and the SMS row is reloaded.
     */
    private void onRcsThreadResult(ActivityResult result) {
        Intent intent = result.getData();
        if (intent == null) {
            return;
        }
        if (result.getResultCode() == Activity.RESULT_OK) {
            appPreferences.setRcsSelectedThreadIdList(new HashSet<>(database.getSelectedIds()));
            rcsThreadSelected = true;
            selectedChatThread = (ChatThread) intent.getParcelableExtra("rcs_chat_thread");
            BRInfo info = backupInfo.getInfo(ModuleType.SMS);
            if (info instanceof BaseSmsModule.SmsBRInfo) {
                info.setSize(intent.getLongExtra("selected_thread_size", 0L));
                ((BaseSmsModule.SmsBRInfo) info).setChatThread(selectedChatThread);
                info.removeState(BRInfo.BRInfoState.STATE_RCS_BACKUP_SIZE_OVER);
                info.addState(BRInfo.BRInfoState.STATE_RCS_CHAT_THREAD_CONFIRM);
                backupInfo.putInfo(ModuleType.SMS, info);
            }
            ArrayList list = new ArrayList<>();
            list.add(BackupTarget.SMS);
            postTargetRefresh(list);
        }
    }

    /**
     * Runs after the contract check, both when it is accepted and when it fails.
     */
    private void refreshViews() {
        if (getActivity() == null || binding == null) {
            return;
        }

        updateBatteryOptimizationView();
        updateBackgroundRestrictionView();
    }

    /**
     * Pull-to-refresh restarts the whole chain from the token request.
     */
    private void onRefresh() {
        AnalyticsTracker.trackClick("【Click】auサーバーに預ける",
                "【更新】", null);
        startAuIdCheck();
    }

    /**
     * Changes made in code, such as setMasterSwitch, are ignored so that the rows are not all
     * switched when the master value is only being synced.
     */
    private void onMasterToggle(CompoundButton button, boolean isChecked) {
        if (!binding.buttonBar.getRoot().isProgrammaticChange()) {
            setAllTargetSwitches(isChecked);
        }
    }

    private void onWifiPermissionClick(View view) {
        requestIgnoreBatteryOptimization();
    }

    /**
     * The start conditions are checked again at click time. On success the pending alarm is
     * cancelled, the backup service is started directly and the screen closes.
     */
    private void onSetNowClick(View view) {
        AnalyticsTracker.trackClick("【Click】設定し今すぐ預ける",
                "【設定し今すぐ預ける】", null);
        Context context = getContext();
        if (!canStartBackup(context)) {
            DebugLog.warn("Unable to start automatic backup.");
            return;
        }
        AutoBackupAlarm.cancelAlarm(context);
        context.startService(BackupProcessService.createIntent(context));
        closeScreen();
    }

    private void onLaterClick(View view) {
        AnalyticsTracker.trackClick("【Click】あとで設定する",
                "【あとで設定する】", null);
        closeScreen();
    }

    /**
     * Each choice shows the short progress and stores whether mobile data may be used. Any other
     * id is only logged.
     */
    private void onRadioChecked(int viewId) {
        if (viewId == R.id.wifi_only_radio) {
            DebugLog.debug("changed setting to wifi only");
            scheduleRefresh();
            appPreferences.setAutoBackupMobile(false);
        } else if (viewId == R.id.mobile_included_radio) {
            DebugLog.debug("changed setting to mobile ok");
            scheduleRefresh();
            appPreferences.setAutoBackupMobile(true);
        } else {
            DebugLog.error("callback ids view is out of radio button area");
        }
    }

    /**
     * Left empty, so results passed to this listener cause no change.
     */
    @Override
    public void onResult(int requestCode, ResultListener.ResultCode resultCode, Bundle data) {

    }

    /**
     * 次のバックアップ日時を表示
     */
    private void showNextBackupTime() {
        // An alarm time of zero or less prints None, and any other time is printed to the
        // millisecond.
        final Activity activity = getActivity();
        if (activity == null || binding == null) {
            return;
        }

        binding.labelText.setVisibility(View.VISIBLE);

        final long nextTime = appPreferences.getAutoBackupAlarmTime();
        final StringBuilder builder = new StringBuilder();

        if (nextTime <= 0) {
            builder.append("Next automatic backup date and time\n  ");
            builder.append("None");
        }
        else {
            builder.append("Next automatic backup date and time\n  ");
            builder.append(StringUtils.formatDate(
                    new Date(nextTime), "yyyy/MM/dd HH:mm:ss:SSS"
            ));
        }

        binding.labelText.setText(builder.toString());
    }

    /**
     * Arguments are read here, before onCreateView, so the mode is known when the layout is built.
     * A missing type falls back to the settings screen.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle fragmentArguments = getArguments();
        if (fragmentArguments != null) {
            backupType = fragmentArguments.getInt(EXTRA_BACKUP_TYPE, SCREEN_TYPE_SETTINGS);
            isInitialSetup = (backupType == SCREEN_TYPE_INITIAL);
        }
    }

    /**
     * The binding and toolbar holder are set before the activity check, so a null activity returns
     * no view but leaves the binding assigned.
     */
    @Override
    public View onCreateView(LayoutInflater rootInflater, ViewGroup parentView, Bundle savedInstanceState) {

        // Layout

        binding = SettingsScreenBinding2.inflate(rootInflater, parentView, false);

        setToolbarHolder(
            new BaseScreenFragment.ToolbarHolder(binding.bottomBar.getRoot(), binding.row11)
        );

        // Activity

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        // A saved type overrides the arguments; onSaveInstanceState writes it back.
        if (savedInstanceState != null) {
            // Saved state overrides the type read from the arguments, and onSaveInstanceState
            // writes it back.
            backupType = savedInstanceState.getInt(EXTRA_BACKUP_TYPE, SCREEN_TYPE_SETTINGS);
            isInitialSetup = (backupType == SCREEN_TYPE_INITIAL);
        }

        initToolbar();

        // A view that is recreated quits the earlier worker thread before starting a new one, so
        // at most one of them remains in use.
        if (workerThread != null) {
            workerThread.quitSafely();
        }
        workerThread = new HandlerThread(AddressBookFragment.class.getSimpleName() + System.currentTimeMillis());
        workerThread.start();
        backgroundHandler = new Handler(workerThread.getLooper());

        database = RcsThreadDatabase.getInstance(activity);
        cloudBackupPrefs = CloudBackupPrefs.getInstance(activity);

        binding.refreshLayout.setColorSchemeResources(R.color.refresh_indicator);
        binding.refreshLayout.setOnRefreshListener(() -> onRefresh());

        binding.buttonBar.getRoot().setListener(checked -> onMasterSwitchChanged(checked));
        binding.buttonBar.toggle.setOnCheckedChangeListener((button, isChecked) -> onMasterToggle(button, isChecked));

        binding.titleText.setOnClickListener(view -> onWifiPermissionClick(view));

        // Initial setup shows the set-now and later buttons, and row8 only when battery
        // optimization is ignored. Settings shows the target list, the radio group, the start
        // button and, while pending, the tutorial.
        if (isInitialSetup) {
            binding.listLayout.setVisibility(View.GONE);
            binding.row8.setVisibility(
                    (isAuAccount(activity) ? View.VISIBLE : View.GONE)
            );

            binding.linkText.setVisibility(View.GONE);
            binding.footerText.setVisibility(View.VISIBLE);
            binding.captionText.setVisibility(View.GONE);
            binding.noteText.setVisibility(View.VISIBLE);

            binding.detailText.setVisibility(View.VISIBLE);
            binding.statusText.setVisibility(View.VISIBLE);
            binding.actionText.setVisibility(View.GONE);

            binding.detailText.setOnClickListener(view -> onSetNowClick(view));
            binding.statusText.setOnClickListener(view -> onLaterClick(view));
        } else {
            binding.listLayout.setVisibility(View.VISIBLE);
            binding.row8.setVisibility(View.GONE);

            binding.linkText.setVisibility(View.VISIBLE);
            binding.footerText.setVisibility(View.GONE);
            binding.captionText.setVisibility(View.VISIBLE);
            binding.noteText.setVisibility(View.GONE);

            binding.detailText.setVisibility(View.GONE);
            binding.statusText.setVisibility(View.GONE);
            binding.actionText.setVisibility(View.VISIBLE);

            binding.observeRadio.setRadioButtonCallBack(screenId -> onRadioChecked(screenId));
            binding.valueText.setOnClickListener(view -> onBackupClick(view));
            binding.summaryText.setOnClickListener(view -> onResultClick(view));
            binding.actionText.setOnClickListener(view -> onPermissionButtonClick(view));

            if (!appPreferences.isFirstTutorialDone()) {
                bindNextPageButton();
                showPage(TopActivity.PageState.PAGE1);
            }
        }

        return binding.getRoot();
    }

    /**
     * A backup deferred by startBackupWhenResumed runs first and skips the token check. Otherwise
     * each resume starts the contract check and syncs the radio group with the stored mobile
     * setting.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (binding == null) {
            return;
        }

        if (pendingBackupStart) {
            pendingBackupStart = false;
            startBackupNow();
        } else {
            startAuIdCheck();
            updateButtons();

            if (!isInitialSetup) {
                int radioResId = appPreferences.isAutoBackupMobile() ? R.id.mobile_included_radio : R.id.wifi_only_radio;
                binding.observeRadio.checkRadioButton(radioResId);
            }
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // row8 visibility is rechecked because the exemption may have changed while another screen
        // was shown.
        if (isInitialSetup) {
            binding.row8.setVisibility(
                    (isAuAccount(activity) ? View.VISIBLE : View.GONE)
            );
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_BACKUP_TYPE, backupType);
    }

    /**
     * quitSafely lets messages that are already due finish and drops delayed ones, so a running
     * target load is not cut off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (workerThread != null) {
            workerThread.quitSafely();
        }
    }

    /**
     * Toggle states are logged before super.onDestroyView and before the binding is set to null,
     * because logToggleStates reads the binding.
     */
    @Override
    public void onDestroyView() {
        logToggleStates();

        super.onDestroyView();
        binding = null;
    }

    /**
     * Only records the back click for analytics. The screen is closed through the toolbar listener
     * set in initToolbar.
     */
    @Override
    public void onToolbarButtonClicked(DataDefenderToolbar.ToolbarButton toolbarButton) {
        if (toolbarButton == DataDefenderToolbar.ToolbarButton.BACK) {
            AnalyticsTracker.trackClick(
                    "【Click】お預かり設定",
                    "戻る",
                    null
            );
        }
    }

    /**
     * Also stops the pull-to-refresh indicator whenever the progress is dismissed.
     */
    @Override
    public synchronized void dismissSafely() {
        if (binding != null) {
            binding.refreshLayout.setRefreshing(false);
        }

        super.dismissSafely();
    }

    @Override
    protected String getTitleText() {
        return isInitialSetup ? "自動お預かり設定＿初期設定中" : "自動お預かり設定";
    }

    /**
     * One switch row, with its target, view and current info. The constructor binds the view with
     * the stored preference value and the given click listener.
     */
    class TargetItem {
        final BackupTarget targetType;
        final StoreTargetSwitchSelectItemView itemView;
        BRInfo info;

        TargetItem(BackupTarget target, BRInfo targetInfo,
                   StoreTargetSwitchSelectItemView view, View.OnClickListener clickListener) {
            this.targetType = target;
            this.itemView = view;
            this.info = targetInfo;

            view.bind(
                target,
                targetInfo,
                appPreferences.isAutoBackupOn(target),
                enabled -> onSwitchChanged(enabled),
                clickListener
            );
        }

        /**
         * Every change shows a short progress, stores the switch, refreshes the derived state and
         * updates the buttons. Switching on checks the server status, with a new token only when
         * none is cached. Switching off resets the stored value for calendar, SMS and mail and
         * clears the master switch.
         */
        private void onSwitchChanged(boolean isChecked) {
            DebugLog.debug("mTarget = " + targetType.name() + ", check = " + isChecked);

            scheduleRefresh();

            appPreferences.setAutoBackupTargetEnabled(targetType, isChecked);
            appPreferences.refreshAutoBackupState();

            updateButtons();

            if (isChecked) {
                if (StringUtils.isEmpty(authToken)) {
                    requestToken(false, TokenMode.TOKEN_MODE_SERVER_STATUS);
                }
                else {
                    checkServerStatus(authToken, false);
                }

                setMasterSwitch(hasAllTargetsSelected());
            }
            else {
                switch (targetType) {
                    case CALENDAR:
                    case SMS:
                    case MAIL:
                        appPreferences.setAutoBackupTargetValue(targetType, 0);
                        break;
                    default:
                        break;
                }

                setMasterSwitch(false);
                // The alarm is scheduled or cancelled to match hasAutoBackupTarget() after
                // refreshAutoBackupState.
                syncAutoBackupAlarm();
            }
        }

        /**
         * A row counts as visible unless its current info carries STATE_VIEW_GONE.
         */
        boolean isVisible() {
            return !info.hasState(BRInfo.BRInfoState.STATE_VIEW_GONE);
        }

        /**
         * Replaces the info used by isVisible and redraws the row's status. The click listener
         * keeps the info from when the row was built.
         */
        void updateInfo(BRInfo brInfo) {
            info = brInfo;
            itemView.refreshStatus(brInfo, targetType);
        }
    }
}
