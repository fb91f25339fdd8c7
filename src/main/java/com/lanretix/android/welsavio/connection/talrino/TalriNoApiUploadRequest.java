/*
 * Builds one multipart upload to the service, posts it, and parses the JSON reply into the
 * subclass's response type. Callers configure it through the chainable setters and then call run.
 * run first lets DebugUpload short-circuit, then builds the form in buildRequestBody and sends it,
 * retrying host-lookup and SSL failures for up to three attempts. The file part is either a
 * ProgressFileRequestBody, whose callbacks reach an OnUploadStatusListener through the notify
 * helpers, or the body from createRequestBody. cancel can come from another thread and stops both
 * the call in flight and any later attempt.
 */
package com.lanretix.android.welsavio.connection.talrino;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.OkHttpRequestBase;
import com.lanretix.android.welsavio.preferences.EnvSettings;

import app.contacts.StorageUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

public abstract class TalriNoApiUploadRequest<T> extends OkHttpRequestBase {
    private static final String TAG = TalriNoApiUploadRequest.class.getSimpleName();

    /**
     * Caps run's loop. The retry handlers throw once retryCount reaches 2, so there are three
     * attempts at most.
     */
    private static final int MAX_RETRY = 3;
    protected static final MediaType FILE = MediaType.parse("");

    public static final String MODE_AUTO = "auto";
    public static final String MODE_MANUAL = "manual";

    protected String mFilePath;
    protected FileTypes mType;
    protected String mName;
    /**
     * -1 means unset. data_count is sent only when this is above zero and the type is not media.
     */
    protected long mDataCount = -1;
    protected Uri mUri;
    private String mUploadMode;
    private String mBackupDate;
    private String mDateValue;
    /**
     * Both fields are volatile so that cancel on another thread sees the call run last stored, and
     * run sees the flag.
     */
    private volatile boolean isCancel;
    private volatile Call mClientCall;
    private OnUploadStatusListener mOnUploadStatusListener = null;

    public TalriNoApiUploadRequest<T> setDataCount(long dataCount) {
        mDataCount = dataCount;
        return this;
    }

    /**
     * Formats the timestamp as yyyyMMddHHmmss in Tokyo time for the taken_date field. For example,
     * 0 becomes 19700101090000, because Tokyo is nine hours ahead of UTC.
     */
    public TalriNoApiUploadRequest<T> setDateValue(long timestampJmt) {
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        TimeZone jmtTimezone = TimeZone.getTimeZone("Asia/Tokyo");
        format.setTimeZone(jmtTimezone);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampJmt);

        mDateValue = format.format(calendar.getTime());

        return this;
    }

    public TalriNoApiUploadRequest(String token, int timeoutMillis) {
        super(token, timeoutMillis);
    }

    public TalriNoApiUploadRequest<T> setHash(String hash) {
        return this;
    }


    public TalriNoApiUploadRequest<T> setIMEI(String imei) {
        return this;
    }

    public TalriNoApiUploadRequest<T> setFilePath(String path) {
        mFilePath = path;

        return this;
    }

    public TalriNoApiUploadRequest<T> setName(String name) {
        mName = name;

        return this;
    }

    public TalriNoApiUploadRequest<T> setOnUploadStatusListener(OnUploadStatusListener listener) {
        mOnUploadStatusListener = listener;
        return this;
    }

    public TalriNoApiUploadRequest<T> setType(FileTypes type) {
        mType = type;

        return this;
    }

    public TalriNoApiUploadRequest<T> setUploadMode(String uploadMode) {
        mUploadMode = uploadMode;

        return this;
    }

    /**
     * Uses the same Tokyo-time yyyyMMddHHmmss formatting as setDateValue, but the result goes into
     * the backup_date field that every request carries.
     */
    public TalriNoApiUploadRequest<T> setBackupDate(long backupDateJmt) {
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        TimeZone jmtTimezone = TimeZone.getTimeZone("Asia/Tokyo");
        format.setTimeZone(jmtTimezone);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(backupDateJmt);

        mBackupDate = format.format(calendar.getTime());

        return this;
    }

    public TalriNoApiUploadRequest<T> setUri(Uri uri) {
        mUri = uri;

        return this;
    }

    /**
     * The flag is set first so run stops before its next attempt. The stored call is then
     * cancelled, which makes a running execute fail and surface in run as an upload exception.
     */
    public void cancel() {
        this.isCancel = true;
        if(mClientCall != null && !mClientCall.isCanceled()) {
            mClientCall.cancel();
        }
    }

    protected abstract T newResponse();

    protected abstract Class<T> clazz();

    protected abstract void addFormDataPart(MultipartBody.Builder builder);

    protected T DebugUpload() throws TalriNoApiUploadException {
        return null;
    }

    /**
     * Assembles the multipart form, or returns null when the upload length comes out as 0, which
     * run turns into an exception. mType must be set beforehand, because its code and media flag
     * are read unconditionally.
     */
    private RequestBody buildRequestBody(Context context) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("appid", TalriNoApiRequest.PARAM_VALUE_APP_ID)
                .addFormDataPart("cpAuoneToken", mAuToken)
                .addFormDataPart("method", getServiceMethod())
                .addFormDataPart("subcode", "on")
                .addFormDataPart("format", "json")
                .addFormDataPart("type", mType.getType())
                .addFormDataPart("uploadmode", mUploadMode)
                .addFormDataPart("backup_date", mBackupDate);

        DebugLog.d(TAG, "[buildRequestBody]        auToken = " + (mAuToken == null ? null : "****"));
        DebugLog.d(TAG, "[buildRequestBody]           type = " + mType);
        DebugLog.d(TAG, "[buildRequestBody]     uploadmode = " + mUploadMode);
        DebugLog.d(TAG, "[buildRequestBody]    backup_date = " + mBackupDate);

        addFormDataPart(builder);

        // Media types carry taken_date, and only after setDateValue has been called. All other
        // types may carry data_count instead.
        if (mType.isMedia()) {
            if (StringUtils.isNotEmpty(mDateValue)) {
                builder.addFormDataPart("taken_date", mDateValue);
            }
            DebugLog.d(TAG, "[buildRequestBody]     taken_date = " + mDateValue);
        } else {
            if (mDataCount > 0) {
                builder.addFormDataPart("data_count", String.valueOf(mDataCount));
                DebugLog.d(TAG, "[buildRequestBody]     data_count = " + mDataCount);
            }
        }
        String model = Build.MODEL;
        builder.addFormDataPart("device", model);
        DebugLog.d(TAG, "[buildRequestBody]         device = " + model);

        // The length starts from the local file, or 0 when there is no path. A Uri then replaces
        // it with the size its provider reports, if one is available.
        File file;
        long length;
        if (StringUtils.isEmpty(mFilePath)) {
            file = null;
            length = 0;
        } else {
            file = new File(mFilePath);
            length = file.length();
        }

        if (mUri != null) {
            String[] proj = {OpenableColumns.SIZE};
            ContentResolver resolver = context.getContentResolver();
            // try-with-resources closes the cursor. A null cursor, an empty result or a query
            // exception all leave the file-based length unchanged.
            try (Cursor cursor = resolver.query(mUri, proj, null, null, null)) {
                if (cursor != null
                        && cursor.moveToFirst()) {
                    length = cursor.getLong(0);
                } else {
                    DebugLog.w(TAG, "[buildRequestBody] cannot get size"
                            + " uri=" + mUri
                            + "\n\tcursor=" + cursor
                            + "\n\tcount=" + (cursor == null ? 0 : cursor.getCount())
                            + "\n\tcolumn=" + (cursor == null ? 0 : cursor.getColumnCount())
                            + "\n\tlength=" + length
                    );
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "[buildRequestBody] uri=" + mUri + "\n\tlength=" + length, e);
            }
        }

        // Example: a Uri whose provider reports no size, with no file path set, leaves length at
        // 0, so no request is built.
        if (length == 0) {
            DebugLog.e(TAG, "[buildRequestBody] length 0");
            return null;
        }

        RequestBody fileBody;
        // The progress body is used only when a status listener exists. Its callbacks go through
        // the notify helpers, which add the file path and Uri.
        if (mOnUploadStatusListener != null) {
            ProgressFileRequestBody progressFileRequestBody =
                    new ProgressFileRequestBody(FILE, file, mUri, length);
            progressFileRequestBody.setProgressListener(new ProgressFileRequestBody.ProgressListener() {

                @Override
                public void onStart(long fileLength) {
                    notifyUploadStart(fileLength);
                }

                @Override
                public void onFinish(boolean isSuccess) {
                    notifyUploadFinish(isSuccess);
                }

                @Override
                public void onTransferred(long transferredLength, long fileLength) {
                    notifyUploadProgress(transferredLength, fileLength);
                }
            });
            fileBody = progressFileRequestBody;
        } else {
            fileBody = createRequestBody();
        }

        // The part's file name is the Uri string when uploading from a Uri, otherwise the name
        // given to setName.
        String fileName = (mUri != null) ? mUri.toString() : mName;

        DebugLog.d(TAG, "[buildRequestBody]      file_data = " + fileName);
        builder.addFormDataPart("file_data", fileName, fileBody);
        DebugLog.d(TAG, "[buildRequestBody] file_data size = " + length);

        String networkType = NetworkUtils.getNetworkType(context);
        builder.addFormDataPart("network_type", networkType);
        DebugLog.d(TAG, "[buildRequestBody] network_type = " + networkType);

        return builder.build();
    }

    private String getRequestBodyString(Request request) {
        String content = null;
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            RequestBody body = copy.body();
            if (body != null) {
                body.writeTo(buffer);
                content = buffer.readUtf8();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    protected TalriNoApiUploadException getException(Response response) {
        return new TalriNoApiUploadException(response);
    }

    /**
     * Default file part for uploads without a status listener; subclasses may override it. It
     * reads mFilePath, so a path must have been set.
     */
    protected RequestBody createRequestBody() {
        return RequestBody.create(FILE, new File(mFilePath));
    }

    /**
     * The host is chosen per service method. The same method name also fills the form's method
     * field and the X-Service-Method header.
     */
    protected String url() {
        return TalriNoApiHost.getHost(getServiceMethod());
    }

    protected abstract String getServiceMethod();

    /**
     * Debug path: copies mFilePath into responseFolder and returns a dummy "ok" response. Returns
     * null when the folder does not exist. newResponse() must return an TalriNoApiUploadResponse,
     * or the cast throws.
     */
    protected T DebugCopyResponse(String responseFolder) throws TalriNoApiUploadException {
        File outputFolder = new File(responseFolder);
        if (!outputFolder.exists()) {
            return null;
        }

        File file = new File(mFilePath);
        File response = new File(outputFolder, file.getName());

        try {
            StorageUtils.copyFile(file, response);
        } catch (Exception e) {
            DebugLog.logError(TAG, "[DebugCopyResponse] ", e);
            // A failed copy throws with no response attached, the same as other failures that
            // happen without an HTTP reply.
            throw new TalriNoApiUploadException(null);
        }

        T dummyResponse = newResponse();
        ((TalriNoApiUploadResponse) dummyResponse)
                .createDummyResponse(response);

        return dummyResponse;
    }

    /**
     * Each notify helper reads the listener field once into a local. A concurrent
     * setOnUploadStatusListener(null) therefore cannot cause a null dereference between the check
     * and the call.
     */
    private void notifyUploadStart(long length) {
        OnUploadStatusListener listener = mOnUploadStatusListener;
        if (listener == null) {
            return;
        }
        listener.onStart(mFilePath, mUri, length);
    }

    private void notifyUploadFinish(boolean isSuccess) {
        OnUploadStatusListener listener = mOnUploadStatusListener;
        if (listener == null) {
            return;
        }
        listener.onFinishFile(mFilePath, mUri, isSuccess);
    }

    private void notifyUploadProgress(long transferredLength, long fileLength) {
        OnUploadStatusListener listener = mOnUploadStatusListener;
        if (listener == null) {
            return;
        }
        listener.onUploadingFile(mFilePath, mUri, transferredLength, fileLength);
    }

    public T run(Context context) throws TalriNoApiUploadException {
        // A non-null DebugUpload result skips building and sending entirely. The base
        // implementation returns null.
        T dummyResponse = DebugUpload();
        if (dummyResponse != null) {
            return dummyResponse;
        }

        // The body is built once and reused on every retry. A ProgressFileRequestBody reopens its
        // source on each write, so a retried attempt sends the full content again and restarts the
        // progress callbacks.
        RequestBody requestBody = buildRequestBody(context);
        if(requestBody == null){
            throw getException(null);
        }

        Request.Builder requestBuilder = new Request.Builder()
                .header("User-Agent", WelsavioBaseApplication.getUserAgent())
                .addHeader("X-Service-Method", getServiceMethod())
                .addHeader("X-Uploadmode", mUploadMode)
                .url(url())
                .post(requestBody);
        EnvSettings.addTrafficTypeHeader(requestBuilder);
        Request request = requestBuilder.build();

        OkHttpClient client = getClient();

        for (int retryCount = 0; retryCount < MAX_RETRY; ++retryCount) {
            // A cancelled upload ends with null rather than an exception.
            if (isCancel) {
                return null;
            }

            mClientCall = client.newCall(request);
            // This second check covers a cancel that lands while the call is being created. Any
            // cancel after this point finds mClientCall set and cancels it directly.
            if (isCancel) {
                return null;
            }

            Response response;
            try {
                // The call runs synchronously through the Firebase Performance wrapper. Every
                // reply, failed or not, goes to AbsAPIResponse.setServerDate before its status is
                // checked.
                response = FirebasePerfOkHttpClient.execute(mClientCall);
                AbsAPIResponse.setServerDate(response);
            } catch (UnknownHostException er) {
                DebugLog.logWarning(TAG, "[run] handle retry Exception [" + er.getClass().getSimpleName() + "] " + er.getMessage(), er);
                DebugLog.w(TAG, "[run] retryCount=" + retryCount);
                // Attempts 0 and 1 sleep 1.5 seconds and loop again. A failure on the third
                // attempt throws.
                if (retryCount >= 2) {
                    DebugLog.logWarning(TAG, "[run]", er);
                    throw getException(null);
                } else {
                    try {
                        Thread.sleep(1000 + 500);
                    } catch (InterruptedException e) {
                        DebugLog.w(TAG, "[InterruptedException]");
                        // The interrupt flag is restored before giving up, so the calling thread
                        // still sees the interruption.
                        Thread.currentThread().interrupt();
                        throw getException(null);
                    }
                }
                continue;
            } catch (SSLException er) {
                DebugLog.logWarning(TAG, "[run] handle retry Exception [" + er.getClass().getSimpleName() + "] " + er.getMessage(), er);
                DebugLog.w(TAG, "[run] retryCount=" + retryCount);
                if (retryCount >= 2) {
                    DebugLog.logWarning(TAG, "[run]", er);
                    throw getException(null);
                } else {
                    try {
                        Thread.sleep(1000 + 500);
                    } catch (InterruptedException e) {
                        DebugLog.w(TAG, "[InterruptedException]");
                        Thread.currentThread().interrupt();
                        throw getException(null);
                    }
                }
                continue;
            } catch (IOException er) {
                DebugLog.logWarning(TAG, "[run]", er);
                throw getException(null);
            }

            // A failure status throws with the response attached so callers can inspect it.
            // Transport and body-read failures throw with null instead.
            if (response != null
                    && response.isSuccessful()) {
                String content;
                try {
                    content = response.body().string();
                } catch (IOException er) {
                    DebugLog.logWarning(TAG, "[run]", er);
                    throw getException(null);
                }
                DebugLog.d(TAG, "response:" + content);
                Gson gson = new Gson();
                // Gson maps the JSON text onto clazz(). Upload responses are then given the
                // service method, read back from the sent request's header, through
                // sendGaApiError.
                T t = gson.fromJson(content, clazz());

                if (t instanceof TalriNoApiUploadResponse) {
                    ((TalriNoApiUploadResponse) t).sendGaApiError(request.header("X-Service-Method"));
                }

                return t;
            } else {
                throw getException(response);
            }
        }
        return null;
    }

    /**
     * Receives the upload's path and Uri with every event. upload and total are byte counts, and
     * total is the length measured in buildRequestBody.
     */
    public interface OnUploadStatusListener {
        void onStart(String filePath, Uri uri, long dataLength);

        void onFinishFile(String filePath, Uri uri, boolean isSuccess);

        void onUploadingFile(String filePath, Uri uri, long upload, long total);
    }

    /**
     * Holds the HTTP response when the server answered with a failure status. It holds null for
     * build, transport, body-read, interrupt and debug-copy failures.
     */
    public static class TalriNoApiUploadException extends Exception {
        private Response mResponse;

        public TalriNoApiUploadException(Response response) {
            super();
            mResponse = response;
        }

        public Response getResponse() {
            return mResponse;
        }
    }
}
