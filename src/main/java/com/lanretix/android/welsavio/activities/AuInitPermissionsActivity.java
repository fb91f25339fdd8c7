/*
 * Decides, when the activity opens, whether calendar support info must be stored and then closes
 * the activity. onCreate calls checkCachedCalendarInfo, which either saves a response at once,
 * finishes at once, or starts a worker thread that runs the network request. A failed first fetch
 * posts startRetryFetch to the UI thread, and that starts one more worker attempt; a second
 * failure just finishes. Work that touches preferences and finishing is posted back to the UI
 * thread with runOnUiThread.
 */
package com.lanretix.android.welsavio.activities;

import android.app.Activity;
import android.os.Bundle;

import app.contacts.DataDefenderGuard;

import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.connection.file.CalendarSupportInfoRequest;
import com.lanretix.android.welsavio.connection.file.CalendarSupportInfoResponse;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public class AuInitPermissionsActivity extends ToolbarActivity {

    protected WelsavioPreferences preferences;

    /**
     * RESULT_OK is set only when DataDefenderGuard reports support; otherwise the activity
     * finishes with Activity's default result, RESULT_CANCELED.
     */
    private void finishWithResult() {
        if (DataDefenderGuard.isNotSupported()) {
            Logger.info("this device not supported!! activity finish");
        } else {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }

    private void applyCalendarInfo(CalendarSupportInfoResponse response) {
        saveCalendarInfo(response);
    }

    /**
     * Runs on a worker thread because run() blocks for up to the socket timeout.
     */
    private void fetchCalendarInfo() {
        if (!areViewsBound()) {
            return;
        }

        try {
            CalendarSupportInfoResponse response =
                    new CalendarSupportInfoRequest(preferences.getSocketTimeout()).run();

            // Checked again after the blocking request, since the activity's state can change
            // while it waits.
            if (!areViewsBound()) {
                return;
            }

            if (response != null && response.isSuccess()) {
                runOnUiThread(() -> applyCalendarInfo(response));
                Logger.debug("success");
                return;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }

        // Reached both on an unsuccessful response and on any thrown error, so either case leads
        // to exactly one retry.
        Logger.debug("fail");
        runOnUiThread(this::startRetryFetch);
    }

    private void applyCalendarInfoRetry(CalendarSupportInfoResponse response) {
        saveCalendarInfo(response);
    }

    /**
     * The second and last attempt: unlike fetchCalendarInfo, failure here ends the activity
     * instead of retrying.
     */
    private void retryFetchCalendarInfo() {
        if (!areViewsBound()) {
            return;
        }

        try {
            CalendarSupportInfoResponse response = new CalendarSupportInfoRequest(preferences.getSocketTimeout()).run();

            if (!areViewsBound()) {
                return;
            }

            if (response != null && response.isSuccess()) {
                runOnUiThread(() -> applyCalendarInfoRetry(response));
                Logger.debug("success");
                return;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }

        Logger.debug("fail");
        runOnUiThread(this::finishWithResult);
    }

    private void startRetryFetch() {
        if (!areViewsBound()) {
            return;
        }

        new Thread(this::retryFetchCalendarInfo).start();
    }

    private void saveCalendarInfo(CalendarSupportInfoResponse response) {
        if (!areViewsBound()) {
            return;
        }

        // The save time is stored together with the response.
        preferences.saveCalendarSupportInfo(response, System.currentTimeMillis());
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarViews(new ToolbarViews(null, null));
        preferences = WelsavioPreferences.getInstance(this);
        checkCachedCalendarInfo();
    }

    /**
     * A request built with timeout 0 is only asked for getResponse(), not run, so no network call
     * happens on this UI-thread path.
     */
    protected void checkCachedCalendarInfo() {
        CalendarSupportInfoResponse response = new CalendarSupportInfoRequest(0).getResponse();

        if (response != null) {
            saveCalendarInfo(response);
        } else if (preferences.needsCalendarSupportRefresh()) {
            new Thread(this::fetchCalendarInfo).start();
        } else {
            finishWithResult();
        }
    }
}
