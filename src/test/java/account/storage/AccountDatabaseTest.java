/*
 * Checks the account database against a Robolectric context by writing a service master JSON into
 * the app's files directory, importing it, and reading back what the database returns. The import
 * comes before any insert or query, because the listing pairs stored accounts with the imported
 * master and the fallback test reads the master table directly. The only state the two tests share
 * is the database singleton, so setUp resets singletons before each test.
 */
package account.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.lanretix.www.idpwmanagement.IdpwTestSupport;

/**
 * The Robolectric runner supplies the Context and the files directory that the database and the
 * JSON file need.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseTest {

    /** The database is a process-wide singleton: another test's (or the app's keychain set-up's) goes first. */
    @Before
    public void setUp() throws Exception {
        IdpwTestSupport.resetSingletons();
    }

    /**
     * Builds the column map that insertAccount takes. Only the auID, service and manual-input flag
     * vary, so two rows for one user can differ by service alone. An empty auID gives the map the
     * database refuses.
     */
    private static Map<AccountColumn, String> account(String auId, String service, String manualInput) {
        Map<AccountColumn, String> map = new HashMap<>();
        map.put(AccountColumn.AUID, auId);
        map.put(AccountColumn.SERVICE, service);
        map.put(AccountColumn.ACCOUNT, "user@example.com");
        map.put(AccountColumn.REGIST_DATE, "2024/01/02 03:04:05");
        // The flag is a string. The inserts below pair "false" with a master service id (svc1) and
        // "true" with a service name typed by hand (My Bank).
        map.put(AccountColumn.MANUAL_INPUT, manualInput);
        map.put(AccountColumn.TMP_FLG, "0");
        // Empty password and free text are stored without encryption.
        map.put(AccountColumn.PASSWORD, "");
        map.put(AccountColumn.FREE_TEXT, "");
        return map;
    }

    @Test
    public void accountsAreStoredAndListedWithTheImportedServiceMaster() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountDatabase database = AccountDatabase.getInstance(context);

        File json = new File(context.getFilesDir(), "service_master.json");
        // One service, svc1, with init_list_flag "true" and a fixed login URL. These are the
        // values the cursor assertions read back.
        Files.write(json.toPath(), ("{\"version\":\"7\",\"services\":[{\"service_id\":\"svc1\","
                + "\"service_name\":\"Mail Service\",\"fix_login_url\":\"https://login.invalid/\",\"primary\":1,"
                + "\"init_list_flag\":\"true\",\"favicon_url\":\"https://login.invalid/f.ico\","
                + "\"search_texts\":[\"mail\"],\"packages\":[{\"package_name\":\"com.example.mail\"}],"
                + "\"main_package_names\":[\"com.example.mail\"]}]}").getBytes(StandardCharsets.UTF_8));
        // This must run before the inserts so that the listing can resolve svc1 to its master
        // name.
        database.importServiceMaster(context, json.getAbsolutePath());

        // There are two valid rows for au1 and one for au2, so the au1 count below must be 2, not
        // 3.
        assertTrue(database.insertAccount(context, account("au1", "svc1", "false")));
        assertTrue(database.insertAccount(context, account("au1", "My Bank", "true")));
        assertTrue(database.insertAccount(context, account("au2", "svc1", "false")));
        // A map without its auID is refused.
        assertFalse(database.insertAccount(context, account("", "svc1", "false")));

        // The count comes back as a String, hence "2".
        assertEquals("2", database.getAccountCount("au1"));
        try (AccountCursor cursor = database.getAccountCursor("au1")) {
            assertEquals(2, cursor.getCount());
            // Services known to ServiceMaster come first and show its name and login URL.
            cursor.moveToFirst();
            assertEquals("Mail Service", cursor.getDisplayService());
            assertEquals("https://login.invalid/", cursor.getLoginUrl());
            assertTrue(cursor.getInitListFlag());
            cursor.moveToNext();
            assertEquals("My Bank", cursor.getDisplayService());
            assertEquals("user@example.com", cursor.getAccount());
        }
        // Expects the dictionary and autofill tables to join into exactly one row, for the single
        // imported service svc1.
        try (AccountCursor cursor = database.rawQueryCursor(
                "SELECT * FROM ServiceDictionary INNER JOIN AutoFillService ON ServiceDictionary.service_id = AutoFillService.service_id",
                new String[0])) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("svc1", cursor.getServiceId());
        }
    }

    /** The app's service master file came down empty: the bundled one is imported instead. */
    @Test
    public void anEmptyServiceMasterFileFallsBackToTheBundledOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountDatabase database = AccountDatabase.getInstance(context);
        File json = new File(context.getFilesDir(), "service_master.json");
        // The case under test is a zero-byte file, not a missing one.
        Files.write(json.toPath(), new byte[0]);

        database.importServiceMaster(context, json.getAbsolutePath());

        // One row with this id shows that the bundled master was imported in place of the empty
        // file.
        try (AccountCursor cursor = database.rawQueryCursor(
                "SELECT * FROM ServiceMaster WHERE service_id = ?", new String[] {"EX0001"})) {
            assertEquals(1, cursor.getCount());
        }
    }
}
