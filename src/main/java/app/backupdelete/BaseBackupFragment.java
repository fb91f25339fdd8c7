/*
 * Provides the token-then-fetch sequence and the dialog handling shared by the backup screens.
 * requestDeviceList shows the progress view and requests a token that carries an integer key. On
 * success, handleTokenResult passes the token and key to fetchDevices, which by default loads the
 * device list on a new thread for key 1 only and hands it to onDevicesLoaded on the UI thread.
 * Failures show a token-error or API-error dialog whose buttons finish the activity, retry with
 * the dialog's key, or go back.
 */
package app.backupdelete;

import api.ApiException;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.datamove.DataMoveBaseActivity;
import com.lanretix.android.welsavio.activities.datamove.ResultListener;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetDeviceListResponse.Response.Device;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;

import java.util.List;
import java.util.Map;

import app.talrino.ErrorDialog;

public abstract class BaseBackupFragment extends DataMoveBaseActivity implements MessageDialogFragment.ToolbarProvider, ErrorDialog.ListenerProvider {

    @Override
    public void onResult(int key, ResultListener.ResultCode resultCode, Bundle data) {
        // Results are not handled here.
    }

    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {

            @Override
            public void onDefault() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.finish();
            }

            @Override
            public void onType1(int key, Bundle data) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                retryWithCode(key);
            }

            @Override
            public void onType3() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                onRetry();
            }
        };
    }

    @Override
    public ErrorDialog.RetryListener getListener() {
        // Ignores the retry key: the error dialog's retry goes back instead of requesting again.
        return key -> onSyncDone(key);
    }

    private void onSyncDone(int key) {
        handleBack();
    }

    protected void onRetry() {
        handleBack();
    }

    protected void retryWithCode(int key) {
        requestDeviceList(key, false);
    }

    private void showDevices(List<Device> devices) {
        onDevicesLoaded(devices);
    }

    /**
     * Acts only for key 1. Any other key reaching here starts a thread that does nothing.
     */
    private void loadDeviceList(int key, String token) {
        FragmentActivity activity = getActivity();
        if (key == 1 && activity != null) {
            try {
                List<Device> items = MultiDeviceUtils.getDeviceList(activity, token);
                // Reads the activity again after the blocking call, because the fragment may have
                // detached meanwhile; if it has, the list is dropped.
                Activity currentActivity = getActivity();
                if (currentActivity == null) {
                    return;
                }
                currentActivity.runOnUiThread(() -> showDevices(items));

            } catch (Throwable cause) {
                DebugLog.error(cause);
                FragmentActivity currentActivity = getActivity();
                if (currentActivity != null) {
                    // Takes the activity and fragment manager on the worker thread and uses them
                    // later inside the posted runnable.
                    FragmentManager fragmentManager = getFragmentManagerSafely();
                    if (fragmentManager != null) {
                        TalriNoApiResponse response = null;
                        if (cause instanceof ApiException) {
                            response = ((ApiException) cause).getResponse();
                        }
                        HttpRequestException httpException = null;
                        if (cause instanceof HttpRequestException) {
                            httpException = (HttpRequestException) cause;
                        }

                        final TalriNoApiResponse finalResponse = response;
                        final HttpRequestException finalHttpException = httpException;
                        runOnUiThreadSafely(() -> {
                            dismissSafely();
                            ErrorDialog dialog = ErrorDialog.newResponseOrErrorDialog(currentActivity, finalResponse, finalHttpException, this, 0);
                            dialog.show(fragmentManager);
                        });
                    }
                }
            }
        }
    }

    /**
     * Hook for subclasses that receives the list on the UI thread; it does nothing by default.
     */
    protected void onDevicesLoaded(List<Device> devices) {
    }

    private void handleTokenResult(int key, int resultCode, String token, String message, Map dict) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        DebugLog.debug("ALML:トークン取得:" + resultCode);
        // Masks the token, so only whether it is null is logged.
        DebugLog.debug("ALML:トークン:" + (token != null ? "***" : "null"));
        DebugLog.debug("ALML:osVersion:" + Build.VERSION.RELEASE);
        // A resultCode of 0 means success. The progress is left open here and closed further down
        // the fetch path.
        if (resultCode == 0) {
            fetchDevices(token, key);
        } else {
            AlmlErrorInfo info = new AlmlErrorInfo(getContext(), 1, resultCode, dict);
            FragmentManager fragmentManager = getFragmentManagerSafely();
            // The dialog appears only if the error info reports an error, but the progress is
            // dismissed either way.
            if (fragmentManager != null && info.hasAnyError()) {
                MessageDialogFragment dialog = MessageDialogFragment.newInstance(activity, info, this, key);
                dialog.show(fragmentManager);
            }
            dismissSafely();
        }
    }

    protected void requestDeviceList(int key, boolean showProgress) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Shows the progress before the token request; the key travels through the callback to
        // fetchDevices.
        showViewSafely();
        AlmlClientWrapper client = new AlmlClientWrapper();
        client.requestToken(activity, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(), ((resultCode, token, message, dict) -> handleTokenResult(key, resultCode, token, message, dict)), showProgress);
    }

    protected void fetchDevices(String token, int key) {
        // Uses a new thread so the blocking device-list call stays off the UI thread.
        new Thread(() -> {
            loadDeviceList(key, token);
        }).start();
    }

    protected void refreshDevices() {
        requestDeviceList(1, false);
    }
}
