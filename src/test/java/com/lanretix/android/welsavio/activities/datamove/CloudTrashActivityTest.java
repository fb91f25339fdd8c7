package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudTrashActivityTest {

    @Test
    public void trashOpensItsListForTheAccount() {
        Intent intent = CloudTrashActivity.createIntent(RuntimeEnvironment.getApplication(), "account1");
        CloudTrashActivity activity = Robolectric.buildActivity(CloudTrashActivity.class, intent).setup().get();

        boolean listShown = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            listShown |= fragment instanceof CloudTrashListFragment;
        }
        assertTrue(listShown);
    }
}
