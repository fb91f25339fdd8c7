/*
 * Shows a scrolling list of backup process results, one row per result with its error info text.
 * onCreateView builds a BackupListAdapter, routes row binding through bindErrorInfo, and loads the
 * cursor for the code and module that ExecutionStateFragment restored. onDestroyView detaches that
 * cursor from the adapter again and closes it, so the cursor lives only as long as the view.
 */
package app.ui.backup;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.StorageUtils;
import app.ui.binding.RecyclerListBinding2;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;

public class BackupListFragment extends ExecutionStateFragment {

    RecyclerListBinding2 binding = null;

    /**
     * {@link BackupListAdapter.RowBinder} callback that shows the row's error data info.
     */
    private void bindErrorInfo(Cursor cursor, TextView view) {
        // Rows are skipped while the fragment is detached from its activity. A missing
        // error_data_info column or a read failure is only logged, and the text is left as it was.
        if (getActivity() != null) {
            try {
                view.setText(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(
                                        "error_data_info")));
            } catch (Throwable e) {
                DebugLog.logException(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var activity = getActivity();
        if (activity == null) {
            return null;
        }
        binding = RecyclerListBinding2.inflate(inflater, container, false);
        final RecyclerView view = binding.getRoot();

        // The adapter starts without a cursor, so its listener is set before any row can be bound.
        final var adapter = new BackupListAdapter(activity, null);
        adapter.setListener(this::bindErrorInfo);
        view.setAdapter(adapter);
        view.setLayoutManager(new LinearLayoutManager(activity));

        Cursor cursor = CloudBackupPrefs.getInstance(activity).queryProcessResults(code, module);
        // swapCursor returns the adapter's previous cursor, which is null here, and that cursor is
        // closed.
        StorageUtils.closeCursor(adapter.swapCursor(cursor));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The instanceof check is false when the adapter is unset or of another type, and then the
        // cursor is not closed.
        if (binding != null && binding.getRoot().getAdapter() instanceof BackupListAdapter) {
            StorageUtils.closeCursor(((BackupListAdapter) binding.getRoot().getAdapter()).swapCursor(null));
        }
        binding = null;
    }
}
