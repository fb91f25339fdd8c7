/*
 * Builds the other-menu screen: a grid of rows that open settings, help, support and data-move
 * screens, plus a header showing the account ID tied to the current contract. Contract state is
 * fetched in a chain. A token request (requestAuToken or the login/settings flow) returns through
 * a callback to startBackupRequest. That starts a worker thread running fetchContractStatus, which
 * posts the result back to the UI thread. Along the way auContract, the preferences and the host
 * TopActivity's menu items are updated. The progress indicator is shown when a request starts and
 * dismissed on every exit path except a retryable failure, which re-requests the token first.
 * Source 2 marks the silent path, where most token errors are not shown.
 */
package app.backup;

import app.ui.binding.ItemGridBinding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.talrino.ErrorDialog;
import model.ButtonResourceModel;
import app.config.ServiceUrls;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.datamove.CloudAlbumListFragment2;
import com.lanretix.android.welsavio.activities.datamove.ResultListener;
import com.lanretix.android.welsavio.activities.others.DataStoreRestoreWithSDActivity;
import com.lanretix.android.welsavio.activities.others.IntroduceAuSdBackupActivity;
import com.lanretix.android.welsavio.activities.others.IntroduceDataTransferActivity;
import com.lanretix.android.welsavio.activities.others.OpinionRequestActivity;
import com.lanretix.android.welsavio.activities.others.VersionInformationActivity;
import com.lanretix.android.welsavio.activities.setting.AuIdSettingsActivity;
import com.lanretix.android.welsavio.activities.setting.VariousSettingsActivity;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.GlideImageLoader;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusSynchronousRequest;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.market.alml.lib.AuthHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import com.lanretix.android.welsavio.R;

/**
 * Supplies the message dialogs with their retry listener and hosts the toolbar for
 * MessageDialogFragment; every UI step re-checks getActivity() because callbacks and the worker
 * thread can finish after the fragment detaches.
 */
public class TopMenuFragment extends CloudAlbumListFragment2 implements MessageDialogFragment3.CallbackProvider, MessageDialogFragment.ToolbarProvider {
    /**
     * Used as the fragment tag for the contract-load failure dialog.
     */
    private static final String TAG;
    /**
     * Current contract. It comes from the "au_contract" argument in onCreate and is replaced by
     * each successful fetch. It is cleared to null on a token error or logout, and null means the
     * header shows the placeholder text and the ID row stays hidden.
     */
    private AuContractStatus auContract;
    /**
     * Assigned in onCreateView, so updateViews, which reads the smart-pass member status from it,
     * only runs once a view exists.
     */
    protected WelsavioPreferences preferences2;
    /**
     * Makes the first onResume skip the token refresh, since onCreate already took the contract
     * from the arguments.
     */
    private boolean firstResume = true;
    /**
     * Non-null only between onCreateView and onDestroyView; every view update checks it first.
     */
    ItemGridBinding binding = null;
    // Set while the au ID login flow runs; later token requests then go the silent way.
    private boolean tokenRequestPending = false;
    /**
     * Registered at field initialisation because the Activity Result API requires registration
     * before the fragment is created. The result goes to onLogoutResult.
     */
    ActivityResultLauncher<Intent> authLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onLogoutResult(result));

    static {
        TAG = "W";
    }

    private void onAuIdInfoClick(View view) {
        openAuIdInfo();
    }

    private void onHelpClick(View view) {
        openHelp();
    }

    private void onTermsClick(View view) {
        openTerms();
    }

    /**
     * Posted from the token-error path so the cleared contract is reflected in the header and
     * rows.
     */
    private void refreshViews() {
        if (getActivity() == null) {
            return;
        }
        updateTitle();
        updateViews();
    }

    /**
     * Callback for requestAuToken. source is the value passed in there (1 or 2) and is carried
     * through to the contract fetch, the retry and the error dialog's request code, so a retry
     * keeps the same silent or visible behaviour.
     */
    private void onTokenReceived(int source, Activity activity, int resultCode, String token, String extra, Map data) {
        if (getActivity() == null) {
            return;
        }
        Logger.debug("ALML:トークン取得:" + resultCode);
        Logger.debug("ALML:トークン:" + (token != null ? "****" : "null"));
        Logger.debug("ALML:osVersion:" + Build.VERSION.RELEASE);
        // Result code 0 is success; startBackupRequest hands the token to a worker thread, and the
        // progress indicator stays up until onContractLoadFinished dismisses it.
        if (resultCode == 0) {
            startBackupRequest(token, source);
        } else {
            auContract = null;
            TopMenuFragment self = this;
            runOnUiThreadSafely(() -> self.refreshViews());
            boolean showError = true;
            // Source 2 comes from pull-to-refresh, onResume and the login-settings result; errors
            // there are suppressed by default.
            if (source == 2) {
                showError = false;
            }
            // A silent request shows the error only when the result carries a detail.
            if (!showError && resultCode == 4) {
                // Example: source 2 with result code 4 and an OperationResult whose message is
                // non-empty shows the dialog. The same code with an empty message, or data with no
                // such entry, shows nothing and only dismisses the progress.
                Object value = data.get("ast_result");
                if (value instanceof ButtonResourceModel.OperationResult) {
                    showError = StringUtils.isNotEmpty(((ButtonResourceModel.OperationResult) value).getMessage());
                }
            }
            if (showError) {
                AlmlErrorInfo errorInfo = new AlmlErrorInfo(activity, 1, resultCode, data);
                if (getActivity() == null) {
                    return;
                }
                // AlmlErrorInfo decides whether the result code maps to a user-facing error; if it
                // does not, only the progress is dismissed.
                if (errorInfo.hasError()) {
                    FragmentManager manager = getFragmentManagerSafely();
                    if (manager == null) {
                        return;
                    }
                    // The source is passed as the request code, so a positive click in
                    // getMessageDialogListener retries with the same source.
                    MessageDialogFragment.newInstance(activity, errorInfo, this, source).show(manager);
                }
            }
            Logger.debug("progress(false)");
            // Runs on every error branch that reaches here, whether or not a dialog was shown, so
            // the swipe spinner never stays on after a failed silent refresh.
            runOnUiThreadSafely(this::dismissSafely);
        }
    }

    /**
     * Must run on the UI thread and only after auContract is set. Patterns C and D disable the
     * host menu items and every other pattern enables them, the same split shouldShowAuId uses for
     * the ID row.
     */
    private void updateTopActivity(TopActivity activity) {
        switch (auContract.getPattern()) {
            case PATTERN_C:
            case PATTERN_D:
                activity.disableMenuItems();
                break;
            default:
                activity.enableMenuItems();
                break;
        }
    }

    /**
     * Retries interactively (true) with the original source; reached only from a retryable
     * contract response.
     */
    private void retryToken(int source) {
        if (getActivity() != null) {
            requestAuToken(true, source);
        }
    }

    /**
     * UI-thread end of a contract fetch. It dismisses the progress, shows a single OK dialog when
     * the fetch failed, and re-renders the rows with whatever auContract now holds.
     */
    private void onContractLoadFinished(AtomicBoolean success) {
        if (getActivity() == null) {
            return;
        }
        Logger.debug("progress(false)");
        dismissSafely();
        if (!success.get()) {
            FragmentManager manager = getFragmentManagerSafely();
            if (manager != null) {
                MessageDialogFragment3.newMessagePositiveInstance(R.string.top_menu_dialog_message, R.string.dialog_ok).show(manager, TAG);
            }
        }
        updateViews();
    }

    /**
     * Runs on the thread started by startBackupRequest, never on the UI thread, because the
     * request below blocks until the network answers. The AtomicBoolean carries the outcome into
     * the lambda posted back to the UI.
     */
    private void fetchContractStatus(String token, int source) {
        if (getActivity() == null) {
            return;
        }
        AtomicBoolean success = new AtomicBoolean();
        try {
            BackupGetContractStatusResponse response = new BackupGetContractStatusSynchronousRequest(token, preferences.getSocketTimeout()).run();
            // The host is re-read after the blocking call because the fragment may have detached
            // while waiting.
            FragmentActivity host = getActivity();
            if (host == null) {
                return;
            }
            TopActivity activity;
            if (host instanceof TopActivity) {
                activity = (TopActivity) host;
            } else {
                activity = null;
            }
            // Success needs a non-null response that reports success; anything else leaves it
            // false, which later triggers the failure dialog unless the retry branch returns
            // first.
            success.set(response != null && response.isSuccess());
            if (response != null && success.get()) {
                BackupStatusResponse.Response responseBody = response.getResponse();
                String auId = responseBody.getAuId();
                String spassStatusString = responseBody.getSpassStatusString();
                Logger.debug("auId : " + auId);
                Logger.debug("res = " + responseBody);
                // On a connection error the old auContract is kept, so the preference updates
                // below use the previous contract, or are skipped when none was ever loaded.
                if (!response.isBiscuitConnectionError()) {
                    auContract = new AuContractStatus(responseBody);
                    Logger.debug("pattern = " + auContract.getPattern().name());
                    if (activity != null) {
                        activity.setAuContract(auContract);
                    }
                }
                if (auContract != null) {
                    // A different account hash means a different account, so all stored backup
                    // data is cleared before the new hash is saved. Example: stored hash for ID A,
                    // response for ID B, so data is cleared and then B's hash stored.
                    if (!preferences.isAuIdMatchingHashId(auId)) {
                        Logger.debug("auId change");
                        preferences.clearAllBackupData();
                    }
                    preferences.setHashId(auId);
                    // Excluded contracts have their member status cleared; otherwise the server's
                    // status string is stored, and updateViews later compares it with "member".
                    if (auContract.isSmartPassExcluded()) {
                        preferences.clearSmartPassMember();
                    } else {
                        preferences.setSmartPassMember(spassStatusString);
                    }
                    if (activity != null) {
                        TopMenuFragment self = this;
                        TopActivity topActivity = activity;
                        activity.runOnUiThread(() -> self.updateTopActivity(topActivity));
                    }
                }
            } else if (ErrorDialog.isRetryableResponse(response)) {
                TopMenuFragment self = this;
                runOnUiThreadSafely(() -> self.retryToken(source));
                return;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        TopMenuFragment self = this;
        runOnUiThreadSafely(() -> self.onContractLoadFinished(success));
    }

    /**
     * Only dismisses the progress; the contract fetch started right after it shows its own result.
     */
    private void onTokenFetchSuccess() {
        if (getActivity() != null) {
            dismissSafely();
        }
    }

    /**
     * Shown with request code 1, so pressing the dialog's positive button calls requestAuToken
     * with source 1, the non-silent path.
     */
    private void onTokenFetchError(Activity activity, int resultCode, Map data) {
        if (getActivity() == null) {
            return;
        }
        AlmlErrorInfo errorInfo = new AlmlErrorInfo(activity, 1, resultCode, data);
        dismissSafely();
        if (errorInfo.hasError()) {
            FragmentManager manager = getFragmentManagerSafely();
            if (manager != null) {
                MessageDialogFragment.newInstance(activity, errorInfo, this, 1).show(manager);
            }
        }
        Logger.debug("progress(false)");
    }

    /**
     * Callback for launchAuIdSettings. The pending flag is cleared before the detach check so a
     * detached fragment never keeps it set. On success the contract is loaded with source 2, so
     * later errors stay silent.
     */
    private void onTokenResult(Activity activity, int resultCode, String token, String extra, Map data) {
        tokenRequestPending = false;
        if (getActivity() == null) {
            return;
        }
        if (resultCode == 0) {
            Logger.debug("ALML:トークン取得:" + resultCode);
            Logger.debug("ALML:トークン:" + (token != null ? "****" : "null"));
            Logger.debug("ALML:osVersion:" + Build.VERSION.RELEASE);
            TopMenuFragment self = this;
            runOnUiThreadSafely(() -> self.onTokenFetchSuccess());
            startBackupRequest(token, 2);
        } else {
            TopMenuFragment self = this;
            runOnUiThreadSafely(() -> self.onTokenFetchError(activity, resultCode, data));
        }
    }

    /**
     * Shows the progress and asks for a token, sending the result to onTokenReceived with the same
     * source. interactive is true only for retries after a retryable contract response.
     */
    private void requestAuToken(boolean interactive, int source) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Logger.debug("progress(true)");
        showViewSafely();
        AlmlClientWrapper client = new AlmlClientWrapper();
        TopMenuFragment self = this;
        AuthHelper.AuthCallback callback = (resultCode, token, extra, data) -> self.onTokenReceived(source, activity, resultCode, token, extra, data);
        // The flag and source only choose the debug label here; both branches pass the same
        // arguments.
        if (tokenRequestPending || source == 2) {
            Logger.debug("getAuOneTokenSilent");
            client.requestToken((Context) activity, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(), callback, interactive);
        } else {
            Logger.debug("getAuOneToken");
            client.requestToken(activity, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(), callback, interactive);
        }
    }

    /**
     * Recomputes row visibility from auContract, login state, storage permission and member
     * status; it does nothing without a host and a binding.
     */
    private void updateViews() {
        FragmentActivity host = getActivity();
        if (host != null && binding != null) {
            updateTitle();
            boolean m6 = shouldShowAuId();
            // 8 and 0 are View.GONE and View.VISIBLE.
            int memberVisibility = 8;
            int auIdVisibility;
            if (m6) {
                auIdVisibility = 0;
            } else {
                auIdVisibility = 8;
            }
            binding.row4.setVisibility(auIdVisibility);
            binding.divider3.setVisibility(auIdVisibility);
            int loginVisibility;
            if (AuthHelper.loginBlocking(host)) {
                loginVisibility = 0;
            } else {
                loginVisibility = 8;
            }
            binding.row11.setVisibility(loginVisibility);
            binding.divider2.setVisibility(loginVisibility);
            int storageVisibility;
            // The SD-card rows hide only when both hold: the API-28 flag is false and the app
            // lacks WRITE_MEDIA_STORAGE; if either fails they are shown.
            if (!StorageUtils.API_AT_LEAST_28 && !PermissionGroupResolver.hasAppPermission(host, "android.permission.WRITE_MEDIA_STORAGE")) {
                storageVisibility = 8;
            } else {
                storageVisibility = 0;
            }
            binding.row3.setVisibility(storageVisibility);
            binding.panel2.setVisibility(storageVisibility);
            // The data-transfer rows hide only when login is blocking and the stored status equals
            // "member". Example: blocking and "member" gives GONE; not blocking gives VISIBLE
            // whatever the status.
            if (!AuthHelper.loginBlocking(host) || !preferences2.getSmartPassMember().equals("member")) {
                memberVisibility = 0;
            }
            binding.row2.setVisibility(memberVisibility);
            binding.panel1.setVisibility(memberVisibility);
            // Can enable the host menu but never disables it; disabling happens in
            // updateTopActivity and onLogoutDone.
            refreshTopActivity();
        }
    }

    /**
     * Posted before a fetch starts. With no account ID it swaps the header text for the icon until
     * updateTitle runs after the fetch.
     */
    private void showDefaultTitle() {
        if (binding != null && (auContract == null || StringUtils.isEmpty(auContract.getAuId()))) {
            binding.label2.setVisibility(View.GONE);
            binding.icon12.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two paths. When login is blocking it opens AuIdSettingsActivity through authLauncher and
     * waits for onLogoutResult. Otherwise it shows the progress, marks a token request pending and
     * lets the client show its settings, with the result going to onTokenResult.
     */
    private void launchAuIdSettings() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (AuthHelper.loginBlocking(activity)) {
            authLauncher.launch(new Intent(activity, AuIdSettingsActivity.class));
            return;
        }
        Logger.debug("progress(true)");
        showViewSafely();
        // Set before showSettings so an onResume that fires while the settings screen is open does
        // not start a second token request.
        tokenRequestPending = true;
        TopMenuFragment self = this;
        new AlmlClientWrapper().showSettings(activity, (resultCode, token, extra, data) -> self.onTokenResult(activity, resultCode, token, extra, data));
    }

    /**
     * Shows the account ID when the contract has one, otherwise the placeholder string; in both
     * cases the icon is hidden, undoing showDefaultTitle.
     */
    private void updateTitle() {
        if (binding == null) {
            return;
        }
        AuContractStatus contract = auContract;
        if (contract != null && !StringUtils.isEmpty(contract.getAuId())) {
            binding.label2.setVisibility(View.VISIBLE);
            binding.label2.setText(auContract.getAuId());
            binding.icon12.setVisibility(View.GONE);
            return;
        }
        binding.label2.setVisibility(View.VISIBLE);
        binding.label2.setText(R.string.top_menu_label2);
        binding.icon12.setVisibility(View.GONE);
    }

    /**
     * Enables the host menu for patterns B and E only; other patterns and a null contract leave it
     * unchanged.
     */
    private void refreshTopActivity() {
        FragmentActivity host = getActivity();
        if (host instanceof TopActivity) {
            AuContractStatus contract = auContract;
            if (contract != null && (contract.getPattern() == AuContractStatus.AccountPattern.PATTERN_B || auContract.getPattern() == AuContractStatus.AccountPattern.PATTERN_E)) {
                ((TopActivity) host).enableMenuItems();
            }
        }
    }

    /**
     * Gives the anonymous dialog listener a way to call the private requestAuToken.
     */
    static void requestAuTokenStatic(TopMenuFragment self, boolean z, int i) {
        self.requestAuToken(z, i);
    }

    /**
     * Analytics dimensions for the current pattern, or null when no contract is loaded.
     */
    private HashMap getCustomDimensionMap() {
        AuContractStatus contract = auContract;
        return contract != null ? contract.getPattern().getCustomDimension129Map() : null;
    }

    /**
     * True for every pattern except C and D; false when no contract is loaded.
     */
    private boolean shouldShowAuId() {
        AuContractStatus contract = auContract;
        boolean z = false;
        if (contract != null) {
            AuContractStatus.AccountPattern pattern = contract.getPattern();
            if (pattern != AuContractStatus.AccountPattern.PATTERN_C && pattern != AuContractStatus.AccountPattern.PATTERN_D) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Refreshes in onResume only while the host's "other" navigation tab is selected.
     */
    private boolean hasOtherMenu() {
        TopActivity activity = (TopActivity) getActivity();
        return activity != null && activity.isNavSelected(TopActivity.NavType.other);
    }

    /**
     * Runs after a logout: the host menu is disabled and the rows are recomputed with auContract
     * now null, so the ID row hides.
     */
    private void onLogoutDone(TopActivity activity) {
        activity.disableMenuItems();
        updateViews();
    }

    /**
     * Result of the AuIdSettingsActivity launch. Only RESULT_OK with a TopActivity host is
     * handled, and that is treated as a logout: stored auth data is removed, the contract dropped
     * and the account hash reset.
     */
    private void onLogoutResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Context context = getActivity();
            TopActivity activity;
            if (context instanceof TopActivity) {
                activity = (TopActivity) context;
            } else {
                activity = null;
            }
            if (activity == null) {
                return;
            }
            AuthHelper.removeData(context);
            auContract = null;
            // Backup data is cleared unless the stored hash already matches the empty ID, then the
            // hash is set to empty.
            if (!preferences.isAuIdMatchingHashId("")) {
                preferences.clearAllBackupData();
            }
            preferences2.setHashId("");
            // Local broadcast so other components in the app can react to the token change.
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("changedAuToken"));
            TopMenuFragment self = this;
            TopActivity topActivity = activity;
            runOnUiThreadSafely(() -> self.onLogoutDone(topActivity));
        }
    }

    /**
     * Pull-to-refresh uses the silent source; dismissSafely stops the spinner when the request
     * ends.
     */
    private void onRefresh() {
        requestAuToken(false, 2);
    }

    private void onDataTransferClick(View view) {
        openDataTransfer();
    }

    private void onSupportClick(View view) {
        openSupportPage();
    }

    private void onVersionClick(View view) {
        openVersionInfo();
    }

    private void onAppStoreClick(View view) {
        openAppStore();
    }

    private void onSdCardClick(View view) {
        openSdCardBackup();
    }

    private void onMessageSupportClick(View view) {
        openMessageSupport();
    }

    private void onOpinionClick(View view) {
        openOpinionRequest();
    }

    private void onSettingsClick(View view) {
        openVariousSettings();
    }

    private void onAuIdSettingsClick(View view) {
        openAuIdSettings();
    }

    /**
     * Only onType1 does anything. It re-requests a token non-interactively, using the dialog's
     * request code as the source, which onTokenReceived and onTokenFetchError set.
     */
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onDefault() {
            }

            @Override
            public void onType1(int requestCode, Bundle bundle) {
                if (TopMenuFragment.this.getActivity() != null) {
                    TopMenuFragment.requestAuTokenStatic(TopMenuFragment.this, false, requestCode);
                }
            }

            @Override
            public void onType3() {
            }
        };
    }

    /**
     * Takes the initial contract from the arguments so the first render has a title before any
     * fetch.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle bundle1 = getArguments();
        if (bundle1 != null) {
            auContract = (AuContractStatus) bundle1.getSerializable("au_contract");
        }
    }

    /**
     * Re-runs the onResume logic, including the refresh and screen-view event, when called
     * directly.
     */
    public void reloadAuState() {
        onResume();
    }

    /**
     * Inflates the grid, sets up the toolbar and attaches one click handler per row. It returns
     * null when there is no host or no toolbar, though in the toolbar case binding is already
     * assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        FragmentActivity host = getActivity();
        if (host == null) {
            return null;
        }
        preferences2 = WelsavioPreferences.getInstance(host);
        ItemGridBinding grid = binding = ItemGridBinding.inflate(inflater, group, false);
        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(grid.section.getRoot(), null));
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return null;
        }
        toolbar.setTitle(R.string.top_menu_title);
        toolbar.setBackButtonVisible(false);
        toolbar.setRefreshButtonVisible(false);
        binding.swipeRefresh.setColorSchemeResources(R.color.refresh_indicator);
        TopMenuFragment self = this;
        binding.swipeRefresh.setOnRefreshListener(() -> self.onRefresh());
        binding.row2.setOnClickListener(view -> self.onDataTransferClick(view));
        binding.row3.setOnClickListener(view -> self.onSdCardClick(view));
        binding.row6.setOnClickListener(view -> self.onMessageSupportClick(view));
        binding.row11.setOnClickListener(view -> self.onOpinionClick(view));
        binding.row4.setOnClickListener(view -> self.onSettingsClick(view));
        binding.row1.setOnClickListener(view -> self.onAuIdSettingsClick(view));
        binding.row0.setOnClickListener(view -> self.onAuIdInfoClick(view));
        binding.row8.setOnClickListener(view -> self.onHelpClick(view));
        binding.row5.setOnClickListener(view -> self.onTermsClick(view));
        binding.row7.setOnClickListener(view -> self.onSupportClick(view));
        binding.row9.setOnClickListener(view -> self.onVersionClick(view));
        binding.row10.setOnClickListener(view -> self.onAppStoreClick(view));
        GlideImageLoader.loadImage(this, binding.icon12, R.drawable.top_menu_icon_12);
        // The first render uses the contract from the arguments, if any.
        updateViews();
        return binding.getRoot();
    }

    /**
     * Same login/settings flow as openAuIdSettings; only the analytics label differs.
     */
    void openAuIdInfo() {
        AnalyticsTracker.sendEventWithDimensions("【Click】その他メニューTOP", "【エイリアスau ID表示】", null, getCustomDimensionMap());
        launchAuIdSettings();
    }

    void openAuIdSettings() {
        AnalyticsTracker.sendEventWithDimensions("【Click】その他メニューTOP", "【au ID設定】", null, getCustomDimensionMap());
        launchAuIdSettings();
    }

    /**
     * Clearing binding stops later callbacks, such as a late fetch result, from touching the
     * destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * The URL comes from remote settings and is opened only when non-empty; any failure is logged
     * and nothing is shown to the user.
     */
    void openMessageSupport() {
        FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        AnalyticsTracker.sendEventWithDimensions("【Click】その他メニューTOP", "【メッセージで問い合わせ】", null, getCustomDimensionMap());
        try {
            String s = SettingsHolder.getInstance().getUrl("message_support_on_au_home_page");
            if (StringUtils.isNotEmpty(s)) {
                StorageUtils.openCustomTab(host, s);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Opens the remote terms URL in a custom tab; failures are only logged.
     */
    void openTerms() {
        FragmentActivity host = getActivity();
        if (host != null) {
            try {
                StorageUtils.openCustomTab(host, preferences.getRemoteTerms());
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Passes the host activity's launch extras on to the data-transfer intro.
     */
    void openDataTransfer() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AnalyticsTracker.sendEvent("【Click】その他メニューTOP", "【データお引っ越しアプリを使う】", null);
        startActivity(IntroduceDataTransferActivity.createIntent(activity, activity.getIntent().getExtras()));
    }

    void openSdCardBackup() {
        FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        AnalyticsTracker.sendEvent("【Click】その他メニューTOP", "【SDカードを使う】", null);
        // On API 30 and above the intro screen is shown; older versions go straight to the SD
        // restore screen.
        if (StorageUtils.API_AT_LEAST_30) {
            IntroduceAuSdBackupActivity.start(host);
        } else {
            startActivity(new Intent(host, DataStoreRestoreWithSDActivity.class));
        }
    }

    void openOpinionRequest() {
        FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        AnalyticsTracker.sendEventWithDimensions("【Click】その他メニューTOP", "【ご意見・ご要望】", null, getCustomDimensionMap());
        OpinionRequestActivity.start(host);
    }

    /**
     * Opens the support inquiry URL from remote settings; failures are only logged.
     */
    void openSupportPage() {
        FragmentActivity host = getActivity();
        if (host != null) {
            try {
                StorageUtils.openCustomTab(host, SettingsHolder.getInstance().getUrl("au_support_inquiry_page"));
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Entry point after a token is obtained. The header fallback is posted to the UI thread first,
     * then a new thread runs the blocking contract fetch with the same source.
     */
    @Override
    protected void startBackupRequest(final String token, final int source) {
        if (getActivity() == null) {
            return;
        }
        TopMenuFragment self = this;
        runOnUiThreadSafely(() -> self.showDefaultTitle());
        new Thread(() -> self.fetchContractStatus(token, source)).start();
    }

    /**
     * Intentionally empty; results from the parent's data-move flow are ignored here.
     */
    @Override
    public void onResult(int id, ResultListener.ResultCode resultCode, Bundle bundle) {
    }

    /**
     * Opens the help URL in a custom tab; failures are only logged.
     */
    void openHelp() {
        FragmentActivity host = getActivity();
        if (host != null) {
            try {
                StorageUtils.openCustomTab(host, ServiceUrls.getHelpUrl());
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
    }

    void openVariousSettings() {
        FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        AnalyticsTracker.sendEventWithDimensions("【Click】その他メニューTOP", "【各種設定】", null, getCustomDimensionMap());
        startActivity(new Intent(host, VariousSettingsActivity.class));
    }

    void openVersionInfo() {
        FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        startActivity(new Intent(host, VersionInformationActivity.class));
    }

    /**
     * Opens the default app URL as a new task; if no activity can handle it, a toast is shown and
     * the top screen is left as is.
     */
    void openAppStore() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(preferences.getDefaultAppUrl()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(context, R.string.auto_backup_settings_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent topIntent = new Intent(context.getApplicationContext(), TopActivity.class);
        // Together with "finish_top", FLAG_ACTIVITY_CLEAR_TOP brings the existing TopActivity to
        // the front.
        topIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        topIntent.putExtra("finish_top", true);
        startActivity(topIntent);
    }

    /**
     * The first resume only records itself; later resumes refresh the contract silently unless a
     * login flow is still pending. The screen view is sent in both cases, only while the "other"
     * tab is selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasOtherMenu()) {
            if (firstResume) {
                firstResume = false;
            } else if (!tokenRequestPending) {
                Logger.debug("au Id refresh start");
                requestAuToken(false, 2);
            }
            AnalyticsTracker.sendScreenView("その他メニューTOP", getCustomDimensionMap());
        }
    }

    /**
     * Synchronized because both the UI thread and posted callbacks call it. binding is copied
     * first because onDestroyView can set it to null in between.
     */
    @Override
    public synchronized void dismissSafely() {
        ItemGridBinding grid = binding;
        if (grid != null) {
            grid.swipeRefresh.setRefreshing(false);
        }
        super.dismissSafely();
    }

    /**
     * No title text; the toolbar title is set from a resource in onCreateView.
     */
    @Override
    protected String getTitleText() {
        return null;
    }
}
