/*
 * Shows a static help screen about the address book backup history: createIntent builds the launch
 * intent, and onCreate inflates a scroll panel layout, hands its bottom bar to the toolbar base
 * class, then titles the toolbar with a back button and no refresh button and records a screen
 * view.
 */
package com.lanretix.android.welsavio.activities.aui.history;

import app.ui.binding.ScrollPanelBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.R;

/**
 * Activity showing the help screen about the address book backup history.
 */

public class AuiHistoryHelpActivity extends ToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AuiHistoryHelpActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollPanelBinding binding = ScrollPanelBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        ToolbarViews views = new ToolbarViews(binding.bottomBar.getRoot(), null);
        setToolbarViews(views);
        updateOrientation();

        DataDefenderToolbar toolbar = bindToolbar();
        // Without a bound toolbar the method returns early, so neither the title, the button
        // states nor the screen-view event is set.
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(R.string.aui_history_help_title);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setBackButtonVisible(true);

        AnalyticsTracker.trackScreenView("アドレス帳お預かり履歴について");
    }

}
