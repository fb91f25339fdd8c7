/*
 * Base for data-move screens that ignores token results and routes back navigation through the
 * fragment back stack before finishing.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.activities.commons.AccountRequestFragment;

public abstract class DataMoveBaseActivity extends AccountRequestFragment {
    @Override
    protected void onTokenReady(String token, int tokenExpiresAt, Bundle result) {

    }

    @Override
    protected void goBack() {
        FragmentManager manager = getFragmentManagerSafely();
        if (manager == null) {
            return;
        }
        // The activity finishes only when getBackStackEntryCount() is zero.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finishActivity();
        }
    }

    protected boolean handleBack() {
        // A detached fragment reports back as unhandled so the caller can fall back to its
        // default; otherwise goBack pops or finishes and back counts as handled.
        if (getActivity() == null) {
            return false;
        }

        goBack();
        return true;
    }
}
