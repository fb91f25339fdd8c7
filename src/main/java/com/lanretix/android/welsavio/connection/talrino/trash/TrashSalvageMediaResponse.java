package com.lanretix.android.welsavio.connection.talrino.trash;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * 復元ファイル復元要求の応答
 */
public class TrashSalvageMediaResponse extends TalriNoApiResponse {
}
