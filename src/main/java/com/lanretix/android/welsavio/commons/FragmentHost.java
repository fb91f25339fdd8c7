package com.lanretix.android.welsavio.commons;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A ContextProvider that also offers getSupportFragmentManager.
 */
public interface FragmentHost extends ContextProvider {
    /** An activity answers with its own manager; a fragment with its activity's. */
    default FragmentManager getSupportFragmentManager() {
        FragmentActivity activity = getActivity();
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    /** Fragments answer with their own getActivity(); an activity host is its own activity. */
    default FragmentActivity getActivity() {
        Context context = asContext();
        return context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }

    default FragmentActivity getHostActivity() {
        return getActivity();
    }
}
