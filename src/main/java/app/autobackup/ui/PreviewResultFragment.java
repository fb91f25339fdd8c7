/*
 * Shows the result screen of a cloud backup run and routes the user onward when they go back.
 * onCreate must run first, because it sets the preferences that onCreateView reads through
 * updateView. onCreateView reads the screen type, membership flag, error name and process code,
 * and inflates the binding. It then wires the back key and the toolbar back button to handleBack
 * and calls updateView. updateView loads the stored BackupStatus, switches between the detail and
 * empty layouts, decides the review prompt for type 0, and sends analytics. When an error name was
 * passed, onViewCreated opens a message dialog whose callbacks come back through getCallback.
 */
package app.autobackup.ui;

import app.ui.binding.DetailListBinding;

import app.backup.modules.ModuleType;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.datamove.MediaSelectFragment;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.db.ProcessResultDao;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.ReviewPromoPrefs;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lanretix.android.welsavio.R;

/**
 * Implements CallbackProvider so that dialogs built with this fragment as their owner get their
 * button callbacks from getCallback.
 */
public class PreviewResultFragment extends BaseScreenFragment implements MessageDialogFragment3.CallbackProvider {
    /**
     * Extra key in the result Intent that handleBack returns to the activity for type 0; it
     * carries the showReviewDialog decision.
     */
    private static final String EXTRA_SHOW_REVIEW_DIALOG = "extra_key_show_review_dialog";
    public static final String TAG = PreviewResultFragment.class.getSimpleName();
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_IS_SMART_PASS_MEMBER = "isSmartPassMember";
    private static final String EXTRA_ERROR_NAME = "errorName";
    private static final String PROCESS_CODE = "processCode";
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. It
     * is used only to delay the aggregated analytics report by 500 ms.
     */
    private final Handler handler = new Handler();
    private DetailListBinding binding;
    private MessageDialogFragment3 messageDialog;
    private String errorName;
    private boolean smartPassMember = false;
    /**
     * Screen type code. newDefaultInstance uses 8; handleBack gives 0, 6/7 and 8 their own back
     * navigation, and every other value finishes the activity.
     */
    protected int type = 0;

    /**
     * For any type other than 8, handleBack overwrites this with backupStatus.isCanceled() when a
     * status exists. For type 0 a false value makes it set an activity result.
     */
    protected boolean canFinish = true;
    private boolean showReviewDialog = false;

    /**
     * Assigned only in updateView, and only when a process code key is found. While it is null,
     * reportResults, hasItemsFor, hasSelectedModules and getFailedModuleNames all return early or
     * report nothing.
     */
    private BackupStatus backupStatus = null;
    private String processCode = null;
    /**
     * Set in onCreate only when an activity is attached. updateView and handleBack read it without
     * a null check, so onCreate must have set it before either runs.
     */
    CloudBackupPrefs preferences;

    /**
     * Builds a type 8 instance with no membership flag and no error name. No process code is
     * stored, so processCode stays null.
     */
    public static PreviewResultFragment newDefaultInstance() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, 8);
        args.putBoolean(EXTRA_IS_SMART_PASS_MEMBER, false);
        args.putString(EXTRA_ERROR_NAME, null);
        PreviewResultFragment fragment = new PreviewResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PreviewResultFragment newInstance(int type, boolean isSmartPassMember, String errorName, String processCode) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        args.putBoolean(EXTRA_IS_SMART_PASS_MEMBER, isSmartPassMember);
        args.putString(EXTRA_ERROR_NAME, errorName);
        args.putString(PROCESS_CODE, processCode);

        PreviewResultFragment fragment = new PreviewResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true in every case except type 0 with an unfinished run and no activity. onBackKey
     * uses this value to decide whether the back key is consumed.
     */
    private boolean handleBack() {
        FragmentManager fragmentManager = getFragmentManagerSafely();
        // Every type except 8 records that the result was checked and displayed. onStart is called
        // before the two setters and commit after them, which brackets both writes.
        if (type != 8) {
            if (backupStatus != null) {
                canFinish = backupStatus.isCanceled();
            }
            preferences.onStart();
            preferences.setResultChecked(true);
            preferences.setResultDisplayed(true);
            preferences.commit();
        }
        switch (type) {
            case 0: {
                // The result Intent is set only when the run was not cancelled. It hands the
                // review-dialog decision made in updateView to the caller; when canFinish is true,
                // no result is set.
                if (!canFinish) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return false;
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(EXTRA_SHOW_REVIEW_DIALOG, showReviewDialog);
                    intent.putExtras(bundle);
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                // Popping with a null name and the INCLUSIVE flag clears the whole back stack. The
                // settings fragment then replaces the content with nothing left to return to.
                if (fragmentManager != null) {
                    // バックスタックをすべて破棄してから遷移する
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.beginTransaction().replace(android.R.id.content, new AutoBackupSettingsFragment(), AutoBackupSettingsFragment.FRAGMENT_TAG).commit();
                }
            }
            break;
            case 8:
                // Type 8 pops only one entry, and only if one exists. With an empty stack nothing
                // happens, yet true is still returned, so the key is consumed.
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                }
                break;
            case 6:
            case 7: {
                // The flag is true when any address, image or video result, or any mail or SMS
                // error, is present. It only chooses which of the two completion event labels is
                // sent.
                boolean hasError = hasSelectedModules();
                AnalyticsTracker.trackEvent(
                        hasError
                                ? "【Click】個別画像預ける＿完了（エラーあり）"
                                : "【Click】個別画像預ける＿完了",
                        "【完了】", null);
                if (fragmentManager != null) {
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.beginTransaction().replace(android.R.id.content, new MediaSelectFragment(), MediaSelectFragment.FRAGMENT_TAG).commit();
                }
            }
            break;
            default:
                finishActivity();
                break;
        }
        return true;
    }

    /**
     * For each cloud auto-backup target, the target name is mapped to a ModuleType through
     * valueOf, so the names must match ModuleType constants. Only non-empty strings from
     * getCloudBackupTime are kept. The raw Map goes to showHistory in updateView.
     */
    private Map collectErrorMessages() {
        BackupTarget[] targets = BackupTarget.valuesOfCloudAutoBackup();
        Map<ModuleType, String> errorMessages = new HashMap<>();
        for (BackupTarget target : targets) {
            ModuleType module = ModuleType.valueOf(target.name());
            String message = preferences.getCloudBackupTime(module);
            if (!StringUtils.isEmpty(message)) {
                errorMessages.put(module, message);
            }
        }
        return errorMessages;
    }

    /**
     * Turns a validation error type into a display label; any type not listed, including null,
     * falls through to preview_result_label_2. Calling equals on the enum constant makes a null
     * argument return false instead of throwing.
     */
    private String getErrorMessage(BackupStatus.ErrorType type) {
        if (BackupStatus.ErrorType.SIZE_OVER_ERROR.equals(type)) {
            return getString(R.string.preview_result_label_3);
        } else if (BackupStatus.ErrorType.UNSUPPORTED_MEDIA_ERROR.equals(type)) {
            return getString(R.string.preview_result_label);
        } else if (BackupStatus.ErrorType.UNEXPECTED_MEDIA_ERROR.equals(type)) {
            return getString(R.string.preview_result_label_4);
        }
        return getString(R.string.preview_result_label_2);
    }

    /**
     * The title is wrapped in brackets and the value is written as success over total. For
     * example, 3 of 5 items gives "3/5".
     */
    private void reportResultCount(String title, int successCount, int totalCount) {
        AnalyticsTracker.logAndTrackEvent(
                "【Imp】手動お預かり個別結果",
                String.format("【%s】", title),
                successCount + "/" + totalCount
        );
    }

    private void initToolbar() {
        // setupToolbar can return null, and then the title, buttons and click listener are left
        // unset.
        DataDefenderToolbar toolbar = setupToolbar();
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle("お預かり結果");
        toolbar.setBackButtonVisible(true);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setOnToolbarListener(this::onToolbarClick);
    }

    /**
     * For type 8, or when no status was loaded, nothing is reported. For each module that has a
     * result, detail error events are sent only when hasItemsFor is true. The count event and the
     * map entry are always added. The collected map is sent 500 ms later.
     */
    private void reportResults() {
        if (type == 8 || backupStatus == null) {
            return;
        }
        HashMap<ModuleType, BackupResult> params = new HashMap<>();
        for (ModuleType moduleType : ModuleType.values()) {
            BackupResult backupResult = backupStatus.getResult(moduleType);
            if (backupResult == null) {
                continue;
            }

            if (hasItemsFor(moduleType)) {
                // Only the address book, image and video modules send extra error events; mail,
                // SMS, calendar and other modules send just the count.
                switch (moduleType) {
                    case ADDRESS_BOOK:
                        // The error count is total minus successes; for example, 10 total and 7
                        // succeeded sends "3".
                        int errCount = backupResult.getTotalCount() - backupResult.getSuccessCount();
                        AnalyticsTracker.logAndTrackEvent(
                                "【Imp】手動お預かり個別エラー",
                                "【アドレス帳_バリデーションエラー】",
                                String.valueOf(errCount)
                        );
                        break;
                    case IMAGE:
                    case VIDEO:
                        reportImageVideoErrors(moduleType);
                        break;
                }
            }

            reportResultCount(moduleType.name(), backupResult.getSuccessCount(), backupResult.getTotalCount());
            params.put(moduleType, backupResult);
        }
        handler.postDelayed(() -> sendReport(params), 500L);
    }

    private boolean hasSelectedModules() {
        return backupStatus != null && (
            backupStatus.hasAddressResult() ||
            backupStatus.hasImageResult() ||
            backupStatus.hasVideoResult() ||
            backupStatus.hasEmailError() ||
            backupStatus.hasSmsError()
        );
    }

    /**
     * The address book, image, video and calendar modules need both their status flag and at least
     * one stored validation error row for processCode. Each such check runs a DAO query. Mail and
     * SMS depend only on the status flags, and every other module returns false.
     */
    private boolean hasItemsFor(ModuleType moduleType) {
        if (backupStatus == null) {
            return false;
        }

        if (ModuleType.ADDRESS_BOOK.equals(moduleType)) {
            if (!backupStatus.hasAddressResult()) {
                return false;
            }
            List<?> validationErrors = ProcessResultDao.queryValidationErrorList(processCode, moduleType);
            return !validationErrors.isEmpty();
        }

        if (ModuleType.IMAGE.equals(moduleType)) {
            if (!backupStatus.hasImageResult()) {
                return false;
            }
            List<?> validationErrors = ProcessResultDao.queryValidationErrorList(processCode, moduleType);
            return !validationErrors.isEmpty();
        }

        if (ModuleType.VIDEO.equals(moduleType)) {
            if (!backupStatus.hasVideoResult()) {
                return false;
            }
            List<?> validationErrors = ProcessResultDao.queryValidationErrorList(processCode, moduleType);
            return !validationErrors.isEmpty();
        }

        if (ModuleType.CALENDAR.equals(moduleType)) {
            if (!backupStatus.hasCalendarError()) {
                return false;
            }
            List<?> validationErrors = ProcessResultDao.queryValidationErrorList(processCode, moduleType);
            return !validationErrors.isEmpty();
        }

        if (ModuleType.MAIL.equals(moduleType)) {
            return (backupStatus.hasEmailError());
        }

        if (ModuleType.SMS.equals(moduleType)) {
            return (backupStatus.hasSmsError());
        }

        return false;
    }

    /**
     * Sends a screen-view event per type, and types with no case send none. Because this runs from
     * onResume, each resume logs the screen again.
     */
    private void showStatusMessage() {
        switch (type) {
            case 6:
            case 7:
                AnalyticsTracker.trackScreenView("お預かり結果_個別画像を預ける");
                break;
            case 0:
            case 5:
                AnalyticsTracker.trackScreenView("お預かり結果_預ける");
                break;
            case 2:
                AnalyticsTracker.trackScreenView("いますぐお預り完了");
                break;
            case 8:
                AnalyticsTracker.trackScreenView("お預かり結果");
                break;
        }
    }

    private void onToolbarClick(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            handleBack();
        }
    }

    private boolean onBackKey(View view, int keyCode, KeyEvent event) {
        // The key is consumed only on ACTION_DOWN of the back key. Short-circuit evaluation means
        // handleBack runs once per press and not again on the UP event.
        return (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && handleBack());
    }

    private void updateView() {
        if (getActivity() == null || binding == null) {
            return;
        }

        // Only the first process code in this list is used to load the status and to fill the
        // detail item.
        List<String> infoKeys = preferences.getAutoBackupProcessCodes(processCode);
        Map errorMessages = collectErrorMessages();

        // When there are neither info keys nor error messages, the empty content layout is shown.
        // The method returns before the review decision and reportResults, so no analytics are
        // sent.
        if (infoKeys.isEmpty() && errorMessages.isEmpty()) {
            binding.detailLayout.setVisibility(View.GONE);
            binding.contentLayout.setVisibility(View.VISIBLE);
            return;
        }

        binding.detailLayout.setVisibility(View.VISIBLE);
        binding.contentLayout.setVisibility(View.GONE);

        if (infoKeys.isEmpty()) {
            binding.itemDetail.getRoot().setVisibility(View.GONE);
        } else {
            String key = infoKeys.get(0);
            // This is the only place backupStatus is assigned. The review decision and
            // reportResults below depend on it being loaded first.
            backupStatus = preferences.loadInfoWithResults(key);
            binding.itemDetail.getRoot().setProcessCode(key);
            binding.itemDetail.getRoot().setVisibility(View.VISIBLE);
        }

        if (errorMessages.isEmpty()) {
            binding.itemStatus.getRoot().setVisibility(View.GONE);
        } else {
            binding.itemStatus.getRoot().showHistory(errorMessages);
            binding.itemStatus.getRoot().setVisibility(View.VISIBLE);
        }

        // お預かり結果のレビュー促進ダイアログを表示するかどうかを判定
        if (type == 0) {
            // The stored count goes up each time the view is built for type 0, including when the
            // view is recreated. The dialog is allowed only if the prefs permit it and no module
            // failed, that is, if the failed-names string is empty.
            ReviewPromoPrefs reviewPromoPrefs = ReviewPromoPrefs.getInstance();
            reviewPromoPrefs.storeCountIncrement();
            showReviewDialog = reviewPromoPrefs.isShowReviewDialog() && StringUtils.isEmpty(getFailedModuleNames());
        }

        reportResults();
    }

    /**
     * お預かり件数の反映時にレビュー促進ダイアログを表示するかどうかで利用するフラグメントの失敗項目名を返す
     *
     * @return 失敗項目名
     */
    @Nullable
    protected String getFailedModuleNames() {
        // With no status loaded, this returns null instead of an empty string.
        if (backupStatus == null) {
            return null;
        }

        List<String> failedModuleNames = new ArrayList<>();
        for (BackupTarget target : BackupTarget.valuesOfCloudBackupRestore(true)) {
            // App settings are never counted as failed. Modules without a result are skipped
            // rather than treated as failures.
            if (target.equals(BackupTarget.APP_SETTINGS)) {
                continue;
            }

            ModuleType moduleType = target.toModuleType();
            BackupResult results = backupStatus.getResult(moduleType);
            if (results != null) {
                if (!results.isAllSucceeded()) {
                    failedModuleNames.add(getString(target.getName()));
                }
            }
        }

        // The names are joined with "/"; for example, two failed targets named A and B give "A/B",
        // and no failures give "".
        StringBuilder failedModuleNamesStringBuilder = new StringBuilder();
        for (int i = 0; i < failedModuleNames.size(); i++) {
            if (failedModuleNamesStringBuilder.length() > 0) {
                failedModuleNamesStringBuilder.append("/");
            }
            failedModuleNamesStringBuilder.append(failedModuleNames.get(i));
        }
        return failedModuleNamesStringBuilder.toString();
    }

    /**
     * Static, and it receives the map as a parameter, so the delayed runnable passes along only
     * that map.
     */
    private static void sendReport(HashMap map) {
        AnalyticsTracker.trackCloudTransferClick(true, map);
    }

    /**
     * A label is derived only for IMAGE and VIDEO, and other categories return without sending
     * anything. One event is sent per error type, carrying that type's stored count for
     * processCode.
     */
    private void reportImageVideoErrors(ModuleType category) {
        String label = null;
        switch(category) {
            case IMAGE:
                label = getString(BackupTarget.IMAGE.getName());
                break;
            case VIDEO:
                label = getString(BackupTarget.VIDEO.getName());
                break;
        }
        if (label == null) {
            return;
        }

        Map<BackupStatus.ErrorType, Integer> errCountMap = ProcessResultDao.countValidationErrorTypes(processCode, category);
        for (Map.Entry<BackupStatus.ErrorType, Integer> e : errCountMap.entrySet()) {
            BackupStatus.ErrorType errorType = e.getKey();
            AnalyticsTracker.logAndTrackEvent(
                    "【Imp】手動お預かり個別エラー",
                    String.format("【%s_%s】", label, getErrorMessage(errorType)),
                    String.valueOf(e.getValue())
            );
        }
    }

    /**
     * Static accessors used from the anonymous callback to read and clear fragment state.
     */
    private static void setDialog(PreviewResultFragment fragment, MessageDialogFragment3 dialog) {
        fragment.messageDialog = dialog;
    }

    private static boolean isSmartPassMember(PreviewResultFragment fragment) {
        return fragment.smartPassMember;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        preferences = CloudBackupPrefs.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved state that holds the type is read in place of the arguments, using the same keys.
        // A missing type defaults to 0.
        if (savedInstanceState == null || !savedInstanceState.containsKey(EXTRA_TYPE)) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt(EXTRA_TYPE, 0);
            // A missing boolean key reads as false, and missing strings read as null.
            smartPassMember = savedInstanceState.getBoolean(EXTRA_IS_SMART_PASS_MEMBER);
            errorName = savedInstanceState.getString(EXTRA_ERROR_NAME);
            processCode = savedInstanceState.getString(PROCESS_CODE);
        }
        // The binding is inflated without attaching it to the container. The footer root becomes
        // the toolbar holder, which has to exist before initToolbar calls setupToolbar.
        binding = DetailListBinding.inflate(inflater, container, false);
        setToolbarHolder(new ToolbarHolder(binding.footer.getRoot(), null));

        View view = binding.getRoot();
        // The root view must be focusable and focused to receive key events through its
        // OnKeyListener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> onBackKey(v, keyCode, event));

        initToolbar();
        // Runs while the view is still being created, after binding is assigned. The error dialog
        // is shown later, in onViewCreated.
        updateView();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding makes any later updateView call return early.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        showStatusMessage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // errorName comes from the arguments or saved state read in onCreateView.
        // newDefaultInstance stores null, so that screen shows no dialog.
        if (errorName != null) {
            showDialog();
        }
    }

    private void showDialog() {
        FragmentManager fragmentManager = getFragmentManagerSafely();
        if (fragmentManager == null) {
            return;
        }

        // "none" and the three BU codes get fixed messages, and any other code is formatted into a
        // generic message. Only BU-01 uses request code 2, which onPositive handles; every other
        // case uses 1.
        if (errorName != null) {
            switch (errorName) {
                case "none":
                    messageDialog = MessageDialogFragment3.newStringPositiveInstance(getString(R.string.preview_result_message_dialog_6), R.string.dialog_ok, this, 1);
                    break;
                case "BU-01":
                    messageDialog = MessageDialogFragment3.newStringMessageInstance(
                            getString(isSmartPassMember(this) ? R.string.preview_result_message_dialog : R.string.preview_result_message_dialog_2),
                            R.string.preview_result_message_dialog_7, R.string.dialog_ok,
                            this, 2);
                    break;
                case "BU-02":
                    messageDialog = MessageDialogFragment3.newStringPositiveInstance(getString(R.string.preview_result_message_dialog_5), R.string.dialog_ok, this, 1);
                    break;
                case "BU-03":
                    messageDialog = MessageDialogFragment3.newStringPositiveInstance(getString(R.string.preview_result_message_dialog_4), R.string.dialog_ok, this, 1);
                    break;
                default:
                    messageDialog = MessageDialogFragment3.newStringPositiveInstance(getString(R.string.preview_result_message_dialog_3, errorName), R.string.dialog_ok, this, 1);
                    break;

            }
        }
        messageDialog.show(fragmentManager, MessageDialogFragment3.TAG);
    }


    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {

            @Override
            public void onDialogCancelled(int i, Bundle bundle) {}

            @Override
            public void onNegative(int i, Bundle bundle) {}

            @Override
            public void onPositive(int i, Bundle bundle) {
                FragmentActivity activity = PreviewResultFragment.this.getActivity();
                if (activity == null) {
                    return;
                }

                // Request code 2 opens a custom tab whose URL key depends on membership: members
                // get "additional_storage" and others get "join_smartpass_member". Any Throwable
                // is logged, so the dialog reference is still cleared afterwards.
                if (i == 2) {
                    try {
                        StorageUtils.openCustomTab(activity, SettingsHolder.getInstance().getUrl(isSmartPassMember(PreviewResultFragment.this) ? "additional_storage" : "join_smartpass_member"));
                    } catch (Throwable th) {
                        DebugLog.logException(th);
                    }
                }
                // Clears the stored dialog reference after any positive click, whatever the
                // request code.
                setDialog(PreviewResultFragment.this,  null);
            }

            @Override
            public void onNeutral(int i, Bundle bundle) {}
        };
    }
}
