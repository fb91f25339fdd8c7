/*
 * Base for processes backed by a HistoryBackupModule created with this object as a constructor
 * argument. Cancel, finish, status checks and messages are all forwarded to the module. The
 * SD-style prepare and complete entry points are not supported and only log a warning.
 */
package app.backupmode;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.HistoryBackupModule;

abstract class SdProcess extends CloudProcess implements CloudRestoreBackup {

	// タグ
	private static final String TAG = "e";

	// モジュール
	protected final HistoryBackupModule module;
	
    public SdProcess(Context context, ScanRequest request) {
		super(request);
		
		//------------------------------------------------------------------------
		// バックアップ・リストアモジュールを生成
		module = new HistoryBackupModule(context, this, request);
	}

	//------------------------------------------------------------------------
	// リストア処理
	
	/**
	 * リストア準備
	 */
	@Override
	public void prepare() {
		
		// A new Throwable is passed only so the warning carries the caller's stack trace; nothing
		// is thrown and no work runs.
		DebugLog.warn(TAG, "[runSDRestoreProcess] Not supported.", new Throwable());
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
		
		module.requestStop();
	}

	@Override
	public boolean isActive() {
		
		return this.module.isStopRequested();
	}

	@Override
	public boolean isDone() {
		
		return this.module.isErrorState();
	}
	
	//------------------------------------------------------------------------
	// バックアップ処理
	
    @Override
    public void complete() {
    	
		DebugLog.warn(TAG, "[runSDBackupProcess] Not supported.", new Throwable());
	}	

	@Override
	public void sendMessage(String message) {
		
		// Forwards the message with a fixed second argument of 0, the same way the calendar
		// process does.
		this.module.onResult(message, 0);
	}

}
