/*
 * Gates a screen behind runtime permissions or a battery-optimization exemption. The static
 * helpers build a launch Intent only when something is still missing. That Intent packs a process
 * mode (low 12 bits) and a data kind (high 4 bits) into the "mode" extra, together with the
 * permissions to check and an optional follow-up PendingIntent. onCreate unpacks these extras, or
 * the saved state, recomputes which permissions are still denied, and shows the panel for the
 * current mode, often opening the system permission dialog straight away.
 * onRequestPermissionsResult and onResume check the grants again: denials go into
 * "denied_permissions" with RESULT_FIRST_USER and the panel text is refreshed, while a full grant
 * ends in finishWithResult(RESULT_OK), which also sends the follow-up. mPermissionCheckDenied is
 * the shared state: once it is set after a denial or a trip to app settings, later passes show
 * settings guidance and re-check when the user returns.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.ActionPanelBinding;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import app.contacts.DataDefenderGuard;
import app.contacts.PermissionGroupResolver;
import app.contacts.PermissionMapper;
import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.PendingIntentFactory;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 権限チェック
 */
public class PermissionCheckActivity extends ToolbarActivity
    implements DataDefenderToolbar.ToolbarListener
{
    // 処理モード（"mode" の下位12ビット）
    private static final int MODE_PROCESS_MASK = 0xfff;
    /**
     * Process modes are single bits so they can be combined with the data kind in one int;
     * BATTERY_OPTIMIZATION_CHECK is always tested with & while the others are also compared with
     * ==.
     */
    private static final int MODE_PROCESS_PRE_PERMISSION = 1;
    private static final int MODE_PROCESS_PERMISSION = 2;
    private static final int MODE_PROCESS_AGREEMENT = 4;
    private static final int MODE_PROCESS_BATTERY_OPTIMIZATION_CHECK = 8;

    // データ種別（"mode" の上位4ビット）
    private static final int MODE_DATA_MASK = 0xf000;
    /**
     * Data kinds sit above the process bits, so mode 0x1002 splits in onCreate into process 2
     * (PERMISSION) and data 0x1000 (AUTO_REVOKE).
     */
    private static final int MODE_DATA_NONE = 0;
    private static final int MODE_DATA_AUTO_REVOKE = 0x1000;

    /**
     * Empty group bit set; a permission-group mask equal to this means no group was found denied.
     */
    private static final int PERMISSION_GROUP_NONE = 0;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
     * result with any other code goes to the superclass.
     */
    private static final int REQ_CHECK_PERMISSION = 1347569988;
    /**
     * Used by startIfNeeded when no follow-up Intent is given, so the caller gets the outcome in
     * its own onActivityResult under this code.
     */
    private static final int REQ_CHECK_PERMISSION_REVOKED = 20547;

    // view
    ActionPanelBinding binding =null;
    /**
     * Picks the *_backup or plain string variants on the battery screen; read from the
     * "ignore_doze_backup" extra and saved across recreation.
     */
    private boolean mIgnoringDozeNextButton=true;

    // params
    private int mModeProcess = MODE_PROCESS_PRE_PERMISSION;
    /**
     * Data kind from the high bits of "mode"; MODE_DATA_AUTO_REVOKE changes which panel is shown
     * and allows going back.
     */
    private int mModeData = MODE_DATA_NONE;
    /**
     * Set just before requestPermissions and cleared when its result arrives. Because it is saved
     * in the Bundle, a recreated activity does not open the system dialog a second time.
     */
    private boolean mClickAgreePermissions = false;
    /**
     * Permissions from "check_permissions"; createIntent has already narrowed them to the ones
     * denied when the Intent was built.
     */
    private String[] mCheckPermissions = null;
    /**
     * Optional follow-up that finishWithResult sends only on RESULT_OK; mNextFlags holds the
     * original launch Intent's flags for its NEW_DOCUMENT test.
     */
    private PendingIntent mNextStart = null;
    private int mNextFlags = 0;
    private boolean mIsBackup=true;


    // 権限状態
    private String[] mPermissionCheckDenied = null;

    /**
     * Marks the caller's Intent with "finish"=true and returns RESULT_FIRST_USER; finishWithResult
     * then finishes without sending mNextStart, because that happens only on RESULT_OK.
     */
    private void onExitAppClicked(View v) {

        AnalyticsTracker.trackEvent("【Click】パーミッション再同意促進（Androidのみ）", "【アプリを終了する】", null);

        Intent intent = getIntent();
        intent.putExtra("finish", true);

        finishWithResult(RESULT_FIRST_USER);
    }

    /**
     * Setting mPermissionCheckDenied before leaving for app settings makes onResume re-check those
     * permissions when the user comes back, and finish if all are granted.
     */
    private void onSettingsClicked(View v) {

        AnalyticsTracker.trackEvent("【Click】パーミッション再同意促進（Androidのみ）", "【設定】", null);
        mPermissionCheckDenied = mCheckPermissions;

        PermissionGroupResolver.startAppSettings(this);
    }

    /**
     * Sets the same "finish" flag as exit, but reports RESULT_CANCELED.
     */
    private void onCancelClicked(View v) {

        Intent intent = getIntent();
        intent.putExtra("finish", true);

        finishWithResult(RESULT_CANCELED);
    }


    /**
     * Pre-permission Next: records the click so onCreate will not request again after recreation,
     * then asks the system for the captured permission set.
     */
    private void onNextClicked(String[] checkPermissions, View v) {
        AnalyticsTracker.trackEvent("【Click】プレパーミッション（Androidのみ）", "【次へ】", null);

        mClickAgreePermissions = true;

        requestPermissions(checkPermissions, REQ_CHECK_PERMISSION);
    }

    /**
     * Settings button of the agreement panel; like onSettingsClicked it arms the re-check in
     * onResume, but it logs no analytics event.
     */
    private void onOpenSettingsClicked(View v) {
        mPermissionCheckDenied = mCheckPermissions;

        PermissionGroupResolver.startAppSettings(this);
    }

    /**
     * RESULT_OK here also sends any follow-up PendingIntent through finishWithResult.
     */
    private void onConfirmClicked(View v) {
        finishWithResult(RESULT_OK);
    }

    ////////////////////////////////////////////////////////////
    //// バッテリーチェック
    ////////////////////////////////////////////////////////////
    private void onPermissionGuideClicked(View v) {
        // When the user returns from these settings, onResume finishes with RESULT_OK once the app
        // is exempt from battery optimization.
        PermissionGroupResolver.startBatteryOptimizationSettings(this);
    }

    private void onDismissClicked(View v) {
        finishWithResult(RESULT_CANCELED);
    }

    /**
     * Stores the checkbox state to preferences on every click, not when the screen is left.
     */
    private void onDontShowAgainChecked(View v) {
        CheckBox check = (CheckBox) v;

        WelsavioPreferences.getInstance(this)
         .setBatteryLimitConfirm(check.isChecked());

    }
    /**
     * Sets up the battery screen; it does nothing until binding is inflated, which is why onCreate
     * calls it only after setContentView.
     */
    private void initSettingsLayout(){
       if( binding==null){
           return;
       }
        binding.centerLayout.setVisibility(View.VISIBLE);
        // Each text on this screen has a *_backup variant, chosen by mIgnoringDozeNextButton.
        binding.stampText.setText(mIgnoringDozeNextButton ?
                R.string.text_enable_ignoring_battery_backup
                : R.string.text_enable_ignoring_battery);

        //タイトル変更
        binding.includedPanel.getRoot().setTitle(R.string.title_battery);

        binding.includedPanel.getRoot().setBackButtonVisible(true);

        binding.badgeText.setText(mIgnoringDozeNextButton ?
                R.string.next_enable_ignoring_battery_backup
                : R.string.next_enable_ignoring_battery);


        binding.sixthButton.setOnClickListener((v)->{
            onConfirmClicked(v);       //次へ
        });

        binding.counterText.setText(mIgnoringDozeNextButton?
                R.string.next_disable_ignoring_battery_backup
                :R.string.next_disable_ignoring_battery);
        binding.fifthButton.setOnClickListener((v)-> {
            onPermissionGuideClicked(v);
        });

        binding.fourthButton.setOnClickListener((v)-> {
            onDismissClicked(v);
        });

        binding.checkBox.setOnClickListener((v)-> {
            onDontShowAgainChecked(v);
        });
    }
    /**
     * 権限確認が必要か確認<br/>
     *<br/>
     * @param context
     * @param launch
     * @return true:遷移が必要、または必要だった
     */
    public static boolean startIfNeeded(final Activity context, final Intent launch) {
        // Returns false without starting anything when createCheckIntent finds nothing left to ask
        // for.
        Intent intent = createCheckIntent(context, launch);
        if(intent == null) {
            return false;
        }

        // With a follow-up Intent the check is started without a result, and the follow-up is
        // launched on success; without one the caller receives the outcome under
        // REQ_CHECK_PERMISSION_REVOKED.
        if(launch != null) {
            context.startActivity(intent);
        }
        else {
            context.startActivityForResult(intent, REQ_CHECK_PERMISSION_REVOKED);
        }

        return true;
    }

    public static boolean startIfNeeded(final Fragment context, final Intent launch) {
        // Fragment variant with the same rules; grants are checked against the fragment's Context.
        Intent intent = createCheckIntent(context.getContext(), launch);
        if(intent == null) {
            return false;
        }

        if(launch != null) {
            context.startActivity(intent);
        }
        else {
            context.startActivityForResult(intent, REQ_CHECK_PERMISSION_REVOKED);
        }

        return true;

    }

    public static void startForResult(final Activity context, final int checkDataType, final int modeData, final int requestCode) {
        // checkDataType becomes createIntent's items bitmask and modeData the packed "mode";
        // nothing starts when createIntent returns null.
        Intent intent = createIntent(context, checkDataType, modeData, null);
        if(intent != null) {
            context.startActivityForResult(intent, requestCode);
        }
    }

    public static void startForResult(final Fragment context, final int checkDataType, final int modeData, final int requestCode) {
        Intent intent = createIntent(context.getContext(), checkDataType, modeData, null);
        if(intent != null) {
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Switches the current mode's panel to its settings-guidance form after a denial and fills its
     * messages with notGrantedNames. The blocks are independent ifs, so a mode that matches
     * several of them updates each matching panel.
     */
    private void updateViewsForState(final int notGrantedGroup, final String notGrantedNames) {
        if(binding == null) {
            return;
        }

        //
        // プレパーミッション、権限チェック後
        //
        if(mModeProcess == MODE_PROCESS_PRE_PERMISSION && mModeData == MODE_DATA_NONE) {
            // In pre-permission mode, only a denied storage group keeps the screen open; any other
            // set of denials is treated as done and finishes with RESULT_OK.
            if((notGrantedGroup & PermissionMapper.storageFlag) != PERMISSION_GROUP_NONE) {
                binding.footerLayout.setVisibility(View.GONE);

                binding.bottomLayout.setVisibility(View.VISIBLE);
                binding.extraText.setText(getString(R.string.message_activate_storage, notGrantedNames));          //未設定の権限
                binding.moreText.setText(getString(R.string.message_require_storage, notGrantedNames));      //詳細説明
                binding.moreText.setVisibility(View.VISIBLE);

                binding.footerText.setVisibility(View.VISIBLE);
                // Routes to app settings without arming mPermissionCheckDenied here, because every
                // caller of this method has already set it.
                binding.footerText.setOnClickListener((v)-> {
                    onSettingsConfirmClicked(v);
                });
                binding.centerRelativeLayout.setVisibility(View.GONE);
                binding.headerText.setOnClickListener((v)-> {
                    onExitAppClicked(v);
                });
            }
            else {
                finishWithResult(RESULT_OK);
            }
        }

        //
        // パーミッションチェック
        //
        if(mModeProcess == MODE_PROCESS_PERMISSION && mModeData == MODE_DATA_NONE) {
            binding.bottomLayout.setVisibility(View.VISIBLE);
            binding.extraText.setText(getString(R.string.message_activate_storage, notGrantedNames));
            binding.moreText.setText(getString(R.string.message_require_storage, notGrantedNames));
            binding.moreText.setVisibility(View.VISIBLE);

            binding.footerText.setVisibility(View.VISIBLE);
            binding.footerText.setOnClickListener((v)-> {
                onSettingsClicked(v);
            });
            binding.centerRelativeLayout.setVisibility(View.GONE);
            binding.headerText.setOnClickListener((v)-> {
                onCloseAppClicked(v);
            });
        }

        //
        // リボーク
        //
        if(mModeData == MODE_DATA_AUTO_REVOKE) {

            binding.detailText.setText(getString(R.string.message_activate_storage, notGrantedNames));
            binding.altText.setText(getString(R.string.message_require_storage, notGrantedNames));
            binding.altText.setVisibility(View.VISIBLE);

            binding.rightRelativeLayout.setVisibility(View.VISIBLE);
            binding.eighthButton.setOnClickListener((v)-> {
                onAutoRevokeSettingsClicked(v);
            });

        }

        //
        // 権限再同意促進
        //
        if(mModeProcess==MODE_PROCESS_AGREEMENT) {
            binding.statusText.setText(getString(R.string.message_reagree_permission, notGrantedNames));
            binding.summaryText.setText(getString(R.string.message_reagree_permission_detail, notGrantedNames));
            binding.summaryText.setVisibility(View.VISIBLE);
            binding.contentRelativeLayout.setVisibility(View.VISIBLE);
            binding.firstButton.setOnClickListener((v)-> {
                onSettingsRequiredClicked(v);
            });
            binding.centerRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the caller's own Intent, with any extras added here such as "finish" or
     * "denied_permissions", as the result data.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode, getIntent());

        // The follow-up is sent only on success.
        if(resultCode==RESULT_OK && mNextStart != null) {
            try {
                if(binding!= null) {
                    // Hides the panel while the follow-up starts.
                    binding.extraLayout.setVisibility(View.INVISIBLE);
                }

                Logger.debug("Next Flag = " + Integer.toHexString(mNextFlags));

                mNextStart.send();

                 // When the follow-up opens as a new document, the whole task is removed instead
                 // of just this activity, and the plain finish below is skipped.
                 if((mNextFlags & Intent.FLAG_ACTIVITY_NEW_DOCUMENT) != 0) {
                    finishAndRemoveTask();

                    return;
                }
            }
            catch(Throwable e) {
                // A failed send is only logged; the activity still finishes normally.
                Logger.error(e);
            }
        }

        finish();
    }

    /**
     * Joins the label of each group bit in notGrantedGroup using the text_comma string, and trims
     * a trailing text_permission_group suffix from each label. For example, labels A+suffix and
     * B+suffix give "A", comma string, "B". An empty group set gives an empty string.
     */
    private String buildDeniedMessage(final int notGrantedGroup) {
        StringBuilder builder = new StringBuilder();
        String permissionGroup = getString(R.string.text_permission_group);
        for(Object group : PermissionGroupResolver.getPermissionGroupLabels(this, notGrantedGroup)) {
            String label = (String)group;
            if(builder.length()>0) {
                builder.append(getString(R.string.text_comma));
            }
            if(label.endsWith(permissionGroup)) {
                label = label.substring(0, label.length()-permissionGroup.length());
            }
            builder.append(label);
        }

        return builder.toString();
    }

    /**
     * The first check uses the media permission set in PRE_PERMISSION mode, which shows an
     * explanation with a Next button before the dialog; later checks use the storage set in
     * PERMISSION mode.
     */
    private static Intent createCheckIntent(final Context context, final Intent launch) {
        int items = PermissionMapper.storageFlag;
        int mode;

        boolean isFirst = WelsavioPreferences.getInstance(context)
            .isFirstPermissionCheck();

        if(isFirst) {
            items = PermissionMapper.mediaFlag;
            mode = MODE_PROCESS_PRE_PERMISSION;
        }
        else {
            mode = MODE_PROCESS_PERMISSION;
        }

        return createIntent(context, items, mode, launch);
    }

    /**
     * 画面遷移情報生成
     * @param context       Activity
     * @param items         権限チェックする項目
     * @param modeData      "mode" に設定する処理モードとデータ種別
     * @param launch        パーミッション許可後遷移するインテント
     * @return Intent
     */
    public static Intent createIntent(final Context context, final int items, final int modeData, final Intent launch) {
        // Battery mode needs no permission list and returns null only when the preference says
        // checks are skipped. Other modes return null when nothing in items is still denied, so
        // callers treat null as nothing to do.
        String[] checkPermissions = null;

        if((modeData & MODE_PROCESS_BATTERY_OPTIMIZATION_CHECK) != 0) {
            if(WelsavioPreferences.getInstance(context)
                .isPermissionCheckSkipped()) {
                return null;
            }
        }
        else {
            checkPermissions = PermissionGroupResolver.filterDeniedPermissions(
                context, PermissionMapper.permissionsForFlags(items));
            if(checkPermissions == null || checkPermissions.length == 0) {
                return null;
            }
        }

        //遷移のインテント
        Intent chain = new Intent();
        chain.setClass(context, PermissionCheckActivity.class);

        if(checkPermissions != null) {
            chain.putExtra("check_permissions", checkPermissions);
        }
        chain.putExtra("mode", modeData);
        chain.putExtra("items", items);
        if(launch != null) {
            // The follow-up is wrapped as a PendingIntent so it can travel in the extras and be
            // sent later. With request code 0 and FLAG_UPDATE_CURRENT, a later call with an equal
            // Intent replaces the earlier extras. Its flags are kept separately for
            // finishWithResult.
            PendingIntent pending = PendingIntentFactory.getActivityIntent(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
            chain.putExtra("launch", pending);
            chain.putExtra("launch_flags", launch.getFlags());
        }

        return chain;
    }

    /**
     * Counterpart of onExitAppClicked for the permission panel; it gives the same result and logs
     * the same event.
     */
    private void onCloseAppClicked(View v) {

        AnalyticsTracker.trackEvent("【Click】パーミッション再同意促進（Androidのみ）", "【アプリを終了する】", null);

        Intent i = getIntent();
        i.putExtra("finish", true);

        finishWithResult(RESULT_FIRST_USER);
    }

    private void onAutoRevokeSettingsClicked(View v) {
        PermissionGroupResolver.startAppSettings(this);
    }

    private void onSettingsRequiredClicked(View v) {
        PermissionGroupResolver.startAppSettings(this);
    }

    /**
     * Unlike onSettingsClicked, this does not set mPermissionCheckDenied, because this button only
     * appears after it has already been set.
     */
    private void onSettingsConfirmClicked(View v) {
        AnalyticsTracker.trackEvent("【Click】パーミッション再同意促進（Androidのみ）", "【設定】", null);

        PermissionGroupResolver.startAppSettings(this);
    }

    //ツールバーの戻るボタン
    @Override
    public void onToolbarButtonClicked(DataDefenderToolbar.ToolbarButton button) {
        if(button == DataDefenderToolbar.ToolbarButton.BACK) {
                onBackPressed();


        }
    }

    /**
     * Back, from the hardware key or the toolbar, is swallowed in permission and agreement modes,
     * so those screens can only be left through their buttons.
     */
    @Override
    public void onBackPressed() {
        //リボーク、バッテリー最適化チェックの場合のみ戻れる
        if(mModeData==MODE_DATA_AUTO_REVOKE||(mModeProcess&MODE_PROCESS_BATTERY_OPTIMIZATION_CHECK)!=0) {
            super.onBackPressed();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.trace();

        // super.onCreate must still run before finish on this early path.
        if( DataDefenderGuard.isNotSupported()){
            Logger.warn("this device not supported!! activity finish");
            super.onCreate(savedInstanceState);
             finish();
            return;
        }


        // Android6未満は画面を表示しない
        if(!StorageUtils.API_AT_LEAST_23) {
            super.onCreate(savedInstanceState);
            finishWithResult(RESULT_OK);
            return;
        }

        /////////////////////////////////////////////////
        Intent intent = getIntent();
        if(intent.hasExtra("mode")) {
            int mode = intent.getIntExtra("mode",MODE_DATA_NONE);
            mModeProcess = (mode & MODE_PROCESS_MASK) ;           //処理モードの抽出
            mModeData = (mode & MODE_DATA_MASK);                 //データ種別の抽出

            // A PRE_PERMISSION Intent that arrives after the first check is done is downgraded to
            // PERMISSION; the data bits are kept.
            if((mode&MODE_PROCESS_PRE_PERMISSION)!=0 &&!WelsavioPreferences.getInstance(this).isFirstPermissionCheck()) {
                mModeProcess = MODE_PROCESS_PERMISSION;
            }
        }

        if(intent.hasExtra("check_permissions")) {
            mCheckPermissions = intent.getStringArrayExtra("check_permissions");
        }

        if(intent.hasExtra("launch")) {     //確認後に遷移するインテント
            mNextStart = intent.getParcelableExtra("launch");
            mNextFlags = intent.getIntExtra("launch_flags", 0);
        }

        if(intent.hasExtra("ignore_doze_backup")) {
            mIgnoringDozeNextButton = intent.getBooleanExtra("ignore_doze_backup", true);
        }

        if(intent.hasExtra("is_backup")) {
            mIsBackup = intent.getBooleanExtra("is_backup", true);
        }


        // Saved values override the Intent values, including mCheckPermissions and mNextStart, so
        // a recreated activity continues from where it was.
        if(savedInstanceState != null) {
            Logger.debug("savedInstanceState != null");

            mPermissionCheckDenied = savedInstanceState.getStringArray("permission_check_denied");

            mModeProcess =  savedInstanceState.getInt("mode_process", mModeProcess);
            mModeData =  savedInstanceState.getInt("mode_data", mModeData);

            mClickAgreePermissions = savedInstanceState.getBoolean("click_agree_permissions", mClickAgreePermissions);
            mCheckPermissions = savedInstanceState.getStringArray("check_permissions");

            mNextStart = savedInstanceState.getParcelable("next_start");
            mNextFlags = savedInstanceState.getInt("next_flags");

            mIgnoringDozeNextButton = savedInstanceState.getBoolean("ignore_doze_backup");

            mIsBackup = savedInstanceState.getBoolean("is_backup");
        }
        Logger.debug("mPermissionCheckDenied=" + Arrays.toString(mPermissionCheckDenied)
            + "\nmModeProcess=" + mModeProcess
            + "\nmModeData=" + mModeData
            + "\nmClickAgreePermissions=" + mClickAgreePermissions
            + "\nmCheckPermissions=" + Arrays.toString(mCheckPermissions)
            + "\nmNextStart=" + mNextStart
            + "\nmNextFlags=" + Integer.toHexString(mNextFlags)
            + "\nmIgnoringDozeNextButtonRes=" + mIgnoringDozeNextButton
            + "\nmIsBackup=" + mIsBackup);

        String[] permission_checking = null;
        String notGranted = null;
        int notGrantedCode = PERMISSION_GROUP_NONE;

        //
        // バッテリー最適化チェック以外は未許可の権限を調べる
        //
         if((mModeProcess & MODE_PROCESS_BATTERY_OPTIMIZATION_CHECK) == 0) {

             // After a denial or a settings visit the remembered set is re-checked; otherwise the
             // incoming list is.
             if(mPermissionCheckDenied != null) {
                //未設定の項目
                 permission_checking = PermissionGroupResolver.filterDeniedPermissions(this, mPermissionCheckDenied);
            }
            else {
                //未設定の項目
                 permission_checking = PermissionGroupResolver.filterDeniedPermissions(this, mCheckPermissions);
                // A null result ends here with RESULT_OK, before any layout is built;
                // super.onCreate is still called first.
                if(permission_checking == null) {
                    super.onCreate(savedInstanceState);
                    finishWithResult(RESULT_OK);

                    return;
                }
            }

            // Turns the remaining permissions into group bits and a display string used by every
            // panel below.
            notGrantedCode = PermissionMapper.permissionFlagsOf(permission_checking);
            notGranted = buildDeniedMessage(notGrantedCode);
        }

        super.onCreate(savedInstanceState);


        setTheme(R.style.AppDataDefendersDarkTheme);

        binding= ActionPanelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        //リフレッシュボタンは隠しとく
       binding.includedPanel.getRoot().setRefreshButtonVisible(false);
       binding.includedPanel.getRoot().setOnToolbarListener(this);

        // The text is HTML, so it is parsed with Html.fromHtml before it is shown.
        binding.lastText.setText(Html.fromHtml(getString(R.string.message_optimize_dozemode)));

        // Battery mode has its own setup; all other modes share the permission panels below.
        if((mModeProcess&MODE_PROCESS_BATTERY_OPTIMIZATION_CHECK)!=0) {
            initSettingsLayout();
        }
        else
        if(binding != null) {
            binding.includedPanel.getRoot().setTitle(R.string.title_permission_check);
            // The back button is shown only in auto-revoke mode, matching onBackPressed.
            binding.includedPanel.getRoot().setBackButtonVisible(mModeData==MODE_DATA_AUTO_REVOKE);

            binding.centerRelativeLayout.setVisibility(View.GONE);

            binding.seventhButton.setOnClickListener((v)->{
                onCancelClicked(v);
            });

            //
            // プレパーミッション
            //
            if(mModeProcess == MODE_PROCESS_PRE_PERMISSION && mModeData == MODE_DATA_NONE) {
                // With a remembered denial, for example after recreation, the settings guidance is
                // shown; otherwise the pre-permission Next screen is shown.
                if(mPermissionCheckDenied != null) {
                    updateViewsForState(notGrantedCode, notGranted);
                }
                else {
                    binding.footerLayout.setVisibility(View.VISIBLE);
                    binding.includedPanel.getRoot().setTitle(R.string.text_permission_group_and_memory);
                    //次へ
                    String[] checkPermissions = permission_checking;
                    binding.titleText.setOnClickListener((v)-> {
                        onNextClicked(checkPermissions, v);
                    });
                }
            }

            //
            // 通常の権限チェック
            //
            if(mModeProcess == MODE_PROCESS_PERMISSION && mModeData == MODE_DATA_NONE) {
                binding.footerLayout.setVisibility(View.GONE);

                if(mPermissionCheckDenied != null) {
                    updateViewsForState(notGrantedCode, notGranted);
                }
                else {
                    binding.bottomLayout.setVisibility(View.VISIBLE);

                    binding.extraText.setText(getString(R.string.message_activate_storage, notGranted));

                    binding.moreText.setVisibility(View.GONE);
                    binding.footerText.setVisibility(View.GONE);
                    // Opens the system dialog directly; the flag stops a second dialog after
                    // recreation while one is still pending.
                    if(!mClickAgreePermissions) {
                        mClickAgreePermissions = true;
                        requestPermissions(permission_checking, REQ_CHECK_PERMISSION);//ダイアログを表示させる
                    }
                }
            }

            //
            // リボーク
            //
            if(mModeData == MODE_DATA_AUTO_REVOKE) {
                // The auto-revoke panel is shown whenever the data kind matches, then filled for
                // the guidance state or the first request.
                binding.rightLayout.setVisibility(View.VISIBLE);
                if(mPermissionCheckDenied != null) {
                    updateViewsForState(notGrantedCode, notGranted);
                }
                else {
                    binding.detailText.setText(getString(R.string.message_activate_storage, notGranted));

                    binding.altText.setVisibility(View.GONE);
                    binding.rightRelativeLayout.setVisibility(View.GONE);

                    if(!mClickAgreePermissions) {
                        mClickAgreePermissions = true;
                        requestPermissions(permission_checking, REQ_CHECK_PERMISSION);
                    }
                }
            }

            //再同意促進（パーミッション）
            if(mModeProcess == MODE_PROCESS_AGREEMENT) {
                // The agreement panel first shows only the status text and a settings button; the
                // detail appears after a denial.
                binding.contentLayout.setVisibility(View.VISIBLE);
                if(mPermissionCheckDenied != null) {
                    updateViewsForState(notGrantedCode, notGranted);
                }
                else {
                    binding.statusText.setText(getString(R.string.message_reagree_permission, notGranted));
                    binding.summaryText.setVisibility(View.GONE);
                    binding.contentRelativeLayout.setVisibility(View.GONE);
                    binding.firstButton.setOnClickListener((v)-> {
                        ///設定画面に遷移
                        onOpenSettingsClicked(v);
                    });

                    if(!mClickAgreePermissions) {
                        mClickAgreePermissions = true;
                        requestPermissions(permission_checking, REQ_CHECK_PERMISSION);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {    //リクエストした権限チェックの結果
        Logger.trace();

        if(requestCode == REQ_CHECK_PERMISSION) {
            // Clearing the flag lets a later pass request again.
            mClickAgreePermissions = false;

            Intent result = getIntent();
            // The first check is marked done, and the returned "mode" extra is rewritten to
            // PERMISSION with the same data bits, so a caller that relaunches with this Intent
            // skips the pre-permission screen.
            if((mModeProcess&MODE_PROCESS_PRE_PERMISSION)!=0) {
                WelsavioPreferences.getInstance(this)
                      .markFirstPermissionCheckDone();
                result.putExtra("mode", MODE_PROCESS_PERMISSION|mModeData);
            }

            List<String> notGrantedList = new ArrayList<>();
            // Entries with an empty name are skipped; an empty result array yields an empty list
            // and so reaches the all-granted branch.
            for(int i=0; i<permissions.length; i++) {
                String permission = permissions[i];
                if(!StringUtils.isEmpty(permission)) {
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        notGrantedList.add(permission);
                    }
                }
            }

            //未許可の項目があった場合はメッセージを表示
            if(!notGrantedList.isEmpty()) {
                String[] denied = new String[notGrantedList.size()];
                result.putExtra("denied_permissions", notGrantedList.toArray(denied));

                // RESULT_FIRST_USER is set now, so leaving later by back or exit still reports the
                // denial.
                setResult(RESULT_FIRST_USER, result);

                int denied_list = PERMISSION_GROUP_NONE;   //未許可のパーミッショングループ

                // 再同意促進（パーミッション）
                if(mModeProcess == MODE_PROCESS_AGREEMENT) {
                    mPermissionCheckDenied = mCheckPermissions;
                    denied_list = PermissionMapper.permissionFlagsOf(denied);
                }
                // 権限チェック
                else if(mModeData == MODE_DATA_NONE) {
                    int permissionsStorage = PermissionMapper.storageFlag;
                    mPermissionCheckDenied = PermissionMapper.permissionsForFlags(permissionsStorage);
                    denied_list = PermissionGroupResolver.getDeniedFlags(this, permissionsStorage);
                }
                // リボーク
                else {
                    mPermissionCheckDenied = mCheckPermissions;
                    denied_list = PermissionMapper.permissionFlagsOf(denied);    //未許可の一覧取得
                }

                //メッセージ表示
                updateViewsForState(denied_list, buildDeniedMessage(denied_list));
            }
            else {
                //全て許可されたので終了
                if(result.hasExtra("denied_permissions")) {
                    result.removeExtra("denied_permissions");
                }
                finishWithResult(RESULT_OK);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null when onCreate ended on an early-finish path before inflating the layout.
        if(binding == null) {
            return;
        }

        Logger.trace();

        //それぞれの画面に表示時のトラッキング
        if(binding.footerLayout.getVisibility() == View.VISIBLE) {
            AnalyticsTracker.trackScreenView("プレパーミッション（Androidのみ）");
        }
        else if(binding.bottomLayout.getVisibility() == View.VISIBLE) {
            AnalyticsTracker.trackScreenView("パーミッション再同意促進（Androidのみ）");
        }

        //バッテリー最適化チェックの場合は、すでに除外されているかをチェック
        if((mModeProcess & MODE_PROCESS_BATTERY_OPTIMIZATION_CHECK) != 0) {
            if(PermissionGroupResolver.isIgnoringBatteryOptimizations(this)) {
                finishWithResult(RESULT_OK);
            }
        }
        //権限のチェック
        else if(mPermissionCheckDenied != null && mPermissionCheckDenied.length > 0) {
            Intent result = getIntent();

            String[] denied = PermissionGroupResolver.filterDeniedPermissions(this, mPermissionCheckDenied);

            if(denied != null && denied.length > 0) {
                result.putExtra("denied_permissions", denied);
                setResult(RESULT_FIRST_USER, result);

                int deniedGroup = PermissionMapper.permissionFlagsOf(denied);
                String notGranted = buildDeniedMessage(deniedGroup);                //権限の名前を取得

                // Same storage-only rule as in updateViewsForState.
                if(mModeProcess == MODE_PROCESS_PRE_PERMISSION && mModeData == MODE_DATA_NONE) {
                    if((deniedGroup & PermissionMapper.storageFlag) != PERMISSION_GROUP_NONE) {
                        binding.extraText.setText(getString(R.string.message_activate_storage, notGranted));
                        binding.moreText.setText(getString(R.string.message_require_storage, notGranted));
                    }
                    else {
                        finishWithResult(RESULT_OK);
                    }
                }

                if(mModeProcess == MODE_PROCESS_PERMISSION && mModeData == MODE_DATA_NONE) {
                    binding.extraText.setText(getString(R.string.message_activate_storage, notGranted));
                    binding.moreText.setText(getString(R.string.message_require_storage, notGranted));
                }
                if(mModeData == MODE_DATA_AUTO_REVOKE) {
                    binding.detailText.setText(getString(R.string.message_activate_storage, notGranted));
                    binding.altText.setText(getString(R.string.message_require_storage, notGranted));

                }

                if(mModeProcess==MODE_PROCESS_AGREEMENT) {      //再同意促進
                    binding.statusText.setText(getString(R.string.message_reagree_permission, notGranted));
                    binding.summaryText.setText(getString(R.string.message_reagree_permission_detail, notGranted));
                }
            }
            else {
                // All granted while away: clear any stale denial list before returning RESULT_OK.
                if(result.hasExtra("denied_permissions")) {
                    result.removeExtra("denied_permissions");
                }

                finishWithResult(RESULT_OK);
            }
        }

        Logger.traceEnd();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves every field onCreate reads back, so recreation keeps the mode, the pending-dialog
        // flag and the follow-up.
        super.onSaveInstanceState(outState);
        Logger.trace();

        //状態保持
        outState.putStringArray("permission_check_denied", mPermissionCheckDenied);

        outState.putInt("mode_process", mModeProcess);
        outState.putInt("mode_data", mModeData);

        outState.putBoolean("click_agree_permissions", mClickAgreePermissions);
        outState.putStringArray("check_permissions", mCheckPermissions);

        outState.putParcelable("next_start", mNextStart);
        outState.putInt("next_flags", mNextFlags);

        outState.putBoolean("ignore_doze_backup", mIgnoringDozeNextButton);
        outState.putBoolean("is_backup", mIsBackup);
    }
}
