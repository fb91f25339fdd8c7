/*
 * Base for request classes that holds a per-request token and socket timeout while all instances
 * share one static OkHttpClient. getClient rebuilds that client from a single reused builder
 * whenever the calling instance's timeout differs from the one the client was last built with.
 * Listener defines the callback pair for asynchronous results.
 */
package com.lanretix.android.welsavio.connection.okhttp;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

public class OkHttpRequestBase {
    
	final private static String TAG = OkHttpRequestBase.class.getSimpleName();
    public static final int RETRY_COUNT = 2;
    public static final int RETRY_INTERVAL = 1500;
    public static final int DOWNLOAD_CONNECTION_TIMEOUT = 30;
    
    //オーソリークンヘッダー
    protected String mAuToken = null;
    //ソケットタイムアウト用 単位：秒
    protected int mSocketTimeout;
    
    public static interface Listener<T> {
        public void onResponse(T response);
        public void onError(T request, HttpRequestException error);
    }
    
    private static OkHttpClient sClient;
    private static OkHttpClient.Builder sClientBuilder;
	private static Interceptor sInterceptor;
    private static int sSocketTimeout = -1;
    
    public OkHttpRequestBase(int socketTimeout) {
        super();
        mSocketTimeout = socketTimeout;
    }
    
    /**
     * Locks on the class so that instances with different timeouts cannot interleave the check and
     * the rebuild. Example: a 20 s request followed by a 60 s request rebuilds the client twice,
     * while a second 60 s request reuses it. Read and write use the instance timeout, and connect
     * always uses 30 s.
     */
    protected synchronized OkHttpClient getClient() {
        synchronized (OkHttpRequestBase.class) {
        if (sClientBuilder == null) {
            sClientBuilder = new OkHttpClient.Builder();
        }
        // ソケットタイムアウトが変更された場合はクライアントを「再作成」
        if ((sClient == null)||(sSocketTimeout != mSocketTimeout)){
            sClientBuilder.readTimeout(mSocketTimeout, TimeUnit.SECONDS);
            sClientBuilder.writeTimeout(mSocketTimeout, TimeUnit.SECONDS);
            sClientBuilder.connectTimeout(DOWNLOAD_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
            sClient = sClientBuilder.build();
            sSocketTimeout = mSocketTimeout;
            }
        return sClient;
        }
    }
    
	protected OkHttpRequestBase setAuToken(String authToken) {
        mAuToken = authToken;
        return this;
        }
    
    public OkHttpRequestBase(String authToken, int socketTimeout) {
        super();
		mAuToken = authToken;
        mSocketTimeout = socketTimeout;
    }
    
}
