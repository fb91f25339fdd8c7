package com.lanretix.android.welsavio.connection.talrino.backupaddr;

import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;

/**
 * マイファイルアドレス帳バックアップ 検索結果 Response
 *
 */
public class BackupAddrSearchResponse extends BackupFileSearchResponse {

}
