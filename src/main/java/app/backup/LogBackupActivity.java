/*
 * Builds a version-information screen whose header, app name and build details come from
 * subclasses. In debug mode it also wires a panel for logging and data export. The controls toggle
 * logging, set how many days logs are kept, save a debug comment, roll over or delete log files,
 * and zip files to a user-chosen document. Slow work (the logging switch, log deletion, zip
 * export) runs on new threads between showProgress and hideProgress. UI results go back through
 * runOnUiThread. The export path runs launchCreateDocument, then the system picker, then
 * onActivityResult, writeArchive and showZipResult.
 */
package app.backup;

import app.ui.binding.InfoCardBinding2;
import app.ui.binding.PreferenceFormBinding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;

import app.logsave.LogSaver;
import app.contacts.DataDefenderGuard;
import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.EnvSettings;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class LogBackupActivity extends ToolbarActivity {

    /**
     * Matches the picker's reply in onActivityResult; results with any other code go to the
     * superclass.
     */
    private static final int ZIP_REQUEST_CODE = 1000;
    /**
     * Produces a digits-only timestamp with an underscore between date and time; the fixed locale
     * keeps the digits independent of the device locale.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);

    /**
     * Stays null until onCreate inflates the layout; updateVersionText and onActivityResult check
     * for that.
     */
    protected InfoCardBinding2 binding = null;

    /**
     * Called only in debug mode from onCreate, before the version text is filled in.
     */
    protected abstract void setupHeader();

    /**
     * Inserted into the suggested zip name between the device model and the log_/data_ part.
     */
    protected abstract String getAppName();

    /**
     * Appended to the long debug version string shown by updateVersionText.
     */
    protected abstract String getBuildInfo();

    /**
     * Progress is hidden by applySetting once the new logging state has been applied on the worker
     * thread.
     */
    private void toggleInBackground(final CompoundButton toggle, final boolean checked) {
        showProgress();
        new Thread(() -> applySetting(checked)).start();
    }

    /**
     * Empty input is ignored, and text that is not an integer is caught and logged, so the stored
     * day count stays unchanged in both cases.
     */
    private void onLimitEntered(final PreferenceFormBinding binding, View view) {
        final String text = binding.valueInput.getText().toString();
        if (StringUtils.isNotEmpty(text)) {
            try {
                final int days = Integer.parseInt(text);
                LogSaver.setSaveDays(this, days);
            } catch (Throwable e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Bound to rowC and runs immediately, with no confirmation dialog.
     */
    private static void onClearClicked(View view) {
        LogSaver.rollOverAll();
    }

    /**
     * Re-reads the live logging flag so the switch shows that logging is off while files are being
     * deleted.
     */
    private static void syncCheckboxState(PreferenceFormBinding binding) {
        binding.toggle.setChecked(DebugLog.isLogEnabled());
    }

    /**
     * Does nothing before onCreate has created the binding.
     */
    protected void updateVersionText() {
        if (binding != null) {
            binding.secondText.setText(getString(R.string.label_app_version, "15.10.103\nwelsavioSpFullDlMinLProductVSpDl\njenkins-auWelsavio-android_October24Development-release-177-177" + getBuildInfo()));
        }
    }

    /**
     * Second refresh, run after logging has been restored, so the switch shows the pre-deletion
     * state again.
     */
    private static void syncCheckboxStateAfterDelete(PreferenceFormBinding binding) {
        binding.toggle.setChecked(DebugLog.isLogEnabled());
    }

    /**
     * Runs on the worker thread started by deleteLogsConfirmed. If logging was on, it is turned
     * off for the whole deletion and switched back on afterwards, so nothing is written into the
     * directory while it is removed.
     */
    private void updateSwitchState(boolean logChecked, PreferenceFormBinding binding) {
        if (logChecked) {
            // ログを切り替えを一時的にオフに
            DebugLog.setLogEnabled(false);
        }
        // The clearing flag is raised only around the directory deletion and lowered right after
        // it.
        DebugLog.setClearingLogs(true);
        runOnUiThread(() -> syncCheckboxState(binding));
        StorageUtils.deleteFile(LogSaver.getLogDirectory(this));
        DebugLog.setClearingLogs(false);

        if (logChecked) {
            DebugLog.setLogEnabled(true);
        }
        runOnUiThread(() -> syncCheckboxStateAfterDelete(binding));
        hideProgress();
    }

    private void deleteLogsConfirmed(PreferenceFormBinding viewBinding, DialogInterface dialog, int which) {
        showProgress();
        // Read on the UI thread before the worker starts, so the restore step uses the state from
        // before deletion began.
        boolean logChecked = DebugLog.isLogEnabled();
        new Thread(() -> updateSwitchState(logChecked, viewBinding)).start();
    }

    /**
     * Only the "Yes" button starts deletion; "No" just dismisses the dialog.
     */
    private void showDeleteConfirm(PreferenceFormBinding binding, View view) {
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Do you want to delete all log files?")
                .setPositiveButton("Yes", (dialog, which) -> deleteLogsConfirmed(binding, dialog, which))
                .setNegativeButton("No", null)
                .create()
                .show();
        DebugLog.isLogEnabled();
    }

    /**
     * Runs on the UI thread and ends the progress that onActivityResult started before the export.
     */
    private void showZipResult(boolean success) {
        hideProgress();
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle("Zip app data files")
            .setMessage(success ? "Success" : "Fail")
            .setPositiveButton("OK", null)
            .create();
        dialog.show();
    }

    private void writeArchive(Uri uri) {
        // With the log-only box checked, only the log directory is passed; otherwise null is
        // passed and FileUtils decides what to include.
        boolean isSuccess = FileUtils.backupFilesToUri(this, uri, binding.actionSection.logOnlyCheck.isChecked() ? LogSaver.getLogDirectory(this) : null);
        // The dialog must be shown on the UI thread, while this method runs on the export thread.
        runOnUiThread(() -> showZipResult(isSuccess));
    }

    // Lets the user choose where the zip archive is written.
    private void launchCreateDocument(View view) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        // The name is model + "_" + app name + "log_" or "data_" + timestamp + ".zip". For
        // example, model "X1" and app name "Foo" with log-only checked give
        // "X1_Foolog_<timestamp>.zip".
        intent.putExtra(
                Intent.EXTRA_TITLE,
                DataDefenderGuard.getDeviceModel() + "_" + getAppName() + (binding.actionSection.logOnlyCheck.isChecked() ? "log_" : "data_") + timestampFormat.format(new Date(System.currentTimeMillis())) + ".zip");
        // The chosen location comes back through onActivityResult under ZIP_REQUEST_CODE.
        startActivityForResult(intent, ZIP_REQUEST_CODE);
    }

    /**
     * Runs on the thread from toggleInBackground, so the logging flag changes off the UI thread.
     */
    private void applySetting(boolean checked) {
        DebugLog.setLogEnabled(checked);
        hideProgress();
    }

    /**
     * The comment is written to the log only when non-empty, but it is always stored, so an empty
     * field clears the saved comment.
     */
    private void onSendDebugComment(final PreferenceFormBinding binding, View view) {
        final String comment = binding.nameInput.getText().toString();
        if (StringUtils.isNotEmpty(comment)) {
            DebugLog.d("Debug Comment", "\n\t========\n\t" + comment + "\n\t========");
        }
        LogSaver.setSaveComment(this, comment);
    }

    @Override
    public void onToolbarAction(DataDefenderToolbar.ToolbarButton button) {
        // Only the back button is handled; other toolbar buttons are ignored.
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty picker reply is still consumed here and not passed to super;
        // without a binding, the reply falls through to super instead.
        if (requestCode == ZIP_REQUEST_CODE && binding != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    showProgress();
                    // The export runs off the UI thread; showZipResult hides the progress when it
                    // finishes.
                    new Thread(() -> writeArchive(uri)).start();
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = InfoCardBinding2.inflateDefault(getLayoutInflater());
        setContentView(binding.getRootLayout());
        // Hands the footer and list views to the base class; updateOrientation follows this call.
        setToolbarViews(new ToolbarActivity.ToolbarViews(binding.footerSection.getRootLayout(), binding.listLayout));
        updateOrientation();

        final DataDefenderToolbar actionBar = this.bindToolbar();
        // Without a toolbar, the rest of setup is skipped, so neither the version text nor the
        // debug controls get set.
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(R.string.title_other_menu);
        actionBar.setRefreshButtonVisible(false);

        if (EnvSettings.debugMode) {
            FileUtils.logAppFiles(this);

            setupHeader();
            updateVersionText();

            binding.actionSection.zipButton.setOnClickListener(this::launchCreateDocument);
            final PreferenceFormBinding debugForm = binding.actionSection.debugForm;
            // The initial state is set before the listener is attached, so opening the screen does
            // not trigger toggleInBackground.
            debugForm.toggle.setChecked(DebugLog.isLogEnabled());
            debugForm.toggle.setOnCheckedChangeListener(
                    (button, checked) -> {
                        toggleInBackground(button, checked);
                    }
            );

            debugForm.valueInput.setText(String.valueOf(LogSaver.getSaveDays(this)));
            debugForm.valueInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The save row is usable only while the day-count field has text.
                    debugForm.rowA.setEnabled(s.length() > 0);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            debugForm.rowA.setOnClickListener((view) -> onLimitEntered(debugForm, view));

            debugForm.rowC.setOnClickListener(LogBackupActivity::onClearClicked);
            debugForm.rowD.setOnClickListener((view) -> showDeleteConfirm(debugForm, view));
            String saveComment = LogSaver.getSaveComment(this);
            debugForm.nameInput.setText(saveComment);
            debugForm.nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    debugForm.rowB.setEnabled(s.length() > 0);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Sets the initial state directly, because the watcher was attached after setText and
            // never saw the stored comment.
            debugForm.rowB.setEnabled(saveComment.length() > 0);
            debugForm.rowB.setOnClickListener((view) -> onSendDebugComment(debugForm, view));
        } else {
            // Release builds show only the plain version number.
            binding.secondText.setText(getString(R.string.label_app_version, "15.10.103"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view event on every resume, not only on first creation.
        AnalyticsTracker.trackScreenView("\u305d\u306e\u4ed6\u30e1\u30cb\u30e5\u30fc_\u30d0\u30fc\u30b8\u30e7\u30f3\u60c5\u5831");
    }
}
