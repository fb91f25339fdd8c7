/*
 * Fetches a site's icon on a background thread and hands it to an ImageLoader.ImageCallback on the
 * UI thread. execute must get two strings: the favicon URL, which may be null, and the site URL.
 * loadInBackground first checks DiskBitmapCache under the site URL, then under five candidate URLs
 * that buildIconUrl derives from the attempt counter. Only if ImageLoader.useNetwork is set does
 * it download the same candidates in order, caching the first that decodes. When nothing is found,
 * deliverResult substitutes the icon_no_name drawable, so the listener gets the default image
 * rather than null.
 */
package app.image;

import app.autofill.IdpwLog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.lanretix.android.welsavio.R;

/**
 * FaviconFetchTask - favicon画像を非同期で取得する
 */
public class FaviconFetchTask extends AsyncTask {

    /***********************************
     * クラス変数
     ***********************************/
    private static final String[] ICON_PATHS={
            "/apple-touch-icon.png",
            "/apple-touch-icon-precomposed.png",
            "/icon.png",
            "/favicon.ico"
    };
    /***********************************
     * インスタンス変数
     ***********************************/
    private String url;
    /**
     * faviconUrl and url are filled from the execute arguments in loadInBackground; url is also
     * passed back to the listener in deliverResult.
     */
    private String faviconUrl;
    private ImageLoader.ImageCallback listener;
    private Context context;
    /**
     * Selects the candidate in buildIconUrl: 0 means faviconUrl and 1 to 4 index ICON_PATHS;
     * loadInBackground walks it from 0 to 4 once for the cache and once for the network.
     */
    private int attempt = 0;
    /***********************************
     * コンストラクタ
     ***********************************/
    /**
     * Construct a new {@link FaviconFetchTask}
     *
     * @param context Context
     * @param listener 取得結果の通知先
     */
    FaviconFetchTask(Context context, ImageLoader.ImageCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast works because callers pass a String[] as the varargs array, so params is that
        // array.
        return loadInBackground((String[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((Bitmap)o);
    }

    protected void deliverResult(Bitmap bitmap) {
        Bitmap result = bitmap;
        if (result==null) {
            result = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_name);
        }
        if(listener!=null) {
            listener.onImageLoaded(result, url);
        }
    }

    protected Bitmap loadInBackground(String...param) {
        faviconUrl = param[0];
        url = param[1];
        // The site URL itself is tried as a cache key before any candidate.
        Bitmap bitmap = new DiskBitmapCache().getBitmap(context, url);
        if(bitmap != null) {
            return bitmap;
        }
        while(attempt<=4){
            // When faviconUrl is empty, attempt 0 yields a null key, which getBitmap answers with
            // null.
            bitmap = new DiskBitmapCache().getBitmap(context, buildIconUrl());
            if(bitmap != null) {
                return bitmap;
            }
            attempt++;
        }
        // Reset so the network pass starts again from faviconUrl.
        attempt=0;
        if(ImageLoader.useNetwork) {
            while (attempt <= 4) {
                bitmap = fetchBitmap(buildIconUrl());
                if (bitmap != null) {
                    // buildIconUrl is called again with the same attempt, so the cache key equals
                    // the fetched URL and a later run finds it in the cache loop above.
                    new DiskBitmapCache().putBitmap(context, buildIconUrl(), bitmap);
                    return bitmap;
                }
                attempt++;
            }
        }
        // Reached with null after every candidate failed or when the network is off.
        return bitmap;
    }

    /* ============ *
     * Private
     * ============ */
    private Bitmap fetchBitmap(String url) {
        // buildIconUrl returns null for an empty or malformed favicon URL or a malformed site URL,
        // and that candidate is skipped without a request.
        if (url == null) return null;

        Bitmap bitmap = null;
        HttpURLConnection conn = null;

        try {
            conn = openConnection(new URL(url));
            int responseCode = conn.getResponseCode();

            IdpwLog.logDebug(responseCode + " " + conn.getResponseMessage() + ": " + conn.getURL().toString());

            // Only status 200 is decoded; for any other code the error stream, if present, is
            // closed before disconnecting.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } else {
                InputStream error = conn.getErrorStream();
                if (error != null) {
                    error.close();
                }
            }

        } catch (Exception e) {
            // Any failure, including timeouts and malformed URLs, is only logged and leaves bitmap
            // null.
            IdpwLog.logDebug(e.getLocalizedMessage());

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

    private String buildIconUrl() {
        try {
            URL url = new URL(this.url);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(url.getProtocol());
            builder.authority(url.getAuthority());

            switch (attempt) {
                // loadInBackground keeps attempt within 0 to 4, so it does not reach this branch;
                // the branch resets attempt and returns the bare origin.
                default:
                    IdpwLog.logDebug("It is impossible");
                    attempt = 0;
                    return builder.build().toString();
                case 0:
                    if (TextUtils.isEmpty(faviconUrl)) {
                        return null;
                    }
                    // Passing the string through URL makes a malformed favicon URL throw, and the
                    // catch below then returns null.
                    return new URL(faviconUrl).toString();
                case 1:
                case 2:
                case 3:
                case 4:
                    builder.path(ICON_PATHS[attempt-1]);
                    return builder.build().toString();
            }

        } catch (MalformedURLException e) {
            IdpwLog.logDebug(e.getLocalizedMessage());
        } catch (Exception e) {
            IdpwLog.logDebug(e.getLocalizedMessage());
        }

        return null;
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        // Wrapping with Firebase Performance instrumentation lets the request be traced; both
        // timeouts are 5 seconds.
        HttpURLConnection urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
        urlConnection.setRequestMethod("GET");
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);
        return urlConnection;
    }
}
