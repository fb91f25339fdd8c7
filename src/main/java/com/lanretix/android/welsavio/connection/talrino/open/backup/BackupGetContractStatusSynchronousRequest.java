/*
 * Wraps the contract-status request in a synchronous call and, after a successful reply, stores
 * the returned status string in the app preferences. Callers set the cache flag through
 * setUseCache, which forwards it to the wrapped request, and then call run.
 */
package com.lanretix.android.welsavio.connection.talrino.open.backup;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public class BackupGetContractStatusSynchronousRequest
        extends SynchronousBaseRequest<BackupGetContractStatusRequest, BackupGetContractStatusResponse> {
    /**
     *
     * @param url URL
     * @param timeout タイムアウト
     */
    public BackupGetContractStatusSynchronousRequest(String url, int timeout) {
        super(url, timeout);
    }

    /**
     * バックアップ状態取得時のキャッシュを使うかのフラグを設定する
     * @param useCache use_cacheフラグ
     * @return BackupGetContractStatusSynchronousRequest
     */
    public BackupGetContractStatusSynchronousRequest setUseCache(boolean useCache) {
        // Returns this so the flag can be chained before run.
        getRequest().setUseCache(useCache);
        return this;
    }

    @Override
    protected BackupGetContractStatusRequest createRequest() {
        return new BackupGetContractStatusRequest();
    }

    @Override
    public BackupGetContractStatusResponse run() throws HttpRequestException {
        BackupGetContractStatusResponse res = super.run();
        BackupStatusResponse.Response response = null;
        // Preferences are written only when the reply reports success and carries a response body;
        // otherwise the stored value is left as it was.
        if (res != null && res.isSuccess()) {
            response = res.getResponse();
        }
        if (response != null) {
            WelsavioPreferences pref = WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext());
            pref.setSmartPassMember(response.getSpassStatusString());
        }
        // The response is returned whether or not it was stored, so callers still check isSuccess
        // themselves.
        return res;
    }
}
