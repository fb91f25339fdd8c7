/*
 * Holds which backup run a screen shows: storage type, backup type, code and module, with defaults
 * for the enum fields. onCreate reads them from the fragment arguments. onCreateView then
 * overwrites them from saved state, if there is any. onSaveInstanceState writes the same four keys
 * back. Subclasses call super.onCreateView to restore state, then build their own view.
 */
package app.ui.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.preferences.BackupStatus;

public abstract class ExecutionStateFragment extends BaseScreenFragment {
    BackupStatus.StorageType processType = BackupStatus.StorageType.CLOUD;
    BackupStatus.BackupType executeType = BackupStatus.BackupType.MANUAL_BACKUP;
    String code = null;
    ModuleType module = ModuleType.ADDRESS_BOOK;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle args = getArguments();
        if (args != null) {
            restoreState(args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        return null;
    }

    private void restoreState(Bundle args) {
        // Enum.valueOf throws when a key is missing or names no constant, so any bundle passed
        // here must carry all four keys.
        processType = BackupStatus.StorageType.valueOf(args.getString("key_process"));
        executeType = BackupStatus.BackupType.valueOf(args.getString("key_execute"));
        code = args.getString("key_code");
        module = ModuleType.valueOf(args.getString("key_module"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones restoreState reads.
        outState.putString("key_process", processType.name());
        outState.putString("key_execute", executeType.name());
        outState.putString("key_code", code);
        outState.putString("key_module", module.name());
    }
}
