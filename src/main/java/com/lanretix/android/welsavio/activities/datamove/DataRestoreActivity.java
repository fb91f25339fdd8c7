/*
 * Runs a cloud restore for one module type. createIntent packs the type into the intent, and
 * onCreate reads it and shows CloudRestoreFragment in the content view on first creation.
 * onBackPressed blocks back while a restore progress, Wi-Fi interrupt or result screen is visible.
 * onCreate also finishes on low memory and logs an analytics event for each missing SMS or mail
 * permission.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.sms.backup.CmailSupport;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.LowMemoryChecker;

import java.util.List;

import mail.backup.MailAppRegistry;

public class DataRestoreActivity extends ToolbarActivity {

    private int moduleType = 0;

    public static Intent createIntent(Context activity, int type, Bundle bundle) {
        final Intent intent = new Intent(activity, DataRestoreActivity.class);
        // type is written before the optional bundle, so a type key inside bundle overwrites it.
        intent.putExtra("type",type);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    public void showRestoreFragment() {
        CloudRestoreFragment restoreFragment = CloudRestoreFragment.newInstance(moduleType);
        // Replaces whatever is in android.R.id.content, so calling this again swaps in a fresh
        // restore fragment for the same moduleType.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, restoreFragment).commit();
    }

    /**
     * While a progress, Wi-Fi interrupt or result fragment has isVisible() true, back only shows a toast.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (fragment.isVisible() == true){
                    if (fragment instanceof RestoreProgressFragment || fragment instanceof WifiInterruptFragment || fragment instanceof RestoreResultFragment) {
                        Toast.makeText(this, R.string.backup_interrupt_back_button, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarViews(new ToolbarViews(null, null));
        updateOrientation();

        Intent intent = getIntent();
        moduleType = intent.getIntExtra("type", 0);

        // After recreation the fragment manager restores the previous fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            showRestoreFragment();
        }

        // finish only schedules closing, so the remaining setup and permission tracking still run.
        if (LowMemoryChecker.checkAndNotifyLowMemory(this)) {
            finish();
        }

        setBackEnabled(false);

        if (!CmailSupport.hasBackupPermission(this)) {
            AnalyticsTracker.trackEvent("【Imp】パーミッション取得拒否",
                    "【ＳＭＳ／プラスメッセージ】", null);
        }

        if (!MailAppRegistry.isPermissionGranted(this)) {
            AnalyticsTracker.trackEvent("【Imp】パーミッション取得拒否",
                    "【メール】", null);
        }
    }
}
