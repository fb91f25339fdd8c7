/*
 * Base for requests whose XML response is parsed into T with the Simple XML Persister. run builds
 * the request once from the subclass hooks getUrl, getMethod, getHeaders and getParams. It
 * executes clones of that call for up to three attempts and passes a successful response to
 * createResponse for decoding. Read and parse failures are logged and give a null result, while
 * HTTP status and network failures surface as HttpRequestException.
 */
package com.lanretix.android.welsavio.connection.file;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.connection.okhttp.OkHttpRequestBase;

import okhttp3.FormBody;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlRequestBase<T> extends OkHttpRequestBase {
    private static final String TAG = "XmlRequestBase";

    public XmlRequestBase(int requestId) {
        super(requestId);
    }

    // 0: parameters go into the query string, 1: parameters are sent as a form body
    public int getMethod() {
        // Any value other than 0 or 1 sends a GET to the bare URL and drops the params.
        return 0;
    }

    public abstract String getUrl();

    @NonNull
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @NonNull
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @NonNull
    private Request createRequest() {
        Request.Builder builder = new Request.Builder();
        // header() sets User-Agent, but the later addHeader calls append rather than replace. A
        // User-Agent entry in getHeaders therefore gives the request two values.
        builder.header("User-Agent", WelsavioBaseApplication.getUserAgent());

        Map<String, String> headers = getHeaders();
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        String url = getUrl();
        int method = getMethod();
        Map<String, String> params = getParams();
        if (method == 0) {
            // For example, a URL with no query plus params {a=1, b=2} gets ?a=1&b=2 appended, with
            // pairs in HashMap iteration order and values encoded by appendQueryParameter.
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            url = uriBuilder.toString();
        } else if (method == 1) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : getParams().entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            // post() makes this a POST even when params are empty, in which case an empty form
            // body is sent.
            builder.post(formBuilder.build());
        }

        return builder.url(url).build();
    }

    private T parseResponse(@NonNull String response) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, ParseException, ParserConfigurationException, XMLStreamException, ConvertException, PersistenceException, NodeException, SAXException, XmlPullParserException, Exception {
        // The false argument turns off strict mode, so XML elements or attributes with no matching
        // member in clazz() are skipped instead of failing the parse.
        return new Persister().read(clazz(), response, false);
    }

    @Nullable
    private T createResponse(Response response) {
        DebugLog.debug(TAG, "[createResponse] responseClass=" + clazz().getSimpleName());
        if (response == null) {
            DebugLog.debug(TAG, "[createResponse] response is null");
            return null;
        }

        ResponseBody body = response.body();
        if (body == null) {
            DebugLog.debug(TAG, "[createResponse] body is null");
            return null;
        }

        // body.bytes() reads the whole body into memory and decodes it as UTF-8 whatever charset
        // the server declares. I/O errors are logged as warnings and any other failure, including
        // parse errors, as errors. Both paths end in the null return below.
        try {
            String bodyString = new String(body.bytes(), StandardCharsets.UTF_8);
            DebugLog.debug(TAG, "[createResponse] response string=" + bodyString);
            return parseResponse(bodyString);
        } catch (IOException e) {
            DebugLog.warnThrowable(TAG, "[IOException]", e);
        } catch (Exception e) {
            DebugLog.errorThrowable(TAG, "[Exception]", e);
        }
        return null;
    }

    @Nullable
    public T run() throws HttpRequestException {
        // The request is built once, and each attempt executes call.clone() because an OkHttp Call
        // can be executed only once.
        Request request = createRequest();
        Call call = getClient().newCall(request);

        // Up to three attempts; only unknown host and SSL errors are retried
        for (int i = 3; i > 0; --i) {
            try {
                Response response = FirebasePerfOkHttpClient.execute(call.clone());
                AbsAPIResponse.setServerDate(response);

                if (!response.isSuccessful()) {
                    // A non-2xx status is rethrown by the next catch without any retry, carrying
                    // the response.
                    throw new HttpRequestException(response);
                }

                return createResponse(response);
            } catch (HttpRequestException e) {
                throw e;
            } catch (UnknownHostException | SSLException e) {
                DebugLog.warnThrowable(TAG, "[run]", e);
                // Tracing i through 3, 2 and 1: the first two failures sleep 1500 ms and retry,
                // and the third (i - 1 == 0) throws NETWORK. That adds up to at most 3 s of
                // waiting.
                if (i - 1 <= 0) {
                    DebugLog.fatalThrowable(TAG, "[run]", e);
                    throw new HttpRequestException(HttpRequestException.NETWORK);
                }
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException e1) {
                    DebugLog.fatalThrowable(TAG, "[run]", e1);
                    // An interrupt during the wait ends run with null rather than an exception.
                    return null;
                }
            } catch (IOException e) {
                // Other IOExceptions, such as timeouts, are reported as TIMEOUT with no retry.
                // UnknownHostException and SSLException are also IOExceptions but are caught by
                // the earlier clause.
                DebugLog.warnThrowable(TAG, "[run] ", e);
                throw new HttpRequestException(HttpRequestException.TIMEOUT);
            } catch (Exception e) {
                DebugLog.warnThrowable(TAG, "[run]", e);
                throw new HttpRequestException(HttpRequestException.NETWORK);
            }
        }
        // Not reached at runtime, since the final attempt always returns or throws; Java still
        // requires a return after the loop.
        return null;
    }

    /**
     * Names the class Persister instantiates from the XML; createResponse also logs its simple
     * name.
     */
    @NonNull
    public abstract Class<T> clazz();
}
