/*
 * Shows an error screen for a backup or restore process. The static launcher packs the storage
 * type, process type, code and module into intent extras. onCreate reads the module back, picks
 * one of three fragments by it and passes the whole extras bundle to that fragment as its
 * arguments. The toolbar's back button finishes the activity.
 */
package com.lanretix.android.welsavio.activities.commons.processerror;

import app.backup.modules.ModuleType;
import app.ui.binding.FrameContainerBinding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.backup.BackupListFragment;
import errors.MediaErrorFragment;
import errors.ProcessErrorFragment;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

public class ProcessErrorActivity extends ToolbarActivity implements DataDefenderToolbar.ToolbarListener {

    private static final String TAG = ProcessErrorActivity.class.getSimpleName();

    /**
     * Enums travel as their name() strings, and onCreate turns key_module back with
     * ModuleType.valueOf, so these keys must match the ones read there and in the fragments.
     */
    public static void startActivity(Activity activity, BackupStatus.StorageType type, BackupStatus.BackupType process, String code, ModuleType module) {
        Intent newIntent = new Intent(activity, ProcessErrorActivity.class);
        newIntent.putExtra("key_process", type.name());
        newIntent.putExtra("key_execute", process.name());
        newIntent.putExtra("key_code", code);
        newIntent.putExtra("key_module", module.name());
        activity.startActivity(newIntent);
    }

    FrameContainerBinding binding = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = FrameContainerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbarViews(new ToolbarViews(binding.footer.getRoot(), null));
        updateOrientation();

        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        // Without extras there is no module to choose by, so the activity closes before any view
        // work depends on it.
        if (bundle == null) {
            finish();
            return;
        }
        // A missing key_module gives valueOf a null name, which throws NullPointerException, and
        // an unknown name throws IllegalArgumentException.
        ModuleType moduleType = ModuleType.valueOf(bundle.getString("key_module"));

        DataDefenderToolbar toolbar = getToolbar();
        // Without a toolbar the method returns before any fragment is added, so the container
        // stays empty.
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(R.string.common_gnavi_backup);
        toolbar.setOnToolbarListener(this);
        toolbar.setRefreshButtonVisible(false);

        FragmentManager manager = getSupportFragmentManager();

        Fragment fragment;
        // ADDRESS_BOOK gets the backup list, and IMAGE and VIDEO share the media error screen;
        // every other module gets the generic process error fragment.
        if (ModuleType.ADDRESS_BOOK.equals(moduleType)) {
            fragment = new BackupListFragment();

        } else if (ModuleType.IMAGE.equals(moduleType) || ModuleType.VIDEO.equals(moduleType)) {
            fragment = new MediaErrorFragment();

        } else {
            fragment = new ProcessErrorFragment();
        }

        final FragmentTransaction transaction;
        transaction = manager.beginTransaction();
        // The fragment receives the activity's own extras, so it reads key_process, key_execute
        // and key_code with the same keys startActivity wrote.
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment, TAG);
        transaction.commit();
    }

    @Override
    public void onToolbarButtonClicked(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            finish();
        }
    }
}
