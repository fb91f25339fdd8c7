package app.autobackup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.StoreTargetCloudRunningItemView;

import com.lanretix.android.ausdbackup.process.sdbackup.FakeContactsProvider;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.android.welsavio.activities.cloud.CloudStoreActivity;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrSearchSynchronousRequest;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;

import app.backup.modules.ModuleType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The progress screen, bound to the real backup service, runs the backup it starts and moves on to
 * the result screen when the service reports the run complete: opened from the automatic backup
 * settings (backup now) and from the cloud backup start (its rows follow what the modules report).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupProgressFragmentTest {
    @Rule public final TestSupport.Cloud cloud = new TestSupport.Cloud();
    private ServiceController<BackupProcessService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void backupNowEndsOnTheResultScreen() throws Exception {
        BackupProgressFragment fragment = BackupProgressFragment.newInstance(activity(), addressBook());
        show(fragment);
        TestSupport.assertEveryControlShows(host.getWindow().getDecorView());
        finishRun();
    }

    /** Signed in, the service hands the address book module a token: the contact reaches the cloud. */
    @Test
    public void cloudRunShowsTheReportedProgressThenTheResult() throws Exception {
        String token = TestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        ContentValues raw = new ContentValues();
        raw.put("account_name", "Phone");
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        name.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put("data2", "Hanako");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);

        BackupProgressFragment fragment = BackupProgressFragment.newInstanceForCloud(activity(), addressBook());
        StoreTargetCloudRunningItemView row = (StoreTargetCloudRunningItemView) show(fragment).get(0);
        finishRun();
        // The address book reports its run done: the row stops spinning and shows the count the run recorded.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.progressImage).getVisibility());
        assertEquals(app.getString(R.string.postfix_backuped, 1) + "\u3000" + app.getString(R.string.label_uploadFinished),
                ((TextView) row.findViewById(R.id.statusText)).getText().toString());
        assertEquals(1, new BackupAddrSearchSynchronousRequest(token, 30000).run()
                .getResponse().getFileList().size());
    }

    /** The cloud run's result screen, turned with the phone, still closes the screen on back. */
    @Test
    public void theCloudResultKeepsItsBackAfterTheScreenIsRecreated() throws Exception {
        ActivityController<CloudStoreActivity> controller = Robolectric.buildActivity(CloudStoreActivity.class).setup();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        // The settings screen's start has ended: its membership check offers the join page.
        TestSupport.waitFor(() -> fm.findFragmentByTag(AutoBackupSettingsFragment.FRAGMENT_TAG) != null);
        // As the progress screen leaves it: the settings screen stays on the back stack.
        fm.beginTransaction().addToBackStack(null).replace(android.R.id.content,
                PreviewResultFragment.newInstance(5, false, null, null), PreviewResultFragment.TAG).commit();
        fm.executePendingTransactions();
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        CloudStoreActivity activity = controller.get();
        View result = activity.getSupportFragmentManager().findFragmentByTag(PreviewResultFragment.TAG).getView();
        result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue("the screen stayed open", activity.isFinishing());
    }

    private CloudStoreActivity host;

    private CloudStoreActivity activity() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(BackupProcessService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackupProcessService.class), service.get().onBind(null));
        host = Robolectric.buildActivity(CloudStoreActivity.class).setup().get();
        return host;
    }

    private static BRTargetFileInfo addressBook() {
        BRTargetFileInfo info = new BRTargetFileInfo();
        info.addType(ModuleType.ADDRESS_BOOK);
        info.putInfo(ModuleType.ADDRESS_BOOK, new BRHistoryInfo(100, 1));
        return info;
    }

    /** Shows the screen; the rows it shows. */
    private List<View> show(BackupProgressFragment fragment) {
        FragmentManager fm = host.getSupportFragmentManager();
        // As the settings screen opens it: the screen it replaces stays on the back stack.
        fm.beginTransaction().addToBackStack(null).replace(android.R.id.content, fragment, BackupProgressFragment.TAG).commit();
        fm.executePendingTransactions();
        ShadowLooper.idleMainLooper();
        List<View> shown = new ArrayList<>();
        collectRows(fragment.getView(), shown);
        return shown;
    }

    /** Runs the backup the screen started and waits for the result screen. */
    private void finishRun() throws Exception {
        FragmentManager fm = host.getSupportFragmentManager();
        // Robolectric only records startService: the started backup is handed to the service.
        Intent start = null;
        for (Intent started : shadowOf((Application) RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if ("com.lanretix.android.datadefend.service.ACTION_PROCESS_START".equals(started.getAction())) {
                start = started;
            }
        }
        assertNotNull("the screen started no backup", start);
        service.get().onStartCommand(start, 0, 1);
        TestSupport.waitFor(() -> fm.findFragmentByTag(PreviewResultFragment.TAG) != null);
        assertNotNull("no result screen", fm.findFragmentByTag(PreviewResultFragment.TAG));
    }

    private static void collectRows(View view, List<View> rows) {
        if (view instanceof StoreTargetCloudRunningItemView) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

}
