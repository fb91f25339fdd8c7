/*
 * Checks that a silent token request made while signed out still reaches its callback, with a
 * failure code and no token.
 */
package com.lanretix.market.alml.lib;

import android.content.Context;

import com.lanretix.android.welsavio.commons.AlmlClientWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AuthHelperTest {

    /** With no sign-in, no token is handed out: the membership check behind it stays in force. */
    @Test
    public void tokenRequestWithoutSignInIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AuthHelper.loginBlocking(context));

        // An array, so the lambda can store its arguments. They are read right after the call, so
        // the callback must have run before fetchAuOneTokenSilent returns.
        final Object[] result = new Object[3];
        new AlmlClientWrapper().fetchAuOneTokenSilent(context, null, null, (code, token, query, map) -> {
            result[0] = code;
            result[1] = token;
            result[2] = map;
        }, false);

        assertNotNull("the callback must be told", result[0]);
        assertNotEquals(0, result[0]);
        assertNull(result[1]);
        // Even on refusal, the map passed to the callback still carries an ast_result entry.
        assertNotNull(((Map) result[2]).get("ast_result"));
    }
}
