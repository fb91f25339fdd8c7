/*
 * Adds a check to the inherited backup-status response that treats a reply with none of its three
 * key strings as a connection failure.
 */
package com.lanretix.android.welsavio.connection.talrino.open.backup;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;

/**
 * スマートパス加入状況取得レスポンスデータ
 */
public class BackupGetContractStatusResponse extends BackupStatusResponse {
    private static final String TAG = BackupGetContractStatusResponse.class.getSimpleName();
    
    public BackupGetContractStatusResponse() { }

    /**
     * <pre>
     * au_id、au_status、SPASS_statusのデータがすべてない場合は接続エラーとする
     * au_id、au_status、SPASS_statusはバックアップ状態取得APIの最低限のデータのため、データがない場合は接続エラーとする
     * </pre>
     * @return true:接続エラー / false:判定対象外
     */
    public boolean isBiscuitConnectionError() {
        // Returns true only when all three strings are empty; a single non-empty value, such as an
        // au_id alone, gives false.
        return (
            StringUtils.isEmpty(response.getAuIdString()) &&
            StringUtils.isEmpty(response.getAuStatusString()) &&
            StringUtils.isEmpty(response.getSpassStatusString())
        );
    }
}
