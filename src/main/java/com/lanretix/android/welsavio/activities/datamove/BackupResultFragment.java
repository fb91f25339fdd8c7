/*
 * Builds the result screen from its arguments in three lifecycle steps: onCreate fetches the
 * CloudBackupPrefs store, onCreateView reads type, processCode, errorOccurred and targetInfo and
 * inflates the layout, and onActivityCreated sets up the toolbar and fills the row list.
 * populateTargetList picks its branch by targetInfo, not by type. With no target info it builds up
 * to two count rows from the argument bundle; otherwise it loads the stored manual-backup status
 * for processCode and adds one row per module that has both info and a BackupTarget. Tapping the
 * title text runs finishFlow, which sends a completion event and then pops the back stack or
 * finishes the activity.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.backup.modules.ModuleType;
import app.ui.binding.ScrollContentBinding2;
import app.ui.binding.StoreTargetCloudItemBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.StoreTargetCloudItemView;
import com.lanretix.android.welsavio.R;

/**
 * The cloud backup result screen, shown by the backup progress screen when a backup ends: one
 * row per backed-up target with its stored result for processCode. Type 6 (media chosen one by
 * one) has no target info: its image and video rows come from the counts in the arguments.
 * Types 6 and 7 sit on the back stack above the progress screen; done pops them, and every other
 * type finishes the activity.
 */
public class BackupResultFragment extends BaseScreenFragment {
    public static final String TAG = "b1";

    /**
     * Set in onCreateView and cleared in onDestroyView; populateTargetList does nothing while it
     * is null.
     */
    private ScrollContentBinding2 binding = null;
    private CloudBackupPrefs preferenceStore;
    /**
     * Stays 0 when there are no arguments; finishFlow only compares it with 6 and 7.
     */
    private int type = 0;
    private String processCode;
    /**
     * Only selects which completion event finishFlow sends.
     */
    private boolean errorOccurred;
    /**
     * When null, populateTargetList shows the image and video count rows instead of per-module
     * rows.
     */
    private BRTargetFileInfo targetInfo;

    /**
     * The caller's bundle becomes the arguments; for type 6 it carries the image and video
     * counts ("key_image_count", "key_image_total_count" and the video keys).
     */
    public static BackupResultFragment newInstance(int type, String processCode, boolean errorOccurred,
            BRTargetFileInfo targetInfo, @NonNull Bundle args) {
        // The caller's bundle is filled in place and becomes the arguments, so its count keys sit
        // beside these four.
        args.putInt("type", type);
        args.putString("processCode", processCode);
        args.putBoolean("errorOccurred", errorOccurred);
        args.putParcelable("targetInfo", targetInfo);
        BackupResultFragment fragment = new BackupResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity context = getActivity();
        // Without an activity the store stays null, and the per-module branch of
        // populateTargetList then logs a warning and shows no rows.
        if (context != null) {
            preferenceStore = CloudBackupPrefs.getInstance(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here so the fields are set before onActivityCreated calls
        // populateTargetList.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type", 0);
            processCode = args.getString("processCode");
            errorOccurred = args.getBoolean("errorOccurred");
            targetInfo = args.getParcelable("targetInfo");
        }
        binding = ScrollContentBinding2.inflate(inflater, container, false);
        setToolbarHolder(new ToolbarHolder(binding.toolbar.getRoot(), null));
        binding.titleText.setOnClickListener(v -> finishFlow());
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DataDefenderToolbar toolbar = setupToolbar();
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.auto_backup_settings_title_2));
            toolbar.setBackButtonVisible(false);
            toolbar.setRefreshButtonVisible(false);
        }
        populateTargetList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void populateTargetList() {
        FragmentActivity activity = getActivity();
        if (activity == null || binding == null) {
            return;
        }
        // Cleared first so a second call rebuilds the list instead of adding rows after the old
        // ones.
        binding.buttonLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);

        if (targetInfo == null) {
            Bundle args = getArguments();
            if (args != null) {
                // A missing key reads as 0, and a total of 0 leaves that media type without a row.
                addCountRow(inflater, BackupTarget.IMAGE, args.getInt("key_image_count", 0), args.getInt("key_image_total_count", 0));
                addCountRow(inflater, BackupTarget.VIDEO, args.getInt("key_video_count", 0), args.getInt("key_video_total_count", 0));
            }
            return;
        }

        if (StringUtils.isEmpty(processCode) || preferenceStore == null) {
            Logger.warn("Process code empty.");
            return;
        }
        BackupStatus result = preferenceStore.loadCloudBackupInfoWithResults(BackupStatus.BackupType.MANUAL_BACKUP, processCode);
        if (result == null) {
            Logger.warn("Process code=" + processCode + " result null.");
            return;
        }
        // Rows follow the enum order of ModuleType; a module with no info in this run, or with no
        // matching BackupTarget, gets no row.
        for (ModuleType moduleType : ModuleType.values()) {
            BRInfo info = targetInfo.getInfo(moduleType);
            BackupTarget target = BackupTarget.valueOfModuleType(moduleType);
            if (info == null || target == null) {
                continue;
            }
            StoreTargetCloudItemView view = StoreTargetCloudItemBinding.inflate(inflater, binding.buttonLayout, false).getRoot();
            view.bindTargetDetails(target, false, result, result.getResult(moduleType), null, info);
            binding.buttonLayout.addView(view);
            // The app settings row is still added, then hidden, so it takes no space.
            if (ModuleType.APP_SETTINGS.equals(moduleType)) {
                // app settings are not shown
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A row only for a media type that was in the run (total above 0).
     */
    private void addCountRow(LayoutInflater inflater, BackupTarget target, int successCount, int totalCount) {
        if (totalCount <= 0) {
            return;
        }
        // Failures are derived as total minus successes: for 3 saved out of 5 the result starts
        // (3, 2, 5), with the remaining figures 0.
        BackupResult result = new BackupResult(successCount, totalCount - successCount, totalCount, 0L, 0L, 0L, 0L);
        StoreTargetCloudItemView view = StoreTargetCloudItemBinding.inflate(inflater, binding.buttonLayout, false).getRoot();
        // Unlike the per-module rows, these get no stored status and no target info.
        view.bindTargetDetails(target, false, null, result, null, null);
        binding.buttonLayout.addView(view);
    }

    public void finishFlow() {
        AnalyticsTracker.trackEvent(errorOccurred ? "【Click】auサーバーに預ける＿完了（エラーあり）" : "【Click】auサーバーに預ける＿完了",
                "【完了】", null);
        // For types 6 and 7 the top back stack entry is popped. With no manager or an empty stack
        // the code falls through and finishes the activity, like any other type.
        if (type == 6 || type == 7) {
            FragmentManager manager = getFragmentManagerSafely();
            if (manager != null && manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
                return;
            }
        }
        finishActivity();
    }
}
