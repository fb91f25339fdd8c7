/*
 * Shows the backup device list: createIntent builds the launch intent, and onCreate sets up the
 * toolbar and orientation, then puts a BackupDeviceListFragment into the activity's root content
 * view.
 */
package com.lanretix.android.welsavio.activities.status;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.backupdelete.BackupDeviceListFragment;

import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.DebugLog;

public class DataDepositConfirmSelectDeviceActivity extends ToolbarActivity {

	static Intent createIntent(Context context) {
		return new Intent(context, DataDepositConfirmSelectDeviceActivity.class);
	}

	private void showSelectDeviceFragment() {
		Fragment fragment = BackupDeviceListFragment.newInstance();

		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment)
				.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.debug("savedInstanceState:" + savedInstanceState);

		super.onCreate(savedInstanceState);

		setToolbarViews(new ToolbarViews(null, null));

		updateOrientation();

		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and replacing it would throw away its saved state.
		if (savedInstanceState == null) {
			showSelectDeviceFragment();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
