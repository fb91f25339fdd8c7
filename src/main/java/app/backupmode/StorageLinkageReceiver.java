/*
 * Process-wide receiver that watches battery, power, shutdown, storage-removal and free-space
 * broadcasts while a backup service runs and turns them into errors. Battery level and status are
 * cached in static fields. They are refreshed from each battery-changed broadcast and on demand by
 * isLowBattery. A chosen error message id is broadcast locally to ErrorHandleIntentService, and
 * the error code goes to both the backup and restore services; repeats within two seconds are
 * dropped. Shutdown instead calls BackupProcessService.startBackupProcess and stops the restore
 * service.
 */
package app.backupmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.contacts.StorageUtils;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.ErrorHandleIntentService;
import com.lanretix.android.welsavio.services.RestoreProcessService;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import com.lanretix.android.welsavio.R;

public class StorageLinkageReceiver extends BroadcastReceiver {
    /**
     * The single receiver, created and registered on the first getInstance call.
     */
    private static StorageLinkageReceiver instance;
    /**
     * Time in milliseconds of the last error sent; 0 means none. It is reset whenever a broadcast
     * arrives while no service is running.
     */
    private static long lastErrorTime;

    /**
     * Last EXTRA_STATUS read from a battery intent, -1 until one is seen.
     */
    private static int batteryStatus = -1;
    /**
     * Last percentage computed from EXTRA_LEVEL and EXTRA_SCALE, -1 until one is seen.
     */
    private static int batteryLevel = -1;
    /**
     * -1 until a low or okay broadcast arrives, then 1 after low and 0 after okay. Once set, it
     * overrides the 20 percent rule.
     */
    private static int batteryState = -1;

    /**
     * Synchronized so concurrent first calls register only once. Later calls ignore their context
     * and return the same receiver.
     */
    public static synchronized StorageLinkageReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new StorageLinkageReceiver();

            final IntentFilter bat = new IntentFilter();
            // All three filters use priority 999.
            bat.setPriority(999);
            bat.addAction(Intent.ACTION_BATTERY_CHANGED);
            bat.addAction(Intent.ACTION_BATTERY_LOW);
            bat.addAction(Intent.ACTION_BATTERY_OKAY);
            bat.addAction(Intent.ACTION_POWER_DISCONNECTED);
            bat.addAction(Intent.ACTION_SHUTDOWN);
            context.registerReceiver(instance, bat);

            final IntentFilter action = new IntentFilter();
            action.setPriority(999);
            action.addAction("com.lanretix.android.datadefend.service.ACTION_FREESPACE_EXCEEDED_ERROR");
            // From TIRAMISU on, the free-space filter is registered RECEIVER_NOT_EXPORTED; it is
            // the only filter that gets it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(instance, action, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(instance, action);
            }


            IntentFilter mediaBehavior = new IntentFilter();
            mediaBehavior.setPriority(999);
            mediaBehavior.addAction(Intent.ACTION_MEDIA_EJECT);
            mediaBehavior.addAction(Intent.ACTION_MEDIA_REMOVED);
            mediaBehavior.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            mediaBehavior.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media broadcasts carry a data URI, and a filter without a data scheme does not match
            // intents that carry data, so the file scheme is needed here.
            mediaBehavior.addDataScheme("file");
            context.registerReceiver(instance, mediaBehavior);
        }

        return instance;
    }

    /**
     * Returns null for a null intent, which onReceive then handles as an unrecognised action.
     */
    private String getAction(Intent intent) {
        final String action;
        if (intent == null) {
            action = null;
            DebugLog.d(logTag, "BaseProcessLinkageReceiver#onReceive : intent is null.");
        } else {
            action = intent.getAction();
            DebugLog.d(logTag, "BaseProcessLinkageReceiver#onReceive : action is " + action);
        }
        return action;
    }


    /**
     * With a context, it refreshes from the sticky battery intent and returns false while charging
     * or full; with null it uses only the cached values. After that, a low or okay broadcast
     * decides; before any such broadcast, a level at or below 20 counts as low. Example: level 18
     * with state -1 gives true, and level 18 after an okay broadcast (state 0) gives false.
     */
    public static boolean isLowBattery(Context context) {
        if (context != null) {
            updateBatteryState(context);

            DebugLog.d(logTag, "isLowBattery : level=" + batteryLevel + " status=" + batteryStatus);

            if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                DebugLog.d(logTag, "isLowBattery : false (full or charging)");
                return false;
            }
        }

        final boolean result;
        if (batteryState < 0) {
            DebugLog.d(logTag, "isLowBattery : Not set battery low or okay.");
            result = batteryLevel <= 20;
        } else {
            result = batteryState > 0;
        }
        DebugLog.d(logTag, "isLowBattery : " + result);
        return result;
    }

    private static void updateBatteryState(Context context) {
        DebugLog.d(logTag, "setBatteryChanged");
        // Registering a null receiver returns the current sticky battery intent without
        // subscribing to it.
        final Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        readBatteryExtras(batteryStatus);
    }

    private static void readBatteryExtras(Intent intent) {
        // Each extra is read only if present, so a partial intent keeps the earlier cached value.
        if (intent.hasExtra(BatteryManager.EXTRA_LEVEL) && intent.hasExtra(BatteryManager.EXTRA_SCALE)) {
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scales by 100 before the integer division: level 45 of scale 50 gives 90, and level
            // 1 of scale 3 gives 33.
            batteryLevel = (int) ((100 * level) / scale);
        }

        if (intent.hasExtra(BatteryManager.EXTRA_STATUS)) {
            batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }
    }

    /**
     * Maps the free-space type extra to a process type. SD backup and SD restore each get their
     * own message and code. Any other type throws IllegalStateException, which onReceive catches,
     * so no error is sent.
     */
    protected void setErrorStatus(String code, final AtomicInteger status, final AtomicReference<String> errorCode) {
        final BaseProcess.ProcessType type = ProcessHost.getBaseProcessType(code);
        // status holds a string resource id
        if (type == BaseProcess.BaseProcessType.SD_BACKUP) {
            status.set(R.string.storage_linkage_receiver_text);
            errorCode.set("BU-01");
        } else if (type == BaseProcess.BaseProcessType.SD_RESTORE) {
            status.set(R.string.storage_linkage_receiver_text_2);
            errorCode.set("BU-02");
        } else {
            throw new IllegalStateException("Illegal process type : " + code);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        boolean isLow = false;

        final String action = getAction(intent);

        // Low and okay broadcasts update batteryState before the service check, so the flag is
        // kept even while no service runs.
        if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
            batteryState = 0;
            DebugLog.d(logTag, "ACTION_BATTERY_OKAY");
        } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            batteryState = 1;
            DebugLog.d(logTag, "ACTION_BATTERY_LOW");
        }

        // Nothing is reported while no backup service runs. Clearing lastErrorTime lets the first
        // error after a restart go out at once.
        if (!StorageUtils.isBackupServiceRunning(context)) {
            DebugLog.d(logTag, "service is not running.");
            lastErrorTime = 0;
            return;
        }

        // A status of -1 means no error; errorCode can stay null on some branches.
        final AtomicInteger status = new AtomicInteger(-1);
        final AtomicReference<String> errorCode = new AtomicReference<>(null);
        if (Intent.ACTION_SHUTDOWN.equals(action)) {
            // Shutdown is not reported as an error and skips the time check below.
            BackupProcessService.startBackupProcess(context);
            RestoreProcessService.stop(context);
            return;
        } else if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            status.set(R.string.storage_linkage_receiver_text_5);
            errorCode.set("BU-21");

        } else if ("com.lanretix.android.datadefend.service.ACTION_FREESPACE_EXCEEDED_ERROR".equals(action)) {
            try {
                final String code = intent.getStringExtra("com.lanretix.android.datadefend.service.FREESPACE_EXCEEDED_ERROR_EXTRA_TYPE");
                setErrorStatus(code, status, errorCode);
            } catch(Exception ex) {
                DebugLog.error(logTag, "[onReceive]", ex);
                return;
            }

        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Same rule as isLowBattery, but using this intent's extras instead of the sticky
            // intent.
            readBatteryExtras(intent);
            DebugLog.d(logTag, "ACTION_BATTERY_CHANGED : level=" + batteryLevel + " status=" + batteryStatus);
            if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                isLow = false;
                DebugLog.d(logTag, "ACTION_BATTERY_CHANGED : AC");
            } else {
                if (batteryState < 0) {
                    DebugLog.d(logTag, "ACTION_BATTERY_CHANGED : Not set battery low or okay.");
                    isLow = batteryLevel <= 20;
                } else {
                    DebugLog.d(logTag, "ACTION_BATTERY_CHANGED : Set battery low or okay.");
                    isLow = batteryState > 0;
                }
            }
            DebugLog.d(logTag, "ACTION_BATTERY_CHANGED : isLowBattery=" + isLow);
            if (isLow) {
                status.set(R.string.storage_linkage_receiver_text_3);
                errorCode.set("BU-03");
            }
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            DebugLog.d(logTag, "ACTION_POWER_DISCONNECTED");
            if (isLowBattery(context)) {
                status.set(R.string.storage_linkage_receiver_text_3);
                errorCode.set("BU-03");
            }
        } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            DebugLog.d(logTag, "ACTION_BATTERY_LOW");
            status.set(R.string.storage_linkage_receiver_text_3);
            errorCode.set("BU-03");
        } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
            DebugLog.d(logTag, "ACTION_BATTERY_OKAY : no error");
        } else {
            // Any other action, including a null one, reports the generic message with no error
            // code.
            status.set(R.string.storage_linkage_receiver_text_4);
        }

        final long currentTime = System.currentTimeMillis();
        // Example: an error at 10000 ms followed by one at 11500 ms is dropped, since 1500 is not
        // over 2000, while one at 12001 ms is sent. Only errors that are sent move lastErrorTime.
        if (status.get() != -1) {
            // errors within 2 seconds of the previous one are suppressed
            if (lastErrorTime == 0 || (currentTime - lastErrorTime > 2000)) {
                lastErrorTime = currentTime;

                final Intent errorIntent = new Intent(context, ErrorHandleIntentService.class);
                errorIntent.setAction("com.lanretix.android.datadefend.service.ACTION_PROCESS_ERROR");
                errorIntent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_ERROR_MSG", status.get());
                errorIntent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_ERROR_TYPE", 2);
                LocalBroadcastManager.getInstance(context).sendBroadcast(errorIntent);

                // The same code goes to both services; it is null in the generic case.
                BackupProcessService.dispatchErrorCode(context, errorCode.get());
                RestoreProcessService.stopWithError(context, errorCode.get());
            } else {
                DebugLog.warn(logTag, "The error status is not continuously sent. (" + (currentTime - lastErrorTime) + " ms)");
            }
        }
    }

    private static final String logTag = "k";
}
