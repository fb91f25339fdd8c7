/*
 * Shows the screen for restoring from easy setup: a footer with a status text, two buttons and a
 * progress bar drawn from two icons. Both footer buttons and the soft left/right keys route to the
 * same handlers, which tell the embedded EasyRestoreFragment to reload or show its empty state.
 * The progress percent comes from an intent extra and is applied each time window focus changes.
 * The activity registers itself with SingletonHolder in onCreate and unregisters in onDestroy.
 */
package com.lanretix.android.welsavio.activities;

import app.ui.binding.EasySetupFooterBinding;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.activities.easyrestore.EasyRestoreFragment;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.LowMemoryChecker;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.SingletonHolder;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public class EasyRestoreActivity extends ToolbarActivity {

    EasySetupFooterBinding binding = null;
    /**
     * Looked up from the layout in onCreate and may be null, so every use checks it first.
     */
    EasyRestoreFragment fragment = null;
    protected WelsavioPreferences preferences;

    private void setupButtons() {
        if (binding == null) {
            return;
        }

        binding.statusText.setText(R.string.setting_restore_progress_restore_screen_stay_timeout);
        binding.footer.setOnClickLeftListener(this::onLeftButtonClicked);
        binding.footer.setOnClickRightListener(this::onRightButtonClicked);
    }

    private void onLeftButtonClicked(View view) {
        handleLeftAction();
    }

    private void onRightButtonClicked(View view) {
        handleRightAction();
    }

    private void setupUi() {
        setupButtons();
        LowMemoryChecker.checkAndNotifyLowMemory(this);
    }

    private void handleLeftAction() {
        if (fragment != null) {
            fragment.reload();
        }
    }

    private void handleRightAction() {
        if (fragment != null) {
            fragment.showEmptyState();
        }
    }

    /**
     * Clamps to 0..100 before scaling; for example, with a 400 px track, 150 becomes 100 and gives
     * 400 px, and 25 gives 100 px.
     */
    public void setProgressPercent(int percent) {
        if (binding == null) {
            return;
        }

        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }

        // The progress bar's width is a share of the full track's width
        ViewGroup.LayoutParams layoutParams = binding.secondIcon.getLayoutParams();
        // getWidth() is 0 until the track has been laid out, which would make the bar 0 px wide.
        layoutParams.width = binding.firstIcon.getWidth() * percent / 100;
        binding.secondIcon.setLayoutParams(layoutParams);
        binding.secondIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = EasySetupFooterBinding.inflate(getLayoutInflater());
        setToolbarViews(new ToolbarViews(null, binding.extraLayout));
        setContentView(binding.getRoot());
        SingletonHolder.getInstance().register(this);
        fragment = (EasyRestoreFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // 0 is RESULT_CANCELED, so the caller sees a cancel unless something later sets another
        // result.
        setResult(0);
        preferences = WelsavioPreferences.getInstance(this);

        if (StorageUtils.isSmallScreen(this)) {
            Logger.info("Phone");
            // Only small screens are freed to any orientation; larger screens keep whatever
            // orientation was otherwise requested.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            Logger.info("Tablet");
        }

        setupUi();
    }

    @Override
    protected void onDestroy() {
        SingletonHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Soft left/right keys act like the footer buttons
        switch (keyCode) {
            case 1:
                handleLeftAction();
                break;
            case 2:
                handleRightAction();
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }

        // A handled key still returns false, so the event is not reported as consumed.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreenView("かんたん設定からの復元");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A missing, empty or non-numeric extra gives 0; for example "42" gives 42 and "4a" gives
        // 0.
        String progressText = getIntent().getStringExtra("easy_setting_restore_progress");
        int percent = StringUtils.isNotEmpty(progressText) && TextUtils.isDigitsOnly(progressText)
                ? Integer.parseInt(progressText)
                : 0;
        // Runs on every focus gain or loss, so the bar is redrawn from the extra each time.
        setProgressPercent(percent);
    }
}
