/*
 * Wraps a CalendarCloudBackupModule created with this object as a constructor argument and maps
 * the process lifecycle onto it. prepare runs restore, complete runs backup, cancel cleans, and
 * finish requests a stop. Status flags are read from the module, and messages are passed to it.
 */
package app.backupmode;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.CalendarCloudBackupModule;
import app.backup.modules.ModuleType;

abstract class CalendarProcess extends CloudProcess
	implements CloudRestoreBackup {
	
	// タグ
	private static final String TAG = "f";
	
    protected CalendarCloudBackupModule module;


	public CalendarProcess(Context context, ScanRequest request) {
		super(request);
		
		//------------------------------------------------------------------------
		// クラウドバックアップモジュールを生成
		module = new CalendarCloudBackupModule(context, this, request);
	}

	//------------------------------------------------------------------------
	// リストア処理

	/**
     * リストア準備
	 */
	@Override
	public void prepare() {
		
		// A failure is logged and cancels the module. finishProcess for CALENDAR runs on both paths.
		try {
			module.restore();
			
		} catch(Throwable th) {
			DebugLog.error(TAG, "[runSDRestoreProcess]", th);
			module.clean();
			
		}
		module.finishProcess(ModuleType.CALENDAR);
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
		
		// Active mirrors the module's stop-requested flag and done mirrors its error flag; neither
		// value is computed here.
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

        // リクエスト指示されたモジュールのバックアップ処理→バックアップ完了イベント通信
    	
        try {
        	module.backup();
        	
        } catch(Throwable th) {
        	DebugLog.error(TAG, "[runSDBackupProcess]", th);
        	// On a failed backup, cleanup runs before the CALENDAR finish report goes out.
        	module.clean();
        	
        }
        module.finishProcess(ModuleType.CALENDAR);
    }

	@Override
	public void sendMessage(String message) {
		
		// The message is forwarded with a fixed second argument of 0.
		module.onResult(message, 0);
	}

}
