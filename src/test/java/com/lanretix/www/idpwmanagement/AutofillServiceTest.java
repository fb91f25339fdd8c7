/*
 * Sends fill requests straight to the autofill service and checks whether it answers with the
 * stored account. setUp sets up the keychain, marks the app's setup as finished and stores one
 * account for the Example service, whose only package is the shop package. The fill helper builds
 * a request over a login screen of a given package. It records a success in the returned array and
 * a failure in the refused flag. An app that is not in the service master gets a failure and no
 * response.
 */
package com.lanretix.www.idpwmanagement;

import android.app.assist.AssistStructure;
import android.content.Context;
import android.os.CancellationSignal;
import android.os.ICancellationSignal;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;
import android.view.autofill.AutofillId;

import org.robolectric.RuntimeEnvironment;

import com.lanretix.www.idpwmanagement.autofill.IDPWAutofillService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutofillServiceTest {
    /**
     * These are the ids that loginScreen puts on the user-name and password fields, and the
     * dataset asserts compare against them.
     */
    private final AutofillId userId = new AutofillId(101);
    private final AutofillId passwordId = new AutofillId(102);
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        IdpwTestSupport.initKeychain(context);
        // Set by the authentication settings screen when the user finishes the setup.
        context.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("initialized", true).commit();
        IdpwTestSupport.storeAccount(context, "alice", "secret1", "");
    }

    /**
     * An instance field, so it starts out false in each test, since JUnit makes a new instance for
     * every test.
     */
    private final boolean[] refused = {false};

    private FillResponse[] fill(String packageName) throws Exception {
        AssistStructure structure = IdpwTestSupport.loginScreen(packageName, userId, passwordId);
        List<FillContext> contexts = new ArrayList<>();
        // Request id 1, with the user-name field as the focused id, matching the field that
        // loginScreen marks as focused.
        contexts.add(new FillContext(1, structure, userId));
        FillRequest request = new FillRequest(1, contexts, Collections.emptyList(), null, 0, null, null);
        final FillResponse[] answer = new FillResponse[1];
        IFillCallback.Stub binder = new IFillCallback.Stub() {
            @Override
            public void onCancellable(ICancellationSignal signal) {
            }

            @Override
            public void onSuccess(FillResponse response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(int requestId, CharSequence message) {
                refused[0] = true;
            }
        };
        IDPWAutofillService service = Robolectric.setupService(IDPWAutofillService.class);
        // Called directly rather than through the system. The answer is read as soon as this
        // returns, so the callback must already have run.
        service.onFillRequest(request, new CancellationSignal(), new FillCallback(binder, 1));
        return answer;
    }

    @Test
    public void fillRequestOfTheServicesAppGetsTheStoredAccount() throws Exception {
        FillResponse response = fill(IdpwTestSupport.SHOP_PACKAGE)[0];

        assertNotNull(response);
        assertEquals(1, response.getDatasets().size());
        Dataset dataset = response.getDatasets().get(0);
        // The dataset lists the user-name field first and the password field second, each with its
        // stored value.
        assertEquals(userId, dataset.getFieldIds().get(0));
        assertEquals("alice", dataset.getFieldValues().get(0).getTextValue().toString());
        assertEquals(passwordId, dataset.getFieldIds().get(1));
        assertEquals("secret1", dataset.getFieldValues().get(1).getTextValue().toString());
    }

    @Test
    public void fillRequestOfAnUnknownAppIsRefused() throws Exception {
        FillResponse[] answer = fill("com.example.other");

        assertNull(answer[0]);
        assertTrue(refused[0]);
    }
}
