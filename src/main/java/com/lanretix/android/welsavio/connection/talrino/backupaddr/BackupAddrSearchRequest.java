package com.lanretix.android.welsavio.connection.talrino.backupaddr;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

/**
 * マイファイルアドレス帳バックアップ 検索 Request. Sends only the common parameters; the
 * result is read as BackupAddrSearchResponse.
 */
public class BackupAddrSearchRequest extends TalriNoApiRequest<BackupAddrSearchResponse> {

    private static final String SERVICE_METHOD = "auone.api.backupaddr.search";

    @Override
    public Class<BackupAddrSearchResponse> clazz() {
        return BackupAddrSearchResponse.class;
    }

    @Override
    protected String getServiceMethod() {
        return SERVICE_METHOD;
    }
}
