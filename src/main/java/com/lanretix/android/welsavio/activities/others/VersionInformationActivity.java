/*
 * Adds debug environment controls to the version information screen inherited from
 * LogBackupActivity. These are radio groups for the cloud and setting environments, a traffic-test
 * toggle, buttons that clear preference files and the external cache, and two numeric thumbnail
 * limits. setupHeader loads every control from EnvSettings and wires listeners that write changes
 * straight back. The numeric fields are saved only in onPause, and only in debug mode.
 * getBuildInfo reports the selected environments.
 */
package com.lanretix.android.welsavio.activities.others;

import app.backup.LogBackupActivity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiHost;
import com.lanretix.android.welsavio.preferences.EnvSettings;
import com.lanretix.market.alml.lib.AuthHelper;

import java.io.File;

public class VersionInformationActivity extends LogBackupActivity {


    /**
     * Returns false for a missing directory, a null cache directory (files stays null) or an empty
     * listing, so the clear button is enabled only when something can be deleted.
     */
    private boolean hasCacheFiles() {
        File dir = getExternalCacheDir();
        Logger.debug("dir=" + dir);
        if (dir != null) {
            if (!dir.exists()) {
                Logger.debug("not exists");
                return false;
            }
        }
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null || files.length == 0) {
            Logger.debug("not exists entries");
            return false;
        }
        return true;
    }

    private void onServerSelected(RadioGroup group, int checkedId) {
        // checkedId is the environment id that setupHeader gave the radio button. Changing it
        // refreshes the version text and then re-checks the API host.
        EnvSettings.setCloudEnv(checkedId);

        updateVersionText();

        TalriNoApiHost.checkHost();
    }

    private static void onTrafficTestToggled(CompoundButton ignoredToggle, boolean isChecked) {
        EnvSettings.setTrafficTypeTest(isChecked);
    }

    private void onSettingSelected(RadioGroup group, int checkedId) {
        EnvSettings.setSettingEnv(checkedId);

        updateVersionText();
    }

    private void onServerUrlClicked(View ignoredView) {
        EnvSettings.clearPrefFiles(this);
    }

    private void onClearCacheClicked(View ignoredView) {
        // After deleting, the cache state is re-read, so the clear button disables itself once the
        // cache is empty.
        deleteRecursively(getExternalCacheDir());
        if (binding != null) {
            binding.actionSection.secondLayout.setEnabled(hasCacheFiles());
        }
    }

    private void deleteRecursively(File dir) {
        File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            for (File f : files) {
                // Children are deleted first so each subdirectory is empty when its own delete
                // runs. The top directory itself is kept.
                if (f.isDirectory()) {
                    deleteRecursively(f);
                }
                f.delete();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both numeric fields are saved only in debug mode and only while the binding exists.
        if (EnvSettings.debugMode) {
            if (binding != null) {
                {
                    int maxRunningTaskNum = EnvSettings.getThumbTaskNum();
                    String textMax = binding.actionSection.firstEditText.getText().toString();
                    int maxRunningTaskNum_input = -1;
                    try {
                        maxRunningTaskNum_input = Integer.parseInt(textMax);
                    } catch (Exception e) {
                    }
                    // -1 stands for input that cannot be parsed, so only positive values are
                    // saved. Example: stored 2 and typed "4" saves 4, while "0", "abc" or "2"
                    // leaves the setting untouched.
                    if (0 < maxRunningTaskNum_input && maxRunningTaskNum != maxRunningTaskNum_input) {
                        Logger.debug("MAX_RUNNING_TASK:" + maxRunningTaskNum + " => " + maxRunningTaskNum_input);
                        EnvSettings.setThumbTaskNum(maxRunningTaskNum_input);
                    }
                }
                {
                    int maxOneTimeCount = EnvSettings.getThumbOnetimeCount();
                    String textMax = binding.actionSection.secondEditText.getText().toString();
                    int maxOneTimeCount_input = -1;
                    try {
                        maxOneTimeCount_input = Integer.parseInt(textMax);
                    } catch (Exception e) {
                    }
                    if (0 < maxOneTimeCount_input && maxOneTimeCount != maxOneTimeCount_input) {
                        Logger.debug("MAX_ONETIME_MAX_COUNT:" + maxOneTimeCount + " => " + maxOneTimeCount_input);
                        EnvSettings.setThumbOnetimeCount(maxOneTimeCount_input);
                    }
                }
            }

        }
    }

    @Override
    protected void setupHeader() {
        if (binding == null) {
            return;
        }
        binding.actionSection.getRoot().setVisibility(View.VISIBLE);
        // Names and ids are paired by index. The names array drives the loop, so the ids array
        // must be at least as long.
        int[] serverIds = EnvSettings.getEnvIds();
        String[] envNames = EnvSettings.getEnvNames();
        int index = 0;
        for (String name : envNames) {
            RadioButton rb = new RadioButton(this);
            rb.setText(name);
            rb.setId(serverIds[index]);
            binding.actionSection.firstRadioGroup.addView(rb);
            index++;
        }
        // The saved choice is checked before the listener is attached, so the initial selection
        // does not call onServerSelected.
        binding.actionSection.firstRadioGroup.check(EnvSettings.getCloudEnv());
        binding.actionSection.firstRadioGroup.setOnCheckedChangeListener((g, id) -> onServerSelected(g, id));

        // トラフィックテスト
        binding.actionSection.firstCheckBox.setChecked(EnvSettings.isTrafficTypeTest());
        binding.actionSection.firstCheckBox.setOnCheckedChangeListener((t, c) -> onTrafficTestToggled(t, c));

        int[] phaseIds = EnvSettings.getPhaseIds();
        String[] phaseNames = EnvSettings.getPhaseNames();
        index = 0;
        for (String name : phaseNames) {
            RadioButton rb = new RadioButton(this);
            rb.setText(name);
            rb.setId(phaseIds[index]);
            binding.actionSection.secondRadioGroup.addView(rb);
            index++;
        }
        binding.actionSection.secondRadioGroup.check(EnvSettings.getSettingEnv());
        binding.actionSection.secondRadioGroup.setOnCheckedChangeListener((g, id) -> onSettingSelected(g, id));

        // 設定ファイルのクリア
        binding.actionSection.firstLayout.setOnClickListener(v -> onServerUrlClicked(v));

        // タスク数の設定
        binding.actionSection.firstEditText.setText(String.valueOf(EnvSettings.getThumbTaskNum()));
        // Fields start with the saved limits; edits take effect only in onPause.
        binding.actionSection.secondEditText.setText(String.valueOf(EnvSettings.getThumbOnetimeCount()));

        // キャッシュのクリア
        binding.actionSection.secondLayout.setOnClickListener(v -> onClearCacheClicked(v));
        // The clear-cache button starts disabled when the cache has no entries.
        binding.actionSection.secondLayout.setEnabled(hasCacheFiles());
    }

    @Override
    protected String getAppName() {
        return "welsavio_";
    }

    @Override
    protected String getBuildInfo() {
        // The same values are written to the log with tab indentation and returned as
        // newline-prefixed lines, together with the version name and the AuthHelper version.
        final String serverInfo = "Server\n" +
                "\tau Cloud server:" + EnvSettings.getCloudEnvName() + "\n" +
                "\tTraffic test:" + EnvSettings.isTrafficTypeTest() + "\n" +
                "\tApp setting server:" + EnvSettings.getSettingEnvName();
        Logger.info(serverInfo);

        final String version = "2.0.0";
        return "\nau Cloud server:" + EnvSettings.getCloudEnvName() +
                "\nTraffic test:" + EnvSettings.isTrafficTypeTest() +
                "\nApp setting server:" + EnvSettings.getSettingEnvName() +
                "\nID Password vName: " + version +
                "\nLOLa " + AuthHelper.getVersion(this);
    }

}
