/*
 * Bridges SD card backup and restore of SMS to an SmsCloudModule, and tracks which cancel action
 * belongs to the running direction. prepare and complete each set actionName before starting the
 * restore or backup. finish and sendMessage later hand that name to the module. Failures are
 * logged and clean the module, and finishProcess for SMS always runs afterwards.
 */
package app.backupmode;

import android.content.Context;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.SmsCloudModule;

abstract class SmsSdProcess extends CloudProcess implements CloudRestoreBackup {

	protected SmsCloudModule module;
	/**
	 * Kept for the module's cancel and error calls, which both take a context.
	 */
	private Context context;
	/**
	 * Null until prepare or complete runs; after that it names the import or export cancel action
	 * of the last direction started.
	 */
	protected String actionName;

	public SmsSdProcess(Context context, ScanRequest scanRequest) {
		super(scanRequest);
		module = new SmsCloudModule(context, this, scanRequest);
		this.context = context;
	}

	@Override
	public void prepare() {
		// Set before the restore starts, so a finish call made while it runs uses the import
		// action.
		actionName = "com.lanretix.android.cmail.vmessage.backup.import_cancel";
		try {
			module.restoreFromSdCard();
		} catch (Throwable th) {
			DebugLog.error(TAG, "[runSDRestoreProcess]", th);
			module.clean();
		}
		module.finishProcess(ModuleType.SMS);
	}

	@Override
	public void cancel() {
		module.clean();
	}

	@Override
	public void finish() {
		// Cancels through the module with the stored action instead of requesting a stop.
		module.cancelOperation(context, actionName);
		DebugLog.d(TAG, "Stopped the sms process. Action = " + actionName);
	}

	@Override
	public boolean isActive() {
		return module.isStopRequested();
	}

	@Override
	public boolean isDone() {
		return module.isErrorState();
	}

	@Override
	public void complete() {
		actionName = "com.lanretix.android.cmail.vmessage.backup.export_cancel";
		try {
			module.backupToSdCard();
		} catch (Throwable th) {
			DebugLog.error(TAG, "[runSDBackupProcess]", th);
			module.clean();
		}
		module.finishProcess(ModuleType.SMS);
	}

	@Override
	public void sendMessage(String commandMsg) {
		// Passes the stored action and the command to the module's error handler, using the
		// context kept at construction.
		module.handleError(context, actionName, commandMsg);
        DebugLog.d(TAG, "Stopped the sms process. Action = " + actionName);
	}

	private static final String TAG = "m";
}
