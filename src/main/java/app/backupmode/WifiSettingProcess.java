/*
 * Runs Wi-Fi setting restore or backup on the inherited module and reports WIFI_SETTING as
 * finished afterwards, whether or not the module call failed.
 */
package app.backupmode;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import app.backup.modules.ModuleType;

class WifiSettingProcess extends WifiSettingSdProcess {

	private static final String TAG = "D";

    public WifiSettingProcess(Context context, ScanRequest request) {
        super(context, request);
    }

    @Override
    public void runRestore() {
        
    	// リクエスト指示されたモジュールのリストア処理→リストア完了イベント通信
        try {
        	module.runWifiRestore();
        	
        } catch(Throwable th) {
        	DebugLog.error(TAG, "[runCloudRestoreProcess]", th);
            // On failure the module's cancel, not clean, is called, and this happens before the
            // finish report.
            module.cancel();
            
        }
        module.finishProcess(ModuleType.WIFI_SETTING);
	}
	
	/**
     * バックアッププロセス開始
     */
	@Override
    public void runBackup() {
		
		// リクエスト指示されたモジュールのバックアップ処理→バックアップ完了イベント通信
        try {
        	// Backup failures follow the same order as restore: log, then cancel, then finish.
        	module.runBackup();

        } catch (Throwable th) {
        	DebugLog.error(TAG, "[runCloudBackupProcess]", th);
        	module.cancel();
            
        }
        module.finishProcess(ModuleType.WIFI_SETTING);
        
    }
}
