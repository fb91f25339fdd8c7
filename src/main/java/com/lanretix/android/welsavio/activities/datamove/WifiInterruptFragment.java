/*
 * Shows the Wi-Fi interrupted screen of a restore, lists per-module counts from the saved restore
 * info, and offers retry or stop. onActivityCreated takes the type, process code and target info
 * from saved state or newInstance arguments, then sets up the toolbar and builds the module rows.
 * Type 2 works through a parent fragment's manager and pops back to the preview list on retry;
 * other types finish the host with RESULT_OK. Stop asks for confirmation with request code 1000,
 * and a positive answer replaces this screen with a RestoreResultFragment marked as disconnected.
 * The back key only shows a toast.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.backup.modules.ModuleType;
import app.ui.binding.MaxWidthFormBinding;
import app.ui.binding.StoreTargetCloudItemBinding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.StoreTargetCloudItemView;

public class WifiInterruptFragment extends BaseScreenFragment implements MessageDialogFragment3.CallbackProvider {

    /**
     * Tag under which the stop confirmation dialog is shown.
     */
    private final static String DIALOG_TAG = "C1";

    /**
     * A value of 2 selects the parent fragment manager, the content_frame_2 container and the
     * back-stack pop; other values use the activity-level paths.
     */
    private int processType = 0;
    private String processCode = null;
    private BRTargetFileInfo targetInfo = null;

    MaxWidthFormBinding binding = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MaxWidthFormBinding.inflate(inflater, container, false);
        final View view = binding.getRoot();
        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.includedLayout.getRoot(), null));

        // The root view must be focusable and focused to receive key events, which is how back
        // presses reach onBackKey.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((view1, i, keyEvent) -> onBackKey(view1, i, keyEvent));

        // The title text acts as the stop control and the subtitle text as retry.
        binding.titleText.setOnClickListener(v -> onStopClicked(v));
        binding.subtitleText.setOnClickListener(v -> onRetryClicked(v));

        return view;
    }

    private boolean onBackKey(View view, int keyCode, KeyEvent event) {
        // Only the press of back is consumed, with a toast; its release and other keys pass on.
        // With no activity the press is not consumed either.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }
            Toast.makeText(activity, R.string.backup_interrupt_back_button, Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void onStopClicked(View view) {
        showStopDialog();
    }

    private void onRetryClicked(View view) {
        retryProcess();
    }

    public static WifiInterruptFragment newInstance(int processType, String processCode, BRTargetFileInfo targetFileInfo, Bundle argument) {
        // The caller's bundle is filled in place and becomes the arguments, so it must be
        // non-null. Keys it already carries, such as the image and video counts read in
        // populateModuleItems, stay available.
        argument.putInt("type", processType);
        argument.putString("processCode", processCode);
        argument.putParcelable("targetInfo", targetFileInfo);

        WifiInterruptFragment fragment = new WifiInterruptFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onResume() {
        AnalyticsTracker.trackScreenView("Acmeサーバーから戻す＿Wi-Fi中断（Android）");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as newInstance, so onActivityCreated reads saved state and arguments with one code
        // path.
        outState.putInt("type", processType);
        outState.putString("processCode", processCode);
        outState.putParcelable("targetInfo", targetInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state wins over getArguments(). If neither exists, the fields keep type 0 with null code and
        // target.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }

        if (bundle != null) {
            processType = bundle.getInt("type");
            processCode = bundle.getString("processCode");
            targetInfo = bundle.getParcelable("targetInfo");
        }

        DataDefenderToolbar toolbar = setupToolbar();
        // Without a toolbar the module rows are not built.
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(R.string.backup_wifi_interrupted_title);

        toolbar.setBackButtonVisible(false);
        toolbar.setRefreshButtonVisible(false);

        populateModuleItems();
    }

    @Override
    public FragmentManager getFragmentManagerSafely() {
        try {
            // For type 2 the parent manager holds the back stack and dialogs; other types use the
            // base lookup. Failures are logged and return null.
            if (processType == 2)
                return getParentFragmentManager();
            else
                return super.getFragmentManagerSafely();
        } catch (Throwable e) {
            DebugLog.logException(e);
            return null;
        }
    }

    public void retryProcess() {
        AnalyticsTracker.trackEvent("【Click】Acmeサーバーから戻す＿Wi-Fi中断（Android）",
                "【再度実行する】", null);

        FragmentManager manager = getFragmentManagerSafely();
        if (manager == null) {
            return;
        }

        if (processType == 2) {
            // Refreshes the selection buttons on the date-data preview tab, then pops the back
            // stack up to and including the PreviewDataFragment entry.
            Fragment fragment = manager.findFragmentByTag(DataMoveTabFragment.TabType.DATE_DATA.getTag());
            if (fragment instanceof PreviewDataFragment) {
                ((PreviewDataFragment) fragment).updateSelectionButtons();
            }
            manager.popBackStack(PreviewDataFragment.FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Other types end the host screen with RESULT_OK.
            finishWithResult(Activity.RESULT_OK);
        }
    }

    public void showStopDialog() {
        AnalyticsTracker.trackEvent("【Click】Acmeサーバーから戻す＿Wi-Fi中断（Android）",
                "【中止】", null);
        FragmentManager manager = getFragmentManagerSafely();
        if (manager == null) {
            return;
        }

        // Request code 1000 is the only one onPositive acts on; the negative, neutral and cancel
        // callbacks do nothing.
        final MessageDialogFragment3 dialog = MessageDialogFragment3.newMessageNegativeInstance(
                R.string.wifi_interrupt_dialog,
                R.string.backup_wifi_interrupted_stop_message,
                R.string.backup_interrupt_stop,
                this,
                1000
        );
        dialog.show(manager, DIALOG_TAG);
    }

    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onPositive(int requestCode, Bundle params) {
                final FragmentManager manager = getFragmentManagerSafely();
                if (manager == null) {
                    return;
                }

                switch (requestCode) {
                    case 1000:
                        // The arguments bundle itself is reused, so key_disconnect is added to it
                        // and travels with the other arguments into RestoreResultFragment. With no
                        // arguments nothing is shown.
                        Bundle newBundle = getArguments();
                        if (newBundle == null) {
                            break;
                        }

                        newBundle.putBoolean("key_disconnect", true);

                        RestoreResultFragment fragment = RestoreResultFragment.newInstance(processType, processCode, targetInfo, null, newBundle);

                        final FragmentTransaction transaction;
                        transaction = manager.beginTransaction();
                        transaction.replace(
                                processType == 2 ? R.id.content_frame_2 : android.R.id.content,
                                fragment, RestoreResultFragment.TAG);
                        transaction.commit();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNegative(int requestCode, Bundle params) {

            }

            @Override
            public void onNeutral(int requestCode, Bundle params) {

            }

            @Override
            public void onDialogCancelled(int requestCode, Bundle params) {

            }
        };
    }

    private void populateModuleItems() {
        FragmentActivity activity = getActivity();
        if (activity == null || binding == null) {
            return;
        }
        Context context = requireContext();
        // Restore info is looked up by processCode; if none is saved, the method returns before
        // clearing, so earlier rows stay.
        CloudBackupPrefs prefs = CloudBackupPrefs.getInstance(context);
        BackupStatus result = prefs.loadManualRestoreInfoWithResults(processCode);
        if (result == null) {
            return;
        }

        binding.actions.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Rows follow the declaration order of ModuleType, and modules without a result are
        // skipped.
        for (ModuleType type : ModuleType.values()) {
            BackupResult status = result.getResult(type);

            if (status == null) {
                continue;
            }

            if (ModuleType.CLOUD_MEDIA.equals(type)) {
                Bundle bundle = getArguments();

                if (bundle != null) {
                    // Media counts come from the arguments, and a missing key reads as 0, so its
                    // row is left out. The count shown subtracts failures: key_image_count 10 with
                    // key_failed_image 2 and total 12 binds 8 against 12.
                    int total = bundle.getInt("key_image_total_count");

                    if (total > 0){
                        StoreTargetCloudItemBinding itemBinding = StoreTargetCloudItemBinding.inflate(inflater, binding.actions, false);
                        StoreTargetCloudItemView view = itemBinding.getRoot();
                        int count = bundle.getInt("key_image_count");
                        count -= bundle.getInt("key_failed_image");

                        view.bindMediaCount(BackupTarget.IMAGE, false, count, total);
                        binding.actions.addView(view);
                    }

                    total = bundle.getInt("key_video_total_count");

                    if (total > 0) {
                        StoreTargetCloudItemBinding itemBinding = StoreTargetCloudItemBinding.inflate(inflater, binding.actions, false);
                        StoreTargetCloudItemView view = itemBinding.getRoot();
                        int count = bundle.getInt("key_video_count");
                        count -= bundle.getInt("key_failed_video");

                        view.bindMediaCount(BackupTarget.VIDEO, false, count, total);
                        binding.actions.addView(view);
                    }
                }
                // Returns after the media rows, so no row is built for any module type declared
                // after CLOUD_MEDIA.
                return;
            }

            StoreTargetCloudItemBinding itemBinding = StoreTargetCloudItemBinding.inflate(inflater, binding.actions, false);
            StoreTargetCloudItemView view = itemBinding.getRoot();

            // Other modules bind their stored result together with the target info for that type.
            view.bindCountState(BackupTarget.valueOfModuleType(type), false, status, targetInfo.getInfo(type));
            binding.actions.addView(view);

            // The APP_SETTINGS row is added but hidden.
            if (type.equals(ModuleType.APP_SETTINGS)) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
