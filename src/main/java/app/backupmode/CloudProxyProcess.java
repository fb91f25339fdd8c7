/*
 * Routes the four cloud process types to the wrapped task according to the interface it
 * implements. Backup and restore go to CloudRestoreBackup; media download and upload go to
 * CloudMediaListener. Any other type falls through to ProxyProcess, and interrupts reach only
 * media tasks.
 */
package app.backupmode;

import com.lanretix.android.welsavio.commons.DebugLog;

public class CloudProxyProcess extends ProxyProcess {

	private static final String TAG = "B";
	
	/**
	 * クラウト向けの実処理
	 */
	public CloudProxyProcess(CloudTaskControl process) {

		super(process);
	}
	
	@Override
	public void onRunProcess(BaseProcess.ProcessType processType, Object data) {
		
		// Interrupting a transfer is lenient: a task that is not a CloudMediaListener is skipped
		// silently instead of failing.
		if (processType == CloudAwareProcess.CloudProcessType.CLOUD_MEDIA_DL) {
			if (process instanceof CloudMediaListener) {
				((CloudMediaListener)(process)).interruptDownload(data);
			}
		} else if (processType == CloudAwareProcess.CloudProcessType.CLOUD_MEDIA_UL) {
			if (process instanceof CloudMediaListener) {
				((CloudMediaListener)(process)).interruptUpload(data);
			}
		} else {
			super.onRunProcess(processType, data);
		}
	}
	
	@Override
	public void runProcess(BaseProcess.ProcessType processType, Object data) {
		
		DebugLog.info(TAG, "ProxyProcess#runProcess : " + processType);
		
		// Starting a run is strict. A cloud type whose interface the task lacks throws
		// IllegalArgumentException, for example CLOUD_BACKUP on a task that implements only
		// CloudMediaListener.
		if (processType == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP) {
			if (process instanceof CloudRestoreBackup) {
				((CloudRestoreBackup)(process)).runBackup();
			} else {
				throw new IllegalArgumentException();
			}
			
		} else if (processType == CloudAwareProcess.CloudProcessType.CLOUD_RESTORE) {
			
			if (process instanceof CloudRestoreBackup) {
				((CloudRestoreBackup)(process)).runRestore();
			} else {
				throw new IllegalArgumentException();
			}
			
		} else if (processType == CloudAwareProcess.CloudProcessType.CLOUD_MEDIA_DL) {
			if (process instanceof CloudMediaListener) {
				((CloudMediaListener)(process)).runDownload(data);
			} else {
				throw new IllegalArgumentException();
			}
			
		} else if (processType == CloudAwareProcess.CloudProcessType.CLOUD_MEDIA_UL) {
			if (process instanceof CloudMediaListener) {
				((CloudMediaListener)(process)).runUpload(data);
			} else {
				throw new IllegalArgumentException();
			}
			
		} else {
			// Non-cloud types such as SD_BACKUP are left to ProxyProcess.
			super.runProcess(processType, data);
		}
	}
}
