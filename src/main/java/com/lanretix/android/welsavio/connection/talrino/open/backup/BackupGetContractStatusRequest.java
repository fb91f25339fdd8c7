/*
 * Builds the parameters for the contract-status call: the base parameters plus a use_cache flag
 * sent as "yes" or "no". The reply is parsed into BackupGetContractStatusResponse. The flag is set
 * through setUseCache before the request is sent and stays false until then.
 */
package com.lanretix.android.welsavio.connection.talrino.open.backup;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

/**
 * スマートパス加入状況取得リクエストデータ
 *  ・getContractStatus　リクエストIF
 * <pre>
 * (リクエスト)
 * パラメタ…use_cache
 * </pre>
 */
public class BackupGetContractStatusRequest extends TalriNoApiRequest<BackupGetContractStatusResponse>{
	
	private static final String USE_CACHE_YES = "yes";
	private static final String USE_CACHE_NO = "no";
	
	/**
	 * バックアップ状態取得時にキャッシュを使うか
	 */
	private boolean mUseCache = false;

	@Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // Adds to the map returned by the base class; with the default false flag the value sent
        // is "no".
        params.put("use_cache", mUseCache ? USE_CACHE_YES : USE_CACHE_NO);
        return params;
    }
    
    @Override
    public Class<BackupGetContractStatusResponse> clazz() {
        return BackupGetContractStatusResponse.class;
    }
    
    @Override
    protected String getServiceMethod() {
        return "auone.openapi.backup.getContractStatus";
    }

    @Override
    public BackupGetContractStatusResponse debugFileResponse(String result) {
        return super.debugFileResponse(result);
    }
    
    /**
     * バックアップ状態取得時のキャッシュを使うかのフラグを設定する
     * @param useCache use_cacheフラグ
     */
    public void setUseCache(boolean useCache) {
    	mUseCache = useCache;
    }
    
    @Override
    public int method() {
        return 0;
    }
}
