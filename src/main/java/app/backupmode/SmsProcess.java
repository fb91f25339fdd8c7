/*
 * Runs SMS cloud restore or backup on the inherited module. Each path first sets actionName to its
 * import or export cancel action. It then runs the module, cleans it on any failure, and reports
 * SMS as finished.
 */
package app.backupmode;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import app.backup.modules.ModuleType;

class SmsProcess extends SmsSdProcess {

	private static final String TAG = "C";

    public SmsProcess(Context context, ScanRequest request) {

        super(context, request);
    }

    @Override
    public void runRestore() {
    	
		// アクション
		this.actionName = "com.lanretix.android.cmail.vmessage.backup.import_cancel";
		
		
		// actionName is assigned before the try, so it already holds this direction's cancel
		// action even if the module call throws.
		try {
			module.runRestore();
			
		} catch(Throwable th) {
			DebugLog.error(TAG, "[runCloudRestoreProcess]", th);
			module.clean();
			
		}
		module.finishProcess(ModuleType.SMS);
		
	}
    
    /**
     * バックアッププロセス開始
     */
    @Override
    public void runBackup() {
		
		// アクション
		this.actionName = "com.lanretix.android.cmail.vmessage.backup.export_cancel";
		
		// バックアッププロセス開始処理
		try {
			module.runBackup();
			
		} catch(Throwable th) {
			DebugLog.error(TAG, "[runCloudBackupProcess]", th);
			module.clean();
			
		}
		module.finishProcess(ModuleType.SMS);
	}
}
