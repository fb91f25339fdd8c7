/*
 * Hosts the backup delete flow. onCreate inflates the layout and places a BackupDeleteFragment in
 * content_frame. onKeyDown lets that fragment consume the back key before default handling.
 * onResume runs the low-memory check each time the screen returns to the foreground.
 */
package com.lanretix.android.welsavio.activities.status;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import app.backupdelete.BackupDeleteFragment;
import app.ui.binding.SimpleRelativeBinding;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.LowMemoryChecker;

import java.util.List;

public class DataDepositDeleteActivityBase extends ToolbarActivity {

	SimpleRelativeBinding binding = null;

	public void showDeleteFragment() {
		Fragment fragment = new BackupDeleteFragment();
		// An empty argument bundle is attached, so the fragment always receives non-null
		// arguments.
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		// The replace targets R.id.content_frame, which only exists once setContentView in
		// onCreate has installed the binding's layout.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.binding = SimpleRelativeBinding.inflate(this.getLayoutInflater());
		this.setContentView(this.binding.getRoot());

		setToolbarViews(new ToolbarViews(null, null));

		updateOrientation();

		// Skipped on recreation so the fragment manager's restored BackupDeleteFragment is kept
		// rather than replaced by a fresh one.
		if (savedInstanceState == null) {
			showDeleteFragment();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			// Each attached BackupDeleteFragment is asked in turn; the first that returns true
			// consumes the key, otherwise the superclass's back handling runs.
			for (Fragment fragment : fragments) {
				if (fragment instanceof BackupDeleteFragment) {
					if (((BackupDeleteFragment) fragment).onBackKeyPressed(keyCode, event)) {
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		LowMemoryChecker.checkAndNotifyLowMemory(this);
	}
}
