package com.lanretix.android.welsavio.connection.talrino.trash;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * 復元ファイル削除要求の応答
 */
public class TrashDeleteMediaResponse extends TalriNoApiResponse {
}
