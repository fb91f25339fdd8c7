/*
 * Adds ID/password handling to DataDefenderGuard and supplies the concrete policy that the guard's
 * SMS, app-settings, Wi-Fi and enabled-state checks delegate to. installPolicy must run before any
 * of those checks, because the inherited policy field is null until then. checkFeatureEnabled
 * sends ID_PASSWORD to checkIdPwSync and every other module to the guard's switch in
 * isFeatureEnabled.
 */
package app.contacts;

import app.backup.modules.ModuleType;
import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;

import android.content.Context;

import com.lanretix.android.welsavio.services.IdPwSyncService;

public abstract class DataDefenderAccess extends DataDefenderGuard {
    
    public static void installPolicy() {
        policy = new IdPasswordPolicy();
    }

    public static boolean checkFeature(Context context, BaseProcess.ProcessType processType, ModuleType moduleType) {
        return checkFeatureEnabled(context, processType, getDeviceModel(), moduleType);
    }

    public static boolean checkFeatureEnabled(Context context, BaseProcess.ProcessType moduleType, String deviceModel, ModuleType module) {
        if (module == ModuleType.ID_PASSWORD) {
            return checkIdPwSync(context, moduleType, deviceModel);
        }
        return isFeatureEnabled(context, moduleType, deviceModel, module);
    }

    public static boolean checkIdPwSync(Context context, BaseProcess.ProcessType processType, String deviceModel) {
        // The device model is ignored; the result is true only for a backup process type on an OS
        // that IdPwSyncService supports.
        return ProcessHost.isBackupType(processType) && IdPwSyncService.isSupportedOs();
    }

    private static class IdPasswordPolicy extends DataDefenderPolicy {
        
        @Override
        public boolean checkAllowed(Context context, BaseProcess.ProcessType processType, String deviceModel) {
            return ProcessHost.isBackupType(processType);
        }

        @Override
        public boolean checkAppAllowed(Context context, BaseProcess.ProcessType processType, String deviceModel) {
            // A backup on a special model is refused first. Any restore is allowed. Every other
            // case depends on isFeatureAvailable.
            if (StorageUtils.isSpecialModel(deviceModel) && ProcessHost.isBackupType(processType)) return false;
            if (ProcessHost.isRestoreType(processType)) return true;
            return isFeatureAvailable(context);
        }

        @Override
        public boolean checkDeviceAllowed(Context context, BaseProcess.ProcessType processType, String deviceModel) {
            if (StorageUtils.isSpecialModel(deviceModel) && ProcessHost.isBackupType(processType)) return false;
            // Whether the process is an auto type becomes the requested enabled state, so with
            // this policy auto processes always get false from setEnabledState.
            return setDefenderState(context, ProcessHost.isAutoType(processType));
        }

        @Override
        public synchronized boolean setEnabledState(Context context, boolean enabledState) {
            // Enabling returns false without refreshing. Disabling refreshes the sync service
            // status, then reports whether the OS is supported.
            if (enabledState) {
                return false;
            }
            IdPwSyncService.refreshStatus();
            return IdPwSyncService.isSupportedOs();
        }
    }
}
