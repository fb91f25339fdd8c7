package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareBackupActivityTest {

    @Test
    public void sharedDataOpensTheBackupScreenAndBackLeaves() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        share.setClassName(RuntimeEnvironment.getApplication(), ShareBackupActivity.class.getName());

        ShareBackupActivity activity = Robolectric.buildActivity(ShareBackupActivity.class, share).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BackupStartFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
