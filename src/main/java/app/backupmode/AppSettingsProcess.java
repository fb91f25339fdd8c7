/*
 * Drives app-settings restore and backup on the history module inherited from SdProcess. Restore
 * calls the module's onPrepare and backup calls its onFinish, and both then report APP_SETTINGS as
 * finished.
 */
package app.backupmode;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import app.backup.modules.ModuleType;

class AppSettingsProcess extends SdProcess {

    private static final String TAG = "c";

    public AppSettingsProcess(Context context, ScanRequest request) {

        super(context, request);
    }
    
    @Override
    public void runRestore() {
        
    	// リクエスト指示されたモジュールのリストア処理→リストア完了イベント通信
        try {
        	module.onPrepare();
        	
        } catch(Throwable th) {
        	// Only logging the failure keeps the flow going, so the APP_SETTINGS finish report is
        	// sent even after onPrepare throws.
        	DebugLog.error(TAG, "[runCloudRestoreProcess]", th);

        }
        module.finishProcess(ModuleType.APP_SETTINGS);
    }

    @Override
    public void runBackup() {
       
    	// リクエスト指示されたモジュールのバックアップ処理→バックアップ完了イベント通信
    	try {
    		module.onFinish();
    		
    	} catch(Throwable th) {
    		DebugLog.error(TAG, "[runCloudBackupProcess]", th);

    	}
    	module.finishProcess(ModuleType.APP_SETTINGS);
    }
}
