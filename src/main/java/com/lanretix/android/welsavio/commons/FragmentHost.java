package com.lanretix.android.welsavio.commons;

/**
 * A ContextProvider that also offers getSupportFragmentManager.
 */
public interface FragmentHost extends ContextProvider {
    androidx.fragment.app.h_2 getSupportFragmentManager();
}
