/*
 * Cloud variant of the file-info loader. Before loading, shouldLoad asks the server for backup
 * status and device info through a TalriNoRequester built from the start intent, and clears
 * locally recorded completion for types the server holds nothing for. For each module, loadBRInfo
 * hands the requester to modules that accept it, adds the reported size to totalLength, and
 * records failures as an error and a failed count on the LoadResult. reset drops the requester, so
 * the next intent builds a fresh one.
 */
package com.lanretix.android.welsavio.services;

import api.ApiException;
import errors.BackupException;
import app.backup.modules.BackupModule;
import app.backup.modules.ModuleListener;
import app.backup.modules.ModuleType;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.info.TalriNoRequester;
import com.lanretix.android.welsavio.services.info.BaseErrorInfo;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.ModuleHelper;

import java.util.ArrayList;

public abstract class CloudBackupService extends BaseFileInfoLoadService{
    /**
     * Created per intent in restoreModuleTypes and cleared in reset; while it is null, shouldLoad
     * refuses and modules get no request data.
     */
    protected TalriNoRequester processInfo = null;

    public CloudBackupService(final String name) {
        super(name);
    }

    @Override
    protected void restoreModuleTypes(Intent intent) {
        // A null intent leaves both the module types and the requester unchanged.
        if (intent == null) {
            return;
        }

        super.restoreModuleTypes(intent);

        processInfo = new TalriNoRequester(getContext(), intent);
    }

    @Override
    protected BRInfo loadBRInfo(LoadResult result, ModuleType type, BackupModule module) {
        if (module instanceof ModuleListener) {
            this.updateFromData((ModuleListener) module);
        }
        BRInfo info = null;
        try {
            // A BackupException returns null info after being recorded on targetFileInfo, and an
            // ApiException that carries a response becomes a network error with that response's
            // code and message. Out-of-memory is rethrown, and any other failure falls back to
            // ModuleHelper's default info. Both failure paths set failed to 1.
            info = module.getSizeInfo();
            totalLength += info.getSize();

        } catch (BackupException e) {
            DebugLog.logException(e);
            targetFileInfo.setStorage(e);

            result.error = new ErrorInfo();
            if (e instanceof ApiException && ((ApiException) e).getResponse() != null) {
                TalriNoApiResponse response = ((ApiException) e).getResponse();
                result.error = ErrorInfo.createNetworkError(0, response.code, response.message);
            }
            result.failed = 1;
        } catch (OutOfMemoryError e) {
            throw e;
        } catch (Throwable unknown) {
            DebugLog.logException(unknown);
            info = ModuleHelper.createBRInfo(type);
            result.failed = 1;
        }
        return info;
    }

    /**
     * Lets the blocking server calls below stop early once a stop has been requested.
     */
    private final TalriNoRequester.CancelChecker errorListener = this::isStopRequested;

    @Override
    protected boolean shouldLoad(final int requestId, LoadResult result) {
        if (null == processInfo) {
            return false;
        }

        final Context context = getContext();
        // Any result other than a BackupStatusResponse ends the load with an error; an ErrorInfo
        // result is used as is, and anything else becomes Unknown.
        final Object statusResponse = processInfo.fetchBackupStatusSync(context, errorListener);

        if (statusResponse instanceof BackupStatusResponse) {
            final BackupStatusResponse.Response status = ((BackupStatusResponse)statusResponse).getResponse();
            final Object deviceResponse = processInfo.fetchDeviceInfoSync(getContext(), true,
                    errorListener);

            // Device info triggers the cleanup, an API response object skips the cleanup but still
            // allows the load, and anything else ends it with an error.
            if (deviceResponse instanceof MultiDeviceUtils.DeviceInfo) {
                clearCompletedTypes(context, status, (MultiDeviceUtils.DeviceInfo) deviceResponse);
            } else if(!(deviceResponse instanceof TalriNoApiResponse)) {
                final ErrorInfo error;
                if (deviceResponse instanceof ErrorInfo) {
                    error = (ErrorInfo) deviceResponse;
                } else {
                    error = new ErrorInfo(BaseErrorInfo.ErrorKind.Unknown);
                }
                result.error = error;

                finishWithResult(1, targetFileInfo, error, requestId);
                return false;
            }

            return true;
        } else {
            result.error = new ErrorInfo(BaseErrorInfo.ErrorKind.Unknown);

            if (statusResponse instanceof ErrorInfo) {
                result.error = (ErrorInfo) statusResponse;
            }

            finishWithResult(1, targetFileInfo, result.error, requestId);
            return false;
        }
    }

    private void clearCompletedTypes(Context context, final BackupStatusResponse.Response status, final MultiDeviceUtils.DeviceInfo devices) {
        Context appContext = context.getApplicationContext();
        final CloudPreferences preferences = CloudPreferences.create(appContext);

        // A zero or negative address count clears the stored ADDRESS_BOOK state; a null status
        // clears nothing here.
        if (status != null && status.getAddressCount() <= 0) {
            DebugLog.info("Complete clear:" + ModuleType.ADDRESS_BOOK + " count=" + status.getAddressCount());
            preferences.clearType(ModuleType.ADDRESS_BOOK);
        }

        for (BackupTarget target : BackupTarget.valuesOfCloudBackupRestoreOther(false, true)) {
            final MultiDeviceUtils.DataType data = devices.get(target);
            final var deviceTime = data == null ? null : data.getNew(context, MultiDeviceUtils.DATA_SORT_TYPE.BACKUP_DATE);

            // A target with no device entry, or with no newest backup date, has its stored state
            // cleared, and SMS also clears the RCS thread list.
            if( deviceTime == null ) {
                final ModuleType type = target.toModuleType();
                DebugLog.info("Complete clear:" + type );
                preferences.clearType(type);

                if( target == BackupTarget.SMS ){
                    WelsavioPreferences.getInstance(appContext).clearRcsCompleteBackupThreadList();
                }
            }
        }
    }

    protected void updateFromData(ModuleListener module) {
        if (processInfo != null) {
            // Lets the requester fill in request data on modules that implement ModuleListener,
            // before their size is read.
            processInfo.fillRequest(module);
        }
    }

    @Override
    protected NotificationBuilderBase.ChannelType getCategory() {
        return CloudNotifier.CloudChannelType.CLOUD;
    }

    @Override
    protected void reset() {
        super.reset();
        processInfo = null;
    }

    protected static Intent createIntent(Context context, final Class serviceClass, final ArrayList dataIds, final String authToken) {
        final Intent intent = FileInfoLoadService.createLoadIntent(context, serviceClass, dataIds);
        // Attaches the auth token to the load intent through TalriNoRequester.
        TalriNoRequester.putAuthToken(intent, authToken);
        return intent;
    }
}
