/*
 * Runs one API request synchronously over OkHttp and turns the reply into a typed response object.
 * The wrapped request (mRequest) supplies the URL, method code, headers, parameters and response
 * class. buildRequest assembles an OkHttp Request from createUrl and createRequestBody. run then
 * executes it in a retry loop and hands a successful reply to createResponse, which subclasses may
 * override. File uploads go through addFilePart and createFileRequestBody, whose progress
 * callbacks are forwarded to an optional OnUploadStatusListener. cancel may be called from another
 * thread and shares the volatile isCancel and mClientCall fields with run.
 */
package com.lanretix.android.welsavio.connection.talrino;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.connection.okhttp.OkHttpRequestBase;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * T describes the request and K is the response type that createResponse returns; subclasses must
 * supply createRequest and may override the body and response hooks.
 */
public abstract class SynchronousBaseRequest<T extends TalriNoApiRequest<K>, K extends TalriNoApiResponse> extends OkHttpRequestBase {

    private static final String TAG = "SynchronousBaseRequest";

    /**
     * The fileName argument receives the full path, because createFileRequestBody passes
     * file.getPath(). Callbacks are wired up only for file bodies created while a listener is set.
     */
    public interface OnUploadStatusListener {
        void onStart(String fileName, long fileSize);

        void onUploadingFile(String fileName, long uploadedSize, long fileSize);

        void onFinishFile(String fileName, boolean success);
    }

    /**
     * Volatile because cancel may run on a thread other than run's. Nothing here resets it, so
     * once set, later run calls on this instance return null without sending.
     */
    private volatile boolean isCancel;
    /**
     * True only while getRequestBodyString builds its logging copy of the body;
     * createFileRequestBody passes it to each file body it creates meanwhile.
     */
    private boolean mDebugBody = false;
    /**
     * Holds the call in flight so cancel can abort it; cancel clears it, but run does not.
     */
    private volatile Call mClientCall;
    protected OnUploadStatusListener mOnUploadStatusListener = null;
    private T mRequest;

    public SynchronousBaseRequest(String authToken, int loggingId) {
        super(authToken, loggingId);

        // The abstract createRequest is called from inside this constructor, so a subclass's
        // version runs before that subclass's own field initializers. A null result leaves
        // mRequest null.
        mRequest = createRequest();
        if (mRequest != null) {
            mRequest.setAuToken(authToken);
        }
    }

    /**
     * Here the token comes from the request through setRequest; a null request leaves mRequest
     * unset.
     */
    public SynchronousBaseRequest(T request, int loggingId) {
        super(loggingId);
        setRequest(request);
    }

    protected T getRequest() {
        return mRequest;
    }

    private Uri createUrl() {
        Uri.Builder uriBuilder = Uri.parse(mRequest.url()).buildUpon();
        // Method code 0 puts every parameter into the query string, so {a=1, b=2} is appended as
        // ?a=1&b=2 in the map's iteration order. Other codes leave url() unchanged.
        if (mRequest.method() == 0) {
            // add param message
            Map<String, String> params = mRequest.getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return uriBuilder.build();
    }

    /**
     * リクエストボディを文字列で取得する
     */
    private String getRequestBodyString() {
        // Builds a second body through the same createRequestBody hook, so subclass overrides are
        // covered, with mDebugBody raised around the call. Writing it into an okio Buffer and
        // reading UTF-8 gives its text; any failure returns null.
        Buffer buf = new Buffer();
        mDebugBody = true;
        RequestBody body = createRequestBody();
        mDebugBody = false;
        String result = null;
        if (body != null) {
            try {
                body.writeTo(buf);
                result = buf.readUtf8();
            } catch (Throwable ignore) {
            }
        }
        return result;
    }

    private void notifyUploadFinish(String filePath, boolean success) {
        // Reads the field once, so the null check and the call see the same listener even if
        // setOnUploadStatusListener runs concurrently.
        OnUploadStatusListener listener = mOnUploadStatusListener;
        if (listener != null) {
            listener.onFinishFile(filePath, success);
        }
    }

    private void notifyUploadProgress(String filePath, long uploadedSize, long fileSize) {
        OnUploadStatusListener listener = mOnUploadStatusListener;
        if (listener != null) {
            listener.onUploadingFile(filePath, uploadedSize, fileSize);
        }
    }

    private void notifyUploadStart(String filePath, long fileSize) {
        OnUploadStatusListener listener = mOnUploadStatusListener;
        if (listener != null) {
            listener.onStart(filePath, fileSize);
        }
    }

    /**
     * multipartのbodyを作成する
     */
    protected MultipartBody.Builder buildMultipartBuilder() {
        // FORM type produces multipart/form-data. Entries with a null key or value are dropped,
        // and callers can add file parts with addFilePart before building.
        MultipartBody.Builder builder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM);
        Map<String, String> params = mRequest.getParams();
        if (params != null) {
            // make params
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                DebugLog.debug("key=" + key + " value=" + value);
                if (key != null && value != null) {
                    builder.addFormDataPart(key, value);
                }
            }
        }
        return builder;
    }

    /**
     * RequestBodyを作成する
     */
    protected RequestBody createRequestBody() {
        // The default body is URL-encoded form data with the same rule that skips null keys and
        // values. buildRequest builds it for every method but attaches it only for POST.
        FormBody.Builder builder = new FormBody.Builder();
        Map<String, String> params = mRequest.getParams();
        if (params != null) {
            // make params
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null && value != null) {
                    builder.add(key, value);
                }
            }
        }
        return builder.build();
    }

    /**
     * レスポンスオブジェクトを作成する
     */
    protected K createResponse(Response response) throws HttpRequestException {
        // JSON取得
        String resJson = null;
        // レスポンス取得
        ResponseBody body = response.body();
        // body.string() reads the whole body into memory. A missing body and a read failure both
        // leave resJson null, which becomes a NETWORK error.
        if (body != null) {
            try {
                // JSON取得
                resJson = body.string();
            } catch (Throwable e) {
                DebugLog.error(e);
            }
        } else {
            DebugLog.warn("response body null");
        }
        if (resJson == null) {
            // レスポンスオブジェクト生成失敗
            throw new HttpRequestException(HttpRequestException.NETWORK);
        }
        DebugLog.debugWithTag(TAG, "[run] resJson:" + resJson);
        // Responseオブジェクトを返却
        return new Gson().fromJson(resJson, mRequest.clazz());
    }

    /**
     * ファイルパートを追加する
     * @param builder マルチパートビルダー
     * @param filePath ファイルパス
     * @param paramName RequestBodyのパラメータ名
     * @param contentType ファイルのMediaType
     */
    protected void addFilePart(MultipartBody.Builder builder, String filePath, String paramName, MediaType contentType) {
        File file = new File(filePath);
        // A missing file is skipped silently, so the form lacks that part and no upload callbacks
        // fire for it.
        if (!file.exists()) {
            return;
        }
        RequestBody value = createFileRequestBody(file, contentType);
        // The part's filename is the last path element; for example, /sdcard/a/photo.jpg gives
        // photo.jpg.
        builder.addFormDataPart(paramName, getFileName(filePath), value);
        DebugLog.debug("key=" + paramName + " filePath=" + filePath + " value=" + value);
        DebugLog.debug("size:" + file.length());
    }

    /**
     * ファイルのRequestBodyを作成する
     * @param file
     */
    protected RequestBody createFileRequestBody(File file, MediaType contentType) {
        final String filePath = file.getPath();
        ProgressFileRequestBody value = new ProgressFileRequestBody(contentType, file);
        value.setDebug(mDebugBody);
        // The progress listener is attached only if a status listener exists now. The notify
        // methods still read the field at callback time, so clearing it later silences the
        // callbacks.
        if (mOnUploadStatusListener != null) {
            value.setProgressListener(new ProgressFileRequestBody.ProgressListener() {
                @Override
                public void onTransferred(long uploadedSize, long fileSize) {
                    notifyUploadProgress(filePath, uploadedSize, fileSize);
                }

                @Override
                public void onFinish(boolean success) {
                    notifyUploadFinish(filePath, success);
                }

                @Override
                public void onStart(long fileSize) {
                    notifyUploadStart(filePath, fileSize);
                }
            });
        }
        return value;
    }

    /**
     * ファイルパスからファイル名を取得
     * @param path ファイルパス
     * @return ファイル名
     */
    protected String getFileName(String path) {
        String name = null;
        // A null or empty path yields a null name rather than an empty string.
        if (StringUtils.isNotEmpty(path)) {
            File file = new File(path);
            name = file.getName();
        }
        DebugLog.debug("path=" + path + " name=" + name);
        return name;
    }

    public void cancel() {
        // The flag is set before the current call is read. run publishes each new call and then
        // re-checks the flag, so a cancel cannot slip between the two without being seen.
        isCancel = true;
        Call call = mClientCall;
        if (call != null) {
            call.cancel();
        }
        // Clearing is harmless while run is mid-call, because run keeps its own local reference.
        mClientCall = null;
    }

    /**
     * リクエストを組み立てる
     */
    protected Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder();
        // header() replaces any existing value while addHeader() below appends, so a User-Agent in
        // getHeaders() is sent as an extra value next to this one.
        requestBuilder.header("User-Agent", WelsavioBaseApplication.getUserAgent());

        // add header
        Map<String, String> headers = mRequest.getHeaders();
        if (headers != null) {
            // add header
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        requestBuilder.url(createUrl().toString());
        // noCache makes OkHttp refuse an unvalidated cached response for every attempt.
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());
        RequestBody body = createRequestBody();
        // Only method code 1 posts. Every other code, including 0 whose parameters went into the
        // URL, becomes GET, and the body built above goes unused.
        if (mRequest.method() == 1) {
            requestBuilder.post(body);
        } else {
            requestBuilder.get();
        }

        return requestBuilder.build();
    }

    protected void printStringToDebugLogByEachLine(String header, String text) {
        if (text != null) {
            // Splits on line breaks so that each line becomes its own log entry with the header
            // prefix. Null text logs nothing, and read errors are ignored.
            try (BufferedReader reader = new BufferedReader(new StringReader(text))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    DebugLog.debug(header + line);
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * APIを実行する
     */
    public K run() throws HttpRequestException {
        // With maxRetryCount 2 and the check in the catch blocks, a host-lookup or TLS failure is
        // retried once, so at most two attempts are made.
        return run(2, null);
    }

    public K runDebug(String debugFilename) throws HttpRequestException {
        // Zero retries means the first host-lookup or TLS failure throws at once, because 0 >= -1.
        // debugFilename goes to debugFileResponse, whose non-null result is returned without any
        // network call.
        return run(0, debugFilename);
    }

    /*
     * リトライ回数を指定してAPIを実行する
     */
    public K run(int maxRetryCount, String debugFilename) throws HttpRequestException {
        // The Request is built once and reused for every attempt, so headers and body are not
        // rebuilt on a retry.
        Request request = buildRequest();
        DebugLog.debug("request:" + request);
        DebugLog.debug("request url:" + request.url());
        DebugLog.debug("request headers:" + request.headers());
        OkHttpClient client = getClient();
        int retryCount = 0;
        while (true) {
            // The catch blocks throw before retryCount can pass a non-negative maxRetryCount. This
            // break is therefore reached only when maxRetryCount is negative, in which case
            // nothing is sent and null is returned.
            if (retryCount > maxRetryCount) {
                break;
            }
            if (isCancel) {
                break;
            }
            Call call = client.newCall(request);
            // Publishing the call before re-checking isCancel covers a cancel that ran after the
            // first check but before mClientCall was set.
            mClientCall = call;
            if (isCancel) {
                break;
            }
            Response response = null;
            try {
                // Checked on every attempt before any network I/O; a non-null result is cast to K
                // unchecked and returned.
                TalriNoApiResponse debugResponse = mRequest.debugFileResponse(debugFilename);
                if (debugResponse != null) {
                    return (K) debugResponse;
                } else {
                    // The server date is taken from every executed response, including failed
                    // statuses, before the status check below.
                    response = FirebasePerfOkHttpClient.execute(call);
                    // ServerDateを設定します
                    AbsAPIResponse.setServerDate(response);
                }
            } catch (UnknownHostException e) {
                // 通信エラーの場合はリトライする
                DebugLog.warnException(e, "handle retry Exception: retryCount=" + retryCount);
                // Host-lookup failures are retried only while retryCount < maxRetryCount - 1. With
                // 2, the first failure (0) sleeps and retries, and the second (1) throws NETWORK.
                if (retryCount >= maxRetryCount - 1) {
                    // リトライ終了のときはエラーを返す
                    DebugLog.exception(e);
                    throw new HttpRequestException(HttpRequestException.NETWORK);
                }
                try {
                    // 暫くまつ
                    Thread.sleep(1500L);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag before throwing, so the calling thread still
                    // sees the interruption.
                    Thread.currentThread().interrupt();
                    DebugLog.exception(ie);
                    throw new HttpRequestException(HttpRequestException.NETWORK);
                }
                ++retryCount;
                // リトライ
                continue;
            } catch (SSLException e) {
                // UnknownHostException同様
                DebugLog.warnException(e, "handle retry Exception: retryCount=" + retryCount);
                if (retryCount >= maxRetryCount - 1) {
                    DebugLog.exception(e);
                    throw new HttpRequestException(HttpRequestException.NETWORK);
                }
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    DebugLog.exception(ie);
                    throw new HttpRequestException(HttpRequestException.NETWORK);
                }
                ++retryCount;
                // リトライ
                continue;
            } catch (IOException e) {
                // Handles any other IOException, such as a timeout. Host-lookup and TLS failures
                // are IOException subclasses too, which is why their catches must stay above this
                // one. Otherwise they would surface here as TIMEOUT without a retry.
                DebugLog.error(e);
                // 例外の場合
                throw new HttpRequestException(HttpRequestException.TIMEOUT);
            } catch (Throwable e) {
                // Any other error from debugFileResponse or execute, including runtime exceptions,
                // is reported as NETWORK.
                DebugLog.error(e);
                throw new HttpRequestException(HttpRequestException.NETWORK);
            }
            DebugLog.debugWithTag(TAG, "[run] response:" + response);
            // A non-2xx status is not retried; the whole response is handed to the exception.
            if (!response.isSuccessful()) {
                // エラーの場合
                throw new HttpRequestException(response);
            }
            // レスポンスを取得
            K result = createResponse(response);
            if (result != null) {
                // createResponse may return null (the multipart subclass does for a null
                // response), in which case the report is skipped. request.header returns null when
                // X-Service-Method was not among the headers.
                result.sendGaApiError(request.header("X-Service-Method"));
            }
            return result;
        }
        // Reached only through a break, that is, after a cancellation or with a negative
        // maxRetryCount.
        return null;
    }

    public void setOnUploadStatusListener(OnUploadStatusListener l) {
        // A plain field, read by createFileRequestBody when it builds a file body and by the
        // notify methods at callback time.
        mOnUploadStatusListener = l;
    }

    /**
     * Called from the token constructor; returning null leaves getRequest() null until setRequest
     * supplies one.
     */
    protected abstract T createRequest();

    public void setRequest(T request) {
        // A null request is ignored, so the previous request stays. Otherwise the token held by
        // this class is replaced with the request's own.
        if (request != null) {
            mRequest = request;
            setAuToken(request.getAuToken());
        }
    }
}
