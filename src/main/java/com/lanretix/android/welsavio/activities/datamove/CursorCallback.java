/*
 * Signals that cursor loading started, delivers a loaded cursor, and signals completion.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.database.Cursor;

public interface CursorCallback {
    void onLoadFinished();
    void onStarted();
    void onCursorLoaded(Cursor cursor);
}
