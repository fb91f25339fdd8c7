/*
 * Fetches calendar support information with one blocking HTTP GET through OkHttp and turns the
 * JSON body into CalendarSupportInfoResponse. run() builds the request from url(), getHeaders()
 * and getParams(), executes it through the Firebase Performance wrapper, passes the response to
 * AbsAPIResponse.setServerDate, then reads and parses the body. cancel() may run on another thread
 * and shares the volatile flag and the stored Call with run(). A cancel seen before execution
 * returns null, transport failures and non-2xx statuses throw CalendarSupportInfoException, and a
 * parse failure yields null.
 */
package com.lanretix.android.welsavio.connection.file;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.OkHttpRequestBase;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

/**
 * com.lanretix.android.welsavio.connection.file
 * <p/>
 * CalendarSupportInfoRequest
 */
public class CalendarSupportInfoRequest extends OkHttpRequestBase
{

    private static final String TAG = CalendarSupportInfoRequest.class.getSimpleName();

    /**
     * The Call being executed, kept so that cancel() can abort it from another thread.
     */
    private volatile Call mClientCall;
    /**
     * Only ever set to true; once it is set, run() returns null before sending.
     */
    private volatile boolean isCancel;

    public CalendarSupportInfoRequest(int timeout)
    {
        super(timeout);
    }

    /**
     * リクエストを構築します。
     *
     * @return リクエスト
     */
    private Request buildRequest()
    {
        Request.Builder builder = new Request.Builder();
        // Headers from getHeaders() go first; User-Agent is then set with header(), which replaces
        // any User-Agent those headers supplied.
        Map<String, String> headers = getHeaders();
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // ユーザーエージェント
        builder.header("User-Agent", WelsavioBaseApplication.getUserAgent());

        // URLを設定
        builder.url(createUrl().toString());

        // noCache makes the request go to the server for a fresh response instead of using a
        // stored one.
        builder.cacheControl(new CacheControl.Builder().noCache().build());

        return builder.build();
    }

    /**
     * 構築されたURLを返します。
     *
     * @return リクエストのURL(パラメータ付き)
     */
    private Uri createUrl()
    {
        // Each param is appended as an encoded query parameter, so {k=v} turns "x/y" into
        // "x/y?k=v".
        Uri.Builder builder = Uri.parse(url()).buildUpon();
        Map<String, String> params = getParams();
        if (params != null)
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.build();
    }

    public void cancel()
    {
        // The flag is written before mClientCall is read, which pairs with run() storing the call
        // and then reading the flag.
        isCancel = true;
        if (mClientCall != null)
        {
            mClientCall.cancel();
        }
        mClientCall = null;
    }

    public Class<CalendarSupportInfoResponse> clazz()
    {
        return CalendarSupportInfoResponse.class;
    }


    public CalendarSupportInfoResponse run() throws CalendarSupportInfoException
    {
        Request request = buildRequest();
        DebugLog.debug(TAG, "[run] request:" + request.url().toString());

        //┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬++++ここから通信+++++┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬┬
        OkHttpClient client = getClient();
        Response response;
        // The flag is checked here and again once mClientCall is set. A later cancel() acts through mClientCall instead.
        if (!isCancel)
        {
            Call call = client.newCall(request);
            mClientCall = call;
            if (isCancel)
            {
                // A cancel() that came between newCall and the store returns null here without
                // executing the call.
                return null;
            }
            try
            {
                response = FirebasePerfOkHttpClient.execute(call);
                AbsAPIResponse.setServerDate(response);
            }
            catch (IOException e)
            {
                // A cancel() during execution makes OkHttp throw IOException, so it surfaces here
                // as NETWORK and not as null.
                throw new CalendarSupportInfoException(CalendarSupportInfoException.NETWORK);
            }
            DebugLog.debug(TAG, "[run] response:" + response);
        }
        else
        {
            return null;
        }

        //┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴++++ここまで通信+++++┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴┴

        String resJson = "";
        CalendarSupportInfoResponse ret = null;
        // Any status outside 200 to 299; the exception carries the Response, and its type is
        // NETWORK as well.
        if (!response.isSuccessful())
        {
            throw new CalendarSupportInfoException(response);
        }
        try
        {
            // string() reads the whole body and closes it.
            resJson = response.body().string();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new CalendarSupportInfoException(CalendarSupportInfoException.NETWORK);
        }
        DebugLog.debug(TAG, "[run] resJson:" + resJson);

        try
        {
            Gson gson = new Gson();
            // A JSON syntax or mapping exception is printed and run() returns null; an Error still
            // propagates, since only Exception is caught.
            ret = gson.fromJson(resJson, CalendarSupportInfoResponse.class);
            DebugLog.debug(TAG, "[run] ret:" + ret);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    public String url()
    {
        return FileEndpoints.getCalendarUrl();
    }

    public CalendarSupportInfoResponse getResponse()
    {
        return null;
    }

    public Map<String, String> getHeaders()
    {
        // No extra headers, so the request carries only User-Agent.
        return null;
    }

    public Map<String, String> getParams()
    {
        // No query parameters, so the request URL is exactly url().
        return null;
    }

    /**
     * mResponse is non-null only when the Response constructor is used, which separates a failed
     * status from a transport failure that has the same NETWORK type.
     */
    public static class CalendarSupportInfoException extends Exception
    {
        /* ネットワークエラー */
        public static final int NETWORK = 1;
        /* 解析でのエラー */
        public static final int PARSE = 2;
        /* ストレージエラー */
        public static final int STORAGE = 3;

        private int mType;
        private Response mResponse;

        CalendarSupportInfoException(int type)
        {
            mType = type;
        }
        CalendarSupportInfoException(Response response)
        {
            mResponse = response;
            mType = NETWORK;
        }

        public Response getResponse()
        {
            return mResponse;
        }

        public int getType()
        {
            return mType;
        }
    }
}
