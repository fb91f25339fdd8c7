/*
 * Shows the outcome of a restore run as one row per restored data type, read from the result
 * stored in CloudBackupPrefs under processCode, and records analytics for it. onCreate obtains the
 * preference store, onCreateView reads type, processCode, targetInfo and device data from saved
 * state or arguments, and onActivityCreated then builds the list, so populateTargetList relies on
 * that call order. The link on a row with errors opens either an error-detail dialog built by
 * getTargetHtml or, for Wi-Fi, a guide dialog whose answer comes back through getCallback.
 * onResume finishes the activity when no stored result exists, and the done control calls
 * finishFlow, which branches on type 2.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.backup.modules.ModuleType;

import app.sms.backup.CmailSupport;

import app.ui.binding.ScrollContentBinding2;
import app.ui.binding.StoreTargetCloudItemBinding;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.SimpleDialogFragment;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.DialogResult;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.ModuleHelper;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;
import com.lanretix.android.welsavio.services.modules.CloudContactsModule;
import com.lanretix.android.welsavio.services.modules.WifiSettingRestoreModule;
import com.lanretix.android.welsavio.views.CVPBFontTextViewImpl;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.StoreTargetCloudItemView;

import java.util.HashMap;
import java.util.List;

public class RestoreResultFragment extends BaseScreenFragment implements MessageDialogFragment3.CallbackProvider
{
    /**
     * Used as the fragment tag for both the error-detail dialog and the Wi-Fi guide dialog.
     */
    public static final String TAG = "d1";
    /**
     * Assigned in onCreate only when an activity is attached; later methods dereference it without
     * a null check, so they rely on onCreate having run while attached.
     */
    CloudBackupPrefs preferenceStore;
    /**
     * Non-null only between onCreateView and onDestroyView; populateTargetList checks it to detect
     * a destroyed view.
     */
    ScrollContentBinding2 binding = null;
    /**
     * Selects the flow: 2 uses the parent fragment manager, opens DataMoveTabFragment on finish
     * and uses its own analytics labels; any other value, including the default 0, uses the other
     * flow.
     */
    private int type = 0;
    private String processCode;
    /**
     * May be null; populateTargetList then shows only image and video counts taken from the
     * arguments.
     */
    private BRTargetFileInfo targetInfo;
    /**
     * Passed on to the Wi-Fi ID/PW activity started from the guide dialog.
     */
    protected DeviceInfo deviceData;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; used only to delay the summary analytics call.
     */
    private final Handler handler = new Handler();

    /**
     * Writes the four values into the caller's bundle rather than a new one, so extra keys the
     * caller already put there (key_disconnect and the image and video counts) stay beside them.
     * The keys must match those read in onCreateView and written in onSaveInstanceState.
     */
    public static RestoreResultFragment newInstance(int type, String processCode, BRTargetFileInfo targetInfo, DeviceInfo deviceData, @NonNull Bundle args)
    {
        args.putInt("type", type);
        args.putString("processCode", processCode);
        args.putParcelable("targetInfo", targetInfo);
        args.putSerializable("key_device_data", deviceData);

        RestoreResultFragment fragment = new RestoreResultFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the toolbar holder, binding and fields read from the
        // arguments are already set.
        initToolbar();

        // Needs both binding and preferenceStore, which onCreateView and onCreate have set by now.
        populateTargetList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentActivity context = getActivity();

        if (context != null)
        {
            this.preferenceStore = CloudBackupPrefs.getInstance(context);
        }
    }

    /**
     * Does nothing when setupToolbar yields null; otherwise it hides the back button, in line with
     * onKeyBack blocking the back key.
     */
    private void initToolbar()
    {
        DataDefenderToolbar toolbar = setupToolbar();

        if (toolbar == null)
        {
            return;
        }
        toolbar.setTitle(getString(R.string.title_data_restore_flow));
        toolbar.setBackButtonVisible(false);
        toolbar.setRefreshButtonVisible(false);
    }

    /**
     * Supplies the callback for dialogs opened with this fragment as provider. Only request code
     * 1002, the code openWifiInfoDialog uses, triggers work; the error-detail dialog's code 3 is
     * ignored.
     */
    @Override
    public MessageDialogFragment3.DialogCallback getCallback()
    {
        return new MessageDialogFragment3.DialogCallback()
        {
            @Override
            public void onPositive(int requestCode, @Nullable Bundle args)
            {
                if (getActivity() == null)
                {
                    return; // already detached
                }

                if (requestCode == 1002)
                {
                    AnalyticsTracker.trackEvent("【Click】Wi-Fi情報_IDPW管理誘導ダイアログ（Androidのみ）", "【登録する】", null);

                    // targetInfo is not null-checked here; the guide dialog is only opened from a
                    // row built from targetInfo.
                    BRInfo brInfo = targetInfo.getInfo(BackupTarget.WIFI_SETTING.toModuleType());

                    Logger.debug("info=" + brInfo);

                    BRHistoryInfo.History historyToStartSetting = null;

                    // Only a BRHistoryInfo carries a selected history; for any other info the
                    // activity gets null.
                    if (brInfo instanceof BRHistoryInfo)
                    {
                        historyToStartSetting = ((BRHistoryInfo)brInfo).getSelectedHistory();
                    }

                    // Marks the restore source as the cloud so the Wi-Fi activity treats the
                    // history accordingly.
                    Intent i = WiFiSettingToIDPWActivity.createIntent(requireContext(), deviceData, historyToStartSetting, WifiSettingRestoreModule.RestoreSource.Cloud);

                    startActivity(i);
                }
            }

            @Override
            public void onNegative(int requestCode, @Nullable Bundle args)
            {
                if (requestCode == 1002)
                {
                    AnalyticsTracker.trackEvent("【Click】Wi-Fi情報_IDPW管理誘導ダイアログ（Androidのみ）", "【キャンセル】", null);
                }
            }

            @Override
            public void onNeutral(int requestCode, @Nullable Bundle args)
            {
                // nothing to do.
            }

            @Override
            public void onDialogCancelled(int requestCode, Bundle args)
            {
                // nothing to do.
            }
        };
    }

    /**
     * Synchronized because it inflates and swaps the whole list. It bails out quietly if the view
     * is gone, because onDestroyView sets binding to null.
     */
    private synchronized void populateTargetList()
    {
        FragmentActivity activity = getActivity();
        if (activity == null || binding == null)
        {
            //something destroyed
            return;
        }

        // An empty process code returns without closing the screen, unlike the case below where a
        // code exists but has no stored result.
        if (StringUtils.isEmpty(processCode))
        {
            //process code empty
            Logger.warn("Process code empty.");
            return;
        }

        // Closes the activity because there is no stored result to show.
        if (!hasProcessResult())
        {
            // 結果が保存されていないので強制終了させる
            finishActivity();
            return;
        }

        // Loaded again after hasProcessResult; every row below compares against this same
        // BackupStatus.
        BackupStatus result = preferenceStore.loadManualRestoreInfoWithResults(processCode);
        if (result == null)
        {
            Logger.warn("Process code=" + processCode + " result null.");
            return;
        }

        // Clearing first makes a repeated call replace the rows instead of adding duplicates.
        binding.buttonLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Collects each module's success size and count for the delayed summary analytics call.
        HashMap<ModuleType, BRInfo> infos = new HashMap<>();

        // One span is shared by every row; it recovers the target from the clicked view, so it
        // acts only when that view is a CVPBFontTextViewImpl.
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                if (view instanceof CVPBFontTextViewImpl)
                {
                    CVPBFontTextViewImpl tv = (CVPBFontTextViewImpl) view;

                    BackupTarget target = tv.getTarget();

                    // Wi-Fi errors lead to the ID/PW guide dialog; other targets show their stored
                    // error wording.
                    if (target.equals(BackupTarget.WIFI_SETTING))
                    {
                        openWifiInfoDialog();
                    }
                    else
                    {
                        if (type == 2)
                        {
                            AnalyticsTracker.trackScreenView("個別画像戻す＿エラー内容＿" + target.name());
                            AnalyticsTracker.trackEvent("【Click】個別画像戻す＿完了（エラーあり）", "【詳細はこちら】", target.name());
                        }
                        else
                        {
                            AnalyticsTracker.trackScreenView("auサーバーから戻す＿エラー内容＿" + target.name());
                            AnalyticsTracker.trackEvent("【Click】auサーバーから戻す＿完了（エラーあり）", "【詳細はこちら】", target.name());
                        }

                        FragmentManager fragmentManager = getFragmentManagerSafely();
                        // show dialog.
                        if (fragmentManager != null)
                        {
                            // Html.fromHtml(...).toString() strips the tags, so the dialog shows
                            // plain text with line breaks where the markup had br tags. Request
                            // code 3 gets no handling in getCallback.
                            MessageDialogFragment3.newStringPositiveInstance
                                    (
                                            Html.fromHtml(getTargetHtml(target)).toString(),
                                            R.string.button_ok,
                                            RestoreResultFragment.this,
                                            3
                                    )
                                    .show(fragmentManager, TAG);
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds)
            {
                // Draws the link in the app colour, bold and without underline, so it differs from
                // plain text.
                ds.setColor(getResources().getColor(R.color.transformation2));
                ds.setUnderlineText(false);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }
        };

        if (targetInfo == null)
        {
            // no target info: show the image and video counts from the arguments
            Bundle args = getArguments();

            if (args != null)
            {
                // When true the row's total equals the success count, e.g. 7 of 10 restored shows
                // 7 of 7 on the row, while the analytics below still logs 7/10.
                boolean disconnect = args.getBoolean("key_disconnect");
                int imageTotal = args.getInt("key_image_total_count", 0);

                // A row is added only when the total is positive; a missing key counts as 0 and
                // adds nothing.
                if (imageTotal > 0)
                {
                    StoreTargetCloudItemView view = StoreTargetCloudItemBinding.inflate(inflater, binding.buttonLayout, false).getRoot();

                    int imageSuccess = args.getInt("key_image_count", 0);

                    view.bindTarget(BackupTarget.IMAGE, false, imageSuccess, disconnect ? imageSuccess : imageTotal);

                    binding.buttonLayout.addView(view);
                    logRestoreResult(getString(BackupTarget.IMAGE.getName()), imageSuccess, imageTotal);
                    logRestoredCount(ModuleType.IMAGE);
                }

                int videoTotal = args.getInt("key_video_total_count", 0);

                if (videoTotal > 0)
                {
                    StoreTargetCloudItemView view = StoreTargetCloudItemBinding.inflate(inflater, binding.buttonLayout, false).getRoot();

                    int videoSuccess = args.getInt("key_video_count", 0);

                    view.bindTarget(BackupTarget.VIDEO, false, videoSuccess, disconnect ? videoSuccess : videoTotal);

                    binding.buttonLayout.addView(view);
                    logRestoreResult(getString(BackupTarget.VIDEO.getName()), videoSuccess, videoTotal);
                    logRestoredCount(ModuleType.VIDEO);
                }
            }
            return;
        }
        // Walks every ModuleType in declaration order but builds rows only for types targetInfo
        // has info for. The loop variable shadows the type field inside the loop body.
        for (ModuleType type : ModuleType.values())
        {
            BRInfo infoForType = targetInfo.getInfo(type);

            if (infoForType != null)
            {
                BackupResult targetResult = result.getResult(type);
                StoreTargetCloudItemView view = StoreTargetCloudItemBinding.inflate(inflater, binding.buttonLayout, false).getRoot();

                BackupTarget target = BackupTarget.valueOfModuleType(type);

                ClickableSpan span = null;

                // The link is attached when an error detail exists for address book, mail or SMS,
                // or for Wi-Fi when its result exists with no successes. E.g. Wi-Fi with 0
                // successes gets the link, Wi-Fi with 3 successes or with no result gets none.
                if (hasTargetData(BackupTarget.valueOfModuleType(type)))
                {
                    span = clickableSpan;
                }
                else if (type.equals(ModuleType.WIFI_SETTING) && targetResult != null && targetResult.getSuccessCount() <= 0)
                {
                    span = clickableSpan;
                }

                view.bindTargetDetails(target, false, result, targetResult, span, infoForType);
                binding.buttonLayout.addView(view);

                // Per-module analytics need a stored result; logRestoredCount below runs either
                // way.
                if (targetResult != null)
                {
                    infos.put(type, ModuleHelper.createBRInfoWithData(type, targetResult.getSuccessSize(), targetResult.getSuccessCount()));
                    logRestoreResult(getTargetLabel(type, infoForType), targetResult.getSuccessCount(), targetResult.getTotalCount());
                }

                logRestoredCount(type);

                // The app settings row is still built, added and logged, only hidden.
                if (type.equals(ModuleType.APP_SETTINGS))
                {
                    // app settings are not shown
                    view.setVisibility(View.GONE);
                }
            }
        }

        // Nothing is scheduled when no visited module had a stored result.
        if (!infos.isEmpty())
        {
            scheduleLogResults(infos);
        }
    }

    /**
     * Opens the guide dialog with request code 1002, which getCallback matches on.
     */
    private void openWifiInfoDialog()
    {
        Logger.trace();

        AnalyticsTracker.trackEvent("【Click】auサーバーから戻す（Androidのみ）", "【Wi-Fi情報_詳細はこちらをご確認ください】", null);
        AnalyticsTracker.trackScreenView("Wi-Fi情報_IDPW管理誘導ダイアログ（Androidのみ）");

        FragmentManager fragmentManager = getFragmentManagerSafely();

        if (fragmentManager != null)
        {
            SimpleDialogFragment.newInstance(RestoreResultFragment.this, 1002).show(fragmentManager, TAG);
        }
    }

    /**
     * Returns null when no stored result exists, when the target is not address book, SMS or mail,
     * or when its condition is false. Otherwise it wraps a bold heading, a line break, the reason
     * title, the wording with newlines turned into br tags and the feedback text in a UTF-8 HTML
     * page.
     */
    @Nullable
    private String getTargetHtml(@NonNull BackupTarget target)
    {
        DialogResult dialogResult;

        BackupStatus result = getProcessResult();

        if (result == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        switch (target)
        {
            case ADDRESS_BOOK:
                // Address book uses hasAddressResult, while SMS and mail use their error flags;
                // hasTargetData applies the same three conditions, so a link only appears when
                // this method has content.
                if (result.hasAddressResult())
                {
                    dialogResult = result.getAddressError();
                    sb.append("<b>");
                    sb.append(getString(R.string.target_address_book_result));
                    sb.append("</b>");
                    sb.append("<br>");
                    sb.append(getResources().getString(R.string.reason_title));
                    sb.append(toHtmlLineBreaks(dialogResult.getWording()));
                    sb.append(getResources().getString(R.string.reason_feedback));
                    sb.append("<br>");
                }
                break;

            case SMS:
                if (result.hasSmsError())
                {
                    dialogResult = result.getSmsError();
                    sb.append("<b>");
                    // With CmailSupport.hasRcsVersion true the heading uses the chat-message label
                    // instead of the message label.
                    sb.append(getString(CmailSupport.hasRcsVersion() ? R.string.target_chatmessage_result : R.string.target_message_result));
                    sb.append("</b>");
                    sb.append("<br>");
                    sb.append(getResources().getString(R.string.reason_title));
                    sb.append(toHtmlLineBreaks(dialogResult.getWording()));
                    sb.append(getResources().getString(R.string.reason_feedback));
                    sb.append("<br>");
                }
                break;

            case MAIL:
                if (result.hasEmailError())
                {
                    dialogResult = result.getEmailError();
                    sb.append("<b>");
                    sb.append(getString(R.string.target_email_result));
                    sb.append("</b>");
                    sb.append("<br>");
                    sb.append(getResources().getString(R.string.reason_title));
                    sb.append(toHtmlLineBreaks(dialogResult.getWording()));
                    sb.append(getResources().getString(R.string.reason_feedback));
                    sb.append("<br>");
                }
                break;
        }
        String html = null;

        // The page wrapper is added only when some section was appended; otherwise null is
        // returned.
        if (!StringUtils.isEmptyText(sb))
        {
            html = "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"></head><body>"
                    + sb +
                    "</body></html>";
        }

        return html;
    }

    /**
     * True only when processCode is non-empty and the store returns a result for it; the reasons
     * are logged.
     */
    private boolean hasProcessResult()
    {
        if (StringUtils.isEmpty(processCode))
        {
            Logger.warn("Process code empty.");
            return false;
        }

        BackupStatus result = preferenceStore.loadManualRestoreInfoWithResults(processCode);
        if (result == null)
        {
            Logger.warn("Process code=" + processCode + " result null.");
            return false;
        }

        return true;
    }

    /**
     * Reads from the store on each call without caching, so every row's hasTargetData check and
     * every link click loads the result again.
     */
    @Nullable
    private BackupStatus getProcessResult()
    {
        if (StringUtils.isEmpty(processCode))
        {
            // no process code
            return null;
        }

        return preferenceStore.loadManualRestoreInfoWithResults(processCode);
    }

    private boolean hasTargetData(BackupTarget target)
    {
        BackupStatus result = getProcessResult();

        if (result == null)
        {
            return false;
        }

        return (BackupTarget.ADDRESS_BOOK.equals(target) && result.hasAddressResult())
                || (BackupTarget.MAIL.equals(target) && result.hasEmailError())
                || (BackupTarget.SMS.equals(target) && result.hasSmsError());
    }

    /**
     * True when address book, mail or SMS has an error detail; finishFlow uses it to pick the
     * click label with or without errors.
     */
    private boolean hasAnyData()
    {
        BackupStatus result = getProcessResult();

        if (result == null)
        {
            return false;
        }

        return result.hasAddressResult() || result.hasEmailError() || result.hasSmsError();
    }

    /**
     * replaceAll takes a regex, and the pattern matches a single newline, e.g. "a\nb" becomes
     * "a<br>b"; null yields an empty string.
     */
    private String toHtmlLineBreaks(String wording)
    {
        return wording != null ? wording.replaceAll("\n", "<br>") : "";
    }

    /**
     * SMS info of type SmsBRInfo gets the name variant chosen by isRcsData; a type with no
     * BackupTarget yields an empty string.
     */
    private String getTargetLabel(ModuleType type, BRInfo info)
    {
        BackupTarget target = BackupTarget.valueOfModuleType(type);

        if (target == BackupTarget.SMS && info instanceof BaseSmsModule.SmsBRInfo)
        {
            return getString(target.getName(((BaseSmsModule.SmsBRInfo)info).isRcsData()));
        }
        else if (target == null)
        {
            return "";
        }

        return getString(target.getName());
    }

    /**
     * Consumes only back-key ACTION_DOWN while attached and shows a toast; other events, or the
     * back key when detached, return false and are handled normally.
     */
    private boolean onKeyBack(@SuppressWarnings("unused") View view, int keyCode, KeyEvent event)
    {
        // block the back key
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
        {
            FragmentActivity activity = getActivity();

            if (activity != null)
            {
                Toast.makeText(activity, R.string.complete_backup_unavaiable, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Wired to titleText in onCreateView, so tapping it ends the flow.
     */
    private void onDoneClick(View view)
    {
        finishFlow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Saved state takes priority over the arguments, so after recreation the values from
        // onSaveInstanceState are used.
        if (savedInstanceState == null)
        {
            savedInstanceState = getArguments();
        }

        // read arguments...
        if (savedInstanceState != null)
        {
            type = savedInstanceState.getInt("type", 0);
            processCode = savedInstanceState.getString("processCode");
            targetInfo = savedInstanceState.getParcelable("targetInfo");
            deviceData = (DeviceInfo)savedInstanceState.getSerializable("key_device_data");
        }

        binding = ScrollContentBinding2.inflate(inflater, container, false);

        setToolbarHolder(new ToolbarHolder(binding.toolbar.getRoot(), null));

        View mainView = binding.getRoot();

        // The root must be focusable and focused so its key listener receives the back key.
        mainView.setFocusableInTouchMode(true);
        mainView.requestFocus();

        mainView.setOnKeyListener((view, keyCode, event) -> onKeyBack(view, keyCode, event));

        binding.titleText.setOnClickListener(RestoreResultFragment.this::onDoneClick);

        return mainView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Lets populateTargetList detect that the view is gone.
        binding = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Only these four values are saved; the image, video and disconnect keys stay readable
        // because populateTargetList reads them from getArguments directly.
        outState.putInt("type", type);
        outState.putString("processCode", processCode);
        outState.putParcelable("targetInfo", targetInfo);
        outState.putSerializable("key_device_data", deviceData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // no result registered: finish
        if (!hasProcessResult())
        {
            finishActivity();
            return;
        }

        // Runs on each resume, so completion analytics are recorded every time the screen becomes
        // visible.
        showCompletion();
    }

    /**
     * Returns without effect when detached. It calls onDestroy on the store, sets the email and
     * SMS permission flags to true, and records a completion click labelled by hasAnyData.
     */
    public void finishFlow()
    {
        FragmentActivity context = getActivity();

        if (context == null)
        {
            return;
        }

        preferenceStore.onDestroy();

        preferenceStore.setPermissionEmail(true);
        preferenceStore.setPermissionSms(true);

        if (type == 2)
        {
            if (hasAnyData())
            {
                AnalyticsTracker.trackEvent("【Click】個別画像戻す＿完了（エラーあり）", "【完了】", null);
            }
            else
            {
                AnalyticsTracker.trackEvent("【Click】個別画像戻す＿完了", "【完了】", null);
            }

            // Type 2 opens DataMoveTabFragment on the DATE_DATA tab and does not finish this
            // activity.
            startActivity(DataMoveTabFragment.createIntent(context, null, DataMoveTabFragment.TabType.DATE_DATA));
        }
        else
        {
            if (hasAnyData())
            {
                AnalyticsTracker.trackEvent("【Click】auサーバーから戻す＿完了（エラーあり）", "【完了】", null);
            }
            else
            {
                AnalyticsTracker.trackEvent("【Click】auサーバーから戻す＿完了", "【完了】", null);
            }

            // Every other type simply finishes the activity.
            finishActivity();
        }
    }

    /**
     * An empty or null list of failed targets counts as a clean completion. Type 2 logs an indexed
     * screen view for failures, while the other flow passes the list to showResultDialog.
     */
    private void showCompletion()
    {
        String finishedTargets = getSelectedTargetNames();
        if (type == 2)
        {
            if (StringUtils.isEmpty(finishedTargets))
            {
                AnalyticsTracker.trackScreenView("個別画像戻す＿完了");
            }
            else
            {
                AnalyticsTracker.trackScreenViewIndexed("個別画像戻す＿完了（エラーあり）", 26, finishedTargets);
            }
        }
        else
        {
            if (StringUtils.isEmpty(finishedTargets))
            {
                AnalyticsTracker.trackScreenView("auサーバーから戻す＿完了");
            }
            else
            {
                showResultDialog(finishedTargets);
            }
        }
    }

    /**
     * Joins the names of targets whose result is not all succeeded with "/", e.g. failures for
     * address book and Wi-Fi give "<address book name>/<Wi-Fi name>". App settings and targets
     * without a result are skipped; null when no stored result exists.
     */
    @Nullable
    private String getSelectedTargetNames()
    {
        BackupStatus result = getProcessResult();

        if (result == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        List<BackupTarget> backupTargets = java.util.Arrays.asList(BackupTarget.valuesOfCloudBackupRestore(false));

        for (BackupTarget target : backupTargets)
        {
            if (target.equals(BackupTarget.APP_SETTINGS)) continue;

            BackupResult backupResult = result.getResult(target.toModuleType());

            if (backupResult != null)
            {
                if (!backupResult.isAllSucceeded())
                {
                    if (sb.length() > 0)
                    {
                        sb.append("/");
                    }
                    //エラーのあったターゲットのみ追加する
                    sb.append(getString(target.getName()));
                }
            }

        }
        return sb.toString();
    }

    /**
     * Records screen views only. If Wi-Fi alone failed, only the Wi-Fi label is logged; if Wi-Fi
     * failed with others, both labels are logged, the second with "/" plus the Wi-Fi name removed,
     * e.g. "A/<Wi-Fi name>" becomes "A".
     */
    protected void showResultDialog(String finishedTargets)
    {
        String wifi = getString(BackupTarget.WIFI_SETTING.getName());

        if (TextUtils.equals(finishedTargets, wifi))
        {
            AnalyticsTracker.trackScreenViewIndexed("auサーバーから戻す＿完了（Wi-Fi誘導あり・エラーあり）（Androidのみ）", 26, finishedTargets);
        }
        else if (finishedTargets.contains(wifi))
        {
            AnalyticsTracker.trackScreenViewIndexed("auサーバーから戻す＿完了（Wi-Fi誘導あり・エラーあり）（Androidのみ）", 26, finishedTargets);
            AnalyticsTracker.trackScreenViewIndexed("auサーバーから戻す＿完了（エラーあり）", 26, finishedTargets.replace("/" + wifi, ""));
        } else {
            AnalyticsTracker.trackScreenViewIndexed("auサーバーから戻す＿完了（エラーあり）", 26, finishedTargets);
        }
    }

    /**
     * Type 2 uses the parent fragment manager; any throwable is logged and null returned, and
     * every caller checks for null before showing a dialog.
     */
    @Override
    public FragmentManager getFragmentManagerSafely()
    {
        try
        {
            if(type == 2){
                return getParentFragmentManager();
            }
            else{
                return super.getFragmentManagerSafely();
            }
        }
        catch (Throwable t)
        {
            Logger.error(t);
            return null;
        }
    }

    /**
     * Sends the collected per-module map as cloud transfer info, with the false flag marking it as
     * a restore, not a backup.
     */
    private static void logRestoreResults(HashMap<ModuleType, BRInfo> result)
    {
        AnalyticsTracker.trackCloudTransferClickInfo(false, result);
    }

    private void logRestoreResult(String restoreName, int count, int total)
    {
        // Label wraps the name in brackets and the value is count over total, e.g. 7 of 10 gives
        // "7/10".
        AnalyticsTracker.trackEvent("【Imp】復元個別結果", String.format("【%s】", restoreName), count + "/" + total);
    }

    /**
     * Counts the data now on the device for address book, image and video; any other type returns
     * without logging.
     */
    private void logRestoredCount(ModuleType type)
    {
        int count = -1;

        String target = null;
        switch (type)
        {
            case ADDRESS_BOOK :
                CloudContactsModule contactsModule = new CloudContactsModule(requireContext());
                count = contactsModule.countBackupContacts();
                target = getString(BackupTarget.ADDRESS_BOOK.getName());
                break;
            case IMAGE :
                count = MediaStoreManager.getInstance().countMedia(ModuleType.IMAGE);
                target = getString(BackupTarget.IMAGE.getName());
                break;
            case VIDEO :
                count = MediaStoreManager.getInstance().countMedia(ModuleType.VIDEO);
                // Leaving the label null makes the logging line fall back to the video name.
                target = null;
                break;
            default:
                return;
        }

        // A count of zero is not logged.
        if (count != 0)
        {
            AnalyticsTracker.trackEvent("【Imp】復元完了後端末データ数", String.format("【%s】", (target != null ? target : getString(BackupTarget.VIDEO.getName()))), Integer.toString(count));
        }
    }

    private void scheduleLogResults(final HashMap<ModuleType, BRInfo> result)
    {
        // send the results after a short delay
        handler.postDelayed(() -> logRestoreResults(result), 500);
    }
}
