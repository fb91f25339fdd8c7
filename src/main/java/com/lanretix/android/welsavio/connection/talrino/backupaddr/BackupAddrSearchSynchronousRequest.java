/*
 * Runs an address-book backup search synchronously through the base class, which takes a path and
 * a retry limit; each call to createRequest supplies a new BackupAddrSearchRequest.
 */
package com.lanretix.android.welsavio.connection.talrino.backupaddr;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

/**
 * マイファイルバックアップ ファイル検索処理
 *
 */
public class BackupAddrSearchSynchronousRequest extends SynchronousBaseRequest<BackupAddrSearchRequest, BackupAddrSearchResponse> {

    public BackupAddrSearchSynchronousRequest(String path, int maxRetryCount) {
        super(path, maxRetryCount);
    }

    @Override
    protected BackupAddrSearchRequest createRequest() {
        return new BackupAddrSearchRequest();
    }

}
