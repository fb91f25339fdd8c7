/*
 * Runs the media search as a blocking HTTP GET through OkHttp on the calling thread. Setters
 * forward each condition to an inner MediaSearchRequest, which also supplies the headers, base URL
 * and parameters that buildRequest turns into query string entries. run builds the request,
 * creates the call under the object lock and executes it. It maps transport failures, unreadable
 * bodies and malformed JSON to MediaSearchException types, and returns the parsed response on
 * success. cancel can be called from another thread; it stops a call that has not started and
 * cancels one in flight.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.OkHttpRequestBase;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * リクエスト発行クラス。
 */
public class MediaSearchSynchronousRequest extends OkHttpRequestBase {

    /**
     * メディア検索例外クラス。
     */
    public static class MediaSearchException extends Exception {

        /**
         * 通信エラー
         */
        public static final int NETWORK = 1;
        /**
         * パースエラー
         */
        public static final int PARSE = 2;
        /**
         * ストレージエラー
         */
        public static final int STORAGE = 3;

        /**
         * One of NETWORK, PARSE or STORAGE; the response constructor always sets NETWORK.
         */
        private final int mType;

        /**
         * Set only by the response constructor; it is null for exceptions built from a type.
         */
        private Response mResponse;

        MediaSearchException(final int type) {
            mType = type;
        }

        /**
         * Used for a non-successful HTTP status, so callers can read the status through
         * getResponse.
         */
        MediaSearchException(final Response response) {
            mResponse = response;
            mType = NETWORK;
        }

        /**
         * レスポンスを取得する。
         *
         * @return レスポンス
         */
        public Response getResponse() {
            return mResponse;
        }

        /**
         * 何のエラーだったかをインディケータ型にして返す。
         *
         * @return エラー種別
         */
        public int getType() {
            return mType;
        }
    }

    /**
     * Holds every search condition; the setters below write into it and buildRequest reads it at
     * the start of run.
     */
    private final MediaSearchRequest mMediaSearchRequest;
    /**
     * The call in progress, guarded by this object's lock together with isCancel.
     */
    private Call mClientCall;
    /**
     * Once true, it stays true, so this object never runs a search after cancel.
     */
    private boolean isCancel;

    /**
     * コンストラクタ。
     *
     * @param authToken ログインアカウントアクセストークン
     * @param flags     フラグ
     */
    public MediaSearchSynchronousRequest(final String authToken, final int flags) {
        super(authToken, flags);
        mMediaSearchRequest = new MediaSearchRequest();
        // The token goes to the inner request as well as to the base class.
        mMediaSearchRequest.setAuToken(authToken);
    }

    /**
     * リクエストを作成する。
     *
     * @return リクエスト
     */
    private Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        // Headers from the inner request are added first; User-Agent is then set with header(),
        // which replaces any User-Agent added in this loop.
        Map<String, String> map = mMediaSearchRequest.getHeaders();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        builder.header("User-Agent", WelsavioBaseApplication.getUserAgent());

        // No method is set, so OkHttp sends a GET with the conditions in the query string.
        builder.url(createUrl().toString());

        CacheControl.Builder cb = new CacheControl.Builder();
        // no-cache makes the response be revalidated with the server rather than served from a
        // stored copy.
        cb.noCache();
        builder.cacheControl(cb.build());
        return builder.build();
    }

    /**
     * URIを作成する。
     *
     * @return URI
     */
    private Uri createUrl() {
        // Every parameter from getParams is appended with Uri.Builder, which percent-encodes keys
        // and values.
        Uri.Builder builder = Uri.parse(mMediaSearchRequest.url()).buildUpon();
        Map<String, String> body = mMediaSearchRequest.getParams();
        if (body != null) {
            for (Map.Entry<String, String> entry : body.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * アルバムIDを追加する。
     *
     * @param albumId アルバムID
     * @return this
     * @see MediaSearchRequest#addAlbumId(String)
     */
    public MediaSearchSynchronousRequest addAlbumId(final String albumId) {
        mMediaSearchRequest.addAlbumId(albumId);
        return this;
    }

    /**
     * メディアIDを追加する。
     *
     * @param mediaId メディアID
     * @return this
     * @see MediaSearchRequest#addMediaId(String)
     */
    public MediaSearchSynchronousRequest addMediaId(final String mediaId) {
        mMediaSearchRequest.addMediaId(mediaId);
        return this;
    }

    /**
     * 検索をキャンセルする。
     */
    public synchronized void cancel() {
        // Because the flag is set first, a run that has not yet created its call returns null.
        isCancel = true;
        if (mClientCall != null) {
            // Cancelling an executing call makes execute throw, and run reports that as a NETWORK
            // exception.
            mClientCall.cancel();
        }
        mClientCall = null;
    }

    /**
     * 指定された条件で写真・動画を検索する。
     *
     * @return レスポンス
     * @throws MediaSearchException 検索失敗時に投げられる例外
     */
    public MediaSearchResponse run() throws MediaSearchException {
        // The request is built outside the lock, so conditions are read from the inner request at
        // this point and later setter calls do not affect this run.
        Request request = buildRequest();
        DebugLog.debug("request:" + request.url());

        OkHttpClient client = getClient();
        // Checking isCancel and creating the call under the same lock as cancel means a cancel
        // either stops the call from being created or sees the call and cancels it.
        synchronized (this) {
            if (isCancel) {
                // A cancelled search returns null instead of throwing, so callers must check for
                // null.
                return null;
            }

            mClientCall = client.newCall(request);
        }

        Response response;

        try {
            // Any failure here, including cancellation, becomes a NETWORK exception with no
            // response attached.
            response = FirebasePerfOkHttpClient.execute(mClientCall);
            // サーバーの時刻を保存しておく。
            AbsAPIResponse.setServerDate(response);
        } catch (Throwable e) {
            DebugLog.logException(e);
            throw new MediaSearchException(MediaSearchException.NETWORK);
        }
        DebugLog.debug("response:" + response);
        // Only 2xx statuses are read; other statuses go to the exception at the end, with the
        // response attached.
        if (response.isSuccessful()) {
            String resJson;
            try {
                // A missing body and a body that fails to read both lead to a NETWORK exception.
                if (response.body() == null) {
                    resJson = null;
                } else {
                    resJson = response.body().string();
                }
            } catch (Throwable e) {
                DebugLog.logException(e);
                resJson = null;
            }
            DebugLog.debug("resJson:" + resJson);
            if (resJson == null) {
                throw new MediaSearchException(MediaSearchException.NETWORK);
            }

            // Gson returns null for empty JSON. Malformed JSON is reported as a PARSE exception.
            MediaSearchResponse mediaSearchResponse;
            try {
                mediaSearchResponse = new Gson().fromJson(resJson, MediaSearchResponse.class);
            } catch (JsonParseException e) {
                DebugLog.logException(e);
                throw new MediaSearchException(MediaSearchException.PARSE);
            }
            // A null result from Gson is returned as is, without the error report. Otherwise the
            // X-Service-Method header of the built request, or null if absent, is passed to
            // sendGaApiError.
            if (mediaSearchResponse != null) {
                String serviceMethod = request.header("X-Service-Method");
                mediaSearchResponse.sendGaApiError(serviceMethod);
            }
            return mediaSearchResponse;
        }
        // The response is handed to the exception unread, so the caller reaches its status and
        // body through getResponse.
        throw new MediaSearchException(response);
    }

    /**
     * アルバムIDを設定。
     *
     * @param albumId アルバムid
     * @return this
     * @see MediaSearchRequest#setAlbumId(ArrayList)
     */
    public MediaSearchSynchronousRequest setAlbumId(final ArrayList<String> albumId) {
        mMediaSearchRequest.setAlbumId(albumId);
        return this;
    }

    /**
     * アルバムタイトルを設定。
     *
     * @param title アルバムタイトル
     * @return this
     * @see MediaSearchRequest#setAlbumTitle(String)
     */
    public MediaSearchSynchronousRequest setAlbumTitle(final String title) {
        mMediaSearchRequest.setAlbumTitle(title);
        return this;
    }

    /**
     * 写真・動画撮影最大日付を設定。
     *
     * @param postedDate 検索対象の最大の日付
     * @return this
     * @see MediaSearchRequest#setMaxTakenDate(Date)
     */
    public MediaSearchSynchronousRequest setMaxPostedDate(final Date postedDate) {
        // The posted date is forwarded as the maximum taken date.
        mMediaSearchRequest.setMaxTakenDate(postedDate);
        return this;
    }

    /**
     * メディアidを設定。
     *
     * @param mediaId メディアid
     * @return this
     * @see MediaSearchRequest#setMediaId(ArrayList)
     */
    public MediaSearchSynchronousRequest setMediaId(final ArrayList<String> mediaId) {
        mMediaSearchRequest.setMediaId(mediaId);
        return this;
    }

    /**
     * メディア種別を設定。
     *
     * @param mediaKind メディア種別
     * @return this
     */
    public MediaSearchSynchronousRequest setMediaKind(final ICloudMedia.MediaKind mediaKind) {
        mMediaSearchRequest.setMediaKind(mediaKind);
        return this;
    }

    /**
     * メディアタイトルを設定。
     *
     * @param mediaTitle メディアタイトル
     * @return this
     * @see MediaSearchRequest#setTitle(String)
     */
    public MediaSearchSynchronousRequest setMediaTitle(final String mediaTitle) {
        mMediaSearchRequest.setTitle(mediaTitle);
        return this;
    }

    /**
     * メディア撮影最小日付を設定。
     *
     * @param postedDate 検索対象の最小の日付
     * @return this
     * @see MediaSearchRequest#setMinTakenDate(Date)
     */
    public MediaSearchSynchronousRequest setMinPostedDate(final Date postedDate) {
        // The posted date is forwarded as the minimum taken date.
        mMediaSearchRequest.setMinTakenDate(postedDate);
        return this;
    }

    /**
     * ページ数を設定
     *
     * @param page 取得するページ数
     * @return this
     * @see MediaSearchRequest#setPage(int)
     */
    public MediaSearchSynchronousRequest setPage(final int page) {
        mMediaSearchRequest.setPage(page);
        return this;
    }

    /**
     * 1ページ辺りの件数を設定
     *
     * @param parPage 1ページをあたりの最大件数
     * @return this
     * @see MediaSearchRequest#setPerPage(int)
     */
    public MediaSearchSynchronousRequest setPerPage(final int parPage) {
        // Values of 0 or less leave per_page out of the request.
        mMediaSearchRequest.setPerPage(parPage);
        return this;
    }

    /**
     * リクエストのソート順を設定。
     *
     * @param sort ソート順
     * @return this
     * @see MediaSearchRequest#setSort(MediaSearchRequest.Sort)
     */
    public MediaSearchSynchronousRequest setSort(final MediaSearchRequest.Sort sort) {
        mMediaSearchRequest.setSort(sort);
        return this;
    }

    /**
     * Forwards to the inner request, where the default is NONE, which leaves media_gettrash out.
     */
    public MediaSearchSynchronousRequest setTrash(final MediaSearchRequest.Trash trash) {
        mMediaSearchRequest.setTrash(trash);
        return this;
    }
}
