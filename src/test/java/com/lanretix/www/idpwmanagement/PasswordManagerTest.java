/*
 * Robolectric tests that drive the ID/password manager screen by screen through view taps,
 * checking what each step shows or stores. setUp readies the keychain and tearDown resets the
 * singletons, so every test starts from a fresh init. openManager launches the account list
 * through the keychain manager, passes the authentication screen by handing its result back, and
 * waits for the rows to load. next then checks which screen each tap started and brings that
 * screen up. type and tapMenu fill fields and pick menu items. The tests check views,
 * AccountDatabase rows, preferences or the exported CSV file.
 */
package com.lanretix.www.idpwmanagement;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.TestSupport;
import com.lanretix.pdt.AuKeyChainManager;
import com.lanretix.pdt.PdtResponse;
import com.lanretix.pdt.PdtResponseListener;
import com.lanretix.www.idpwmanagement.view.IDPWAccountListActivity;
import com.lanretix.www.idpwmanagement.view.IDPWAuthenticationActivity;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountAddActivity;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountDetailActivity;
import com.lanretix.www.idpwmanagement.view.detail.IDPWAccountEditActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWAuthenticationConfigActivity;
import com.lanretix.www.idpwmanagement.view.option.IDPWCSVDataExportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import account.storage.AccountCursor;
import account.storage.AccountDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ID/password manager as a person uses it, opened the way the top screen opens it
 * (AuKeyChainManager.startPasswordManagementActivity), every step a tap on the screen's views.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordManagerTest {
    @Rule public final TestSupport.Settled settled = new TestSupport.Settled();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The application context is shared by the database, preferences and system-service
        // lookups below, so what the screens write is what the assertions read.
        context = RuntimeEnvironment.getApplication();
        // The keychain must be initialized before openManager's start call. tearDown's reset
        // discards it again.
        IdpwTestSupport.initKeychain(context);
    }

    /**
     * The manager opened here is never closed, so the process-wide keychain manager still holds its
     * command in progress and would refuse a later test's init or migration ("ERR_COMMAND_IN_PROGRESS"):
     * the singletons go.
     */
    @After
    public void tearDown() throws Exception {
        IdpwTestSupport.resetSingletons();
    }

    /** Opens the manager from a host screen and lets its load finish; the lock is off, so the check passes. */
    private IDPWAccountListActivity openManager() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The callbacks are left empty because the test follows the intent the manager starts on
        // the host, not the listener.
        AuKeyChainManager.getInstance().startPasswordManagementActivity(host, null, new PdtResponseListener() {
            @Override
            public void onResult(PdtResponse response) {
            }

            @Override
            public void onResponse(PdtResponse response) {
            }
        });
        // getNextStartedActivity consumes the intent, so the list is built from the exact launch
        // the manager asked for.
        Intent intent = shadowOf(host).getNextStartedActivity();
        IDPWAccountListActivity list = Robolectric.buildActivity(IDPWAccountListActivity.class, intent).setup().get();
        // The list starts the authentication screen on create. That screen's own result code is
        // fed back to the list as if it had finished.
        Activity auth = next(list, IDPWAuthenticationActivity.class);
        shadowOf(list).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), null);
        ListView rows = list.findViewById(R.id.listView);
        // The rows load off the main thread and the adapter is set only when they arrive, so
        // waitFor polls until then.
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        return list;
    }

    /** The screen the given one started, shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means the tap started nothing. The message names the screen that was
        // expected.
        assertNotNull(type.getSimpleName() + " must be started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each form field is a compound view whose inner EditText always has the same id, so the
     * lookup is scoped to the field first.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field).findViewById(R.id.custom_edit_text_input)).setText(text);
    }

    /** Opens the list's menu with its button and taps the item of the given title. */
    private static void tapMenu(IDPWAccountListActivity list, int title) {
        list.findViewById(R.id.optionsButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with findItem(title), which looks items up by id. The
        // menu's items must therefore carry their title's string resource id as their item id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(title));
    }

    @Test
    public void accountIsAddedAndListed() throws Exception {
        IDPWAccountListActivity list = openManager();
        list.findViewById(R.id.account_add_button).performClick();
        IDPWAccountAddActivity add = next(list, IDPWAccountAddActivity.class);
        ListView services = add.findViewById(R.id.service_list);
        // Robolectric builds no row views by itself, and performItemClick needs them.
        shadowOf(services).populateItems();
        // Position 1 of the service list is the service the new account is made for. Its logo must
        // decode to a bitmap on the edit screen.
        assertTrue(shadowOf(services).performItemClick(1));
        IDPWAccountEditActivity edit = next(add, IDPWAccountEditActivity.class);
        assertNotNull(((BitmapDrawable) ((ImageView) edit.findViewById(R.id.service_logo)).getDrawable()).getBitmap());

        // The login ID is required: saving without it is refused.
        type(edit, R.id.password_edit, "secret1");
        edit.findViewById(R.id.save_button).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.account_edit).findViewById(R.id.custom_edit_text_error_text).getVisibility());
        assertNull(shadowOf(edit).getNextStartedActivity());
        // The count comes back as a string, and "0" confirms the refused save wrote nothing.
        assertEquals("0", AccountDatabase.getInstance(context).getAccountCount(IdpwTestSupport.AU_ID));

        type(edit, R.id.account_edit, "alice");
        edit.findViewById(R.id.save_button).performClick();
        // A successful save starts a new list screen rather than returning to the old one. Its
        // rows load asynchronously like the first list's.
        IDPWAccountListActivity listed = next(edit, IDPWAccountListActivity.class);
        ListView rows = listed.findViewById(R.id.listView);
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void accountIsOpenedAndEdited() throws Exception {
        // The account is stored directly, bypassing the add screens. Its only row is position 0.
        IdpwTestSupport.storeAccount(context, "alice", "secret1", "");
        IDPWAccountListActivity list = openManager();
        ListView rows = list.findViewById(R.id.listView);
        shadowOf(rows).populateItems();
        assertTrue(shadowOf(rows).performItemClick(0));
        IDPWAccountDetailActivity detail = next(list, IDPWAccountDetailActivity.class);
        assertEquals("alice", ((TextView) detail.findViewById(R.id.login_id)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.service_logo)).getDrawable()).getBitmap());

        detail.findViewById(R.id.toolbar_right_button).performClick();
        IDPWAccountEditActivity edit = next(detail, IDPWAccountEditActivity.class);
        type(edit, R.id.password_edit, "secret2");
        // An edit screen opened from a detail screen saves with btn_account_edit_save, not the
        // save_button used when adding.
        edit.findViewById(R.id.btn_account_edit_save).performClick();
        next(edit, IDPWAccountListActivity.class);
        // The cursor reads the stored account back. getPassword needs the context, and the cursor
        // is closed once read.
        AccountCursor stored = AccountDatabase.getInstance(context).getAccountCursor(IdpwTestSupport.AU_ID);
        assertTrue(stored.moveToNext());
        assertEquals("secret2", stored.getPassword(context));
        stored.close();
    }

    /** With the lock on, a detail screen brought back from the background shows nothing until the lock is passed. */
    @Test
    public void detailIsHiddenUntilUnlocked() throws Exception {
        IdpwTestSupport.storeAccount(context, "alice", "secret1", "");
        ListView rows = openManager().findViewById(R.id.listView);
        shadowOf(rows).populateItems();
        assertTrue(shadowOf(rows).performItemClick(0));
        Intent open = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        // The detail screen is kept as a controller so the test can drive it through background
        // and foreground.
        ActivityController<IDPWAccountDetailActivity> screen = Robolectric.buildActivity(IDPWAccountDetailActivity.class, open).setup();
        // The lock is turned on only after the detail screen is up. commit writes the preference
        // synchronously, so the restart below already sees it.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        context.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("authentication_setting_enabled", true).commit();
        // Stopping and restarting stands for leaving the app and coming back. The content must be
        // hidden as soon as resume returns.
        IDPWAccountDetailActivity detail = screen.pause().stop().restart().resume().get();
        View content = detail.findViewById(R.id.detail_content);
        assertEquals(View.GONE, content.getVisibility());
        // The start of the authentication screen is posted, so the looper is idled before looking
        // for it.
        ShadowLooper.idleMainLooper();
        Intent lock = shadowOf(detail).getNextStartedActivity();
        assertEquals(IDPWAuthenticationActivity.class.getName(), lock.getComponent().getClassName());
        // Pausing, delivering RESULT_OK and resuming follows the order Android uses to hand a
        // result to a paused screen.
        screen.pause();
        shadowOf(detail).receiveResult(lock, Activity.RESULT_OK, null);
        screen.resume();
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void csvIsExported() throws Exception {
        IdpwTestSupport.storeAccount(context, "alice", "secret1", "note");
        IDPWAccountListActivity list = openManager();
        tapMenu(list, R.string.menuCsvDataExport);
        IDPWCSVDataExportActivity export = next(list, IDPWCSVDataExportActivity.class);
        export.findViewById(R.id.csv_export_send_button).performClick();
        // waitDialog is cleared when the export finishes. Only after that is the chooser started,
        // on the main looper.
        TestSupport.waitFor(() -> export.waitDialog == null);
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(export).getNextStartedActivity();
        // The chooser wraps the send intent, and the send intent carries the file's content Uri in
        // EXTRA_STREAM.
        Uri csv = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = new FileInputStream(context.getContentResolver().openFileDescriptor(csv, "r").getFileDescriptor())) {
            // One quoted line per account, in Shift-JIS. The service name and URL columns do not
            // come from storeAccount's arguments, while the fourth argument ends up in the last
            // column.
            assertEquals("\"Example\",\"alice\",\"secret1\",\"https://shop.example/login\",\"note\"\n",
                    new String(in.readAllBytes(), Charset.forName("Shift-JIS")));
        }
    }

    /** A key pressed while no export runs leaves back working. */
    @Test
    public void backLeavesCsvExportAfterAKey() throws Exception {
        IdpwTestSupport.storeAccount(context, "alice", "secret1", "");
        IDPWAccountListActivity list = openManager();
        tapMenu(list, R.string.menuCsvDataExport);
        IDPWCSVDataExportActivity export = next(list, IDPWCSVDataExportActivity.class);
        // A full press and release of an unrelated key comes before back, which must still finish
        // the screen.
        export.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        export.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        export.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(export.isFinishing());
    }

    @Test
    public void lockIsSet() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A secure keyguard with biometrics unavailable makes the config screen offer the
        // screen-lock group.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        IDPWAccountListActivity list = openManager();
        tapMenu(list, R.string.menuAuthenticationConfig);
        IDPWAuthenticationConfigActivity config = next(list, IDPWAuthenticationConfigActivity.class);
        // The phone has a screen lock and no fingerprint or face: the screen-lock group shows.
        assertEquals(View.VISIBLE, config.findViewById(R.id.lock_content).getVisibility());
        config.findViewById(R.id.go_disable).performClick();
        // The default is false, so a missing key fails the check. Only the go_disable tap can have
        // stored true.
        assertTrue(context.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE)
                .getBoolean("authentication_setting_enabled", false));
    }
}
