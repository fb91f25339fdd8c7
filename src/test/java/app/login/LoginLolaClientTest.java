/*
 * Checks the guards on the LoginLolaClient singleton. A call before initialize throws
 * IllegalStateException, initialize rejects a null context or an empty id with the
 * INVALID_PARAMETER code, and after initialize both login and sendData check their arguments.
 * Because getInstance returns a shared instance, setUp clears its private initialized flag by
 * reflection before each test.
 */
package app.login;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import client.AuthTypes;
import errors.ErrorType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LoginLolaClientTest {
    private final LoginLolaClient client = LoginLolaClient.getInstance();
    /**
     * The ErrorType is created with an empty message only to read its numeric code, which the
     * assertions compare against.
     */
    private final int invalidParameter = ErrorType.INVALID_PARAMETER.create("").getCode();

    @Before
    public void setUp() throws Exception {
        Field initialized = LoginLolaClient.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Without this reset, a client initialized in one test would still be initialized in the
        // next, and the before-initialize checks would not throw.
        initialized.set(client, false);
    }

    @Test
    public void callsBeforeInitializeAreRejectedEvenWithBadArguments() {
        try {
            // All four arguments are null, yet the state check must come first and throw before
            // any parameter check can return an error code.
            client.login(null, null, null, null);
            fail("login before initialize must throw");
        } catch (IllegalStateException expected) {
        }
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(invalidParameter, client.initialize(null, "client-1").getCode());
        assertEquals(invalidParameter, client.initialize(context, "").getCode());
    }

    @Test
    public void initializedClientChecksLoginArgumentsAndTheDataLimitInBytes() {
        Context context = RuntimeEnvironment.getApplication();
        // A code of 0 marks a successful initialize, which the following login and sendData checks
        // require.
        assertEquals(0, client.initialize(context, "client-1").getCode());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // A fresh LoginRequest with null for the last two arguments is rejected by the argument
        // check, not by the state check.
        assertEquals(invalidParameter, client.login(activity, new AuthTypes.LoginRequest(), null, null).getCode());

        // 4001 characters at three UTF-8 bytes each make 12003 bytes, which is 3 bytes over the
        // 12000 that the next check shows passing.
        char[] text = new char[4001];
        Arrays.fill(text, '\u3042'); // three bytes each in UTF-8
        assertEquals(invalidParameter, client.sendData(new String(text)).getCode());
        // Exactly 12000 bytes passes the check and reaches the service.
        assertNotEquals(invalidParameter, client.sendData(new String(text, 0, 4000)).getCode());
    }
}
