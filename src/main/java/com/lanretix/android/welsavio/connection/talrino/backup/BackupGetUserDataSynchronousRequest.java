/*
 * Runs the user-data call synchronously and, as a side effect, stores the smart-pass membership
 * status in WelsavioPreferences. run() lets the base class perform the request. It writes the
 * status only when a non-null response reports isSuccess() and carries a Response body; otherwise
 * the stored value stays as it was.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import android.content.Context;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public class BackupGetUserDataSynchronousRequest extends
        SynchronousBaseRequest<BackupGetUserDataRequest, BackupGetUserDataResponse> {

    public BackupGetUserDataSynchronousRequest(String userCode, int pid) {
        super(userCode, pid);
    }

    @Override
    protected BackupGetUserDataRequest createRequest() {
        return new BackupGetUserDataRequest();
    }

    @Override
    public BackupGetUserDataResponse run() throws HttpRequestException {
        // Any HttpRequestException from the base call propagates before preferences are touched.
        final BackupGetUserDataResponse response = super.run();

        final BackupGetUserDataResponse.Response data = response != null && response.isSuccess()
                ? response.getResponse() : null;

        if (data != null) {
            // スマートパス加入状態を保存する
            final Context context = WelsavioBaseApplication.getAppContext();
            WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
            prefs.setSmartPassMember(data.getSpassStatusString());
        }

        // The response is returned as received, including unsuccessful or null ones, so callers
        // must still check it.
        return response;
    }

    public BackupGetUserDataSynchronousRequest setUseCache(boolean use) {
        getRequest().setUseCache(use);
        return this;
    }
}
