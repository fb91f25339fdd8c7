/*
 * Hosts the media-selection screen. On a fresh start it resets the preferences so photos and
 * videos are both shown, then adds MediaSelectFragment as the root content. The back key is routed
 * by the topmost recognized fragment in the fragment manager.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.autobackup.ui.BackupProgressFragment;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.preferences.AppPreferenceManager;

import java.util.List;

public class DeviceBrowseActivity extends ToolbarActivity {

    /**
     * Clears every preference, turns photos and videos back on, and then persists the result with
     * save.
     */
    private void resetPreferences() {
        final AppPreferenceManager prekmerences = AppPreferenceManager.getInstance(this);
        prekmerences.reset();
        prekmerences.setShowPhotos(true);
        prekmerences.setShowVideos(true);
        prekmerences.save();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Scans from the end of the fragment list backwards, so the most recently added matching
        // fragment decides; a backup progress screen blocks back with a toast.
        for (int i = fragments.size() -1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BackupProgressFragment) {
                Toast.makeText(this, R.string.move_page_back_warning, Toast.LENGTH_SHORT).show();
                return;
            }
            // The root fragment was added with addToBackStack, so the default back would pop it
            // and leave empty content; finishing the activity avoids that.
            if (fragment instanceof MediaSelectFragment) {
                finish();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarViews(new ToolbarViews(null, null));

        updateOrientation();

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it; the preferences are also reset only on a fresh start.
        if (savedInstanceState == null) {
            resetPreferences();

            MediaSelectFragment fragment = new MediaSelectFragment();
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.add(android.R.id.content, fragment, MediaSelectFragment.FRAGMENT_TAG);
            tx.addToBackStack(MediaSelectFragment.FRAGMENT_TAG);
            tx.commit();
        }
        setBackEnabled(false);
    }
}
