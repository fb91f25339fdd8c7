/*
 * Saves accounts through AccountRegistrar.saveAccount and checks the results in AccountDatabase:
 * listing and reading back, editing by identifier, CSV export, the stored password not appearing
 * as plain text, and refusal of an unknown service. Before each test the database singleton is
 * cleared by reflection, and a master with one service named "Example" is imported. The saves name
 * that service, and the unknown-service test shows that a name missing from the master is refused.
 */
package app.autofill;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import account.storage.AccountCursor;
import account.storage.AccountDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountStorageTest {
    /**
     * All rows in these tests belong to this one auID.
     */
    private static final String AU_ID = "au-alias-1";
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A fresh database for each test: the singleton keeps the first context's helper.
        ReflectionHelpers.setStaticField(AccountDatabase.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        // The service master the keychain's init imports: one service, "Example".
        File master = new File(context.getFilesDir(), "service_master.json");
        try (FileOutputStream out = new FileOutputStream(master)) {
            out.write(("{\"version\":\"1\",\"services\":[{\"service_id\":\"SVC0001\",\"service_name\":\"Example\","
                    + "\"fix_login_url\":\"https://shop.example/login\",\"init_list_flag\":\"true\",\"version\":\"1\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The import must follow the singleton reset, so it goes into the fresh instance.
        AccountDatabase.getInstance(context).importServiceMaster(context, master.getPath());
    }

    /**
     * Saves a new account, with a null identifier, for the service "Example", passing the id twice
     * as the argument list asks. A failed save stops the test here.
     */
    private void store(String id, String password, String note) {
        assertTrue(AccountRegistrar.saveAccount(context, AU_ID, null, "Example", id, password, "", note,
                false, false, id, null, false));
    }

    @Test
    public void storedAccountIsListedEditedAndExportedAsCsv() throws Exception {
        store("alice", "secret1", "first note");

        AccountCursor listed = AccountDatabase.getInstance(context).getAccountCursor(AU_ID);
        assertTrue(listed.moveToNext());
        // The identifier is kept so the edit below can target this row. The CSV holding a single
        // line then shows the edit replaced the row instead of adding one.
        String identifier = listed.getIdentifier();
        assertEquals("alice", listed.getAccount());
        // getPassword takes the context and must return the plain text, although the column itself
        // is not plain text (see the test below).
        assertEquals("secret1", listed.getPassword(context));
        assertFalse(listed.moveToNext());
        listed.close();

        // Edited the way the edit screen saves: same identifier, new password.
        assertTrue(AccountRegistrar.saveAccount(context, AU_ID, identifier, "Example", "alice",
                "secret2", "", "first note", false, false, "alice", "SVC0001", false));

        File csv = IdpwFileUtil.exportCsv(context, AU_ID);
        assertNotNull(csv);
        // The export is read as Shift-JIS. The expected line is ASCII, so any other content shows
        // up as a different string.
        String text = new String(Files.readAllBytes(csv.toPath()), Charset.forName("Shift-JIS"));
        // A service-master account without its own URL exports the service's fixed login URL.
        assertEquals("\"Example\",\"alice\",\"secret2\",\"https://shop.example/login\",\"first note\"\n", text);
    }

    @Test
    public void passwordIsStoredEncrypted() {
        store("bob", "plain-password", "");

        // A raw query reads the stored bytes without the cursor's password handling.
        AccountCursor raw = AccountDatabase.getInstance(context).rawQueryCursor(
                "SELECT password FROM TransactionTable", new String[] {});
        assertTrue(raw.moveToFirst());
        // Decoding with the default charset is enough, because the check only needs the plain text
        // to be absent.
        assertFalse(new String(raw.getBlob(0)).contains("plain-password"));
        raw.close();
    }

    @Test
    public void unknownServiceIsNotStored() {
        // "No such service" is not in the imported master, so the save returns false.
        assertFalse(AccountRegistrar.saveAccount(context, AU_ID, null, "No such service", "carol", "pw", "", "",
                false, false, "carol", null, false));
        // The count is a String, and "0" means nothing was written.
        assertEquals("0", AccountDatabase.getInstance(context).getAccountCount(AU_ID));
    }
}
