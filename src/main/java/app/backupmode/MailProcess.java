/*
 * Drives a MailCloudModule. prepare and complete first store an action taken from
 * MailAppRegistry's current components, then run restore or backup and report MAIL as finished.
 * finish and sendMessage pass that stored action and the saved context to the module, so they rely
 * on prepare or complete having run first.
 */
package app.backupmode;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.MailCloudModule;
import mail.backup.MailAppRegistry;
import app.backup.modules.ModuleType;

abstract class MailProcess extends CloudProcess
	implements CloudRestoreBackup {
	
	// タグ
	private static final String TAG = "g";
	
    protected MailCloudModule module;
    
	/**
	 * Stays null until prepare or complete assigns it, and holds the value from whichever of the
	 * two ran last.
	 */
	protected String action;
	//　コンテキスト
	private Context context;

	//------------------------------------------------------------------------
	// コンストラクタ
	
	public MailProcess(Context context, ScanRequest request) {
		super(request);
		
		//------------------------------------------------------------------------
		// クラウドバックアップモジュールを生成
		module = new MailCloudModule(context, this, request);
		
		this.context = context;
	}
	
	//------------------------------------------------------------------------
	// リストア処理

	/**
	 * リストア準備
	 */
	@Override
	public void prepare() {

		// The restore action is element 14 of the components array. The lookup sits outside the
		// try, so a short array throws before the module runs and no finish report is sent.
		// Because it is set before the module call, finish and sendMessage see the action even if
		// restore throws.
		action = MailAppRegistry.getCurrentComponents() [14];
		
        // Failures cancel the module; finishProcess for MAIL always follows.
        try {
        	module.restore();
        	
        } catch(Throwable th) {
        	DebugLog.error(TAG, "[runSDRestoreProcess]", th);
        	module.clean();
        	
        }
        module.finishProcess(ModuleType.MAIL);
	}

	/**
	 * キャンセル通知
	 */
	@Override
	public void cancel() {
		
		module.clean();
	}

	/**
     * リストア/バックアップ終了通知
	 */
	@Override
	public void finish() {
		
		module.onResultReceived(context, action);
		DebugLog.debug(TAG, "Stopped the mail process. Action = " + action);
	}

	@Override
	public boolean isActive() {
		
		return module.isStopRequested();
	}

	@Override
	public boolean isDone() {
		
		return module.isErrorState();
	}
	
    //------------------------------------------------------------------------
	// バックアップ処理
	
	@Override
    public void complete() {
		
		// Backup takes element 7 instead, also outside the try.
		action = MailAppRegistry.getCurrentComponents() [7];
		
        try {
        	module.backup();
        	
        } catch(Throwable th) {
        	DebugLog.error(TAG, "[runSDBackupProcess]", th);
        	module.clean();
        	
        }
        module.finishProcess(ModuleType.MAIL);
	}	
	
	@Override
	public void sendMessage(String message) {
		
		module.handleResult(context, action, message);
		DebugLog.debug(TAG, "Stopped the mail process. Action = " + action);
	}
}
