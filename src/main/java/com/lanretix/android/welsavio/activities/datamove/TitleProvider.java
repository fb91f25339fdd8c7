/*
 * Declares a single method that returns an instance key string.
 */
package com.lanretix.android.welsavio.activities.datamove;

public interface TitleProvider {
    String getInstanceKey();
}
