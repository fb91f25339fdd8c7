/*
 * Tests the backup-now path of the automatic backup settings screen inside a CloudStoreActivity.
 * One test lets the membership check run and expects the join screen. The other two skip past that
 * check by calling proceedBackupStep(0) directly at a chosen battery level. The battery is
 * injected as a sticky ACTION_BATTERY_CHANGED broadcast and Wi-Fi through the ConnectivityManager
 * shadow, both before the activity is built. StorageLinkageReceiver keeps battery values in static
 * fields, so setUp saves them and tearDown writes them back, keeping one test's battery from
 * leaking into the next.
 */
package app.autobackup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.backupmode.StorageLinkageReceiver;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.cloud.CloudStoreActivity;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Backup now on the automatic backup settings screen is for members: the server stand-in's "not
 * member" sends a signed-in user to the join screen (which only leaves the screen) with the control
 * off. So the battery rule is run from the chain's public first step, the one the control calls:
 * DeviceAvailability.isAvailable reports a LOW battery.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupBackupNowTest {
    /**
     * These are static field names of StorageLinkageReceiver, read and written by reflection.
     * Renaming one there fails at run time here, not at compile time.
     */
    private static final String[] BATTERY_FIELDS = {"batteryStatus", "batteryLevel", "batteryState"};
    /**
     * Holds one saved value per name, in the same index order as BATTERY_FIELDS.
     */
    private final int[] savedBattery = new int[BATTERY_FIELDS.length];
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < BATTERY_FIELDS.length; i++) {
            // The value is assigned into an int array, so each field must unbox to int.
            savedBattery[i] = ReflectionHelpers.getStaticField(StorageLinkageReceiver.class, BATTERY_FIELDS[i]);
        }
    }

    @After
    public void tearDown() throws Exception {
        for (int i = 0; i < BATTERY_FIELDS.length; i++) {
            // This runs after every test, including failed ones, because it is in @After.
            ReflectionHelpers.setStaticField(StorageLinkageReceiver.class, BATTERY_FIELDS[i], savedBattery[i]);
        }
    }

    @Test
    public void nonMemberIsSentToJoinWithBackupNowOff() throws Exception {
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(RuntimeEnvironment.getApplication());
        // A target is switched on first, so that hasAutoBackupTarget returning false below shows
        // the screen turned it off.
        preferences.setAutoBackupTargetEnabled(BackupTarget.ADDRESS_BOOK, true);
        CloudStoreActivity activity = Robolectric.buildActivity(CloudStoreActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The membership check finishes later, so waitFor polls until a fragment holds the
        // settings tag. For a non-member that fragment is the join screen.
        TestSupport.waitFor(() -> fm.findFragmentByTag(AutoBackupSettingsFragment.FRAGMENT_TAG) != null);
        Fragment join = fm.findFragmentByTag(AutoBackupSettingsFragment.FRAGMENT_TAG);
        assertTrue("no join screen", join instanceof SmartPassJoinFragment);
        assertFalse("auto backup left on", preferences.hasAutoBackupTarget());
        // action_text_2 is treated as the backup-now control and must be disabled.
        assertFalse("backup now usable", activity.findViewById(R.id.action_text_2).isEnabled());
    }

    @Test
    public void healthyBatteryReachesTheProgressScreen() throws Exception {
        // Level 90 of scale 100, discharging, over Wi-Fi: the battery rule lets the backup
        // through.
        FragmentManager fm = backupNowWithBattery(90);
        assertTrue("no progress screen", fm.findFragmentByTag(BackupProgressFragment.TAG) instanceof BackupProgressFragment);
    }

    @Test
    public void lowBatteryShowsTheRestrictedDialogAndStartsNothing() throws Exception {
        // Level 10 of 100 is low enough for the rule to refuse the backup.
        FragmentManager fm = backupNowWithBattery(10);
        Fragment dialog = fm.findFragmentByTag(MessageDialogFragment3.TAG);
        assertNotNull("no restricted dialog", dialog);
        // The dialog carries its message as a resource id under "messageRes" in its arguments.
        assertEquals(R.string.auto_backup_settings_dialog_message, dialog.getArguments().getInt("messageRes"));
        // instanceof is false on null, so this also passes when no progress fragment exists.
        assertFalse("backup started", fm.findFragmentByTag(BackupProgressFragment.TAG) instanceof BackupProgressFragment);
    }

    /** Runs the backup-now chain from its first step on the battery (percent, discharging) given, over Wi-Fi. */
    private FragmentManager backupNowWithBattery(int level) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is sticky, so receivers that register later, while the activity starts,
        // still get it. Level 90 with scale 100 means 90 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Reports a connected Wi-Fi network, so only the battery differs between the two battery
        // tests.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        CloudStoreActivity activity = Robolectric.buildActivity(CloudStoreActivity.class).setup().get();
        // Runs the work posted on the main looper during setup before the fragment is looked up.
        ShadowLooper.idleMainLooper();
        FragmentManager fm = activity.getSupportFragmentManager();
        ((AutoBackupSettingsFragment) fm.findFragmentByTag(CloudStoreActivity.TAG)).proceedBackupStep(0);
        // Commits the fragments added by the step, then drains the looper, so the progress screen
        // or the dialog is in the manager when the caller checks.
        fm.executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return fm;
    }
}
