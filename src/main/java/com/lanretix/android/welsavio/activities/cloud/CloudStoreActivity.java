/*
 * Hosts the auto backup settings fragment full-window and controls back navigation around it. The
 * integer store type arrives in the "type" extra, is read in onCreate from saved state or the
 * intent, is passed to the settings fragment and is written back in onSaveInstanceState so a
 * recreated activity keeps it. A back callback registered in onCreate handles back presses and
 * decides per attached fragment what happens.
 */
package com.lanretix.android.welsavio.activities.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.autobackup.ui.AutoBackupSettingsFragment;
import app.autobackup.ui.BackupProgressFragment;
import app.contacts.PermissionGroupResolver;

import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import java.util.List;
import com.lanretix.android.welsavio.R;

public class CloudStoreActivity extends ToolbarActivity {

    public static final String TAG = CloudStoreActivity.class.getSimpleName();

    private int storeType = 0;

    /**
     * Starts this screen only when an auto-backup target is configured and the app is not exempt
     * from battery optimizations, and returns true so the caller knows it redirected; otherwise it
     * starts nothing and returns false. The caller's extras are copied, so a "type" key there
     * picks the store type, else onCreate falls back to 0.
     */
    public static boolean launchIfNeeded(Activity activity) {
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(activity);
        boolean hasTarget = preferences.hasAutoBackupTarget();

        if (hasTarget && PermissionGroupResolver.isIgnoringBatteryOptimizations(activity) == false) {
            Intent intent = new Intent(activity, CloudStoreActivity.class);
            intent.putExtras(activity.getIntent());
            if (intent.hasExtra("notification_ignoring_doze") == false) {
                intent.putExtra("ignoring_doze_launch", true);
            }

            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * The "type" argument is put first, so a "type" key inside extras overrides it; null extras
     * are skipped.
     */
    public static Intent createIntent(Context context, int storeType, Bundle extras) {
        Intent intent = new Intent(context, CloudStoreActivity.class);
        intent.putExtra("type", storeType);

        if (extras != null) {
            intent.putExtras(extras);
        }

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarViews views = new ToolbarViews(null, null);
        setToolbarViews(views);
        updateOrientation();

        Bundle extras = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        if (extras != null) {
            storeType = extras.getInt("type", 0);
        }

        setBackEnabled(false);
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Store type 1 swallows back entirely, so the press neither finishes the activity
                // nor reaches any fragment.
                if (storeType == 1) {
                    return; // Do nothing
                }

                // A backup progress fragment only produces a toast, and the settings fragment
                // finishes the activity when isPageShown returns false; any other fragment, or
                // true from isPageShown, leaves the press without effect.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BackupProgressFragment) {
                        // back press for backup progress
                        runOnUiThread(this::showToast);
                    } else if (fragment instanceof AutoBackupSettingsFragment) {
                        // back press for auto backup settings
                        boolean isShowingMainPage = ((AutoBackupSettingsFragment)fragment).isPageShown();
                        if (isShowingMainPage == false) {
                            finish();
                        }
                    }
                }
            }

            private void showToast() {
                Toast.makeText(CloudStoreActivity.this, R.string.share_backup_toast, Toast.LENGTH_SHORT).show();
            }
        });

        // Added only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and a replace here would swap in a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, AutoBackupSettingsFragment.newInstance(storeType),
                    TAG
                )
                .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", storeType);
    }
}
