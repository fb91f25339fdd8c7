/*
 * Exposes a screen fragment helper alongside the FragmentHost contract.
 */
package com.lanretix.android.welsavio.commons;

import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;

public interface ActivityProvider extends FragmentHost {

    BaseScreenFragment getActivityHelper();

}
