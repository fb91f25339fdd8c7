/*
 * Runs a background sync of password data between the keychain managed by AuKeyChainManager and
 * backup files kept on the server. Static helpers cache the keychain status in keychainInfo and
 * queue ACTION_INITIALIZE or ACTION_SYNC_START intents. onHandleWork then reads the extras, shows
 * a foreground notification, obtains a token and ID hash, searches for and downloads the latest
 * backup, restores it into the keychain, and uploads a fresh archive when the keychain data
 * changed. Each asynchronous keychain or token call is made blocking with a CountDownLatch. Bound
 * clients register IProcessServiceCallback listeners and receive a start event, then either
 * setSilent(false) or an error event built from IdPwSyncException.
 */
package com.lanretix.android.welsavio.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUploadResponse;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwFileInfo;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwUploadResponse;
import com.lanretix.android.welsavio.connection.talrino.people.GetAuOneIDInfoResponse;
import com.lanretix.android.welsavio.connection.talrino.people.GetAuOneIDInfoSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.IdPasswordModule;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.StartEvent;
import com.lanretix.pdt.AuKeyChainManager;
import com.lanretix.pdt.PdtDataListener;
import com.lanretix.pdt.PdtResponse;
import com.lanretix.pdt.PdtResponse.ResultCode;
import com.lanretix.pdt.PdtResponseListener;
import com.lanretix.pdt.PdtResult;
import com.lanretix.pdt.PdtStatus;
import com.lanretix.pdt.PdtStatus.InitStatus;

import app.backup.modules.ModuleType;
import app.talrino.ErrorDialog;
import errors.BackupException;
import model.ButtonResourceModel.OperationResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class IdPwSyncService extends WorkerIntentService {

    //==============================================================================================
    // region Members
    //==============================================================================================
    private static final String TAG = "IdPwSyncService";
    /**
     * Process-wide cache of the last keychain status read by refreshStatus; the static status
     * queries and the worker's status checks read it, and it stays null until refreshStatus first
     * succeeds.
     */
    private static PdtStatus keychainInfo;
    /**
     * Result of the last initAuKeychain call; its getResultCode2 value decides what that method
     * returns.
     */
    private static PdtResponse initResult;
    /**
     * Count of syncs that finished without error since the last resetCounter; it is static, so it
     * outlives a single service instance, and hasSynced reads it.
     */
    private static AtomicLong successCount = new AtomicLong(0);
    /**
     * Step the running sync has reached; each worker method sets it first, so any
     * IdPwSyncException it throws records where the failure happened, and finishSync sets it back
     * to NONE.
     */
    private SyncPhase phase = SyncPhase.NONE;
    private WelsavioPreferences settings;
    private CloudPreferences backupPrefs;
    private NotificationManager notificationManager;

    /**
     * Clients registered through the binder; broadcasts are wrapped in synchronized(callbacks)
     * because RemoteCallbackList allows only one beginBroadcast/finishBroadcast pair at a time.
     */
    private final RemoteCallbackList<IProcessServiceCallback> callbacks = new RemoteCallbackList<>();

    /**
     * Token for the server requests; it comes from the intent extra or is fetched in initialize,
     * and requestAuId or searchIdPw replace it when they refresh it.
     */
    private String authToken;
    /**
     * When the intent carries no hash, requestAuId fills this from the server response after
     * storing it in settings.
     */
    private String auIdHash;
    /**
     * Sent to the upload request as "auto" when true and "manual" otherwise.
     */
    private boolean autoSync;
    private int notificationId;
    /**
     * True while onHandleWork processes an intent; a start that arrives meanwhile is dropped, and
     * isRunning reports this flag to bound clients.
     */
    private boolean running;
    private CloudNotifier foregroundNotifier;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * PROCESS_INIT stops initialize after the token step and makes uploadPasswordArchive return at
     * once; PROCESS_SYNC runs every step.
     */
    private ProcessMode processMode;
    /**
     * Notification progress in percent; startSyncing resets it to 0 and incrementProgress clamps
     * it to 100.
     */
    private int progress;
    /**
     * Taken from the search result in searchIdPw and passed to the download and upload requests.
     */
    private boolean debugMode;

    /**
     * Binder returned to bound clients; it only manages the callback list and exposes the running
     * flag, while work itself is started through intents.
     */
    private final IIdPwSyncService.Stub binder = new IIdPwSyncService.Stub() {
        @Override
        public void registerCallback(IProcessServiceCallback cb) {
            callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(IProcessServiceCallback cb) {
            callbacks.unregister(cb);
        }

        @Override
        public boolean isRunning() {
            return running;
        }
    };

    private enum ProcessMode {
        PROCESS_INIT,
        PROCESS_SYNC
    }

    /**
     * Phases in the order the worker sets them: PREPARE by readExtras, START by startSyncing, INIT
     * by initialize, GET_LIST and DOWNLOAD by downloadSearchResult, IMPORT by restoreFromFile,
     * EXPORT and UPLOAD by uploadPasswordArchive.
     */
    public enum SyncPhase {
        NONE,
        PREPARE,
        START,
        INIT,
        GET_LIST,
        DOWNLOAD,
        IMPORT,
        EXPORT,
        UPLOAD
    }

    /**
     * Failure raised by the worker steps and tagged with the phase it occurred in; the constructor
     * used decides which detail fields are filled, and so what toString and IdPwErrorEvent carry.
     */
    public static class IdPwSyncException extends BackupException {
        private SyncPhase phase;
        private ErrorCode errorCode;
        private String apiCode = null;
        private String apiMessage = null;
        private String apiSubcode = null;
        private String apiSubmessage = null;
        private OperationResult archiveResult = null;
        private int resultCode = 0;

        public IdPwSyncException(SyncPhase phase, ErrorCode error) {
            this.phase = phase;
            errorCode = error;
        }

        /**
         * Wraps an unsuccessful server response, copying code, message, sub code and sub message
         * as reported.
         */
        public IdPwSyncException(SyncPhase phase, TalriNoApiResponse response) {
            this.phase = phase;
            errorCode = ErrorCode.API;
            apiCode = response.code;
            apiMessage = response.message;
            apiSubcode=response.subcode;
            apiSubmessage=response.submessage;

        }

        /**
         * Used for a failed token request; it keeps the integer code and the OperationResult taken
         * from the token callback, which may be null.
         */
        public IdPwSyncException(SyncPhase phase, int resultCode, OperationResult result) {
            this.phase = phase;
            errorCode = ErrorCode.ASTA_CORE;
            this.resultCode = resultCode;
            archiveResult = result;
        }

        /**
         * Used for keychain failures: the numeric result is turned into the name of the ResultCode
         * constant with that code, so the code of SUCCESS_DATA_UPDATE becomes
         * "SUCCESS_DATA_UPDATE"; when no constant matches, apiCode stays null, and when several
         * match, the last one in declaration order wins.
         */
        public IdPwSyncException(SyncPhase phase, int resultCode, String resultMessage) {
            this.phase = phase;
            errorCode = ErrorCode.ID_PW;
            PdtResponse.ResultCode[] codes = PdtResponse.ResultCode.values();
            for (PdtResponse.ResultCode code : codes) {
                if (code.getResultCode() == resultCode) {
                    apiCode = code.name();
                }
            }
            apiMessage = resultMessage;
        }

        /**
         * Returns the same text as toString, so logged exceptions show the phase and details.
         */
        @Override
        public String getMessage() {
            return toString();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("[IdPwException] Phase=").append(phase);
            builder.append(" Error=").append(errorCode);

            String detailText = "";

            // Only API and ASTA_CORE add detail lines; every other error code prints phase and
            // error alone, and the API sub code line appears only when a sub code is present.
            switch (errorCode) {
                case API:
                    detailText = new StringBuilder()
                            .append("\nAPI Error Code=").append(apiCode)
                            .append(" Message=").append(apiMessage)
                            .append(StringUtils.isEmpty(apiSubcode)
                                    ? ""
                                    : "\nAPI Error Sub Code=" + apiSubcode + " Message=" + apiSubmessage)
                            .toString();
                    break;
                case ASTA_CORE:
                    // Shows the OperationResult's code and message when one was captured,
                    // otherwise only the raw result code.
                    detailText = new StringBuilder()
                            .append("\nLOLa Error Code=").append(archiveResult == null ? resultCode
                                    : archiveResult.getCode() + " Message=" + archiveResult.getMessage())
                            .toString();
                    break;
                default:
                    break;
            }

            builder.append(detailText);

            return builder.toString();
        }
    }

    /**
     * Parcelable event sent to bound clients through onError; it carries the phase and error code
     * plus the API or result details of the IdPwSyncException it was built from.
     */
    public static class IdPwErrorEvent extends ErrorEvent {

        private SyncPhase phase;
        private ErrorCode error;
        private String message;
        private int resultCode = 0;

        public SyncPhase getPhase() {
            return phase;
        }

        /**
         * The write order must match readFromParcel exactly: parent fields, phase name, error
         * name, result code, message.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(phase.name());
            dest.writeString(error.name());
            dest.writeInt(resultCode);
            dest.writeString(message);
        }

        @Override
        public void readFromParcel(Parcel source) {
            super.readFromParcel(source);
            // Enum values travel as names, so valueOf throws IllegalArgumentException when the
            // sender used a constant this side does not have.
            phase = SyncPhase.valueOf(source.readString());
            error = ErrorCode.valueOf(source.readString());
            resultCode = source.readInt();
            message = source.readString();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(super.toString());
            builder.append("\n\t");
            builder.append("{ [IdPwErrorEvent] ");
            builder.append("mPhase=").append(phase);
            builder.append(" ").append("mError=").append(error);
            builder.append(" ").append("mResultCode=").append(resultCode);
            builder.append(" ").append("mMessage=").append(message);
            builder.append(" }");
            return builder.toString();
        }

        /**
         * API fields go to the ErrorEvent setters; resultCode and message come from the
         * OperationResult when there is one, otherwise only the raw result code is copied and
         * message stays null.
         */
        public IdPwErrorEvent(IdPwSyncException exception) {
            phase = exception.phase;
            error = exception.errorCode;
            setErrorCode(exception.apiCode);
            setErrorMessage(exception.apiMessage);
            setApiErrorSubCode(exception.apiSubcode);
            setErrorSubMessage(exception.apiSubmessage);
            if (exception.archiveResult != null) {
                resultCode = exception.archiveResult.getCode();
                message = exception.archiveResult.getMessage();
            } else {
                resultCode = exception.resultCode;
            }
        }

        /**
         * Used only by CREATOR when the event is read back from a Parcel.
         */
        private IdPwErrorEvent(Parcel source) {
            readFromParcel(source);
        }

        /**
         * Required by the Parcelable contract; createFromParcel delegates to the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<IdPwErrorEvent> CREATOR = new Parcelable.Creator<IdPwErrorEvent>() {
            @Override
            public IdPwErrorEvent createFromParcel(Parcel source) {
                return new IdPwErrorEvent(source);
            }

            @Override
            public IdPwErrorEvent[] newArray(int size) {
                return new IdPwErrorEvent[size];
            }
        };
    }

    /**
     * Failure categories; the response constructor sets API, the token constructor ASTA_CORE and
     * the keychain-result constructor ID_PW, while the other values are passed in explicitly.
     */
    public enum ErrorCode {
        NONE,
        PERMISSION,
        ASTA_CORE,
        ASTA_TIMEOUT,
        ASTA_TOKEN_NONE,
        API,
        API_NETWORK,
        API_TIMEOUT,
        AU_ID_NONE,
        AU_ID_RESET_INIT,
        DATE_TIME,
        MODULE,
        FILE_NOT_FOUND,
        ID_PW,
        ID_PW_TIMEOUT,
        DATA_COUNT,
        SERVICE_FLAG,
        OTHER
    }

    /**
     * onStartCommand hands an intent to the worker only when its action begins with the prefix
     * these two constants share.
     */
    private static final String ACTION_INITIALIZE = "com.lanretix.android.datadefend.service.IdPwSyncService.ACTION_INITIALIZE";
    private static final String ACTION_SYNC_START = "com.lanretix.android.datadefend.service.IdPwSyncService.ACTION_SYNC_START";
    /**
     * Read by readExtras; the start helpers put token and hash only when non-empty, so a missing
     * extra makes the worker fetch the value itself.
     */
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_AU_ID_HASH = "au_id_hash";
    private static final String EXTRA_AUTO = "auto";

    // ------------------- Password Manager strings ------------------//
    private static String wifiTitle;
    /**
     * Localized texts used by setWifiData; loadStrings fills them once and they stay set for the
     * life of the process.
     */
    private static String wifiDataPrefix;
    private static String wifiDataLabel;
    private static String wifiValueLabel;
    private static String wifiEndLabel;

    // ------------------- Time outs ------------------//
    private static final long HALF_HOUR = 30;

    // endregion

    //==============================================================================================
    // region Class
    //==============================================================================================
    public static boolean hasSynced() {
        // True once at least one sync has finished without error since the counter was last reset.
        return (successCount.get() > 0L);
    }

    public static boolean hasItems() {
        return (getRegisteredCount() > 0);
    }

    /**
     * Both initialized states count as initialized; a null cache counts as not initialized.
     */
    public static boolean isInitialized() {
        boolean isInitialized = false;
        if (keychainInfo != null) {
            PdtStatus.InitStatus status = keychainInfo.getStatus();
            isInitialized = status == PdtStatus.InitStatus.INITIALIZED
                    || status == PdtStatus.InitStatus.INITIALIZED_DATA_UPDATED;
        }
        return isInitialized;
    }

    /**
     * A null cache returns false here too, so isInitialized and isNotInitialized can both be false
     * before the first refreshStatus.
     */
    public static boolean isNotInitialized() {
        return (keychainInfo != null
                && (keychainInfo.getStatus() == PdtStatus.InitStatus.NOT_INITIALIZED
                || keychainInfo.getStatus() == PdtStatus.InitStatus.NOT_INITIALIZED_DATA_UPDATED));
    }

    /**
     * A status that has not been read yet counts as supported; only an explicit
     * NON_SUPPORTED_OS_VERSION returns false.
     */
    public static boolean isSupportedOs() {
        return keychainInfo == null
                || keychainInfo.getStatus() != PdtStatus.InitStatus.NON_SUPPORTED_OS_VERSION;
    }

    public static boolean isDataUpdated() {
        return (keychainInfo != null
                && (keychainInfo.getStatus() == PdtStatus.InitStatus.NOT_INITIALIZED_DATA_UPDATED
                || keychainInfo.getStatus() == PdtStatus.InitStatus.INITIALIZED_DATA_UPDATED));
    }

    /**
     * Synchronized so that concurrent setWifiData calls load each string once; a string is fetched
     * again only while it is still empty.
     */
    private static synchronized void loadStrings(Context context) {
        if (StringUtils.isEmpty(wifiTitle)) {
            wifiTitle = context.getString(R.string.fw_msl_bk_idpswd);
        }
        if (StringUtils.isEmpty(wifiDataPrefix)) {
            wifiDataPrefix = context.getString(R.string.fw_str_bk_category_1);
        }
        if (StringUtils.isEmpty(wifiDataLabel)) {
            wifiDataLabel = context.getString(R.string.fw_str_bk_01_idpw_list_ssid_prefix);
        }
        if (StringUtils.isEmpty(wifiValueLabel)) {
            wifiValueLabel = context.getString(R.string.fw_str_bk_01_idpw_list_ssid_campma);
        }
        if (StringUtils.isEmpty(wifiEndLabel)) {
            wifiEndLabel = context.getString(R.string.fw_str_bk_01_idpw_list_ssid_created);
        }
    }

    /**
     * Reports the cached item count with 0 as the first argument; the count is 0 when no status is
     * cached.
     */
    public static BRInfo getBackupInfo() {
        return new IdPasswordModule.BRIdPwInfo(0, getRegisteredCount());
    }

    /**
     * Reads the item list of the cached status without refreshing it; returns 0 when either the
     * status or the list is missing.
     */
    public static int getRegisteredCount() {
        if (keychainInfo != null) {
            ArrayList items = keychainInfo.getItems();
            if (items != null) {
                return items.size();
            }
        }
        return 0;
    }

    public static void resetCounter() {
        successCount.set(0L);
    }

    public IdPwSyncService() {
        super(TAG);
    }

    /**
     * Asks the keychain manager to cancel its current operation; any exception is logged and
     * swallowed, so callers never see one.
     */
    public static void cancel() {
        try {
            DebugLog.d(TAG, "[cancel]");
            AuKeyChainManager.getInstance().cancel();

        } catch (Exception e) {
            DebugLog.logException(TAG, "[cancel] AuKeychain#cancel crash", e);
        }
    }

    /**
     * Reads the status fresh from the keychain manager and caches it. On an exception the
     * assignment does not happen, so the previous cached value remains and null is returned, which
     * callers must treat as unknown.
     */
    public static PdtStatus.InitStatus refreshStatus() {
        try {
            keychainInfo = AuKeyChainManager.getInstance()
                    .getAuKeychainInfo(WelsavioBaseApplication.getAppContext());
        } catch (Exception e) {
            DebugLog.logException(TAG, "[checkInfo] AuKeychain#getAuKeychainInfo crash", e);
            return null;
        }
        DebugLog.d(TAG, "[AuKeychain#getAuKeychainInfo] status=" + keychainInfo.getStatus());
        return keychainInfo.getStatus();
    }

    /**
     * Queues ACTION_INITIALIZE only when the cached status is NOT_INITIALIZED or
     * NOT_INITIALIZED_DATA_UPDATED and a fresh refreshStatus then reports INITIALIZED or
     * INITIALIZED_DATA_UPDATED. A cached NOT_INITIALIZED that still reads NOT_INITIALIZED returns
     * false without starting the service.
     */
    public static boolean startInitialize(Context context, String authToken) {

        // && binds tighter than ||, so this rejects a null cache and any status other than the two
        // not-initialized ones.
        if (keychainInfo == null
                || keychainInfo.getStatus() != InitStatus.NOT_INITIALIZED
                && keychainInfo.getStatus() != InitStatus.NOT_INITIALIZED_DATA_UPDATED) {
            DebugLog.d(TAG, "[startInitialize] status error=" + (keychainInfo != null ? keychainInfo.getStatus() : "null"));
            return false;
        }
        DebugLog.d(TAG, "[startInitialize] status ok=" + keychainInfo.getStatus() + " : re check status");
        InitStatus refreshStatus = refreshStatus();
        if (refreshStatus != InitStatus.INITIALIZED
                && refreshStatus != InitStatus.INITIALIZED_DATA_UPDATED) {
            DebugLog.d(TAG, "[startInitialize] status error=" + (keychainInfo != null ? keychainInfo.getStatus() : "null"));
            return false;
        }
        DebugLog.d(TAG, "[startInitialize] status ok=" + keychainInfo.getStatus());

        Intent intent = new Intent(context, IdPwSyncService.class);
        intent.setAction(ACTION_INITIALIZE);
        if (StringUtils.isNotEmpty(authToken)) {
            intent.putExtra(EXTRA_TOKEN, authToken);
        }
        context.startService(intent);
        return true;
    }

    /**
     * Accepts NOT_INITIALIZED_DATA_UPDATED, INITIALIZED and INITIALIZED_DATA_UPDATED, the same set
     * initialize checks later; a plain NOT_INITIALIZED or a null cache returns false. True only
     * means the intent reached startService, not that the sync succeeded.
     */
    public static boolean startSync(Context context, String token, String idHash, boolean auto) {
        if (keychainInfo == null
                || keychainInfo.getStatus() != InitStatus.NOT_INITIALIZED_DATA_UPDATED
                && keychainInfo.getStatus() != InitStatus.INITIALIZED
                && keychainInfo.getStatus() != InitStatus.INITIALIZED_DATA_UPDATED) {
            DebugLog.d(TAG, "[startSync] status error=" + (keychainInfo == null ? "null" : keychainInfo.getStatus()));
            return false;
        }
        DebugLog.d(TAG, "[startSync] status ok=" + keychainInfo.getStatus());

        Intent intent = new Intent(context, IdPwSyncService.class);
        intent.setAction(ACTION_SYNC_START);
        if (StringUtils.isNotEmpty(token)) {
            intent.putExtra(EXTRA_TOKEN, token);
        }
        if (StringUtils.isNotEmpty(idHash)) {
            intent.putExtra(EXTRA_AU_ID_HASH, idHash);
        }
        intent.putExtra(EXTRA_AUTO, auto);

        context.startService(intent);
        return true;
    }

    /**
     * Initializes the keychain for the given user and prefers a service list file: the stored
     * file, or a copy from getOrCopyIdPasswordServiceListFile when none is stored. It falls back
     * to init2 only when neither gives a file. Any exception returns false; otherwise a
     * non-negative result code returns true.
     */
    public static boolean initAuKeychain(String userId) {
        DebugLog.d(TAG, "[init] auIdHash=" + userId);
        try {
            Context context = WelsavioBaseApplication.getAppContext();
            WelsavioPreferences settings = WelsavioPreferences.getInstance(context);

            File serviceList = settings.getIdPasswordServiceListFile();
            if (serviceList == null || !settings.hasIdPasswordServiceListFile()) {
                serviceList = settings.getOrCopyIdPasswordServiceListFile();
            }

            if (serviceList != null) {
                DebugLog.d(TAG, "[init] service list=" + serviceList);
                initResult = AuKeyChainManager.getInstance()
                        .initWithServiceFile(
                                context,
                                userId,
                                AnalyticsTracker.getFirebaseAnalytics(),
                                serviceList.getAbsolutePath());
                // The service list file is imported only after a successful init, with or without
                // a data update.
                if (initResult.getResult() == ResultCode.SUCCESS
                        || initResult.getResult() == ResultCode.SUCCESS_DATA_UPDATE) {
                    settings.importIdPasswordServiceListFile();
                }
            } else {
                initResult = AuKeyChainManager.getInstance().init2(context, userId, AnalyticsTracker.getFirebaseAnalytics());

            }

        } catch (Exception e) {
            DebugLog.logException(TAG, "[init] AuKeychain#init crash", e);
            return false;

        }
        DebugLog.d(TAG, "[AuKeychain#init] result=" + initResult);
        if (initResult != null) {
            DebugLog.d(TAG, "[AuKeychain#init] code=" + initResult.getResultCode2()
                    + " status=" + initResult.getResultStatus2()
                    + " message=" + initResult.getMessage());
        }

        // Re-reads the status so that the static queries reflect the state after init.
        refreshStatus();

        return (initResult.getResultCode2() >= 0);
    }

    public static void sendStopAction(Context context) {
        DebugLog.d(TAG, "startStopAction");
        WorkerIntentService.sendStopForClass(context, IdPwSyncService.class.getName());
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the returned flag is only logged,
     * so callers learn of the connection through the ServiceConnection.
     */
    public static void bind(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, IdPwSyncService.class);

        boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        DebugLog.d(TAG, "[bind] " + result);
    }

    /**
     * Hands the date of the last server response to the keychain manager.
     */
    public static void syncServerTime() {
        Date date = AbsAPIResponse.getLastServerDate();
        DebugLog.d(TAG, "[setTime] setServerTime(" + date + ") : date.getTime()=" + date.getTime());
        AuKeyChainManager.getInstance().setServerTime(date);
    }

    /**
     * Moves one Wi-Fi entry into the keychain under wifiTitle. SSID and password are cleaned
     * first, and any part that cannot be stored as it is goes into the additional-info text. The
     * call blocks up to 30 seconds for the callback; a timeout returns null, otherwise the
     * response's result is returned, or SUCCESS/ERR_UNEXPECTED when no response object arrived.
     */
    public static ResultCode setWifiData(Context context, String ssid, String password, Date date) {
        loadStrings(context);

        StringBuilder addInfoBuilder = new StringBuilder();

        // An empty SSID or password is skipped without touching the keychain and reported as
        // SUCCESS.
        if (StringUtils.isEmpty(ssid) || StringUtils.isEmpty(password)) {
            // Do nothing
            return ResultCode.SUCCESS;
        }

        // remove "xxx" or P"xxx" -> xxx
        String clearSsid = ssid;
        // A quoted "Home" (6 characters) becomes Home, and P"Home" (7 characters) also becomes
        // Home; the length guards leave a bare pair of quotes or a P followed by two quotes
        // unchanged.
        int len = ssid.length();
        if (len > 2 && ssid.charAt(0) == '\"' && ssid.charAt(len - 1) == '\"') {
            clearSsid = ssid.substring(1, len - 1);
        } else if (len > 3 && ssid.charAt(0) == 'P' && ssid.charAt(1) == '\"' && ssid.charAt(len - 1) == '\"') {
            clearSsid = ssid.substring(2, len - 1);
        }

        // An SSID that isValidText rejects is recorded raw in the additional info and replaced by
        // wifiDataPrefix plus its sanitized form.
        if (!StringUtils.isValidText(clearSsid)) {
            // move ssid to additional info
            addInfoBuilder.append(wifiDataLabel);
            addInfoBuilder.append(clearSsid);
            addInfoBuilder.append("\n");
            clearSsid = wifiDataPrefix + StringUtils.sanitize(clearSsid);
        } else if (clearSsid.length() > 1024) {
            addInfoBuilder.append(wifiDataLabel);
            addInfoBuilder.append(clearSsid);
            addInfoBuilder.append("\n");
            clearSsid = wifiDataPrefix + clearSsid.substring(0, 1023 - wifiDataPrefix.length());
        }

        // truncate too long ssid
        if (clearSsid.length() > 1024) {
            clearSsid = clearSsid.substring(0, 1023);
        }

        // remove "xxx" -> xxx for password
        String clearPassword = password;
        len = password.length();
        // Only plain surrounding quotes are stripped from the password; the P-prefixed form
        // handled for the SSID is not checked here.
        if (len > 2 && password.charAt(0) == '\"' && password.charAt(len - 1) == '\"') {
            clearPassword = password.substring(1, len - 1);
        }

        // reset password if invalid or too long
        if (!StringUtils.isValidText(clearPassword) || clearPassword.length() > 1024) {
            addInfoBuilder.append(wifiValueLabel);
            addInfoBuilder.append(clearPassword);
            addInfoBuilder.append("\n");
            clearPassword = "";
        }

        // The closing label is added only when something was moved into the additional info, so a
        // clean entry sends an empty string.
        if (addInfoBuilder.length() > 0) {
            addInfoBuilder.append(wifiEndLabel);
        }

        // The latch turns the asynchronous migrateData callback into a blocking call, and the
        // atomics carry the callback's values back to this thread.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean isSuccess = new AtomicBoolean(false);
        AtomicReference<PdtResponse> result = new AtomicReference<>();

        try {
            AuKeyChainManager.getInstance()
                    .migrateData(context,
                            wifiTitle,
                            null,
                            clearSsid,
                            clearPassword,
                            null,
                            addInfoBuilder.toString(),
                            date,
                            new PdtResponseListener() {
                                // Both callbacks store the response and release the latch;
                                // isSuccess only matters when the response is null, where it
                                // chooses between SUCCESS and ERR_UNEXPECTED below.
                                @Override
                                public void onResult(PdtResponse response) {
                                    isSuccess.set(true);
                                    result.set(response);
                                    latch.countDown();
                                }

                                @Override
                                public void onResponse(PdtResponse pdtResponse) {
                                    result.set(pdtResponse);
                                    latch.countDown();
                                }
                            });
            // A timeout returns null rather than a ResultCode, and callers must handle it apart
            // from the error codes.
            if (!latch.await(30L, TimeUnit.SECONDS)) {
                DebugLog.logWarning(TAG, "[setWiFiData] Time out");
                return null;
            }
        } catch (Exception e) {
            // An exception, including an interrupted wait, is only logged; if no callback ran, the
            // method ends with ERR_UNEXPECTED.
            DebugLog.logException(TAG, "[setWiFiData]", e);
        }
        PdtResponse pdtResponse = result.get();
        DebugLog.d(TAG, "[setWiFiData] isSuccess=" + isSuccess + " result=" + result);
        if (pdtResponse != null) {
            DebugLog.d(TAG, "[setWiFiData] auKeychainResult code=" + pdtResponse.getResultCode2()
                    + " resultCode=" + pdtResponse.getResult()
                    + " message=" + pdtResponse.getMessage());
            return pdtResponse.getResult();
        }
        return (isSuccess.get() ? ResultCode.SUCCESS : ResultCode.ERR_UNEXPECTED);
    }

    /**
     * Package-private bridge that lets TokenRequestCallback reach the private handleTokenResult of
     * the given service instance.
     */
    static String forwardTokenResult(IdPwSyncService service, int resultCode, String token) {
        return service.handleTokenResult(resultCode, token);
    }

    // endregion

    //==============================================================================================
    // region Lifecycle
    //==============================================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.d(TAG, "onCreate");
        // incrementProgress uses this manager to update the notification.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        running = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.d(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.d(TAG, "onBind");
        return binder;
    }

    //==============================================================================================

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents whose action has this service's prefix are queued through sendWorkMessage and
        // answered with getStartMode; anything else, including a null intent, goes to the parent
        // implementation.
        DebugLog.d(TAG, "onStartCommand intent:" + intent
                + ", flag:" + flags
                + ", startId:" + startId);
        final String action = (intent == null) ? null : intent.getAction();
        if ((StringUtils.isNotEmpty(action) && action.startsWith("com.lanretix.android.datadefend.service.IdPwSyncService"))) {
            sendWorkMessage(intent, startId);
            return getStartMode();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs one intent through the sync steps. Progress rises in 20-point steps: after initialize,
     * after search and download, after a restore, and both inside and after the upload. On success
     * a final +100 is clamped to 100, so a run with no download and no upload shows 20, 40, then
     * 100. Any failure becomes an IdPwSyncException tagged with the current phase and is passed to
     * finishSync.
     */
    @Override
    protected void onHandleWork(final Intent intent, int startId) {
        final String action = intent.getAction();
        DebugLog.d(TAG, "[onHandleIntent] action=" + action);
        ProcessMode mode = ProcessMode.PROCESS_SYNC;
        // An empty action or an action other than the two constants is ignored; ACTION_INITIALIZE
        // selects PROCESS_INIT and ACTION_SYNC_START keeps PROCESS_SYNC.
        if (StringUtils.isEmpty(action)) {
            return;
        } else if (action.equals(ACTION_INITIALIZE)) {
            mode = ProcessMode.PROCESS_INIT;
        } else if (!action.equals(ACTION_SYNC_START)) {
            return;
        }
        // Only one run at a time: an intent arriving while running is true is dropped, not saved
        // for later, and finishSync is not called for it.
        if (running) {
            DebugLog.d(TAG, "onStartCommand already running");
            return;
        }

        processMode = mode;
        phase = SyncPhase.NONE;
        running = true;
        IdPwSyncException failure = null;
        try {
            readExtras(intent);
            startSyncing();
            // Order matters: readExtras supplies token and hash, startSyncing creates the
            // notifier, settings and backupPrefs that the later steps use, and initialize then
            // fills a missing token or hash.
            initialize();

            boolean needUpload = false;
            if (keychainInfo.getStatus() == InitStatus.INITIALIZED_DATA_UPDATED
                    || keychainInfo.getStatus() == InitStatus.NOT_INITIALIZED_DATA_UPDATED) {
                // STEP 2 Should upload after initializing AuKeyChain if data is updated.
                needUpload = true;
            }
            incrementProgress(20);

            // STEP 3 Search backup file.
            Date backupDLDate = new Date();
            // downloadSearchResult overwrites backupDLDate with the server upload date of the
            // downloaded file, and restoreFromFile may store that date as the last completed time.
            File downloadFile = downloadSearchResult(backupDLDate);
            // STEP 4 Done in search + download
            incrementProgress(20);

            //STEP 5 Import preference file if downloaded.
            if (downloadFile != null) {
                // restoreFromFile returns true only for SUCCESS_DATA_UPDATE.
                if (restoreFromFile(downloadFile, backupDLDate)) {
                    needUpload = true;
                }
                incrementProgress(20);
            }

            //STEP 6 Upload backup file if AuKeyChain database is updated
            if (needUpload) {
                uploadPasswordArchive();
                // STEP 7 Done in Upload
                incrementProgress(20);
            }
            // Reached only when every step above returned without throwing.
            successCount.incrementAndGet();

        } catch (IdPwSyncException e) {
            DebugLog.logException(TAG, "[onHandleIntent] ", e);
            failure = e;
        } catch (Exception e) {
            DebugLog.logException(TAG, "[onHandleIntent] ", e);
            // Other exceptions, such as the request exceptions declared by the download and upload
            // helpers, are mapped to OTHER with the phase reached so far.
            failure = new IdPwSyncException(phase, ErrorCode.OTHER);
        } finally {
            // Cleared before finishSync notifies clients, so isRunning already reports false when
            // they receive the outcome.
            running = false;
            if (failure == null) {
                incrementProgress(100);
            }
            finishSync(failure);

            DebugLog.d(TAG, "[onHandleIntent] end");
        }
    }

    @Override
    protected void onStopRequested() {

    }

    @Override
    protected void onError(String errorMessage) {

    }

    //==============================================================================================
    // endregion

    //==============================================================================================
    // region Worker
    //==============================================================================================
    private void initialize() throws IdPwSyncException {
        // Ensures a token and, in sync mode, an ID hash and a usable keychain status. The token is
        // fetched without forcing a refresh; in PROCESS_INIT the method returns right after the
        // token step.
        DebugLog.d(TAG, "[doInit]");

        phase = SyncPhase.INIT;

        // STEP 0 Request au authorization token.
        if (StringUtils.isEmpty(authToken)) {
            DebugLog.d(TAG, "[doInit] requestAuToken");
            authToken = requestAuToken(false);
            if (StringUtils.isEmpty(authToken)) {
                throw new IdPwSyncException(phase, ErrorCode.ASTA_TOKEN_NONE);
            }
        }

        DebugLog.d(TAG, "[doInit] mProcessMode=" + processMode);

        if (processMode == ProcessMode.PROCESS_INIT) {
            // finish init
            return;
        }

        // STEP 1 Request AU user ID hash to talrino
        if (StringUtils.isEmpty(auIdHash)) {
            DebugLog.d(TAG, "[doInit] requestAuId");
            requestAuId();
            if (StringUtils.isEmpty(auIdHash)) {
                throw new IdPwSyncException(phase, ErrorCode.AU_ID_NONE);
            }
        }

        // The status comes from the static cache and is not refreshed here; NOT_INITIALIZED and
        // any other state outside the accepted three end the run with AU_ID_RESET_INIT.
        InitStatus keychainInitStatus = keychainInfo.getStatus();
        DebugLog.d(TAG, "[doInit] Status=" + keychainInitStatus);
        if (!(keychainInitStatus == InitStatus.NOT_INITIALIZED_DATA_UPDATED
                || keychainInitStatus == InitStatus.INITIALIZED
                || keychainInitStatus == InitStatus.INITIALIZED_DATA_UPDATED)) {
            throw new IdPwSyncException(phase, ErrorCode.AU_ID_RESET_INIT);
        }
    }

    private void readExtras(Intent intent) {
        // Missing extras leave authToken and auIdHash null, which initialize treats as a reason to
        // fetch them; autoSync defaults to false, that is manual.
        DebugLog.d(TAG, "[doPreStart]");

        phase = SyncPhase.PREPARE;
        authToken = intent.getStringExtra(EXTRA_TOKEN);
        auIdHash = intent.getStringExtra(EXTRA_AU_ID_HASH);
        autoSync = intent.getBooleanExtra(EXTRA_AUTO, false);
    }

    /**
     * Restores the downloaded archive into the keychain and waits up to HALF_HOUR minutes for the
     * result. It returns true only for SUCCESS_DATA_UPDATE; a plain SUCCESS returns false after
     * recording the backup's upload date as the last completed time, and any other outcome throws.
     */
    private boolean restoreFromFile(File downloadFile, Date downloadFileDate) throws IdPwSyncException {
        DebugLog.d(TAG, "[doRestore]"
                + " downloadFile=" + downloadFile
                + " size=" + downloadFile.length()
                + " date=" + new Date(downloadFile.lastModified()));

        phase = SyncPhase.IMPORT;

        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean isSuccess = new AtomicBoolean(false);
        AtomicBoolean isUpdate = new AtomicBoolean(false);
        AtomicInteger resultCode = new AtomicInteger(ResultCode.SUCCESS.getResultCode());
        AtomicReference<String> resultMessage = new AtomicReference<>(null);

        DebugLog.d(TAG, "[doRestore] restorePasswordManagement");
        try {
            AuKeyChainManager.getInstance()
                    .restorePasswordManagement(downloadFile.getAbsolutePath(), this,
                            new PdtResponseListener() {
                                @Override
                                public void onResult(PdtResponse response) {
                                    DebugLog.d(TAG, "[doRestore] IAuKeychainCallback#onSuccess"
                                            + " code=" + response.getResultCode2()
                                            + " resultCode=" + response.getResult()
                                            + " message=" + response.getMessage());
                                    // Any result code other than the two successes leaves
                                    // isSuccess false, which makes the method throw after the
                                    // wait.
                                    switch (response.getResult()) {
                                        case SUCCESS:
                                            isSuccess.set(true);
                                            isUpdate.set(false);
                                            break;
                                        case SUCCESS_DATA_UPDATE:
                                            isSuccess.set(true);
                                            isUpdate.set(true);
                                            break;
                                        default:
                                            break;
                                    }
                                    latch.countDown();
                                }

                                @Override
                                public void onResponse(PdtResponse response) {
                                    DebugLog.d(TAG, "[doRestore] IAuKeychainCallback#onFailure"
                                            + " code=" + response.getResultCode2()
                                            + " resultCode=" + response.getResult()
                                            + " message=" + response.getMessage());
                                    // A failure response records its numeric code and message for
                                    // the ID_PW exception thrown after the wait.
                                    resultCode.set(response.getResultCode2());
                                    resultMessage.set(response.getMessage());
                                    latch.countDown();
                                }
                            });
        } catch (Exception e) {
            // SQLite failures are also logged as an analytics event before being turned into an
            // ID_PW error.
            if (e instanceof SQLiteException) {
                AnalyticsTracker.logAndTrackEvent(
                        "【Imp】 パスワード管理＿パスワード情報一覧画面＿SQLITE_ERROR",
                        "【サーバーデータを復元】",
                        null);

            }
            DebugLog.logException(TAG, "[doRestore] AuKeychain#restorePasswordManagement crash", e);
            throw new IdPwSyncException(phase, ErrorCode.ID_PW);
        }
        try {
            // HALF_HOUR counts minutes, so this waits 30 minutes; both a timeout and an
            // interruption map to ID_PW_TIMEOUT.
            if (!latch.await(HALF_HOUR, TimeUnit.MINUTES)) {
                DebugLog.logWarning(TAG, "[doRestore] timeout");
                throw new IdPwSyncException(phase, ErrorCode.ID_PW_TIMEOUT);
            }
        } catch (InterruptedException e) {
            DebugLog.logThrowable(TAG, "[doRestore] ", e);
            throw new IdPwSyncException(phase, ErrorCode.ID_PW_TIMEOUT);
        }
        DebugLog.d(TAG, "[doRestore] isSuccess=" + isSuccess + " isUpdate=" + isUpdate);

        if (!isSuccess.get()) {
            throw new IdPwSyncException(phase, resultCode.get(), resultMessage.get());
        }
        if (!isUpdate.get()) {
            DebugLog.d(TAG, "[doRestore] Because uploading is unnecessary, save the upload time of the restored download file."
                    + " downloadFileDate=" + downloadFileDate);
            // Stored in milliseconds from downloadFileDate, which downloadSearchResult set to the
            // server upload date of the file.
            backupPrefs.setLastCompletedTime(
                    ModuleType.ID_PASSWORD,
                    downloadFileDate.getTime());
        }

        return isUpdate.get();
    }

    private void startSyncing() {
        // Creates the per-run resources and tells clients the run has started. Later steps read
        // settings and backupPrefs, so this must run before them; startForeground uses the same
        // notification id that incrementProgress later updates.
        DebugLog.d(TAG, "[doStart]");

        phase = SyncPhase.START;

        foregroundNotifier = CloudNotifier.createWithType(getApplicationContext(),
                CloudNotifier.CloudChannelType.CLOUD, CloudNotifier.CloudMediaAction.CLOUD_IDPW_SYNC);
        notificationId = 1040;
        notificationBuilder = foregroundNotifier.createBuilderForMode();
        progress = 0;
        settings = WelsavioPreferences.getInstance(this);
        backupPrefs = CloudPreferences.create(this);

        // finishSync releases this wake lock at the end of the run.
        acquireWakeLock();
        startForeground(notificationId, notificationBuilder.build());

        StartEvent event = new StartEvent();
        // A RemoteException from one client is logged, and the loop carries on with the remaining
        // clients.
        synchronized (callbacks) {
            final int n = callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    callbacks.getBroadcastItem(i).onStart(event);
                } catch (RemoteException e) {
                    DebugLog.logException(TAG, "[doStart]", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Exports the keychain as an archive file plus JSON text and uploads both; nothing happens in
     * PROCESS_INIT. The archive callback gives the file path as its message, the JSON through
     * toJsonString and the item list. After the upload the server date is stored as the last
     * completed time and the keychain is marked as backed up.
     */
    private void uploadPasswordArchive() throws TalriNoApiUploadRequest.TalriNoApiUploadException, IdPwSyncException {
        DebugLog.d(TAG, "[doUpload] mProcessMode=" + processMode);
        if (processMode == ProcessMode.PROCESS_INIT) {
            return;
        }

        phase = SyncPhase.EXPORT;

        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean isSuccess = new AtomicBoolean(false);
        AtomicReference<String> text = new AtomicReference<>();
        // Starts at -1 so that a callback without an item list is caught as DATA_COUNT; an empty
        // list sets 0, which passes.
        AtomicLong count = new AtomicLong(-1L);
        StringBuilder builder = new StringBuilder();
        AtomicInteger resultCode = new AtomicInteger(ResultCode.SUCCESS.getResultCode());
        AtomicReference<String> resultMessage = new AtomicReference<>(null);

        DebugLog.d(TAG, "[doUpload] getPasswordArchive");

        AuKeyChainManager auKeychain = AuKeyChainManager.getInstance();
        try {
            auKeychain.getPasswordArchive(this,
                    new PdtDataListener() {
                        @Override
                        public void onData(PdtResult result) {
                            ArrayList items = result.getItems();
                            DebugLog.d(TAG, "[doUpload] IAuKeychainArchiveCallback#onResult"
                                    + " file=" + result.getMessage()
                                    + " size=" + result.getCount()
                                    + " count=" + (items == null ? 0 : items.size()));
                            isSuccess.set(true);
                            builder.append(result.getMessage());
                            text.set(result.toJsonString());
                            if (items != null) {
                                count.set(items.size());
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onResponse(PdtResponse response) {
                            DebugLog.d(TAG, "[doUpload] IAuKeychainArchiveCallback#onFailure"
                                    + " code=" + response.getResultCode2()
                                    + " resultCode=" + response.getResult()
                                    + " message=" + response.getMessage());
                            resultCode.set(response.getResultCode2());
                            resultMessage.set(response.getMessage());
                            latch.countDown();
                        }
                    }
            );
        } catch (Exception e) {
            DebugLog.logException(TAG, "[doUpload] AuKeychain#getPasswordArchive crash", e);
            throw new IdPwSyncException(phase, ErrorCode.ID_PW);
        }
        try {
            if (!latch.await(HALF_HOUR, TimeUnit.MINUTES)) {
                DebugLog.logWarning(TAG, "[doUpload] timeout");
                throw new IdPwSyncException(phase, ErrorCode.ID_PW_TIMEOUT);
            }
        } catch (InterruptedException e) {
            DebugLog.logThrowable(TAG, "[doUpload] ", e);
            throw new IdPwSyncException(phase, ErrorCode.ID_PW_TIMEOUT);
        }

        DebugLog.d(TAG, "[doUpload] isSuccess=" + isSuccess
                + " text=" + text
                + " count=" + count
                + " builder=" + builder.toString());

        // Checks run in this order: callback success, non-empty path, existing file, known item
        // count, non-empty JSON text; each failure has its own error code.
        if (!isSuccess.get()) {
            throw new IdPwSyncException(phase, resultCode.get(), resultMessage.get());
        }

        String filePath = builder.toString();
        if (StringUtils.isEmpty(filePath)) {
            throw new IdPwSyncException(phase, ErrorCode.FILE_NOT_FOUND);
        }
        File uploadFile = new File(filePath);
        if (!uploadFile.exists()) {
            throw new IdPwSyncException(phase, ErrorCode.FILE_NOT_FOUND);
        }

        if (count.get() < 0L) {//At this point it may be zero.
            throw new IdPwSyncException(phase, ErrorCode.DATA_COUNT);
        }

        if (StringUtils.isEmpty(text.get())) {
            throw new IdPwSyncException(phase, ErrorCode.SERVICE_FLAG);
        }

        incrementProgress(20);

        DebugLog.d(TAG, "[doUpload] requestIdPwUpload"
                + " file=" + uploadFile
                + " size=" + uploadFile.length()
                + " date=" + new Date(uploadFile.lastModified()));

        // Set before the request, so request failures and a missing date are reported as UPLOAD
        // rather than EXPORT.
        phase = SyncPhase.UPLOAD;
        // uploadFile deletes the local archive once its request has returned, whether or not the
        // upload succeeded.
        Date uploadDate = uploadFile(uploadFile, text.get());
        DebugLog.d(TAG, "[doUpload] requestIdPwUpload uploadDate=" + uploadDate);
        if (uploadDate == null) {
            throw new IdPwSyncException(phase, ErrorCode.DATE_TIME);
        }

        // Stored before setBackupComplete runs, so a failure there leaves this time recorded while
        // the run still reports ID_PW.
        backupPrefs.setLastCompletedTime(ModuleType.ID_PASSWORD, uploadDate.getTime());

        DebugLog.d(TAG, "[doUpload] requestIdPwUpload setBackupComplete");
        try {
            auKeychain.setBackupComplete(this);

        } catch (Exception e) {
            DebugLog.e(TAG, "[doUpload] AuKeychain#requestIdPwUpload crash", e);
            throw new IdPwSyncException(phase, ErrorCode.ID_PW);
        }

    }

    /**
     * Releases the wake lock, removes the foreground notification and reports the outcome to each
     * registered client: setSilent(false) on success, or onError with an IdPwErrorEvent built from
     * the failure.
     */
    private void finishSync(IdPwSyncException error) {
        DebugLog.d(TAG, "[doEnd] " + error);

        releaseWakeLock();
        stopForeground(true);

        ErrorEvent event = null;
        if (error != null) {
            event = new IdPwErrorEvent(error);
        }

        synchronized (callbacks) {
            final int n = callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    if (event == null) {
                        callbacks.getBroadcastItem(i).setSilent(false);
                    } else {
                        callbacks.getBroadcastItem(i).onError(event);
                    }
                } catch (RemoteException e) {
                    DebugLog.logException(TAG, "[doEnd]", e);
                }
            }
            callbacks.finishBroadcast();
        }

        phase = SyncPhase.NONE;
    }

    /**
     * Adds to the percentage and clamps it, so 80 + 100 gives 100. The notification changes only
     * after startSyncing has created the notifier and builder; earlier calls only change the
     * number.
     */
    private void incrementProgress(int incrementProg) {
        progress += incrementProg;
        if (progress > 100) {
            progress = 100;
        }
        if (foregroundNotifier != null && notificationBuilder != null) {
            DebugLog.d(TAG, "[incrementProgress] mTotalProgress=" + progress);
            foregroundNotifier.applyStateText(notificationBuilder, progress);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
    //endregion

    //==============================================================================================
    // region Utilities
    //==============================================================================================
    private void requestAuId() throws IdPwSyncException {
        // Fetches the ID hash in at most two attempts. On success the hash is saved in settings,
        // after clearing all backup data when it differs from the stored one, and is read back
        // into auIdHash. A request exception ends with API_TIMEOUT, and a response that is neither
        // successful nor retryable ends with API_NETWORK when null or an API error otherwise. A
        // retryable response refreshes the token and tries again; after the second attempt the
        // method throws API_TIMEOUT.
        settings.getSocketTimeout();
        GetAuOneIDInfoResponse idInfoResponse = null;
        HttpRequestException ex = null;

        for (int loop = 2; loop > 0; loop--) {
            try {
                idInfoResponse = new GetAuOneIDInfoSynchronousRequest(authToken, settings.getSocketTimeout()).run();
            } catch (HttpRequestException e) {
                ex = e;
            }
            if (ex != null) {
                throw new IdPwSyncException(phase, ErrorCode.API_TIMEOUT);
            }

            if (idInfoResponse != null && idInfoResponse.isSuccess()) {
                String newAuIdHash = idInfoResponse.response.auOneId;
                if (!settings.isAuIdMatchingHashId(newAuIdHash)) {
                    settings.clearAllBackupData();
                }
                settings.setHashId(newAuIdHash);
                auIdHash = settings.getHashId();
                return;
            } else if (!ErrorDialog.isRetryableResponse(idInfoResponse)) {
                throw (idInfoResponse == null) ?
                        new IdPwSyncException(phase, ErrorCode.API_NETWORK)
                        : new IdPwSyncException(phase, idInfoResponse);
            }
            authToken = requestAuToken(true);
            if (StringUtils.isEmpty(authToken)) {
                throw new IdPwSyncException(phase, ErrorCode.ASTA_TOKEN_NONE);
            }
        }

        throw new IdPwSyncException(phase, ErrorCode.API_TIMEOUT);
    }

    /**
     * Posts the token request to the main looper and blocks this thread for up to one minute on
     * the latch. Called on the main thread, it would wait the full minute and throw ASTA_TIMEOUT,
     * because the posted task could not run. A non-zero result code throws with that code and any
     * OperationResult; otherwise it returns the token that TokenRequestCallback appended.
     */
    private String requestAuToken(boolean isRefresh) throws IdPwSyncException {
        CountDownLatch latch = new CountDownLatch(1);
        StringBuilder builder = new StringBuilder();
        AtomicInteger resultCode = new AtomicInteger();
        AtomicReference<OperationResult> result = new AtomicReference<>(null);

        Handler handler = new Handler(getMainLooper());
        handler.post(new TokenRequestTask(
                this,
                resultCode,
                result,
                builder,
                latch,
                isRefresh
        ));

        try {
            if (!latch.await(1, TimeUnit.MINUTES)) {
                throw new IdPwSyncException(phase, ErrorCode.ASTA_TIMEOUT);
            }
        } catch (InterruptedException e) {
            DebugLog.logWarning(TAG, "[InterruptedException]");
            throw new IdPwSyncException(phase, ErrorCode.ASTA_TIMEOUT);
        }
        int code = resultCode.get();
        if (code != 0) {
            throw new IdPwSyncException(phase, code, result.get());
        }
        return builder.toString();
    }

    /**
     * Decides what TokenRequestCallback appends: the token for code 0 and null for any other code,
     * which requestAuToken then rejects through the non-zero code.
     */
    private String handleTokenResult(int resultCode, String token) {
        DebugLog.d(TAG, "[requestAuToken] トークン取得:" + resultCode);
        DebugLog.d(TAG, "[requestAuToken] トークン:" + (token == null ? "null" : "***"));
        switch (resultCode) {
            case 0:
                DebugLog.d(TAG, "[requestAuToken] SUCCESS!!");
                return token;
            default:
                return null;
        }
    }

    /**
     * Looks up the latest server backup and downloads it unless its state shows it was already
     * restored. It returns null when there is no backup or it was already restored. After a
     * download, the Date passed in is overwritten with the server upload date, which acts as a
     * second return value.
     */
    private File downloadSearchResult(Date downloadDate) throws TalriNoApiDownloadRequest.TalriNoDownloadException, IdPwSyncException {
        DebugLog.d(TAG, "[doDownload] requestIdPwSearch");
        phase = SyncPhase.GET_LIST;
        IdPasswordModule.BRIdPwInfo searchResult = searchIdPw();
        IdPwFileInfo fileInfo = searchResult.getFileInfo();
        if (fileInfo == null) {
            DebugLog.d(TAG, " [doDownload] There is no search result.");
            return null;
        }
        Date uploadDate = fileInfo.getUploadDate();
        DebugLog.d(TAG, "[doDownload] date=" + uploadDate);
        if (uploadDate == null) {
            throw new IdPwSyncException(phase, ErrorCode.DATE_TIME);
        }
        DebugLog.d(TAG, "[doDownload] state=" + Long.toHexString(searchResult.getState()));
        // Download only when the latest backup has not been restored yet
        if (!searchResult.hasState(BRInfo.BRInfoState.STATE_RESTORE_COMPLETED)) {
            DebugLog.d(TAG, "[doDownload] requestIdPwDownload");
            phase = SyncPhase.DOWNLOAD;
            File file = downloadFile(fileInfo);
            DebugLog.d(TAG, "[doDownload] downloadFile=" + file);
            if (file == null || !file.exists()) {
                throw new IdPwSyncException(phase, ErrorCode.FILE_NOT_FOUND);
            }
            downloadDate.setTime(uploadDate.getTime());
            return file;
        }
        return null;
    }

    private File downloadFile(IdPwFileInfo fileInfo) throws TalriNoApiDownloadRequest.TalriNoDownloadException, IdPwSyncException {
        // Downloads into a hidden folder under the cache directory, creating it if needed.
        File currentDir = getCacheDir();
        File downloadDir = new File(currentDir, "ausdbackupTemporary");
        File downloadDirHidden = new File(downloadDir, ".importIdPw");
        if (!downloadDirHidden.exists()) {
            downloadDirHidden.mkdirs();
        }

        IdPwDownloadResponse response
                = new IdPwDownloadRequest(authToken, settings.getSocketTimeout())
                .setFileId(fileInfo.getId())
                .setFilePath(downloadDirHidden.getAbsolutePath())
                .setFileName(fileInfo.getName())
                .setDebug(debugMode)
                .run(this);

        // A null response ends with API_NETWORK; success with file info broadcasts the data change
        // and returns the local file; any other response, including success without file info,
        // becomes an API error.
        if (response == null) {
            DebugLog.d(TAG, "[requestIdPwDownload] cancel");
            throw new IdPwSyncException(phase, ErrorCode.API_NETWORK);
        } else if (response.isSuccess()) {
            TalriNoApiDownloadResponse.FileInfo downloadFile = response.getDownloadFile();
            if (downloadFile != null) {
                DebugLog.d(TAG, "[requestIdPwDownload] Download Success."
                                + " id=" + downloadFile.getId()
                                + ", date=" + downloadFile.getUploadDateString()
                );
                resetBackupFlag();
                return new File(downloadFile.getFilePath());
            }
        }
        DebugLog.logWarning(TAG, "[requestIdPwDownload] Download Failed."
                + " code=" + response.code + " message=" + response.message);
        throw new IdPwSyncException(phase, response);
    }

    /**
     * Queries the backup info through IdPasswordModule in up to two attempts and sets debugMode
     * from the returned info. Any IdPwSyncException in the try block, including the MODULE one for
     * a wrong result type, is retried only when its apiCode is retryable. With loop at 2, the
     * first such failure drops it to 1, refreshes the token, re-fetches the ID hash and rechecks
     * the keychain status before retrying; the second drops it to 0, and the method throws with
     * the last error code.
     */
    private IdPasswordModule.BRIdPwInfo searchIdPw() throws IdPwSyncException {
        debugMode = false;
        IdPasswordModule module = new IdPasswordModule(this);
        ErrorCode error = null;
        int loop = 2;
        while (loop > 0) {
            // The current token is applied again on each attempt, so a retry uses the refreshed
            // one.
            module.setPath(authToken);
            try {
                BRInfo response = module.applyInfo(null);
                if (response instanceof IdPasswordModule.BRIdPwInfo) {
                    IdPasswordModule.BRIdPwInfo idPwInfo = (IdPasswordModule.BRIdPwInfo) response;
                    debugMode = idPwInfo.isSyncDebug();
                    return idPwInfo;
                } else {
                    throw new IdPwSyncException(phase, ErrorCode.MODULE);
                }
            }
            catch (IdPwSyncException backupEx){
                // Exceptions thrown inside this handler, such as a failed token refresh, leave the
                // method directly; the catch below does not see them.
                error = backupEx.errorCode;
                String apiCode = backupEx.apiCode;
                if (ErrorDialog.isValidRetryableCode(apiCode)){
                    if (--loop > 0) {
                        authToken = requestAuToken(true);
                        if (StringUtils.isEmpty(authToken)) {
                            throw new IdPwSyncException(phase,ErrorCode.ASTA_TOKEN_NONE);
                        }

                        requestAuId();

                        if (StringUtils.isEmpty(auIdHash)) {
                            throw new IdPwSyncException(phase, ErrorCode.ASTA_TOKEN_NONE);
                        }

                        InitStatus statusResult = keychainInfo.getStatus();
                        if (!(statusResult == InitStatus.NOT_INITIALIZED_DATA_UPDATED
                                || statusResult == InitStatus.INITIALIZED
                                || statusResult == InitStatus.INITIALIZED_DATA_UPDATED)) {
                            throw new IdPwSyncException(phase, ErrorCode.AU_ID_RESET_INIT);
                        }
                    }
                }
                else {
                    throw backupEx;
                }
            }
            catch (Exception e) {
                // Any other exception from the module is logged and reported as MODULE.
                DebugLog.e(TAG, "[requestIdPwSearch] ", e);
                throw new IdPwSyncException(phase, ErrorCode.MODULE);
            }
        }
        throw new IdPwSyncException(phase, error);
    }

    private Date uploadFile(final File file, final String resultText) throws TalriNoApiUploadRequest.TalriNoApiUploadException, IdPwSyncException {
        // Uploads the archive with its JSON text, file name, modification time as backup date and
        // "auto" or "manual" from autoSync. It returns the server upload date, or null when the
        // response has no uploaded entry. Once request.run has returned, the finally block deletes
        // the local file on every outcome.
        IdPwUploadRequest request = new IdPwUploadRequest(authToken, settings.getSocketTimeout());
        request.setName(file.getName());
        request.setType(FileTypes.ID_PASSWORD);
        request.setUploadMode(autoSync ? "auto" : "manual");
        request.setBackupDate(file.lastModified());
        request.setFilePath(file.getAbsolutePath());
        request.setText(resultText);
        request.setDebug(debugMode);
        IdPwUploadResponse response = request.run(this);

        try {
            if (response == null) {
                DebugLog.d(TAG, "[requestIdPwUpload] cancel");
                throw new IdPwSyncException(phase, ErrorCode.API_NETWORK);
            } else if (!response.isSuccess()) {
                DebugLog.logWarning(TAG, "[requestIdPwUpload] Upload Failed."
                        + " code=" + response.code + " message=" + response.message);
                throw new IdPwSyncException(phase, response);
            }

            Date date = null;
            TalriNoApiUploadResponse.UploadedFile uploaded = response.getUploaded();
            if (uploaded != null) {
                date = uploaded.getUploadDate();
                DebugLog.d(TAG, "[requestIdPwUpload] upload Success."
                                + " id=" + uploaded.getId()
                                + " dateString=" + uploaded.getUploadDateString()
                                + ", date=" + date
                );
                resetBackupFlag();
            }
            return date;

        } finally {
            file.delete();
        }
    }

    /**
     * Broadcasts a data change for ID_PASSWORD with FALSE after a successful download or upload;
     * nothing is sent when there is no application context.
     */
    private void resetBackupFlag() {
        Context appContext = getApplicationContext();
        if (appContext != null) {
            new FragmentViewUpdater().broadcastDataChange(ModuleType.ID_PASSWORD, Boolean.FALSE, appContext);
        }
    }
    //endregion

}
