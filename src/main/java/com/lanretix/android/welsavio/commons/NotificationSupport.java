/*
 * Holds one static init method with an empty body, called before channel creation.
 */
package com.lanretix.android.welsavio.commons;

public abstract class NotificationSupport {
    // No-op.
    public static void init() {
    }
}
