package com.lanretix.android.welsavio.activities;

import android.app.Activity;
import android.content.Context;

import com.lanretix.market.alml.lib.AuthHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Test only: the sign-in service, which can't be reached here, hands the screen a token. */
@Implements(AuthHelper.class)
public class SignedInShadow {
    public static final String TOKEN = "test-token";

    @Implementation
    protected void fetchAuOneToken(Activity activity, String locationExt, String resultUrlScheme,
            AuthHelper.AuthCallback callback, boolean forceRefresh) {
        callback.onResult(0, TOKEN, null, new HashMap());
    }

    @Implementation
    protected void fetchAuOneTokenSilent(Context context, String locationExt, String resultUrlScheme,
            AuthHelper.AuthCallback callback, boolean forceRefresh) {
        callback.onResult(0, TOKEN, null, new HashMap());
    }

    /** Also reports someone signed in, for screens that check loginBlocking before asking for a token. */
    @Implements(AuthHelper.class)
    public static class LoggedIn extends SignedInShadow {
        @Implementation
        protected static boolean loginBlocking(Context context) {
            return true;
        }
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
