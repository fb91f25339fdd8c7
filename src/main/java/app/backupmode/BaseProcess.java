/*
 * Base class for backup and restore processes. The constructor picks a task implementation from
 * the request's module type and wraps it in a CloudProxyProcess, through which later calls pass.
 * Static helpers turn a type name into a ProcessType and classify it. Each instance holds a
 * mutable process type that starts at DEF.
 */
package app.backupmode;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import app.backup.modules.ModuleType;

/**
 * バックアップ・リストア処理の基底クラス
 */
public abstract class BaseProcess {

    private static final String TAG = "d";

    public enum BaseProcessType implements ProcessType {
        DEF, SD_BACKUP, SD_RESTORE, NON
    }

    public interface ProcessType {
        String name();
    }

    /**
     * valueOf rejects an unknown name with IllegalArgumentException and a null one with
     * NullPointerException; both are caught, logged and turned into null. So "SD_BACKUP" yields
     * SD_BACKUP, while "CLOUD_BACKUP" yields null here.
     */
    public static ProcessType toBaseProcessType(String processType) {
        try {
            return BaseProcessType.valueOf(processType);
            
        } catch (Exception e) {
            // 不明な列挙型の値
        	DebugLog.error(TAG, "[getBaseProcessType] processType" + processType, e);
        	return null;
        }
    }
    
    public static boolean isSdType(ProcessType processType) {
        return (processType == BaseProcessType.SD_BACKUP) || (processType == BaseProcessType.SD_RESTORE);
    }

	protected CloudProxyProcess proxyProcess;
	protected ProcessType processType = BaseProcessType.DEF;
	// コンテキスト
	protected Context context;
	
	//------------------------------------------------------------------------
	// コンストラクタ
	
	/**
	 * バックアップ・リストア処理を生成する
	 */
	BaseProcess(Context context, ScanRequest request) {
		// コンテキストを取得
		this.context = context;
		
		// アップロード・ダウンロード処理を生成
		proxyProcess = new CloudProxyProcess(
				createProcessor(context, request));
	}
	
	/**
	 * 指定されたデータ種類ごとのアップロード・ダウンロード処理を生成する
	 */
	protected CloudTaskControl createProcessor(Context context, ScanRequest request) {

		// This method is called from the constructor, so an override such as the one in
		// CloudAwareProcess runs before the subclass's own field initializers and may use only its
		// arguments.
		CloudTaskControl process = null;
		ModuleType type = request.getType();
		
        // Switching on a null type throws NullPointerException. A type with no case here, such as
        // CLOUD_MEDIA, reaches the default and throws IllegalStateException, which aborts
        // construction.
        switch (type) {
        case IMAGE:
            process = new ImageCloudTask(context, request);
        	break;
        case VIDEO:
        	process = new VideoCloudTask(context, request);
        	break;
        	
        case ADDRESS_BOOK:
        	process = new AddressBookProcess(context, request);
        	break;
        case CALENDAR:
        	process = new CalendarCloudTask(context, request);
        	break;
        case MAIL:
			process = new MailCloudTask(context, request);
			break;
		case SMS:
        	process = new SmsProcess(context, request);
			break;
        case APP_SETTINGS:
        	process = new AppSettingsProcess(context, request);
        	break;
        case WIFI_SETTING:
            process = new WifiSettingProcess(context, request);
            break;
        default:
            throw new IllegalStateException("illegal data type. ");
        }
        
        return process;
    }

	//------------------------------------------------------------------------
	// get/set

	public ModuleType getDataType() {
		return proxyProcess.getSyncType();
	}
	
	public ProcessType getProcessType() {
		return processType;
	}

	public void setProcessType(ProcessType processType) {
		this.assignProcessType(processType);
	}
	
	private void assignProcessType(ProcessType processType) {
		
		this.processType = processType;
	}
}
