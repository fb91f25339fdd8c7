/*
 * Hosts the cloud trash list. onCreate restores or reads a database hash, falling back to the
 * activity's hash code, and adds CloudTrashListFragment under the tag Trash only on first
 * creation. Fragments get the hash through getDbHash and a TrashMediaCallback through
 * getMediaCallback. The callback looks up a fragment by tag and passes the returned media to it
 * when that fragment is a BaseTrashListFragment.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.binding.RelativeRootBinding;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.activities.datamove.data.CloudTrashMedia;
import com.lanretix.android.welsavio.commons.DebugLog;

public class CloudTrashActivity extends CloudTrashBaseActivity {
    private String dbHash = null;
    private TrashMediaCallback mediaCallback = null;

    /**
     * The extra is left out for a null hash, which makes onCreate use createFallbackHash instead.
     */
    public static Intent createIntent(Context context, String dbHash) {
        final Intent intent = new Intent(context, CloudTrashActivity.class);
        if (dbHash != null) {
            intent.putExtra("extra_key_hash", dbHash);
        }
        return intent;
    }

    /**
     * Lets code that holds only the callback route a trash media item back to the fragment
     * registered under a given tag.
     */
    interface TrashMediaCallback {
        void onTrashMedia(String tag, CloudTrashMedia media);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mediaCallback is set on every creation, and dbHash is restored before fragments are
        // recreated.
        mediaCallback = this::notifyTrashMedia;
        if (savedInstanceState != null) {
            dbHash = savedInstanceState.getString("extra_key_hash");
        }
        super.onCreate(savedInstanceState);

        setContentView(RelativeRootBinding.inflate(getLayoutInflater()).getRoot());
        setToolbarViews(new ToolbarActivity.ToolbarViews(null, null));
        updateOrientation();

        // dbHash is read from the intent only on first creation. It is saved, so it survives
        // recreation.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            dbHash = intent.hasExtra("extra_key_hash") ? intent.getStringExtra("extra_key_hash")
                    : createFallbackHash();
            DebugLog.debug("mDBHash = " + dbHash);

            final CloudTrashListFragment fragment;
            fragment = new CloudTrashListFragment();

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Registered as Trash, the tag a caller passes to the media callback to reach this
            // list.
            transaction.replace(R.id.container, fragment, "Trash");
            transaction.commit();
        }
    }

    private void notifyTrashMedia(String tag, CloudTrashMedia media) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        // Tags that are missing or belong to another fragment type are ignored.
        if (fragment instanceof BaseTrashListFragment) {
            ((BaseTrashListFragment) fragment).onMediaReturned(media);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_key_hash", dbHash);
    }

    @Override
    public String getDbHash() {
        return dbHash;
    }

    public String createFallbackHash() {
        // Decimal string of this instance's hash code, so 12345 becomes "12345". The result is
        // saved with the state, so recreation keeps the first value instead of computing a new
        // one.
        return hashCode() + "";
    }

    public TrashMediaCallback getMediaCallback() {
        return mediaCallback;
    }
}
