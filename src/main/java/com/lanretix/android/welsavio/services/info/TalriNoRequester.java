/*
 * Runs three backend requests with an auth token taken from an Intent, turning each result into
 * either a response object or an ErrorInfo. Each public Sync method hands a callback to a private
 * fetch method, which runs the request on the calling thread and reports through onResponse or
 * onFailure before returning. The callback stores the outcome in AtomicReferences and counts down
 * a one-shot latch; the Sync method then awaits the latch and chooses what to return. The
 * CancelChecker is consulted only on success, and a cancelled success is reported as an error.
 */
package com.lanretix.android.welsavio.services.info;

import android.content.Context;
import android.content.Intent;

import api.ApiException;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.connection.talrino.file.FileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.file.FileSearchSynchronousRequest;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import app.backup.modules.ModuleListener;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class TalriNoRequester
{
	public interface ResponseCallback
	{
		void onResponse(Object object);
		void onFailure(Object object,Throwable throwable);
	}

	public interface CancelChecker
	{
		boolean isCancelled();
	}

	private final String authToken;
	private final DeviceInfo deviceData;

	/**
	 * When the device data extra is absent, DeviceInfo.create(context) supplies it; the token is
	 * null if its extra is missing.
	 */
	public TalriNoRequester(Context context,Intent intent)
	{
		authToken = intent.getStringExtra("extra_key_au_token");
		deviceData = ((intent.hasExtra("extra_key_device_data")) ?(DeviceInfo)intent.getSerializableExtra("extra_key_device_data") : DeviceInfo.create(context));
	}

	/**
	 * Looks up device info for the file types of the given targets, then passes that result and
	 * this device's IMEI to the second getDeviceInfo overload. Any throwable, errors included,
	 * goes to onFailure with a null object.
	 */
	private void fetchDeviceInfo(Context context, BackupTarget[] targets, ResponseCallback callback) {
        try {
            String imei = DeviceInfo.create(context).getImei();
            callback.onResponse(MultiDeviceUtils.getDeviceInfo(MultiDeviceUtils.getDeviceInfo(context, this.authToken, imei, BackupTarget.targetsToFileTypes(targets)), imei));
        } catch (Throwable t) {
            DebugLog.logException(t);
            callback.onFailure(null, t);
        }
    }

	/**
	 * A null or unsuccessful response goes to onFailure with that response and no throwable; only
	 * thrown errors carry a throwable.
	 */
	private void fetchBackupStatus(Context context, ResponseCallback callback) {
        try {
            TalriNoApiResponse response = (new BackupStatusSynchronousRequest(this.authToken, WelsavioPreferences.getInstance(context).getSocketTimeout())).run();
            if (response == null || !response.isSuccess()) {
                callback.onFailure(response, null);
            } else {
                callback.onResponse(response);
            }
        } catch (Throwable t) {
            DebugLog.logException(t);
            callback.onFailure(null, t);
        }
    }

	/**
	 * Follows the same success and failure rules as fetchBackupStatus, using the file search
	 * request.
	 */
	private void fetchFileSearch(Context context, ResponseCallback callback) {
        try {
            TalriNoApiResponse response = (new FileSearchSynchronousRequest(this.authToken, WelsavioPreferences.getInstance(context).getSocketTimeout())).run();
            if (response == null || !response.isSuccess()) {
                callback.onFailure(response, null);
            } else {
                callback.onResponse(response);
            }
        } catch (Throwable t) {
            DebugLog.logException(t);
            callback.onFailure(null, t);
        }
    }

	public static void putAuthToken(Intent intent,String authToken)
	{
		intent.putExtra("extra_key_au_token",authToken);
	}

	/**
	 * Writes under the same keys the constructor reads. Using putAuthToken alone leaves the device
	 * data out, so a requester built from that Intent creates its own DeviceInfo.
	 */
	public static void putExtras(Intent intent,String authToken,DeviceInfo deviceData)
	{
		putAuthToken(intent,authToken);

		intent.putExtra("extra_key_device_data",deviceData);
	}

	public List getDataTypes(Context context, List list)
	{
		return MultiDeviceUtils.getDataType(context, this.authToken, list);
	}
	
	// Blocks until the callback has reported; returns the device info or an ErrorInfo
	public Object fetchDeviceInfoSync(final Context context,final boolean isFallback,final CancelChecker cancelChecker)
	{
		// Every path through fetchDeviceInfo calls back before it returns, so await is reached
		// with the count already at zero.
		final CountDownLatch countDownLatch = new CountDownLatch(1);

		final AtomicReference<MultiDeviceUtils.DeviceInfo> success=new AtomicReference<MultiDeviceUtils.DeviceInfo>(null);
		final AtomicReference<Throwable> failure=new AtomicReference<Throwable>(null);

		fetchDeviceInfo(context,BackupTarget.valuesOfCloudBackupRestoreOther(false,isFallback),new ResponseCallback()
		{

			@Override
			public void onResponse(Object object)
			{
				handleSuccess((MultiDeviceUtils.DeviceInfo) object);
			}

			@Override
			public void onFailure(Object object, Throwable throwable) {
                handleFailure((MultiDeviceUtils.DeviceInfo) object, throwable);
            }

			public void handleSuccess(MultiDeviceUtils.DeviceInfo object) {
                // A cancelled success is dropped, leaving both references null, so the method
                // returns an Unknown ErrorInfo.
                if (!cancelChecker.isCancelled())
                    success.set(object);
                countDownLatch.countDown();
            }

			public void handleFailure(MultiDeviceUtils.DeviceInfo object, Throwable throwable) {
                failure.set(throwable);
                countDownLatch.countDown();
            }
		});

		try
		{
			// If the wait is interrupted, that exception is kept as the failure.
			countDownLatch.await();
		}
		catch (Throwable tr)
		{
			DebugLog.logException(tr);

			failure.set(tr);
		}

		if (success.get() != null)
		{
			return success.get();
		}

		// An ApiException without a response gives a bare NetworkError. One with a response gives
		// a detail with code 0, with the response's code and message as message and extra.
		// OutOfMemoryError gives Memory, and anything else, including no throwable at all, gives
		// Unknown.
		Throwable th=failure.get();

		if(th instanceof ApiException)
		{
			ApiException api=(ApiException)th;

			if(api.getResponse()==null)
			{
				return new ErrorInfo(ErrorInfo.NetworkErrorType.NetworkError);
			}

			return ErrorInfo.createNetworkError(0, api.getResponse().code, api.getResponse().message);
		}
		else if(th instanceof OutOfMemoryError)
		{
			return new ErrorInfo(BaseErrorInfo.ErrorKind.Memory);
		}

		return new ErrorInfo(BaseErrorInfo.ErrorKind.Unknown);
	}

	public Object fetchBackupStatusSync(final Context context,final CancelChecker cancelChecker)
	{
		final CountDownLatch countDownLatch = new CountDownLatch(1);

		final AtomicReference<BackupStatusResponse> success=new AtomicReference<BackupStatusResponse>(null);

		fetchBackupStatus(context,new ResponseCallback()
		{
			@Override
			public void onResponse(Object object)
			{
				handleSuccess((BackupStatusResponse)object);
			}

			@Override
			public void onFailure(Object object, Throwable throwable) {
                handleFailure((BackupStatusResponse) object, throwable);
            }

			public void handleSuccess(BackupStatusResponse object) {
                if (!cancelChecker.isCancelled())
                    success.set(object);
                countDownLatch.countDown();
            }

			// The response and throwable are dropped here, so every failure, even a non-null but
			// unsuccessful response, ends as an Unknown ErrorInfo.
			public void handleFailure(BackupStatusResponse object, Throwable throwable) {
                countDownLatch.countDown();
            }
		});

		try
		{
			countDownLatch.await();
		}
		catch (Throwable e)
		{
			DebugLog.logException(e);
		}

		if(success.get()==null)
		{
			return new ErrorInfo(BaseErrorInfo.ErrorKind.Unknown);
		}

		return success.get();
	}

	public Object fetchFileSearchSync(final Context context,final CancelChecker cancelChecker)
	{
		final CountDownLatch countDownLatch = new CountDownLatch(1);

		final AtomicReference<FileSearchResponse> success=new AtomicReference<FileSearchResponse>(null);

		fetchFileSearch(context, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                handleSuccess((FileSearchResponse) object);
            }

            @Override
            public void onFailure(Object object, Throwable throwable) {
                handleFailure((FileSearchResponse) object, throwable);
            }

            public void handleSuccess(FileSearchResponse object) {
                // Unlike the other two methods, this one also treats a null success object as a
                // failure.
                if (!cancelChecker.isCancelled() && object != null) {
                    success.set(object);
                }
                countDownLatch.countDown();
            }

            public void handleFailure(FileSearchResponse object, Throwable throwable) {
                countDownLatch.countDown();
            }
        });

		try
		{
			countDownLatch.await();
		}
		catch (Throwable e)
		{
			DebugLog.logException(e);
		}

		if(success.get()==null)
		{
			return new ErrorInfo(BaseErrorInfo.ErrorKind.Unknown);
		}

		return success.get();
	}

	/**
	 * Hands the listener the same token and device data this requester was built with.
	 */
	public void fillRequest(ModuleListener listener)
	{
		listener.setPath(authToken);
		listener.setProgressListener(deviceData);
	}
}
