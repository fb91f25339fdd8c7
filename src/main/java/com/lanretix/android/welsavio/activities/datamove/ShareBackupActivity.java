/*
 * Hosts the backup start screen. On first creation it puts a start fragment built from the
 * launching intent into the content area, and it runs the low-memory check on every creation. Back
 * presses go to a callback that checks each attached fragment: a progress fragment shows a toast
 * and keeps the activity open, while a start fragment finishes it.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.autobackup.ui.BackupProgressFragment;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.LowMemoryChecker;

import java.util.List;
import com.lanretix.android.welsavio.R;

public class ShareBackupActivity extends ToolbarActivity
{
    private static final String TAG = "ShareBackupActivity";

    private boolean firstCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "[onCreate]");
        setToolbarViews(new ToolbarViews(null, null));
        updateOrientation();
        setBackEnabled(false);
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();

                // Every fragment is checked, so if both kinds are attached, the toast and finish
                // both happen.
                for(Fragment fragment : fragments)
                {
                    if(fragment instanceof BackupProgressFragment)
                    {
                        runOnUiThread(this::showMessage);
                    }
                    else if(fragment instanceof BackupStartFragment)
                    {
                        finish();
                    }
                }
            }

            private void showMessage()
            {
                Toast.makeText(ShareBackupActivity.this, R.string.share_backup_toast, Toast.LENGTH_SHORT).show();
            }
        });
        // With saved state, the restored fragment is kept rather than replaced by a new one.
        firstCreate = (savedInstanceState == null);
        checkAndShow();
    }

    private void checkAndShow()
    {
        if(firstCreate)
        {
            showFragment();
        }

        LowMemoryChecker.checkAndNotifyLowMemory(this);
    }

    public void showFragment()
    {
        // Replacing the content view means repeated calls leave only one start fragment, added
        // under TAG.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, BackupStartFragment.newInstance(getIntent()), TAG).commit();
    }
}
