package com.lanretix.www.idpwmanagement;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import account.storage.AccountCursor;
import account.storage.AccountDatabase;
import app.autofill.AccountRegistrar;
import app.autofill.IdpwFileUtil;
import app.autofill.ShadowKSLJava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowKSLJava.class, instrumentedPackages = "com.lanretix.android.welsavio.KSL")
public class AccountStorageTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        IdpwTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        IdpwTestSupport.initKeychain(context);
    }

    @Test
    public void storedAccountIsListedEditedAndExportedAsCsv() throws Exception {
        IdpwTestSupport.storeAccount(context, "alice", "secret1", "first note");

        AccountCursor listed = AccountDatabase.getInstance(context).getAccountCursor(IdpwTestSupport.AU_ID);
        assertTrue(listed.moveToNext());
        String identifier = listed.getIdentifier();
        assertEquals("alice", listed.getAccount());
        assertEquals("secret1", listed.getPassword(context));
        assertFalse(listed.moveToNext());
        listed.close();

        // Edited the way the edit screen saves: same identifier, new password.
        assertTrue(AccountRegistrar.saveAccount(context, IdpwTestSupport.AU_ID, identifier, "Example", "alice",
                "secret2", "", "first note", false, false, "alice", "SVC0001", false));

        File csv = IdpwFileUtil.exportCsv(context, IdpwTestSupport.AU_ID);
        assertNotNull(csv);
        String text = new String(Files.readAllBytes(csv.toPath()), Charset.forName("Shift-JIS"));
        // A service-master account without its own URL exports the service's fixed login URL.
        assertEquals("\"Example\",\"alice\",\"secret2\",\"https://shop.example/login\",\"first note\"\n", text);
    }

    @Test
    public void passwordIsStoredEncrypted() {
        IdpwTestSupport.storeAccount(context, "bob", "plain-password", "");

        AccountCursor raw = AccountDatabase.getInstance(context).rawQueryCursor(
                "SELECT password FROM TransactionTable", new String[] {});
        assertTrue(raw.moveToFirst());
        assertFalse(new String(raw.getBlob(0)).contains("plain-password"));
        raw.close();
    }
}
