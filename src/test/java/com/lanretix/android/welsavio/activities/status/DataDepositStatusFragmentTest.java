/*
 * Opens TopActivity on its deposit tab in two states. For a non-member, the fragment under tag "a"
 * must be a SmartPassJoinFragment with au_member false, and the auto-backup targets switched on
 * beforehand must be off. A click on the prompt's first view must then finish the activity. For a
 * member with uploads made by AuiHistoryActivityTest.upload, addressBookCount reads the count
 * label of the address-book row. Each test keeps its controller in a field so tearDown can pause,
 * stop and destroy the activity.
 */
package com.lanretix.android.welsavio.activities.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.aui.history.AuiHistoryActivityTest;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The top screen's deposit tab is for members: the stand-in's non-member gets the join prompt
 * (the contract is a fallback one, so auto backups are switched off), and closing it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDepositStatusFragmentTest {
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    /** Destroyed after the test, so its fragments leave the app's static event buses. */
    private ActivityController<TopActivity> controller;

    @After
    public void tearDown() {
        // Null when a test failed before building the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void nonMemberGetsTheJoinPromptAndClosingItLeaves() throws Exception {
        TestSupport.signIn();
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Every target is switched on first, so the later assertion shows that opening the deposit
        // tab switched them off.
        preferences.setAllAutoBackupTargets(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)
                .putExtra("NAV_TYPE", TopActivity.NavType.deposit);
        controller = Robolectric.buildActivity(TopActivity.class, intent).setup();
        TopActivity activity = controller.get();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Polls until the fragment under tag "a" is a SmartPassJoinFragment, not merely until
        // something holds the tag.
        TestSupport.waitFor(() -> manager.findFragmentByTag("a") instanceof SmartPassJoinFragment);
        Fragment join = manager.findFragmentByTag("a");
        assertNotNull("no join prompt", join);
        assertTrue(join instanceof SmartPassJoinFragment);
        assertFalse(join.requireArguments().getBoolean("au_member"));
        assertFalse("auto backup left on for a fallback contract", preferences.hasAutoBackupTarget());

        // The looper is idled after the click so work the click posts runs before isFinishing is
        // read.
        join.requireView().findViewById(R.id.first).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("closing the prompt did not leave", activity.isFinishing());
    }

    /** A member's address-book row counts the contacts its backup holds, not the uploads. */
    @Test
    public void addressBookRowCountsTheBackedUpContacts() throws Exception {
        cloud.server.setMember(true);
        AuiHistoryActivityTest.upload(2);
        controller = Robolectric.buildActivity(TopActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TopActivity.class).putExtra("NAV_TYPE", TopActivity.NavType.deposit)).setup();
        // The pattern .*[1-9] waits for the label to end in a non-zero digit, so a label still at
        // 0 while loading is not taken as the answer. For example, "Select target subdata count:
        // 2" matches and "...: 0" does not.
        TestSupport.waitFor(() -> addressBookCount(controller.get()).matches(".*[1-9]"));
        assertEquals("Select target subdata count: 2", addressBookCount(controller.get()));
    }

    /**
     * Looks only at DataDepositStatusFragment instances whose binding is set. It scans rowFour's
     * children for the StoreTargetSelectItemView whose target is ADDRESS_BOOK and returns the text
     * of the first child of its countLayout. Returns "" while the fragment, binding or row is
     * missing, and "" never matches the wait's pattern.
     */
    private static String addressBookCount(TopActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DataDepositStatusFragment screen && screen.binding != null) {
                for (int i = 0; i < screen.binding.rowFour.getChildCount(); i++) {
                    if (screen.binding.rowFour.getChildAt(i) instanceof StoreTargetSelectItemView row
                            && row.getTarget() == BackupTarget.ADDRESS_BOOK) {
                        return ((TextView) ((ViewGroup) row.findViewById(R.id.countLayout)).getChildAt(0)).getText().toString();
                    }
                }
            }
        }
        return "";
    }
}
