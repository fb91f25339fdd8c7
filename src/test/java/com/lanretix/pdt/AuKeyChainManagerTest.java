/*
 * Feeds the keychain's password-management restore bad input and checks the result code of each
 * call. A fresh keychain is set up first, and tearDown drops the singletons so the next test
 * builds its own.
 */
package com.lanretix.pdt;

import android.content.Context;

import com.lanretix.www.idpwmanagement.IdpwTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AuKeyChainManagerTest {

    @After
    public void tearDown() throws Exception {
        IdpwTestSupport.resetSingletons();
    }

    /**
     * Both listener methods keep the response. It is read as soon as restorePasswordManagement
     * returns, so the listener must be called before that, or response[0] is still null here.
     */
    private static PdtResponse.ResultCode restore(Context context, String path) {
        PdtResponse[] response = new PdtResponse[1];
        AuKeyChainManager.getInstance().restorePasswordManagement(path, context, new PdtResponseListener() {
            @Override
            public void onResult(PdtResponse result) {
                response[0] = result;
            }

            @Override
            public void onResponse(PdtResponse result) {
                response[0] = result;
            }
        });
        return response[0].getResult();
    }

    /** A failed restore (a downloaded archive that is no zip, or no archive) leaves the keychain free for the next sync. */
    @Test
    public void failedRestoreReleasesTheCommand() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IdpwTestSupport.initKeychain(context);
        File archive = new File(context.getCacheDir(), "idpw.zip");
        // A file named like an archive whose bytes are plain text, not a zip.
        Files.write(archive.toPath(), "not a zip".getBytes());

        assertEquals(PdtResponse.ResultCode.ERR_INVALID_ARGUMENT, restore(context, archive.getPath()));
        // Two null-path calls follow the failed archive, and each must still get the argument
        // error; this is how the test sees that the keychain is free again.
        assertEquals(PdtResponse.ResultCode.ERR_INVALID_ARGUMENT, restore(context, null));
        assertEquals(PdtResponse.ResultCode.ERR_INVALID_ARGUMENT, restore(context, null));
    }
}
