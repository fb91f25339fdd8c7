/*
 * Drives the top screen of a cloud backup app, showing the user's storage usage and contract
 * state, and routing taps to restore, auto-store, password and web pages. A refresh runs
 * requestToken, then onTokenResult, then fetchUserData on a worker thread (after correctUserCapa
 * first for request code 2); the result is posted back to the UI thread, stored in userData and
 * userPattern, and drawn by reloadAll and updateUi, which picks one of several panels by contract
 * pattern. Every view helper reads the shared binding, which is null outside the view's lifetime,
 * so each one checks it first. Activity-result launchers, a chain of review-prompt dialogs keyed
 * by request code, and bus registration tied to lifecycle callbacks complete the flow.
 */
package welsavio.top;

import app.ui.binding.MainScreenBinding4;
import app.talrino.ErrorDialog;
import app.backup.modules.DefaultConfig;
import app.backup.modules.ModuleType;
import app.contacts.StorageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.activities.cloud.CloudStoreActivity;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.LayoutDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.NoticeInfoActivity;
import com.lanretix.android.welsavio.activities.commons.RecommendAutoRevokePermissionOffActivity;
import com.lanretix.android.welsavio.activities.commons.SendFeedBackActivity;
import com.lanretix.android.welsavio.activities.datamove.CloudAlbumListFragment2;
import com.lanretix.android.welsavio.activities.datamove.DataRestoreActivity;
import com.lanretix.android.welsavio.activities.datamove.IdPasswordDialogFragment;
import com.lanretix.android.welsavio.activities.datamove.ResultListener;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceIdHelper;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.ImageLoader;
import com.lanretix.android.welsavio.commons.LowMemoryChecker;
import com.lanretix.android.welsavio.commons.NewsItem;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.SingletonHolder;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUtil;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupCorrectUserCapaResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupCorrectUserCapaSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetUserDataResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetUserDataSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.UrlInfoPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.preferences.NotificationStore;
import com.lanretix.android.welsavio.preferences.ReviewPromoPrefs;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.preferences.WordPreferences;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.android.welsavio.views.BarChartData;
import com.lanretix.android.welsavio.views.BaseInformationLayout;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.market.alml.lib.AuthHelper;
import com.lanretix.market.alml.util.LoginLogo;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.squareup.otto.Subscribe;
import com.lanretix.android.welsavio.R;

/**
 * Besides the screen itself, the fragment supplies callbacks to the dialogs and updater it
 * creates: a message-dialog listener, a three-button dialog callback, an error-dialog retry
 * listener, and onDataChanged for FragmentViewUpdater.
 */
public class TopFragment extends CloudAlbumListFragment2
        implements MessageDialogFragment.ToolbarProvider, MessageDialogFragment3.CallbackProvider, ErrorDialog.ListenerProvider, FragmentViewUpdater.UpdateListener {
    /**
     * Used as the tag when showing the review dialogs, and as the prefix of the per-instance tag
     * given to FragmentViewUpdater in onCreate.
     */
    private static final String TAG = "C";
    /**
     * Set in onCreateView and cleared in onDestroyView; worker-thread results can arrive while it
     * is null, which is why every view method reads it into a local and returns early on null.
     */
    MainScreenBinding4 binding = null;
    private final WelsavioPreferences appPreferences = WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext());
    /**
     * Records that onCreateView registered with DefaultConfig, so onDestroy unregisters only when
     * that registration actually happened.
     */
    private boolean isEventRegistered = false;
    /**
     * Becomes true at the end of a full paid-plan render in updateUi; while it is false, updateUi
     * restores the size area from its placeholder state on every render.
     */
    private boolean dataLoaded = false;
    /**
     * Set by the refresh button, swipe and login actions so the next paid render restores the size
     * area even though data was already loaded; updateUi clears it after use.
     */
    private boolean forceRefresh = false;
    /**
     * The first onResume on the home tab sends no screen view, because the initial fetch sends one
     * itself through reloadAfterResponse or onFetchFailed.
     */
    private boolean skipFirstResume = true;
    /**
     * Set by onDataChanged when backup data changed while the top page was not shown; onResume
     * consumes it and starts the deferred refresh.
     */
    private boolean pausedRefresh = false;
    /**
     * Saved in the instance state so the boot-time update check in onStart runs once per fragment,
     * even across recreation.
     */
    boolean autoBackupIgnoringDoze = false;
    /**
     * Created in onCreate with this fragment as its listener and released in onDestroy.
     */
    private FragmentViewUpdater autoBackupTask;
    /**
     * Holds the sizes the progress bar is drawn from; updateUi replaces it on each paid render and
     * resetChartData zeroes it.
     */
    private BarChartData chartModel;
    private boolean loading2;
    /**
     * Assigned in onCreateView; the review dialog callbacks and sendScreenView read it, so they
     * rely on the view having been created.
     */
    private ReviewPromoPrefs preferenceStore;
    /**
     * Set together with userData on the UI thread after a successful fetch; null until then, which
     * several methods treat as "no contract known yet".
     */
    private AuContractStatus userPattern;
    private BackupGetUserDataResponse.Response userData;
    /**
     * Review message id taken when the review prompt opens; every later analytics event in the
     * review dialog chain sends it so they can be grouped.
     */
    private String sessionId;
    private boolean refreshPending;
    /**
     * Launchers are registered in field initializers because the AndroidX result API requires
     * registration before the fragment is created; each result is routed to the matching
     * on...Result method.
     */
    private final ActivityResultLauncher<Intent> cloudStoreBootLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCloudStoreBootResult(result));
    ActivityResultLauncher<Intent> restoreLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onRestoreResult(result));
    ActivityResultLauncher<Intent> cloudStoreLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCloudStoreResult(result));
    ActivityResultLauncher<Intent> autoRevokeLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAutoRevokeResult(result));

    /**
     * Zeroes the stored sizes and the progress bar, and marks the model initial. It dereferences
     * chartModel, so onCreateView must create that before its first resetUi call.
     */
    private void resetChartData() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding == null) {
            return;
        }
        BarChartData barChartData = this.chartModel;
        barChartData.maxBytes = 0L;
        barChartData.addressBookBytes = 0L;
        barChartData.videoBytes = 0L;
        barChartData.photoBytes = 0L;
        barChartData.extraBytes = 0L;
        barChartData.otherBytes = 0L;
        barChartData.isInitial = true;
        mainScreenBinding.tabBarBinding.progressBar.setProgress(0);
    }

    /**
     * Returns false only when it has just launched the cloud store boot flow. Callers then leave
     * the progress showing, and onCloudStoreBootResult finishes the job. Returns true when there
     * is no activity, or when AuthHelper.loginBlocking holds and the pattern is null, A, C or D,
     * which skips boot handling.
     */
    private boolean handleBootIntent() {
        TopActivity topActivity = (TopActivity) this.getActivity();
        if (topActivity == null) {
            return true;
        }
        if (AuthHelper.loginBlocking(topActivity)) {
            AuContractStatus contractStatus = this.userPattern;
            if (contractStatus == null) {
                return true;
            }
            switch (contractStatus.getPattern()) {
                case PATTERN_A:
                case PATTERN_C:
                case PATTERN_D:
                    return true;
                default:
                    break;
            }
        }
        // On an icon_boot launch, first-run steps go in order: store settings first, and the
        // tutorial page only once store settings are done.
        if (topActivity.getIntent().hasExtra("icon_boot")) {
            if (!appPreferences.isFirstStoreSettingDone()) {
                // The result reaches onCloudStoreBootResult, which marks store settings done and
                // calls this method again so the tutorial step can follow.
                this.cloudStoreBootLauncher.launch(CloudStoreActivity.createIntent(topActivity, 1, null));
                return false;
            }
            if (!appPreferences.isFirstTutorialDone()) {
                topActivity.showPageOne(true);
            }
        }
        return true;
    }

    private boolean isBootBackupBlocked() {
        return false;
    }

    /**
     * The tutorial button shows only when AuthHelper.loginBlocking holds and the pattern is B or E.
     * With a null pattern the button is left as it was.
     */
    private void updateTutorialButton() {
        DataDefenderToolbar dataDefenderToolbar;
        FragmentActivity activity = this.getActivity();
        if (activity == null || (dataDefenderToolbar = this.getToolbar()) == null) {
            return;
        }
        if (AuthHelper.loginBlocking(activity)) {
            AuContractStatus contractStatus = this.userPattern;
            if (contractStatus == null) {
                return;
            }
            switch (contractStatus.getPattern()) {
                case PATTERN_B:
                case PATTERN_E:
                    dataDefenderToolbar.setTutorialButtonVisible(true);
                    return;
                default:
                    dataDefenderToolbar.setTutorialButtonVisible(false);
                    return;
            }
        } else {
            dataDefenderToolbar.setTutorialButtonVisible(false);
        }
    }

    /**
     * False when the host is not a TopActivity or the fragment is detached, since instanceof fails
     * on null.
     */
    private boolean isTopHomeShowing() {
        FragmentActivity activity = this.getActivity();
        return activity instanceof TopActivity && ((TopActivity) activity).isNavSelected(TopActivity.NavType.home);
    }

    private boolean isTopPageActive() {
        FragmentActivity activity = this.getActivity();
        return activity instanceof TopActivity && ((TopActivity) activity).isPageActive();
    }

    /**
     * Opens the store screen with mode 0; onCloudStoreResult handles the result, unlike the mode 1
     * boot launch which goes to onCloudStoreBootResult.
     */
    private void launchCloudStore() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(CloudStoreActivity.createIntent(activity, 0, null));
        this.cloudStoreLauncher.launch(intent);
    }

    private boolean isTopPageInForeground() {
        FragmentActivity activity = this.getActivity();
        return activity instanceof TopActivity && ((TopActivity) activity).isMenuVisible();
    }

    /**
     * On return, onAutoRevokeResult redraws the banner when the result is OK.
     */
    private void launchAutoRevokeSettings() {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            this.autoRevokeLauncher.launch(new Intent(activity, RecommendAutoRevokePermissionOffActivity.class));
        }
    }

    private static void handleDialogResult(int requestCode) {
    }

    /**
     * The result code is ignored, because any return ends the boot store step. The footer and
     * banner are refreshed only when auto backup has a target. The done flag is set before
     * handleBootIntent runs again, so that call goes on to the tutorial check instead of the store
     * screen. dismissSafely then closes the progress that reloadAll left open when
     * handleBootIntent returned false.
     */
    private void onCloudStoreBootResult(ActivityResult result) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        if (this.updateAutoBackupStatus()) {
            this.updateToolbarPattern(activity);
        }
        appPreferences.setFirstStoreSettingDone();
        this.handleBootIntent();
        this.dismissSafely();
    }

    private void onRestoreResult(ActivityResult result) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        // A result of -1 (Activity.RESULT_OK) from the restore screen opens it once more through
        // openDataRestore, which repeats its loading and low-memory checks.
        if (result.getResultCode() == -1) {
            this.openDataRestore();
        }
    }

    private void onCloudStoreResult(ActivityResult result) {
        FragmentActivity activity = this.getActivity();
        // The auto-backup footer and banner are refreshed before the result code is checked, so a
        // cancelled store screen still updates them.
        if (activity != null && this.updateAutoBackupStatus()) {
            this.updateToolbarPattern(activity);
        }
        if (result.getResultCode() != -1) {
            return;
        }
        // When an ID and password prompt is needed, it is shown with request code 1 and the review
        // prompt is skipped for this return.
        if (this.checkAuthRequired()) {
            return;
        }
        if (result.getData() == null) {
            return;
        }
        Bundle extras = result.getData().getExtras();
        if (extras == null) {
            return;
        }
        // Request code 2001 starts the review chain handled in getCallback. sessionId is assigned
        // inside the analytics call's arguments, so the same id is reused by every later step of
        // the chain.
        if (extras.getBoolean("extra_key_show_review_dialog", false)) {
            FragmentManager manager = this.getFragmentManagerSafely();
            if (manager == null) {
                return;
            }
            LayoutDialogFragment.newOptionInstance(R.string.top_dialog_message_5, R.string.top_dialog_message_8, R.string.top_dialog_message_6, R.string.top_dialog_message_7, this, 2001).show(manager, TAG);
            AnalyticsTracker.sendScreenWithDimension("\u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u30c0\u30a4\u30a2\u30ed\u30b0", 28, this.sessionId = this.preferenceStore.getReviewMessage(true));
        }
    }

    private void onAutoRevokeResult(ActivityResult result) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        if (result.getResultCode() == -1) {
            this.updateToolbarPattern(activity);
        }
    }

    private void onBannerClick(View view) {
        this.onBannerAction();
    }

    private void onLoginClick(View view) {
        this.openLoginPage();
    }

    private void onLoginClickAlt(View view) {
        this.openLoginPage();
    }

    /**
     * The caller passes an empty list, and stored app notices with important equal to 1 are
     * appended to it; a null importance counts as not important. Both information panels show the
     * same list, and both are hidden when it is empty. Notices come only from preferences; nothing
     * is fetched here.
     */
    private void updateNotices(List list) {
        if (this.getActivity() == null) {
            return;
        }
        if (this.binding == null) {
            return;
        }
        List noticeList = appPreferences.getAppInformation();
        if (noticeList != null) {
            for (Object item : noticeList) {
                NewsItem newsItem = (NewsItem) item;

                if (newsItem.getImportant() != null && newsItem.getImportant().intValue() == 1) {
                    list.add(newsItem);
                }
            }
        }
        if (list.isEmpty()) {
            this.binding.informationBinding.getRoot().setVisibility(View.GONE);
            this.binding.chartPanelBinding.loginInformationBinding.getRoot().setVisibility(View.GONE);
            return;
        }
        this.binding.informationBinding.getRoot().setVisibility(View.VISIBLE);
        this.binding.informationBinding.getRoot().setItems(list);
        this.binding.chartPanelBinding.loginInformationBinding.getRoot().setVisibility(View.VISIBLE);
        this.binding.chartPanelBinding.loginInformationBinding.getRoot().setItems(list);
    }

    /**
     * Runs on the UI thread once userData and userPattern are set. Progress is shown, the panels
     * are drawn, and progress is closed, except when handleBootIntent launched the boot store
     * screen: in that case onCloudStoreBootResult closes it later.
     */
    private void reloadAll() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        this.showViewSafely();
        this.updateNotices(new ArrayList<NewsItem>());
        this.updateUi();
        this.updateTutorialButton();
        if (this.handleBootIntent()) {
            this.dismissSafely();
        }
    }

    private void onAutoStoreClick(View view) {
        this.openAutoStore();
    }

    private void onDetailClick(View view) {
        this.openStorageOverquotaDetail();
    }

    private void onDataRestoreClick(View view) {
        this.openDataRestore();
    }

    private void onPasswordClick(View view) {
        this.openPasswordManager();
    }

    /**
     * Ignored when the host is not a TopActivity. Refresh sets forceRefresh so the size area is
     * redrawn even after data has loaded, then fetches with request code 1. The tutorial button
     * opens page one with false, whereas the boot flow passes true.
     */
    private void onToolbarButton(DataDefenderToolbar.ToolbarButton button) {
        DebugLog.debug("toolbar button=" + button);
        FragmentActivity activity = this.getActivity();
        if (activity instanceof TopActivity) {
            TopActivity topActivity = (TopActivity) activity;
            if (button == DataDefenderToolbar.ToolbarButton.REFRESH) {
                AnalyticsTracker.sendEvent("\u3010Click\u3011\u30a2\u30d7\u30eaTOP", "\u66f4\u65b0", null);
                this.forceRefresh = true;
                this.requestToken(false, 1);
            } else if (button == DataDefenderToolbar.ToolbarButton.NOTICE) {
                AnalyticsTracker.sendEvent("\u3010Click\u3011\u30a2\u30d7\u30eaTOP", "\u3010\u304a\u77e5\u3089\u305b\u4e00\u89a7\u3011", null);
                this.startActivity(NoticeInfoActivity.createIntent(topActivity));
            } else if (button == DataDefenderToolbar.ToolbarButton.TUTORIAL) {
                AnalyticsTracker.sendEvent("\u3010Click\u3011\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\u30dc\u30bf\u30f3", "\u3010\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\u30dc\u30bf\u30f3\u3011", null);
                topActivity.showPageOne(false);
            }
        }
    }

    /**
     * Request code 2 runs the capacity correction before the data fetch. The swipe indicator stops
     * in dismissSafely, which every success and failure path reaches.
     */
    private void onSwipeRefresh() {
        AnalyticsTracker.sendEvent("\u3010Swipe\u3011\u30a2\u30d7\u30eaTOP", "\u66f4\u65b0", null);
        this.forceRefresh = true;

        this.requestToken(false, 2);
    }

    private void onPaymentClick(View view) {
        this.openJoinMembership();
    }

    private void onPreviewDataClick(View view) {
        this.openPreview();
    }

    private void onDetailClickAlt(View view) {
        this.openStorageOverquotaDetail();
    }

    private void onMembershipClick(View view) {
        this.openJoinMembership();
    }

    private void onHpClick(View view) {
        this.openOazukariHp();
    }

    private void onSmartPassHpClick(View view) {
        this.openSmartPassHp();
    }

    private void onJoinClick(View view) {
        this.openJoinMembership();
    }

    /**
     * Callback from AlmlClientWrapper. A result code of 0 means a token was issued: request code 1
     * fetches user data, and request code 2 corrects capacity first. On any other result code, an
     * error dialog with request code 1 is shown only when AlmlErrorInfo reports an error. Progress
     * is then closed and the size area reset, whether or not a dialog appeared.
     */
    private void onTokenResult(int requestCode, Activity activity, int resultCode, String token, String message, Map map) {
        if (this.getActivity() == null) {
            return;
        }
        DebugLog.debug("ALML:\u30c8\u30fc\u30af\u30f3\u53d6\u5f97:" + resultCode);
        // The token value itself is never logged; only whether it is present.
        DebugLog.debug("ALML:\u30c8\u30fc\u30af\u30f3:" + (token != null ? "****" : "null"));
        DebugLog.debug("ALML:osVersion:" + Build.VERSION.RELEASE);
        if (resultCode == 0) {
            if (requestCode == 1) {
                this.fetchInBackground(token);
            } else if (requestCode == 2) {
                this.correctCapaInBackground(token);
            }

        } else {
            AlmlErrorInfo errorInfo = new AlmlErrorInfo(activity, 1, resultCode, map);
            if (errorInfo.hasAnyError()) {
                FragmentManager manager = this.getFragmentManagerSafely();
                if (manager != null) {
                    // Buttons of this dialog reach getMessageDialogListener: one retries the token
                    // request, and the default action finishes the activity.
                    MessageDialogFragment.newInstance(activity, errorInfo, this, 1)
                            .show(manager);
                }

            }

            this.dismissSafely();
            this.resetUi();
        }
    }

    /**
     * Repeats the correction path with a new token, passing true as the token client's refresh
     * flag.
     */
    private void refreshSilently() {
        this.requestToken(true, 2);
    }

    /**
     * Runs on a worker thread started by correctCapaInBackground. A retryable response restarts
     * the whole token-and-correct path on the UI thread and skips the fetch. Any other outcome,
     * including an exception or a non-retryable error, still goes on to fetch user data, so a
     * failed correction never blocks the screen from loading.
     */
    private void correctUserCapa(String auth) {
        FragmentActivity activity = this.getActivity();
        if (activity == null)
            return;

        try {
            BackupCorrectUserCapaResponse response =
                    new BackupCorrectUserCapaSynchronousRequest(auth, appPreferences.getSocketTimeout()).run();

            // The fragment may have detached while the blocking request ran, so the result is
            // dropped in that case.
            if (this.getActivity() == null)
                return;

            if (ErrorDialog.isRetryableResponse(response)) {
                this.runOnUiThreadSafely(() -> refreshSilently());
                return;
            }

        } catch (Throwable throwable) {
            DebugLog.error(throwable);
        }

        this.fetchInBackground(auth);
    }

    /**
     * The view is drawn before the screen view is sent, so getCustomDimension already reports the
     * newly fetched pattern.
     */
    private void reloadAfterResponse() {
        this.reloadAll();
        this.sendScreenView();
    }

    /**
     * Retryable fetch responses come here on the UI thread and start a new token request with the
     * refresh flag and request code 1.
     */
    private void refreshAfterNotice() {
        if (this.getActivity() != null)
            this.requestToken(true, 1);
    }

    /**
     * Reached on the UI thread after any failed fetch that is not retried. The screen view is
     * still sent, with whatever pattern was held before, and the size area returns to
     * placeholders.
     */
    private void onFetchFailed() {
        if (this.getActivity() == null) return;
        this.sendScreenView();
        this.resetUi();
        this.dismissSafely();
    }

    /**
     * Runs on a worker thread started by fetchInBackground. The application context is taken
     * before the blocking request so that error dialogs have a context. Both early returns, for
     * success and for a retryable response, skip the shared failure path at the end; every other
     * outcome, whether an error dialog was shown or not, falls through to onFetchFailed.
     */
    private void fetchUserData(String auth) {
        Context context = this.getActivity();
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        try {
            BackupGetUserDataResponse response =
                    new BackupGetUserDataSynchronousRequest(
                            auth, appPreferences.getSocketTimeout()).run();
            if (this.getActivity() == null) return;
            if (response != null && response.isSuccess()) {
                BackupGetUserDataResponse.Response data = response.getResponse();
                String auId = data.getAuId();
                String spassStatus = data.getSpassStatusString();
                DebugLog.debug("auId : " + auId);
                DebugLog.debug("res = " + data);
                // The contract pattern is derived from the response and handed to TopActivity
                // before the fragment stores it.
                AuContractStatus pattern = new AuContractStatus(data);
                DebugLog.debug("pattern = " +
                        pattern.getPattern().name());
                if (context instanceof TopActivity) {
                    ((TopActivity) context).setAuContract(pattern);
                }

                // This comparison must run before setHashId below, or the stored id would always
                // match. A different id clears the previous user's stored data.
                if (!appPreferences.isAuIdMatchingHashId(auId)) {
                    DebugLog.debug("auId change");
                    appPreferences.clearAllBackupData();
                }

                appPreferences.setHashId(auId);
                // A fallback pattern clears the stored member status instead of saving the status
                // string from the response.
                if (pattern.isFallback()) {
                    appPreferences.clearSmartPassMember();
                } else {
                    appPreferences.setSmartPassMember(spassStatus);
                }

                // userData and userPattern are assigned together on the UI thread, just before the
                // redraw, so view code never sees one updated without the other.
                this.runOnUiThreadSafely(() -> {
                    this.userData = data;
                    this.userPattern = pattern;
                    reloadAfterResponse();
                });
                return;

            } else {
                if (ErrorDialog.isRetryableResponse(response)) {
                    this.runOnUiThreadSafely(() -> refreshAfterNotice());
                    return;
                }

                FragmentManager fm = this.getFragmentManagerSafely();
                if (fm != null) {
                    // Request code 0 ties this dialog to the retry listener returned by
                    // getListener.
                    ErrorDialog.newResponseDialog(
                                    appContext, response, this, 0)
                            .show(fm);
                }
            }

        } catch (HttpRequestException exception) {
            DebugLog.error(exception);
            FragmentManager fm = this.getFragmentManagerSafely();
            if (fm != null) {
                ErrorDialog.newExceptionDialog(
                                appContext, exception, this, 0)
                        .show(fm);
            }
        } catch (Throwable throwable) {
            DebugLog.error(throwable);
        }

        DebugLog.debug("fail");
        this.runOnUiThreadSafely(() -> onFetchFailed());
    }

    private void openSiteUrl() {
        // The page address comes from the top_site string resource; this is reached from the
        // positive button of review dialog 2002.
        Uri site = Uri.parse(this.getString(R.string.top_site));
        Intent intent = new Intent("android.intent.action.VIEW", site);
        // A failure to start the viewer is logged and ignored.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            this.startActivity(intent);
        } catch (Throwable throwable) {
            DebugLog.error(throwable);
        }

    }

    /**
     * Makes the three footer items clickable again and shows the usage layout. updateChart here
     * draws the chart model as it stands; updateUi redraws it after building the new model.
     */
    private void enableButtons() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding == null) {
            return;
        }
        mainScreenBinding.alertBinding.getRoot().setClickable(true);
        this.binding.promoBinding.getRoot().setClickable(true);
        this.binding.navBinding.getRoot().setClickable(true);
        this.setLoadingVisible(true);
        this.updateChart();
    }

    /**
     * Reverses resetUi's placeholder state: it shows the notice and used-size texts, hides the
     * placeholder, recolours the labels, enables the footer items and shows the usage layout.
     */
    private void showLoadingState() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding == null) {
            return;
        }
        int loadingColor = this.getResources().getColor(R.color.latest_result_text);
        mainScreenBinding.tabBarBinding.noticeLayout.setVisibility(View.VISIBLE);
        this.binding.tabBarBinding.usedSizeText.setVisibility(View.VISIBLE);
        this.binding.tabBarBinding.placeholderView.setVisibility(View.INVISIBLE);
        this.binding.tabBarBinding.labelText.setTextColor(loadingColor);
        this.binding.tabBarBinding.maxSizeText.setTextColor(loadingColor);
        this.binding.alertBinding.getRoot().setEnabled(true);
        this.binding.promoBinding.getRoot().setEnabled(true);
        this.binding.navBinding.getRoot().setEnabled(true);
        this.setLoadingVisible(true);
    }

    /**
     * Progress is shown before the token request. The lambda captures requestCode and the
     * activity, so onTokenResult knows which path to continue and which activity to build error
     * info with.
     */
    private void requestToken(boolean refresh, int requestCode) {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        this.showViewSafely();
        (new AlmlClientWrapper()).requestToken(activity, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(), (resultCode, token, message, map) -> this.onTokenResult(requestCode, activity, resultCode, token, message, map), refresh);
    }

    /**
     * Each call starts its own thread, because the request classes block until their response
     * arrives.
     */
    private void correctCapaInBackground(String bearer) {
        (new Thread(() -> correctUserCapa(bearer))).start();
    }

    private void fetchInBackground(String bearer) {
        (new Thread(() -> fetchUserData(bearer))).start();
    }

    private void setLoadingVisible(boolean visible) {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding != null) {
            mainScreenBinding.usageLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Supplies analytics dimension 51 throughout the fragment: the pattern's value when a contract
     * is known, otherwise a fixed label.
     */
    protected String getCustomDimension() {
        return this.userPattern != null ? this.userPattern.getPattern().getCustomDimension129Value() : "\u672a\u30ed\u30b0\u30a4\u30f3\u30e6\u30fc\u30b6\u30fc";
    }

    /**
     * When AuthHelper.loginBlocking fails, only the no-data view is shown. Otherwise userPattern and userData must
     * already be set, as they are when reached through reloadAll.
     */
    private void updateUi() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof TopActivity) {
            TopActivity topActivity = (TopActivity) activity;
            if (this.binding == null) return;

            // Without a login, only the login panel is shown and the menu is disabled. No pattern
            // is needed for this, which is why this branch comes before userPattern is read.
            if (!AuthHelper.loginBlocking(activity)) {
                this.showNoDataView();
                topActivity.disableMenuItems();
                return;
            }
            // The login panel is hidden for every pattern. A gets the smart pass panel with the
            // menu enabled; C and D get their own panels with the menu disabled. Every other
            // pattern, B and E included, falls to the paid view below.
            this.binding.chartPanelBinding.getRoot().setVisibility(View.GONE);
            switch (this.userPattern.getPattern()) {
                case PATTERN_A:
                    this.showSmartPassView();
                    topActivity.enableMenuItems();
                    break;
                case PATTERN_C:
                    this.showNotAuMemberView();
                    topActivity.disableMenuItems();
                    break;
                case PATTERN_D:
                    this.showSmartPassExpiredView();
                    topActivity.disableMenuItems();
                    break;
                default:
                    this.showPaidView();
                    topActivity.enableMenuItems();
                    if (this.refreshPending) {
                        this.showLoadingState();
                        this.resetUi();
                        if (this.loading2) {
                            this.loading2 = false;
                        }

                        if (this.refreshPending) {
                            this.refreshPending = false;
                        }

                        return;
                    }

                    // On the first paid render, or after a forced refresh, the size area is
                    // brought back from placeholders. After that, later renders leave it as it is
                    // unless forceRefresh is set again.
                    if (!this.dataLoaded || this.forceRefresh) {
                        this.showLoadingState();
                        this.enableButtons();

                        if (this.forceRefresh) {
                            this.forceRefresh = false;
                        }
                    }

                    switch (this.userPattern.getPattern()) {
                        case PATTERN_B:
                            // B shows the fixed notice text when the smart pass delete date is not
                            // valid for the pattern, and hides the notice otherwise.
                            if (!this.userPattern.isValidDate(this.userData.getSmartPassDeleteDate())) {
                                this.binding.tabBarBinding.noticeText.setText(R.string.top_notice_text);
                            } else {
                                this.binding.tabBarBinding.noticeLayout.setVisibility(View.GONE);
                            }
                            break;

                        case PATTERN_E:
                            // 53687091200 bytes = 50 GB
                            int stringRes = R.string.top_bytes;
                            // Example: a maximum of exactly 53687091200 takes top_text for members
                            // and top_text_2 otherwise, while 53687091201 takes top_bytes.
                            if (this.userData.getMaxBytes() <= 53687091200L) {
                                if (this.userData.isAuMember()) {
                                    stringRes = R.string.top_text;
                                } else {
                                    stringRes = R.string.top_text_2;
                                }
                            }

                            this.binding.tabBarBinding.noticeText.setText(
                                    WordPreferences.getInstance().replacePlaceholders(activity, stringRes)
                            );
                            break;

                        default:
                            this.binding.tabBarBinding.noticeLayout.setVisibility(View.GONE);
                            break;
                    }

                    // A fresh model on each render keeps values from a previous user or fetch out
                    // of the chart. Used size is the sum of the four categories, not the server's
                    // usedBytes, which is only logged.
                    this.chartModel = new BarChartData();
                    long maxBytes = this.userData.getMaxBytes();
                    this.chartModel.addressBookBytes = this.userData.getAddressBytes();
                    DebugLog.debug("Address Book Size : " + this.chartModel.addressBookBytes);
                    this.chartModel.photoBytes = this.userData.getPhotoBytes();
                    DebugLog.debug("Photo Size : " + this.chartModel.photoBytes);
                    this.chartModel.videoBytes = this.userData.getVideoBytes();
                    DebugLog.debug("Movie Size : " + this.chartModel.videoBytes);
                    this.chartModel.otherBytes = this.userData.getOtherSize();
                    DebugLog.debug("Other Size : " + this.chartModel.otherBytes);
                    String maxText = StringUtils.formatSize(maxBytes);
                    // capacity in GB, rounded up
                    long gigaBytes = (maxBytes + 1073741823L) / 1073741824L;
                    this.chartModel.usedBytes =
                            this.chartModel.addressBookBytes
                                    + this.chartModel.photoBytes
                                    + this.chartModel.videoBytes
                                    + this.chartModel.otherBytes;
                    // Within quota, the used size is shown and the bar is scaled to the maximum.
                    // At or over quota, the maximum's text is shown and the bar's maximum is set
                    // to the used total, so it fills to 100. Example: 60 GB used of 50 GB shows
                    // the 50 GB text and a full bar. With both values 0, the bar maximum becomes 0
                    // and updateChart keeps the bar at 0.
                    if (maxBytes > this.chartModel.usedBytes) {
                        this.binding.tabBarBinding.usedSizeText.setText(
                                StringUtils.formatSize(this.chartModel.usedBytes)
                        );
                        this.chartModel.maxBytes = maxBytes;
                    } else {
                        this.binding.tabBarBinding.usedSizeText.setText(maxText);
                        this.chartModel.maxBytes = this.chartModel.usedBytes;
                    }

                    // The banner is redrawn here because userPattern has just changed.
                    this.updateToolbarPattern(activity);

                    DebugLog.debug("Max Giga Bytes : " + maxText);
                    DebugLog.debug("Other Items Size : " + this.chartModel.otherBytes);
                    DebugLog.debug(
                            "MaxBytes : "
                                    + maxBytes
                    );
                    DebugLog.debug(
                            "UsedBytes(response) : "
                                    + this.userData.getUsedBytes()
                    );
                    DebugLog.debug(
                            "UsedBytes(total) : "
                                    + this.chartModel.usedBytes
                    );
                    DebugLog.debug(
                            "RemainingBytes : "
                                    + this.userData.getRemainingBytes()
                    );
                    DebugLog.debug(
                            "RemainingGigaBytes : "
                                    + StringUtils.formatSize(this.userData.getRemainingBytes())
                    );

                    this.binding.tabBarBinding.maxSizeText.setText(
                            this.getString(R.string.top_max_size_text, String.valueOf(gigaBytes))
                    );

                    this.updateChart();
                    this.dataLoaded = true;
            }

        }

    }

    /**
     * Panel for pattern C. Remaining bytes go through Math.abs, so a negative remaining value
     * prints as a positive size.
     */
    private void showNotAuMemberView() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding == null) {
            return;
        }
        mainScreenBinding.searchBarBinding.getRoot().setVisibility(View.VISIBLE);
        this.binding.searchBarBinding.titleText.setText(WordPreferences.getInstance().replacePlaceholders(this.getContext(), R.string.top_title_text));
        this.binding.contentLayout.setVisibility(View.GONE);
        this.binding.statusBarBinding.getRoot().setVisibility(View.GONE);
        this.binding.noticeBinding.getRoot().setVisibility(View.GONE);
        this.binding.searchBarBinding.deleteNoticeText.setText(Html.fromHtml(this.getString(R.string.top_delete_notice_text, this.formatDeleteDate())));
        this.binding.searchBarBinding.remainingText.setText(StringUtils.formatSize(Math.abs(this.userData.getRemainingBytes())));
        this.binding.maxWidthLayout.setVisibility(View.GONE);
        this.updateNotices(new ArrayList<NewsItem>());
    }

    /**
     * The percentage is used / max * 100, raised to at least 1 whenever both values are positive,
     * so a tiny usage still shows. The cast truncates it for the bar. Colours: below 50 low, 50 to
     * 75 middle, above 75 high. Example: 30 of 40 gives 75, which is middle; 0 used gives 0, which
     * is low.
     */
    private void updateChart() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding == null) {
            return;
        }
        this.chartModel.isInitial = false;
        long used = this.chartModel.usedBytes;
        long max = this.chartModel.maxBytes;
        float percent = 0.0F;
        if (used > 0L && max > 0L) {
            percent = (float) used / max * 100.0F;
            DebugLog.debug("percent = " + percent);
            if (percent < 1.0F) {
                percent = 1.0F;
            }
        }
        DebugLog.debug("binding.viewChart.viewProgressbar.setProgress = " + percent);
        this.binding.tabBarBinding.progressBar.setProgress((int) percent);
        if (percent < 50.0F) {
            this.binding.tabBarBinding.usedSizeText.setTextColor(this.getResources().getColor(R.color.used_size_low));
        } else if (percent <= 75.0F) {
            this.binding.tabBarBinding.usedSizeText.setTextColor(this.getResources().getColor(R.color.used_size_middle));
        } else {
            this.binding.tabBarBinding.usedSizeText.setTextColor(this.getResources().getColor(R.color.used_size_high));
        }

    }

    /**
     * Shows the login panel and hides every contract-specific panel.
     */
    private void showNoDataView() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding == null) {
            return;
        }
        mainScreenBinding.chartPanelBinding.getRoot().setVisibility(View.VISIBLE);
        this.binding.statusBarBinding.getRoot().setVisibility(View.GONE);
        this.binding.contentLayout.setVisibility(View.GONE);
        this.binding.searchBarBinding.getRoot().setVisibility(View.GONE);
        this.binding.noticeBinding.getRoot().setVisibility(View.GONE);
        this.binding.maxWidthLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the size area to placeholders: hidden notice, "-- " as the maximum, hidden usage
     * layout and a zeroed chart. When the host is a TopActivity, the menu is disabled, and the
     * login panel is hidden or the no-data view shown depending on AuthHelper.loginBlocking.
     */
    private void resetUi() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding == null) {
            return;
        }
        int maxColor = this.getResources().getColor(R.color.storage_usage_max);
        this.binding.tabBarBinding.noticeLayout.setVisibility(View.GONE);
        this.binding.tabBarBinding.usedSizeText.setVisibility(View.INVISIBLE);
        this.binding.tabBarBinding.placeholderView.setVisibility(View.VISIBLE);
        this.binding.tabBarBinding.maxSizeText.setText(this.getString(R.string.top_max_size_text, "-- "));
        this.binding.tabBarBinding.labelText.setTextColor(maxColor);
        this.binding.tabBarBinding.maxSizeText.setTextColor(maxColor);
        this.binding.maxWidthLayout.setVisibility(View.GONE);
        this.updateNotices(new ArrayList<NewsItem>());
        this.setLoadingVisible(false);
        this.resetChartData();
        FragmentActivity activity = this.getActivity();
        if (!(activity instanceof TopActivity)) return;
        if (AuthHelper.loginBlocking(activity)) {
            this.binding.chartPanelBinding.getRoot().setVisibility(View.GONE);
        } else {
            this.showNoDataView();
        }

        ((TopActivity) activity).disableMenuItems();
    }

    /**
     * Panel for pattern D. resetUi runs after showLoadingState, so the size area ends up in the
     * placeholder state with the menu disabled.
     */
    private void showSmartPassExpiredView() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding == null) {
            return;
        }
        mainScreenBinding.noticeBinding.getRoot().setVisibility(View.VISIBLE);
        WordPreferences wordPreferences = WordPreferences.getInstance();
        this.binding.noticeBinding.expiredTitleText.setText(wordPreferences.replacePlaceholders(this.getContext(), R.string.top_expired_title_text));
        this.binding.noticeBinding.smartPassText.setText(wordPreferences.replacePlaceholders(this.getContext(), R.string.top_smart_pass_text));
        this.binding.contentLayout.setVisibility(View.GONE);
        this.binding.statusBarBinding.getRoot().setVisibility(View.GONE);
        this.binding.searchBarBinding.getRoot().setVisibility(View.GONE);
        this.binding.maxWidthLayout.setVisibility(View.GONE);
        this.showLoadingState();
        this.resetUi();
    }

    /**
     * A last upload date is formatted with a fixed pattern. If parsing or formatting throws, the
     * error is logged and the message text stays visible with its previous content. The footer is
     * then shown or hidden by auto-backup state.
     */
    private void showPaidView() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding == null) {
            return;
        }
        mainScreenBinding.contentLayout.setVisibility(View.VISIBLE);
        this.binding.statusBarBinding.getRoot().setVisibility(View.GONE);
        this.binding.searchBarBinding.getRoot().setVisibility(View.GONE);
        this.binding.noticeBinding.getRoot().setVisibility(View.GONE);
        this.binding.maxWidthLayout.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(this.userData.getLastUploadDate())) {
            this.binding.messageText.setVisibility(View.VISIBLE);
            DateFormat dateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5", Locale.getDefault());

            try {
                this.binding.messageText.setText(this.getString(R.string.top_message_text, dateFormat
                        .format(TalriNoApiUtil.string2Date(this.userData.getLastUploadDate()))));
            } catch (Throwable throwable) {
                DebugLog.error(throwable);
            }
        } else {
            this.binding.messageText.setVisibility(View.GONE);
        }

        this.updateAutoBackupStatus();
    }

    /**
     * The smart pass delete date is used unless it is empty or the all-zero "0000-00-00", in which
     * case the au delete date is used. java.sql.Date.valueOf accepts only the year-month-day form
     * and throws on anything else, including null; that is caught here and gives null. Null is
     * also returned when no user data has been fetched.
     */
    private String formatDeleteDate() {
        if (this.userData != null) {
            DateFormat dateFormat = new SimpleDateFormat(this.getString(R.string.top_date_format), Locale.getDefault());

            String dateString;
            if (!TextUtils.equals(this.userData.getSmartPassDeleteDate(), "0000-00-00") && StringUtils.isNotEmpty(this.userData.getSmartPassDeleteDate())) {
                dateString = this.userData.getSmartPassDeleteDate();
                DebugLog.debug("smart pass delete date : " + dateString);
            } else {
                dateString = this.userData.getAuDeleteDate();
                DebugLog.debug("au delete date : " + dateString);
            }

            try {
                return dateFormat.format(Date.valueOf(dateString));
            } catch (Throwable throwable) {
                DebugLog.error(throwable);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Panel for pattern A. The auto-store item is disabled while the restore and password items
     * stay usable. A negative remaining value prints as a positive over-quota size through
     * Math.abs.
     */
    private void showSmartPassView() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding == null) {
            return;
        }
        mainScreenBinding.statusBarBinding.getRoot().setVisibility(View.VISIBLE);
        this.binding.contentLayout.setVisibility(View.GONE);
        this.binding.searchBarBinding.getRoot().setVisibility(View.GONE);
        this.binding.noticeBinding.getRoot().setVisibility(View.GONE);
        this.binding.statusBarBinding.deleteDateText.setText(Html.fromHtml(this.getString(R.string.top_delete_date_text, this.formatDeleteDate())));
        this.binding.statusBarBinding.overQuotaText.setText(StringUtils.formatSize(Math.abs(this.userData.getRemainingBytes())));
        this.binding.statusBarBinding.usageBinding.maxText.setText(StringUtils.formatCapacity(this.userData.getMaxBytes()));
        this.binding.statusBarBinding.usageBinding.usedText.setText(StringUtils.formatSize(this.userData.getUsedBytes()));
        this.binding.statusBarBinding.smartPassNoticeText.setText(WordPreferences.getInstance().replacePlaceholders(this.getContext(), R.string.top_smart_pass_notice_text));
        this.binding.maxWidthLayout.setVisibility(View.VISIBLE);
        this.binding.alertBinding.getRoot().setClickable(false);
        this.binding.alertBinding.getRoot().setEnabled(false);
        this.binding.navBinding.getRoot().setClickable(true);
        this.binding.navBinding.getRoot().setEnabled(true);
        this.binding.promoBinding.getRoot().setClickable(true);
        this.binding.promoBinding.getRoot().setEnabled(true);
        this.binding.promoBinding.iconImage.clearColorFilter();
        this.updateNotices(new ArrayList<NewsItem>());
    }

    /**
     * Listener for the token error dialog shown by onTokenResult. The default action finishes the
     * host activity, and onType1 retries the token request with code 1.
     */
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onDefault() {
                FragmentActivity activity = TopFragment.this.getActivity();
                if (activity != null) {
                    TopFragment.this.finishActivity();
                }

            }

            @Override
            public void onType1(int which, Bundle args) {
                FragmentActivity activity = TopFragment.this.getActivity();
                if (activity != null) {
                    TopFragment.this.requestToken(false, 1);
                }

            }

            @Override
            public void onType3() {
            }
        };
    }

    /**
     * The flag is read even when there is no view, so callers still learn whether auto backup has
     * a target; the cloud store results redraw the banner only when it does. Debug builds also
     * show the next alarm time, or "None" when the stored time is 0 or less.
     */
    public boolean updateAutoBackupStatus() {
        boolean autoBackupEnabled = appPreferences.hasAutoBackupTarget();
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding != null) {
            int visibility = autoBackupEnabled ? View.VISIBLE : View.GONE;
            mainScreenBinding.footerBinding.getRoot().setVisibility(visibility);
            if (DebugLog.isDebuggable()) {
                this.binding.autoBackupTaskView.setVisibility(visibility);
                if (autoBackupEnabled) {
                    long nextTime = appPreferences.getAutoBackupAlarmTime();
                    String text =
                            "Next automatic backup date and time\n  " +
                                    (nextTime <= 0L ? "None" : StringUtils.formatDate(new java.util.Date(nextTime), "yyyy/MM/dd HH:mm:ss:SSS"));
                    this.binding.autoBackupTaskView.setText(text);
                }
            }
        }

        return autoBackupEnabled;
    }

    /**
     * Reached from the positive button with request code 1. Only the ID_PASSWORD dialog type opens
     * password management; the cast requires the host to be a TopActivity.
     */
    void handleSmartPassResult(Bundle args) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        if (IdPasswordDialogFragment.getDialogTypeArg(args) == IdPasswordDialogFragment.DialogType.ID_PASSWORD) {
            TopActivity topActivity = (TopActivity) activity;
            topActivity.onPasswordManagementClick();
        }

    }

    /**
     * Nothing happens while loading2 is set, or when the low-memory check returns true. The host
     * intent's extras are passed on to the restore screen, and its result returns to
     * onRestoreResult.
     */
    void openDataRestore() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        if (!this.loading2) {
            if (LowMemoryChecker.checkAndNotifyLowMemory(activity)) {
                return;
            }
            AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30a2\u30d7\u30eaTOP", "\u3010\u30d5\u30c3\u30bf\u30e1\u30cb\u30e5\u30fc\u3011\u623b\u3059", null, 51, this.getCustomDimension());
            Intent intent = DataRestoreActivity.createIntent(activity, 0, activity.getIntent().getExtras());
            this.restoreLauncher.launch(intent);
        }
    }

    /**
     * Uses the same loading and low-memory guards as openDataRestore, but sends no analytics.
     */
    void openAutoStore() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        if (!this.loading2) {
            if (!LowMemoryChecker.checkAndNotifyLowMemory(activity)) {
                this.launchCloudStore();
            }
        }
    }

    /**
     * Reopens TopActivity on the deposit tab.
     */
    void openPreview() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30a2\u30d7\u30eaTOP", "\u3010\u304a\u9810\u304b\u308a\u30c7\u30fc\u30bf\u3092\u78ba\u8a8d\u3011", null, 51, this.getCustomDimension());
        Intent intent = new Intent(activity, TopActivity.class);
        intent.putExtra("NAV_TYPE", TopActivity.NavType.deposit);
        // An existing TopActivity in the task receives the intent and the activities above it are
        // closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /**
     * The tag adds this instance's hash code to TAG, so each fragment instance registers under its
     * own tag. Without an attached activity no updater is made, and onDestroy skips releasing it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        String tag = TAG + this.hashCode();
        if (activity != null) {
            this.autoBackupTask = new FragmentViewUpdater(this, activity, tag);
        }

    }

    /**
     * Sends the analytics event even when the host is not a TopActivity; only the navigation is
     * skipped.
     */
    void openPasswordManager() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30a2\u30d7\u30eaTOP", "\u3010\u30d5\u30c3\u30bf\u30e1\u30cb\u30e5\u30fc\u3011\u30d1\u30b9\u30ef\u30fc\u30c9\u7ba1\u7406", null, 51, this.getCustomDimension());
        if (activity instanceof TopActivity) {
            TopActivity topActivity = (TopActivity) activity;
            topActivity.onPasswordManagementClick();
        }
    }

    /**
     * Review-prompt chain. 2001 is the first prompt from onCloudStoreResult. Positive on 2001
     * records a review choice of true and opens 2002; positive on 2002 opens the site and marks
     * the review done. Negative on 2001 records false, marks the review done and opens 2003;
     * positive on 2003 opens feedback. Neutral on 2001 and negative on 2002 call countStop;
     * negative on 2003 only sends analytics. Request code 1 belongs to the ID and password dialog.
     */
    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onDialogCancelled(int requestCode, Bundle args) {
            }

            @Override
            public void onNeutral(int requestCode, Bundle args) {
                if (TopFragment.this.getActivity() == null) {
                    return;
                }
                if (requestCode == 2001) {
                    AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u30c0\u30a4\u30a2\u30ed\u30b0", "\u3010\u3042\u3068\u3067\u3011", null, 28, TopFragment.this.sessionId);
                    TopFragment.this.preferenceStore.countStop();
                }
            }

            @Override
            public void onPositive(int requestCode, Bundle args) {
                FragmentActivity activity = TopFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                switch (requestCode) {
                    case 1:
                        TopFragment.this.handleSmartPassResult(args);
                        break;
                    case 2001:
                        FragmentManager manager = TopFragment.this.getFragmentManagerSafely();
                        if (manager == null) {
                            return;
                        }

                        LayoutDialogFragment.newMessageNegativeInstance(R.string.top_dialog_message_3, R.string.top_dialog_message_4, R.string.dialog_cancel, TopFragment.this, 2002).show(manager, TAG);
                        AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u30c0\u30a4\u30a2\u30ed\u30b0", "\u3010\u826f\u304b\u3063\u305f\u3011", null, 28, TopFragment.this.sessionId);
                        AnalyticsTracker.sendScreenWithDimension("\u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u30c0\u30a4\u30a2\u30ed\u30b0_\u826f\u304b\u3063\u305f", 28, TopFragment.this.sessionId);
                        TopFragment.this.preferenceStore.setUserSelectReview(true);
                        break;
                    case 2002:
                        AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u826f\u304b\u3063\u305f", "\u3010\u30ec\u30d3\u30e5\u30fc\u3059\u308b\u3011", null, 28, TopFragment.this.sessionId);
                        TopFragment.this.openSiteUrl();
                        TopFragment.this.preferenceStore.setReviewed();
                        break;
                    case 2003:
                        AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u60aa\u304b\u3063\u305f", "\u3010\u610f\u898b\u3092\u9001\u308b\u3011", null, 28, TopFragment.this.sessionId);
                        SendFeedBackActivity.start(activity);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onNegative(int requestCode, Bundle args) {
                if (TopFragment.this.getActivity() == null) {
                    return;
                }
                switch (requestCode) {
                    case 2001:
                        FragmentManager manager = TopFragment.this.getFragmentManagerSafely();
                        if (manager == null) {
                            return;
                        }
                        LayoutDialogFragment.newMessageNegativeInstance(R.string.top_dialog_message, R.string.top_dialog_message_2, R.string.dialog_cancel, TopFragment.this, 2003).show(manager, TAG);
                        AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u30c0\u30a4\u30a2\u30ed\u30b0", "\u3010\u60aa\u304b\u3063\u305f\u3011", null, 28, TopFragment.this.sessionId);
                        AnalyticsTracker.sendScreenWithDimension("\u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u30c0\u30a4\u30a2\u30ed\u30b0_\u60aa\u304b\u3063\u305f", 28, TopFragment.this.sessionId);
                        TopFragment.this.preferenceStore.setUserSelectReview(false);
                        TopFragment.this.preferenceStore.setReviewed();
                        break;
                    case 2002:
                        AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u826f\u304b\u3063\u305f", "\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011", null, 28, TopFragment.this.sessionId);
                        TopFragment.this.preferenceStore.countStop();
                        break;
                    case 2003:
                        AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30ec\u30d3\u30e5\u30fc\u4fc3\u9032\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u60aa\u304b\u3063\u305f", "\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011", null, 28, TopFragment.this.sessionId);
                        break;
                    default:
                        break;
                }

            }
        };
    }

    /**
     * Redraws the top banner from userPattern, which is null until the first successful fetch.
     */
    public void updateToolbarPattern(Activity activity) {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding != null) {
            mainScreenBinding.topBanner.showBanner(this.userPattern, activity);
        }

    }

    /**
     * Error dialogs that fetchUserData shows with request code 0 report their retry through this
     * listener.
     */
    @Override
    public ErrorDialog.RetryListener getListener() {
        return requestCode -> handleDialogResult(requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is stored before anything else, so the helpers called below can reach the
        // views.
        MainScreenBinding4 mainScreenBinding = this.binding = MainScreenBinding4.inflate(inflater, container, false);
        this.setToolbarHolder(new BaseScreenFragment.ToolbarHolder(mainScreenBinding.progressBinding.getRoot(), null));
        Activity activity = this.getActivity();
        if (activity == null) {
            return this.binding.getRoot();
        }
        Intent intent = activity.getIntent();
        // A finish_top extra ends the activity and returns no view, so none of the setup below
        // runs.
        if (intent.hasExtra("finish_top")) {
            this.finishActivity();
            return null;
        }
        // A preview launch replaces the transition with a fade-out.
        if (intent.getBooleanExtra("preview_launch", false)) {
            activity.overridePendingTransition(0, android.R.anim.fade_out);
        }

        this.binding.topBanner.setOnClickListener((view) -> onBannerClick(view));
        this.binding.searchBarBinding.joinButton.setOnClickListener((view) -> onPaymentClick(view));
        this.binding.searchBarBinding.detailButton.setOnClickListener((view) -> onDetailClick(view));
        this.binding.statusBarBinding.usageBinding.previewButton.setOnClickListener((view) -> onPreviewDataClick(view));
        this.binding.statusBarBinding.memberJoinButton.setOnClickListener((view) -> onMembershipClick(view));
        this.binding.statusBarBinding.overQuotaDetailButton.setOnClickListener((view) -> onDetailClickAlt(view));
        this.binding.noticeBinding.homePageButton.setOnClickListener((view) -> onHpClick(view));
        this.binding.noticeBinding.smartPassText.setOnClickListener((view) -> onSmartPassHpClick(view));
        this.binding.noticeBinding.registerButton.setOnClickListener((view) -> onJoinClick(view));

        // The icon address comes from stored settings; a missing key is logged and the icon stays
        // unloaded.
        try {
            String smartPassIconUrl = SettingsHolder.getInstance().getUrl("ausmartpass_icon");
            ImageLoader.loadUriImage(this, this.binding.tabBarBinding.smartPassIcon, Uri.parse(smartPassIconUrl));
        } catch (UrlInfoPreferences.NotExistsKeyException exception) {
            DebugLog.error(exception);
        }

        this.binding.chartPanelBinding.loginButton.setOnClickListener((view) -> onLoginClick(view));
        this.binding.chartPanelBinding.logoImage.setOnClickListener((view) -> onLoginClickAlt(view));
        this.binding.alertBinding.getRoot().setOnClickListener((view) -> onAutoStoreClick(view));
        this.binding.promoBinding.getRoot().setOnClickListener((view) -> onDataRestoreClick(view));
        this.binding.navBinding.getRoot().setOnClickListener((view) -> onPasswordClick(view));
        // An app start date is recorded each time the view is created, before the review store is
        // cached in preferenceStore.
        ReviewPromoPrefs.getInstance().addAppStartupDate(System.currentTimeMillis());
        this.preferenceStore = ReviewPromoPrefs.getInstance();
        DeviceIdHelper.saveImei(activity);
        DataDefenderToolbar toolbar = this.getToolbar();
        // Without a toolbar, setup stops here: no chart model, refresh listener, bus registration
        // or first fetch.
        if (toolbar == null) {
            return null;
        }

        toolbar.setTitle(this.getString(R.string.top_title));
        toolbar.setBackButtonVisible(false);
        toolbar.setTutorialButtonVisible(true);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setBadgeCount(true, appPreferences.getNewInformationCount());
        toolbar.setOnToolbarListener((button) -> onToolbarButton(button));
        // Created before resetUi below, because resetChartData dereferences it.
        this.chartModel = new BarChartData();
        this.binding.swipeRefreshLayout.setColorSchemeResources(R.color.refresh_indicator);
        this.binding.swipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh());
        LowMemoryChecker.checkAndNotifyLowMemory(activity);
        DefaultConfig.getDefaultConfig().register(this);
        // Marks the DefaultConfig registration so onDestroy undoes it.
        this.isEventRegistered = true;
        // Restores the flag saved in onSaveInstanceState; on a first creation it starts false.
        this.autoBackupIgnoringDoze = savedInstanceState != null && savedInstanceState.getBoolean("mAutoBackupIgnoringDoze", false);
        // The size area starts as placeholders. With a login, a fetch follows with request code 1;
        // without one, only the progress is closed.
        this.resetUi();
        if (AuthHelper.loginBlocking(activity)) {
            this.requestToken(false, 1);
        } else {
            this.dismissSafely();
        }

        // When AuthHelper.getButtonImage returns a drawable for LoginLogo.NoLogoB, that image
        // replaces the login button.
        Drawable noLogoB = AuthHelper.getButtonImage(activity, LoginLogo.NoLogoB);
        if (noLogoB != null) {
            this.binding.chartPanelBinding.logoImage.setImageDrawable(noLogoB);
            this.binding.chartPanelBinding.logoImage.setVisibility(View.VISIBLE);
            this.binding.chartPanelBinding.loginButton.setVisibility(View.GONE);
        }

        return this.binding.getRoot();
    }

    /**
     * The updater is released only while an activity is attached, matching how onCreate created
     * it.
     */
    @Override
    public void onDestroy() {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            FragmentViewUpdater updater = this.autoBackupTask;
            if (updater != null) {
                updater.unregister(activity);
            }
        }

        if (this.isEventRegistered) {
            DefaultConfig.getDefaultConfig().unregister(this);
            this.isEventRegistered = false;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, every view helper returns early, including those posted by worker threads
        // that finish late.
        this.binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen views and deferred refreshes happen only while the home tab is selected.
        if (this.isTopHomeShowing()) {
            if (this.skipFirstResume) {
                this.skipFirstResume = false;
            } else {
                this.sendScreenView();
            }

            // A refresh paused by onDataChanged runs now, but only if the top page is also in the
            // foreground; otherwise it stays pending.
            if (this.pausedRefresh && this.isTopPageInForeground()) {
                this.pausedRefresh = false;
                this.requestToken(false, 1);
            }
        }

        DataDefenderToolbar toolbar = this.getToolbar();
        if (toolbar != null) {
            // The notice badge is refreshed on every resume, whichever tab is selected.
            toolbar.setBadgeCount(true, appPreferences.getNewInformationCount());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mAutoBackupIgnoringDoze", this.autoBackupIgnoringDoze);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = this.getActivity();
        if (!(activity instanceof TopActivity)) {
            return;
        }
        Intent intent = activity.getIntent();
        // The extra is removed before launching so the settings screen opens only once. This start
        // then returns early, skipping the boot check and the SingletonHolder registration; onStop
        // wraps its unregister call in a catch.
        if (intent.hasExtra("trans_auto_revoke")) {
            intent.removeExtra("trans_auto_revoke");
            this.launchAutoRevokeSettings();
            return;
        }

        if (!this.autoBackupIgnoringDoze) {
            // The boot sync runs only on an icon_boot start, when
            // CloudStoreActivity.launchIfNeeded returns false and the update has not been checked
            // yet. The checked flag is set even on unsupported OS versions, so the check is not
            // repeated.
            if (intent.hasExtra("icon_boot") && !CloudStoreActivity.launchIfNeeded(activity) && !appPreferences.isUpdateChecked() && !this.isBootBackupBlocked()) {
                if (IdPwSyncService.isSupportedOs()) {
                    ((TopActivity) activity).startSync(false, null);
                } else {
                    DebugLog.debug("Update check: IdPw: Not supported");
                }

                appPreferences.setUpdateChecked();
            }

            // Set after the first start, so later starts of this fragment, including after
            // recreation, skip the boot check.
            this.autoBackupIgnoringDoze = true;
        }

        SingletonHolder.getInstance().register(this);
    }

    @Override
    public void onStop() {
        try {
            SingletonHolder.getInstance().unregister(this);
        } catch (Throwable throwable) {
            DebugLog.warn(throwable);
        }

        super.onStop();
    }

    @Override
    public void onResult(int requestCode, ResultListener.ResultCode resultCode, Bundle args) {
    }

    /**
     * The swipe indicator is stopped before the inherited dismissal, so every path that closes
     * progress also ends a swipe refresh.
     */
    @Override
    public synchronized void dismissSafely() {
        MainScreenBinding4 mainScreenBinding = this.binding;
        if (mainScreenBinding != null) {
            mainScreenBinding.swipeRefreshLayout.setRefreshing(false);
        }

        super.dismissSafely();
    }

    /**
     * Runs the resume logic on demand: screen view, any paused refresh, and the badge.
     */
    public void resumeRefresh() {
        this.onResume();
    }

    /**
     * The analytics event carries the banner's own dimension along with the pattern dimension. The
     * action then depends on banner type: password management, a web page whose settings key comes
     * from the banner, the store screen, or auto-revoke settings.
     */
    void onBannerAction() {
        FragmentActivity activity = this.getActivity();
        if (activity != null && this.binding != null) {
            HashMap<Integer, String> params = new HashMap<>();
            params.put(38, this.binding.topBanner.getCustomDimension90());
            params.put(51, this.getCustomDimension());
            AnalyticsTracker.sendEventWithDimensions("\u3010Click\u3011\u30a2\u30d7\u30eaTOP", "\u3010\u30d0\u30ca\u30fc\u3011", null, params);
            switch (this.binding.topBanner.getBannerType()) {
                case IDPW:
                    // The cast requires the host to be a TopActivity.
                    TopActivity topActivity = (TopActivity) activity;
                    topActivity.onPasswordManagementClick();
                    break;
                case SMART_PASS:
                case BUY_STORAGE:
                    try {
                        String url = SettingsHolder.getInstance().getUrl(this.binding.topBanner.getBannerUrlKey());
                        StorageUtils.openCustomTab(activity, url);
                    } catch (Throwable throwable) {
                        DebugLog.error(throwable);
                    }
                    break;
                case AUTO_STORE:
                    this.launchCloudStore();
                    break;
                case ALLOW_PERMISSION:
                    this.launchAutoRevokeSettings();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onDataChanged(ModuleType moduleType, Boolean state) {
        switch (moduleType) {
            case ADDRESS_BOOK:
            case MAIL:
            case SMS:
            case CALENDAR:
            case IMAGE:
            case VIDEO:
                boolean visible = this.isTopPageActive();
                boolean homeShowing = this.isTopHomeShowing();
                if (!state) {
                    if (visible && homeShowing) {
                        DebugLog.debug("refresh start");
                        this.requestToken(false, 1);
                    } else {
                        DebugLog.debug("refresh pause");
                        this.pausedRefresh = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    /**
     * Opens a page whose address comes from stored settings; a missing key or failed launch is
     * logged and ignored.
     */
    void openOazukariHp() {
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity != null) {
            try {
                String url = SettingsHolder.getInstance().getUrl("oazukari_hp");
                StorageUtils.openCustomTab(fragmentActivity, url);
            } catch (Throwable throwable) {
                DebugLog.error(throwable);
            }

        }
    }

    void openStorageOverquotaDetail() {
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity != null) {
            AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30a2\u30d7\u30eaTOP", "\u3010\u8a73\u7d30\u306f\u3053\u3061\u3089\u3011", null, 51, this.getCustomDimension());

            try {
                String url = SettingsHolder.getInstance().getUrl("storage_overquota_by_withdrawal");
                StorageUtils.openCustomTab(fragmentActivity, url);
            } catch (Throwable throwable) {
                DebugLog.error(throwable);
            }

        }
    }

    void openSmartPassHp() {
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity != null) {
            try {
                String url = SettingsHolder.getInstance().getUrl("smartpass_mainpage_hp");
                StorageUtils.openCustomTab(fragmentActivity, url);
            } catch (Throwable throwable) {
                DebugLog.error(throwable);
            }

        }
    }

    /**
     * The analytics label depends on whether the pattern is D, and premium mode selects a
     * different settings key for the join page.
     */
    void openJoinMembership() {
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity != null) {
            AuContractStatus contractStatus = this.userPattern;
            String label;
            if (contractStatus != null && contractStatus.getPattern() == AuContractStatus.AccountPattern.PATTERN_D) {
                label = "\u3010\u8a73\u7d30\u306f\u3053\u3061\u3089\u3011";
            } else {
                label = "\u3010\u4f1a\u54e1\u767b\u9332\u306f\u3053\u3061\u3089\u3011";
            }

            AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30a2\u30d7\u30eaTOP", label, null, 51, this.getCustomDimension());

            try {
                String url;
                if (ServiceModeUtils.isPremiumMode()) {
                    url = SettingsHolder.getInstance().getUrl("join_smartpass_member_k1");
                } else {
                    url = SettingsHolder.getInstance().getUrl("join_smartpass_member");
                }

                StorageUtils.openCustomTab(fragmentActivity, url);
            } catch (Throwable throwable) {
                DebugLog.error(throwable);
            }

        }
    }

    /**
     * Bus event fired when an information item is tapped. Items without a link do nothing.
     */
    @Subscribe
    public void onClickInformationItem(BaseInformationLayout.ItemEvent event) {
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity == null) {
            return;
        }

        NewsItem newsItem = event.getItem();
        String title = newsItem.getTitle();
        String url = newsItem.getLink();
        DebugLog.debug(
                "title=" +
                        title +
                        " url=" +
                        url
        );

        if (StringUtils.isEmpty(url)) {
            return;
        }

        // Notification items send their id with the analytics event and are hidden by that id when
        // it is not empty; other items send their link instead.
        boolean hasNotificationId = newsItem instanceof GetNotificationInfoResponse.Response.NotificationInfo;
        String param;
        if (hasNotificationId) {
            param = ((GetNotificationInfoResponse.Response.NotificationInfo) newsItem).getNotificationId();

            HashMap<Integer, String> params = new HashMap<Integer, String>();
            params.put(8, param);
            params.put(51, this.getCustomDimension());

            AnalyticsTracker.sendEventWithDimensions(
                    "\u3010Click\u3011\u30a2\u30d7\u30eaTOP",
                    "\u3010\u30a2\u30d7\u30ea\u5185\u901a\u77e5\u3011",
                    null,
                    params
            );

            if (StringUtils.isNotEmpty(param)) {
                NotificationStore.getInstance(fragmentActivity).markInformationHidden(param);
            }
        } else {
            AnalyticsTracker.sendEventWithDimension(
                    "\u3010Click\u3011\u30a2\u30d7\u30eaTOP",
                    "\u3010\u304a\u77e5\u3089\u305b\u3011",
                    url,
                    51,
                    this.getCustomDimension()
            );
        }

        // Items are marked read and displayed only when the page actually opened.
        if (StorageUtils.openCustomTab(fragmentActivity, url)) {
            appPreferences.markInformationRead(newsItem);
            appPreferences.markInformationDisplayed(newsItem);
        }
    }

    /**
     * forceRefresh makes the first render after login restore the size area.
     */
    void openLoginPage() {
        AnalyticsTracker.sendEventWithDimension("\u3010Click\u3011\u30a2\u30d7\u30eaTOP", "\u3010au ID\u3067\u30ed\u30b0\u30a4\u30f3\u3059\u308b\u3011", null, 51, this.getCustomDimension());
        this.forceRefresh = true;
        this.requestToken(false, 1);
    }

    @Override
    public void onAuIdChanged() {
    }

    /**
     * Needs preferenceStore, which onCreateView sets. The event carries the banner dimension, the
     * stored review choice and the pattern dimension.
     */
    protected void sendScreenView() {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            if (this.binding != null) {
                String userSelectReview = this.preferenceStore.getUserSelectReview();
                HashMap<Integer, String> params = new HashMap<>();
                params.put(38, this.binding.topBanner.getCustomDimension90());
                params.put(50, userSelectReview);
                params.put(51, this.getCustomDimension());
                AnalyticsTracker.sendScreenWithDimensions("\u30a2\u30d7\u30eaTOP", params);
            }
        }
    }

    /**
     * Returns false without an activity. Request code 1 sends the dialog's positive answer to
     * handleSmartPassResult through getCallback.
     */
    protected boolean checkAuthRequired() {
        FragmentActivity activity = this.getActivity();
        return activity != null && IdPasswordDialogFragment.showIdPasswordDialogIfNeeded(activity, this, 1);
    }

}
