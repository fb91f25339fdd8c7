/*
 * Fetches an "acst" string with a blocking GET to the Robin base URL plus /util/acst, sending
 * Host's token and application id headers with caching disabled. run registers the Call under the
 * instance lock so cancel can abort it, then executes it with Firebase Performance tracing. It
 * records the server Date header for skew tracking and parses the body with Gson. Each failure
 * surfaces as a RobinException whose kind names the step that failed.
 */
package com.lanretix.android.welsavio.connection.robin;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.OkHttpRequestBase;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AcstRequest extends OkHttpRequestBase {

    private Call mClientCall;

    private boolean isCancel;
    private final String idToken;

    public AcstRequest(String idToken, int socketTimeout) {
        super(socketTimeout);
        this.idToken = idToken;
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        Host.set(builder, idToken);

        builder.url(url());
        builder.cacheControl(new CacheControl.Builder().noCache().build());
        return builder.build();
    }

    /**
     * isCancel is never reset, so after cancel every later run on this instance throws Cancel; a
     * call still executing is aborted, and run reports that as Network.
     */
    public void cancel() {
        synchronized (this) {
            isCancel = true;
            if (mClientCall != null) {
                mClientCall.cancel();
            }
            mClientCall = null;
        }
    }

    public Class<AcstResponse> clazz() {
        return AcstResponse.class;
    }

    public AcstResponse run() throws RobinException {
        Request request = buildRequest();
        DebugLog.log("request:" + request.url());

        OkHttpClient client = getClient();

        Call call;
        // Checking isCancel and storing the Call under the same lock cancel uses means a cancel
        // lands either before the Call exists or on the Call itself.
        synchronized (this) {
            if (isCancel) {
                DebugLog.logThrowable(new Throwable("Cancel"));
                throw new RobinException(RobinException.Error.Cancel);
            }

            call = client.newCall(request);
            mClientCall = call;
        }

        Response response;
        try {
            // The server date is recorded right after execute and before the status check, so
            // error responses update the skew too.
            response = FirebasePerfOkHttpClient.execute(call);
            // time skew 用の日付を設定
            AbsAPIResponse.setServerDate(response);
        } catch (Throwable th) {
            DebugLog.logThrowable(th);
            throw new RobinException(RobinException.Error.Network);
        }

        DebugLog.log("response=" + response);
        if (!response.isSuccessful()) {
            throw new RobinException(response);
        }

        ResponseBody body = response.body();
        if (body == null) {
            DebugLog.logThrowable(new Throwable("Response body null"));
            throw new RobinException(RobinException.Error.Network);
        }

        String resJson;
        try {
            resJson = body.string();
        } catch (Throwable th) {
            DebugLog.logThrowable(th);
            throw new RobinException(RobinException.Error.Network);
        }
        DebugLog.log("resJson=" + resJson);

        try {
            Class<AcstResponse> clazz = clazz();
            AcstResponse ret = new Gson().fromJson(resJson, clazz);
            DebugLog.log("ret=" + ret);

            // A non-empty acst means success. Otherwise an errors object makes it Api and the lack
            // of both makes it Parse, and a null Gson result fails here and also ends as Parse.
            if (!StringUtils.isNullOrEmpty(ret.acst)) {
                return ret;
            } else if (ret.errors != null) {
                throw new RobinException(ret.errors);
            } else {
                throw new RobinException(RobinException.Error.Parse);
            }
        } catch (RobinException e) {
            // Rethrown unchanged so the Api and Parse errors above are not rewrapped by the
            // generic handler.
            throw e;
        } catch (Throwable th) {
            DebugLog.logThrowable(th);
            throw new RobinException(RobinException.Error.Parse);
        }
    }

    public String url() {
        return Host.url() + "/util/acst";
    }
}
