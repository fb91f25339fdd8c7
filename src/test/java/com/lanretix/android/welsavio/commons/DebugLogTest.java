package com.lanretix.android.welsavio.commons;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The log switch of the log screen: one flag that configure sets and setLogEnabled changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugLogTest {
    @Test
    public void switchTurnsLoggingOnAndOff() {
        DebugLog.configure(RuntimeEnvironment.getApplication(), false, false);
        assertFalse(DebugLog.isLogEnabled());

        DebugLog.setLogEnabled(true);
        assertTrue(DebugLog.isLogEnabled());
        assertTrue(DebugLog.isDebugEnabled());
        DebugLog.debug("written while enabled");

        DebugLog.setLogEnabled(false);
        assertFalse(DebugLog.isEnabled());
    }
}
