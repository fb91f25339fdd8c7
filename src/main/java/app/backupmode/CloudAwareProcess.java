/*
 * Adds the four cloud process types and a CLOUD_MEDIA task to the base process. Name lookup tries
 * the cloud enum first and falls back to the base lookup. The static predicates group types from
 * both enums into restore, backup, auto and cloud sets.
 */
package app.backupmode;

import android.content.Context;

import com.lanretix.android.welsavio.services.ScanRequest;
import app.backup.modules.ModuleType;

public abstract class CloudAwareProcess extends BaseProcess {

    public enum CloudProcessType implements ProcessType {
        CLOUD_BACKUP, CLOUD_RESTORE, CLOUD_MEDIA_DL, CLOUD_MEDIA_UL
    }

    public static ProcessType getBaseProcessType(String processType) {
        try {
        	// enum名、またはenum定数の文字列表現に一致する定数
            return CloudProcessType.valueOf(processType);
            
        } catch (Exception e) {
            // Fallback example: "SD_RESTORE" resolves to BaseProcessType.SD_RESTORE. An unknown
            // name such as "X" fails both lookups, is logged by the base helper, and returns null.
            return toBaseProcessType(processType);
        }
    }
    
    public static boolean isRestoreType(ProcessType processType) {
        return (processType == BaseProcessType.SD_RESTORE) || (processType == CloudProcessType.CLOUD_RESTORE);
    }

    public static boolean isBackupType(ProcessType processType) {
        return (processType == BaseProcessType.SD_BACKUP) || (processType == CloudProcessType.CLOUD_BACKUP);
    }

    /**
     * The media transfer types, which automatic backup runs on its own, count as auto.
     */
    public static boolean isAutoType(ProcessType processType) {
        return (processType == CloudProcessType.CLOUD_MEDIA_UL) || (processType == CloudProcessType.CLOUD_MEDIA_DL);
    }

    /**
     * True exactly for the four CloudProcessType constants, so DEF, NON, the SD types and null all
     * give false.
     */
    public static boolean isCloudType(ProcessType processType) {
        return (processType == CloudProcessType.CLOUD_BACKUP) || (processType == CloudProcessType.CLOUD_RESTORE)
                || (processType == CloudProcessType.CLOUD_MEDIA_UL) || (processType == CloudProcessType.CLOUD_MEDIA_DL);
    }

    CloudAwareProcess(Context context, ScanRequest request) {
        super(context, request);
    }

    /**
     * Runs during BaseProcess construction. CLOUD_MEDIA is handled here because the base switch
     * has no case for it and would throw.
     */
    @Override
    protected CloudTaskControl createProcessor(Context context, ScanRequest request) {

        if (request.getType() == ModuleType.CLOUD_MEDIA) {
            return new CloudMediaTask(context, request);
            
        } else {
            return super.createProcessor(context, request);
        }
    }
}
