/*
 * Builds a GET request for the talriNo photo API media download, runs it with up to three
 * attempts, and turns the reply into a MediaExifOrientatedDownloadResponse. run() calls
 * buildRequest, which uses createUrl, once, then executes the call and hands a successful Response
 * to readResponse. For a multipart reply, readResponse scans lines with readLine. Each boundary
 * line leads to readMixPartContainer, which reads the part headers with readContentHeaders, then
 * parses the first JSON part or attaches a binary part to that parsed object. Binary parts are
 * kept in memory when no download directory is set and written to files otherwise; every setter
 * must be called before run(), while cancel() may come from another thread during run().
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiHost;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiMultipartResponseRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.OkHttpRequestBase;
import com.lanretix.android.welsavio.preferences.EnvSettings;

import app.contacts.StorageUtils;
import app.contacts.BaseStorageUtility;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * Downloads media through the talriNo photo API. A JSON reply is parsed whole. A multipart/mixed
 * reply carries one JSON part, then binary parts that are attached to it. Any other content type
 * fails as PARSE.
 */
public class MediaExifOrientatedDownloadRequest extends OkHttpRequestBase {

    /**
     * NETWORK is used for a non-success HTTP reply, which carries its Response, and for I/O
     * failures, where the Response is null. PARSE and STORAGE come from body handling, or from the
     * type of an TalriNoApiRequestException.
     */
    public static class MediaDownloadException extends Exception {

        public static final int NETWORK = 1;
        public static final int PARSE = 2;
        public static final int STORAGE = 3;

        private int mType;
        private Response mResponse;

        /**
         * Also used with a null Response for I/O failures, exhausted retries and an interrupted
         * retry sleep, so callers cannot rely on getResponse() being set.
         */
        MediaDownloadException(Response rs) {
            mResponse = rs;
            mType = NETWORK;
        }

        public Response getResponse() {
            return mResponse;
        }

        MediaDownloadException(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    private static final String TAG = MediaExifOrientatedDownloadRequest.class.getSimpleName();
    /**
     * Total attempts made by run(); the retryMAx given to the constructor goes to the superclass
     * and is not read in this class.
     */
    private static final int MAX_RETRY = 3;

    /**
     * mOriented picks one of these, and the same name is used for the host lookup, the method
     * query parameter and the X-Service-Method header.
     */
    private static final String SERVICE_METHOD_ORIENTED = "auone.photoapi.media.exifOrientated.download";
    private static final String SERVICE_METHOD_NORMAL = "auone.photoapi.media.download";

    private static final String MIME_TYPE_JSON = "application/json";
    /**
     * The trailing semicolon means a bare "multipart/mixed" with no parameters does not match and
     * ends as PARSE.
     */
    private static final String MIME_TYPE_MULTI_PART = "multipart/mixed;";
    private static final String CONTENT_TYPE = "Content-Type: ";
    private static final String CONTENT_NAME_SUFFIX = "name=";
    private static final String CONTENT_LENGTH = "Content-Length:";
    private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding: ";
    private static final String CONTENT_TRANSFER_ENCODING_BINARY = "binary";
    /**
     * A part delimiter is "--" plus the boundary parameter, and the closing delimiter adds another
     * "--" after it.
     */
    private static final String BOUNDARY_HEADER = "--";
    private static final String BOUNDARY_PARAM = "boundary=";
    private static final char LF = '\n'; // ascii : 10
    private static final char CR = '\r'; // ascii : 13

    // サムネイルサイズ指定
    public enum ThumbSize {
        /**
         * getParam() is sent as thumb_size; while no size is set, the parameter is left out.
         */
        LARGE("large", "no_l_image.jpg"),
        MEDIUM("medium", "no_m_image.jpg"),
        SMALL("small", "no_s_image.jpg");

        private String mParam;
        private String mNoImageFileName;

        ThumbSize(String param, String name) {
            mParam = param;
            mNoImageFileName = name;
        }

        public String getNoImageFileName() { return mNoImageFileName; }
        public String getParam() {
            return mParam;
        }
    }

    /**
     * The call in flight, kept so cancel() can abort it; it is written by run() and cancel() under
     * this object's lock.
     */
    private Call mClientCall;
    /**
     * Joined with commas into the media_id parameter, in the order added and with duplicates kept.
     */
    private List<String> mMediaIdList = new ArrayList<>();
    private ThumbSize mThumbSize;
    private boolean mOriented;
    /**
     * Never reset once cancel() sets it, so any later run() on this instance returns null.
     */
    private boolean isCancel;
    /**
     * When null, binary parts are kept in memory via setByteData; otherwise each one is written to
     * a file under this directory.
     */
    private String mDownLoadDirPath;
    /**
     * Passed, together with each part's own name, to
     * TalriNoApiMultipartResponseRequest.getOutputFile for every binary part.
     */
    private String mDownLoadFileName;

    public MediaExifOrientatedDownloadRequest(String auToken, int retryMAx, boolean oriented) {
        super(auToken, retryMAx);
        mOriented = oriented;
    }

    public MediaExifOrientatedDownloadRequest addMediaId(String mediaId) {
        mMediaIdList.add(mediaId);
        return this;
    }

    public MediaExifOrientatedDownloadRequest setThumbSize(ThumbSize size) {
        mThumbSize = size;
        return this;
    }

    // キャンセル処理
    public synchronized void cancel() {
        // This uses the same lock that run() holds while creating a call, so either the call is
        // never created or it is visible here and gets canceled. A call canceled mid-transfer ends
        // in an IOException inside run(), which reports it as a NETWORK MediaDownloadException
        // rather than a null return.
        isCancel = true;
        if(mClientCall != null) mClientCall.cancel();
        mClientCall = null;
    }

    /**
     * Example: oriented, ids 101 and 102, SMALL gives
     * method=auone.photoapi.media.exifOrientated.download, media_id from "101,102",
     * thumb_size=small and format=json, plus appid, cpAuoneToken and network_type.
     */
    private Uri createUrl(final Context context) {

        Uri.Builder builder = Uri.parse(TalriNoApiHost.getHost(mOriented
                ? SERVICE_METHOD_ORIENTED
                : SERVICE_METHOD_NORMAL)).buildUpon();
        builder.appendQueryParameter("appid", TalriNoApiRequest.PARAM_VALUE_APP_ID)
                .appendQueryParameter("cpAuoneToken", mAuToken)
                .appendQueryParameter("method", (mOriented ? SERVICE_METHOD_ORIENTED : SERVICE_METHOD_NORMAL))
                .appendQueryParameter("format", "json");
        // Only the token is masked; the ids, the size and the network type below are logged in
        // full.
        DebugLog.debug(TAG, "[buildRequestBody]      auToken = ****");
        // media_id
        if (mMediaIdList.size() > 0) {
            String mediaIds = StringUtils.join(mMediaIdList, ",");
            builder.appendQueryParameter("media_id", mediaIds);
            DebugLog.debug(TAG, "[buildRequestBody] media_id = " + mediaIds);
        }
        if (mThumbSize != null) {
            builder.appendQueryParameter("thumb_size", mThumbSize.getParam());
            DebugLog.debug(TAG, "[buildRequestBody] thumb_size = " + mThumbSize.getParam());
        }
        String networkType = NetworkUtils.getNetworkType(context);
        builder.appendQueryParameter("network_type", networkType);
        DebugLog.debug(TAG, "[buildRequestBody] network_type = " + networkType);
        return builder.build();
    }

    /**
     * Builds a GET, the Request.Builder default, carrying the User-Agent, the service method again
     * as X-Service-Method, and whatever traffic-type header EnvSettings adds.
     */
    private Request buildRequest(final Context context) {

        Request.Builder header = new Request.Builder();
        header.header("User-Agent", WelsavioBaseApplication.getUserAgent())
                .addHeader("X-Service-Method", mOriented
                        ? SERVICE_METHOD_ORIENTED
                        : SERVICE_METHOD_NORMAL)
                .url(this.createUrl(context).toString());

        EnvSettings.addTrafficTypeHeader(header);

        return header.build();
    }

    /**
     * Returns null if canceled before a call starts or if readResponse yields nothing. Any other
     * failure throws MediaDownloadException.
     */
    public MediaExifOrientatedDownloadResponse run(final Context context) throws MediaDownloadException {
        int retryCount = 0;
        // Built once and reused for every attempt, so ids or a size set after run() starts are not
        // sent.
        Request req = buildRequest(context);
        OkHttpClient client = getClient();

        while (retryCount < MAX_RETRY) {

            // A quick check before each attempt. The check inside the lock below is the one that
            // decides, because cancel() may run between the two.
            if (isCancel) return null;
            Exception retryException;
            try {
                final Call call;
                synchronized (this) {
                    if (isCancel) return null;
                    // Either cancel() ran first and this block returns null, or it runs later and
                    // finds this call in mClientCall to cancel.
                    call = mClientCall = client.newCall(req);
                }
                // 通信開始
                Response rs = FirebasePerfOkHttpClient.execute(call);
                // Called before the status check, so non-success replies are passed to it too.
                AbsAPIResponse.setServerDate(rs);

                // A non-success status is not retried: MediaDownloadException is not an
                // IOException, so neither catch below takes it, and it leaves run() with the
                // Response attached.
                if (!rs.isSuccessful()) {
                    throw new MediaDownloadException(rs);
                }
                // Parsing happens inside the try. An IOException while reading the body is
                // therefore reported as NETWORK, and PARSE or STORAGE exceptions pass straight
                // out.
                final MediaExifOrientatedDownloadResponse response = readResponse(rs);
                if (response != null) {
                    // Skipped when parsing gave null; otherwise it receives the service method
                    // header value.
                    response.sendGaApiError(req.header("X-Service-Method"));
                }

                return response;
            } catch (UnknownHostException | SSLException e) {
                // Only unknown-host and TLS failures are retried. Both are IOException subclasses,
                // so they must be caught before the general IOException branch, which fails at
                // once.
                DebugLog.error(TAG,
                        "[run]"
                                + " handle retry Exception"
                                + " [" + e.getClass().getSimpleName() + "]"
                                + " " + e.getMessage(), e);
                retryException = e;
            } catch (IOException e) {
                throw new MediaDownloadException(null);
            }

            DebugLog.info(TAG, "[run] retryCount=" + retryCount);

            // Trace with MAX_RETRY 3: failures at retryCount 0 and 1 sleep 1500 ms and try again,
            // and a failure at 2 throws, giving three attempts and two sleeps.
            if (retryCount >= MAX_RETRY - 1) {
                DebugLog.error(TAG, "[run]", retryException);
                throw new MediaDownloadException(null);
            }
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                DebugLog.info(TAG, "[InterruptedException]");
                // Restores the interrupt flag so the caller can still see it, then gives up
                // without another attempt.
                Thread.currentThread().interrupt();
                throw new MediaDownloadException(null);
            }

            retryCount++;
        }

        return null;
    }

    /**
     * Chooses by the start of the content type: JSON is read whole, multipart/mixed is scanned
     * part by part, and anything else closes the body and throws PARSE.
     */
    private MediaExifOrientatedDownloadResponse readResponse(final Response response)
            throws MediaDownloadException, IOException {
        String contentType = response.body().contentType().toString();
        if (contentType.startsWith(MIME_TYPE_JSON)) {
            String json = response.body().string();
            DebugLog.info(TAG, "[readResponse] json " + json);
            return new Gson().fromJson(json, MediaExifOrientatedDownloadResponse.class);
        } else if (contentType.startsWith(MIME_TYPE_MULTI_PART)) {
            // 9 is the length of "boundary=". Example: "multipart/mixed; boundary=xyz" gives
            // "--xyz" and finish "--xyz--". Everything after "boundary=" is taken, so a later
            // parameter or quotes would become part of it.
            String boundary = BOUNDARY_HEADER + contentType.substring(
                    contentType.indexOf(BOUNDARY_PARAM) + 9, contentType.length());
            String finish = boundary + BOUNDARY_HEADER;
            MediaExifOrientatedDownloadResponse parsed = null;

            // The stream is closed when the scan ends, including when a part reader throws.
            try (InputStream stream = new BufferedInputStream(response.body().byteStream())) {
                String line = "";
                // 終端まで繰り返す
                while (null != (line = readLine(stream))) {
                    // readLine strips a CR/LF pair, so the CRLF that follows each part body comes
                    // back as an empty line and is skipped here.
                    if (StringUtils.isEmpty(line)) {
                        DebugLog.debug(TAG, "[readResponse] [CRLF]");
                        continue;
                    }
                    DebugLog.debug(TAG, "[readResponse] " + line);
                    // The closing delimiter stops the scan; if the stream ends first, whatever was
                    // parsed so far is returned, possibly null.
                    if (line.equals(finish)) {
                        DebugLog.debug(TAG, "[readResponse] read finish.");
                        break;
                    } else if (boundary.equals(line)) {
                        // parsed is passed through so that binary parts can attach to the JSON
                        // object from an earlier part.
                        parsed = readMixPartContainer(parsed, stream);
                    }
                }
            }

            return parsed;
        }
        // Only this branch closes the body itself; on the JSON path string() closes it, and on the
        // multipart path the try-with-resources does.
        response.body().close();
        throw new MediaDownloadException(MediaDownloadException.PARSE);
    }

    /**
     * Called right after a boundary line, with the stream at the part headers. A part without a
     * Content-Type or a numeric Content-Length fails as PARSE. Only the first JSON part is parsed;
     * a later JSON part, or a part that is neither JSON nor binary, stays in the stream for
     * readResponse's line scan.
     */
    private MediaExifOrientatedDownloadResponse readMixPartContainer(
            MediaExifOrientatedDownloadResponse response,
            final InputStream stream) throws MediaDownloadException, IOException {

        final ContainerHeaders headers = readContentHeaders(stream);
        DebugLog.debug(TAG, "[readMixPartContainer] " + headers.toString());
        if (!headers.isReadSuccess()) {
            throw new MediaDownloadException(MediaDownloadException.PARSE);
        }
        if (headers.mContentType.contains(MIME_TYPE_JSON) && response == null) {
            // json response data
            response = readJsonContainer(stream, (int) headers.mContentLength);
        } else if (headers.isBinary()) {
            // binary file data
            response = readBinaryContainer(response, stream, headers);
        }
        return response;
    }

    /**
     * The header's long length is cast to int, and the buffer is sized to it up front.
     */
    private MediaExifOrientatedDownloadResponse readJsonContainer(
            final InputStream stream, final int contentLength) throws IOException {
        DebugLog.debug(TAG, "[readJsonContainer] start -----------");
        byte[] b = new byte[contentLength];
        int len = 0;
        // Exactly contentLength bytes are read, line breaks included, and decoded as UTF-8.
        while (len < contentLength) {
            int read = stream.read(b, len, contentLength - len);
            // A stream that ends short is an IOException, which run() reports as NETWORK.
            if (read == -1) {
                throw new IOException("Unexpected end of stream");
            }
            len += read;
        }
        String json = new String(b, 0, len, StandardCharsets.UTF_8);
        DebugLog.debug(TAG, "[readJsonContainer] length:" + String.valueOf(len) + "\n" + json);
        MediaExifOrientatedDownloadResponse result = new Gson()
                .fromJson(json, MediaExifOrientatedDownloadResponse.class);
        DebugLog.debug(TAG, "[readJsonContainer] end -----------");
        return result;
    }

    private MediaExifOrientatedDownloadResponse readBinaryContainer(
            MediaExifOrientatedDownloadResponse response, final InputStream stream,
            final ContainerHeaders headers)throws MediaDownloadException, IOException {

        DebugLog.debug(TAG, "[readBinaryContainer] start -----------");
        // A binary part that comes before any JSON part has nothing to attach to, so it fails as
        // PARSE.
        if (response == null) {
            throw new MediaDownloadException(MediaDownloadException.PARSE);
        }
        DebugLog.debug(TAG, "[readBinaryContainer] header fileName:" + headers.mFileName);

        if (mDownLoadDirPath == null) {
            setByteData(response, stream, headers);
        } else {
            setFileData(response, stream, headers, mDownLoadDirPath, mDownLoadFileName);
        }
        DebugLog.debug(TAG, "[readBinaryContainer] end -----------");
        return response;
    }

    /**
     * Copies the Content-Length bytes into memory in chunks of at most 1024, stopping early only
     * at end of stream. Example: 2500 bytes are requested as 1024, 1024 and 452; a short stream
     * leaves fewer bytes and fails the length check as PARSE. Bytes are stored under the part's
     * name= value, so a repeated name keeps only the last part.
     */
    private void setByteData(
            final MediaExifOrientatedDownloadResponse response,
            final InputStream stream,
            final ContainerHeaders headers) throws MediaDownloadException, IOException {

        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {

            int size = 0;
            long readBytes = 0L;
            byte[] buffer = new byte[1024];
            byte[] binary;

            while ((0 < (headers.mContentLength - readBytes))) {
                size = (headers.mContentLength - readBytes) < 1024
                        ? (int) (headers.mContentLength - readBytes)
                        : 1024;
                size = stream.read(buffer, 0, size);
                if (size == -1) {
                    break;
                }
                readBytes += size;
                out.write(buffer, 0, size);
            }

            binary = out.toByteArray();
            if (binary != null) {
                DebugLog.debug(TAG, "[readBinaryContainer] byte length:" + binary.length);
                if (binary.length != headers.mContentLength) {
                    DebugLog.debug(TAG, "[readBinaryContainer] Illegal content length");
                    throw new MediaDownloadException(MediaDownloadException.PARSE);
                }
            }
            response.setByteData(headers.mFileName, binary);
        }

    }

    /**
     * Streams the part into the file that getOutputFile picks from the part name, folder and file
     * name, counting contentLength down to zero. Failures from getOutputFile arrive as
     * TalriNoApiRequestException and are rethrown with its type.
     */
    private void setFileData(
            final MediaExifOrientatedDownloadResponse response,
            final InputStream stream,
            final ContainerHeaders headers,
            final String folder,
            final String fileName) throws MediaDownloadException, IOException {

        try {

            String recvFileName = headers.mFileName;

            File file = TalriNoApiMultipartResponseRequest.getOutputFile(
                    recvFileName, false, folder, fileName);

            long contentLength = headers.mContentLength;

            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {

                byte[] buffer = new byte[1024];
                int size;
                while ((0 < (contentLength))) {
                    size = (contentLength) < 1024
                            ? (int) (contentLength)
                            : 1024;
                    size = stream.read(buffer, 0, size);

                    if (size == -1) {
                        break;
                    }
                    contentLength -= size;
                    out.write(buffer, 0, size);
                }

                // Flushed before file.length() is checked, so buffered bytes are counted. A
                // shortfall deletes the file and fails as PARSE.
                out.flush();

                DebugLog.debug(TAG, "[readBinaryContainer] outputFile length:" + String.valueOf(file.length()));
                if (file.length() != headers.mContentLength) {
                    boolean isDeleted = file.delete();
                    if (isDeleted) {
                        DebugLog.debug(TAG, "[readBinaryContainer] Illegal content length");
                    }
                    throw new MediaDownloadException(MediaDownloadException.PARSE);
                }

                // Recorded under the part's name only after the size matched.
                response.setDownloadedFilePath(recvFileName, file.getAbsolutePath());

            } catch (IOException e) {
                // Storageの空き容量で失敗した可能性をチェック
                boolean noSpace = contentLength > StorageUtils.getUsableSpace(BaseStorageUtility.getPrimaryStorageRoot());
                // contentLength holds the bytes still unwritten, so a 10 MB part failing after 4
                // MB compares 6 MB with the free space on primary storage. A larger remainder maps
                // to STORAGE; otherwise the IOException is rethrown. Network read errors also land
                // here, and the partial file is deleted either way.
                file.delete();
                if (noSpace) {
                    // 残り容量なし
                    throw new MediaDownloadException(MediaDownloadException.STORAGE);
                } else {
                    // 残り容量は空ある（原因不明）
                    throw e;
                }
            }

        } catch (TalriNoApiRequest.TalriNoApiRequestException e) {
            DebugLog.warn(TAG, "[readBinaryContainer]", e);
            throw new MediaDownloadException(e.getType());
        }
    }

    /**
     * Reads header lines up to the blank line before the body, or to end of stream. Prefixes are
     * matched case-sensitively, with one space after the colon for Content-Type and
     * Content-Transfer-Encoding; other header lines are ignored.
     */
    private ContainerHeaders readContentHeaders(final InputStream stream) throws IOException {

        DebugLog.debug(TAG, "[readContentHeaders]  start -----------");
        final ContainerHeaders headers = new ContainerHeaders();
        String line;

        while (!StringUtils.isEmpty((line = readLine(stream)))) {
            DebugLog.debug(TAG, "[readContentHeaders] " + line);
            if (line.startsWith(CONTENT_TYPE)) {
                headers.mContentType = line.substring(line.indexOf(CONTENT_TYPE) + CONTENT_TYPE.length());
                if (headers.mContentType.contains(CONTENT_NAME_SUFFIX)) {
                    // The name is everything after the first "name=" in the value; for example
                    // "image/jpeg; name=a.jpg" gives "a.jpg". Quotes or later parameters stay in
                    // it.
                    headers.mFileName = headers.mContentType.substring(
                            headers.mContentType.indexOf(CONTENT_NAME_SUFFIX) + CONTENT_NAME_SUFFIX.length());
                }
            } else if (line.startsWith(CONTENT_LENGTH)) {
                String strLength = line.substring(line.indexOf(CONTENT_LENGTH) + CONTENT_LENGTH.length());
                // A non-numeric length leaves the -1 sentinel, which isReadSuccess rejects.
                if (TextUtils.isDigitsOnly(strLength.trim())) {
                    headers.mContentLength = Long.parseLong(strLength.trim());
                }
            } else if (line.startsWith(CONTENT_TRANSFER_ENCODING)) {
                String strEncodingType = line.substring(line.indexOf(CONTENT_TRANSFER_ENCODING) + CONTENT_TRANSFER_ENCODING.length());
                // Only the exact value "binary" marks the part; any other encoding leaves its body
                // for readResponse's line scan.
                if (strEncodingType.equals(CONTENT_TRANSFER_ENCODING_BINARY)) {
                    headers.isBinary = true;
                }
            }
        }
        DebugLog.debug(TAG, "[readContentHeaders] [CRLF]");
        DebugLog.debug(TAG, "[readContentHeaders] end -----------");
        return headers;
    }

    /**
     * Each byte maps to one char. A line ends at two consecutive CR or LF characters, and neither
     * is returned; a lone CR or LF and the byte after it are kept. Null is returned when the
     * stream ends before that, and any partial line is dropped.
     */
    private String readLine(final InputStream stream) throws IOException {

        // Reads one byte per call; the BufferedInputStream that readResponse wraps around the body
        // keeps these reads from hitting the network stream one byte at a time.
        StringBuilder b = new StringBuilder();
        String result = null;
        int cursor;

        // pleas do check stream's mark/reset
        while ((cursor = stream.read()) != -1) {
            b.append((char) cursor);
            if (isCrLf(cursor)) {
                // Examples: "abc\r\n" gives "abc", "a\rb\r\n" gives "a\rb", and a bare "\r\n"
                // gives an empty string.
                int next = stream.read();
                if (isCrLf(next)) {
                    b.deleteCharAt(b.length() - 1);
                    break;
                }
                if (next != -1) {
                    b.append((char) next);
                }
            }
        }
        // A break leaves cursor on the CR or LF that ended the line, so only running out of input
        // yields null.
        if (cursor != -1) {
            result = b.toString();
        }
        return result;
    }

    private static boolean isCrLf(final int cursor) {
        return cursor == LF || cursor == CR;
    }

    /**
     * Headers of one multipart part, filled by readContentHeaders; an mContentLength of -1 means
     * the length was missing or not numeric.
     */
    private static class ContainerHeaders {
        String mContentType;
        String mFileName;
        long mContentLength = -1L;
        boolean isBinary;

        public boolean isBinary() {
            return isBinary;
        }

        /**
         * A part needs a non-empty Content-Type and a parsed length; isBinary is not required for
         * this check.
         */
        public boolean isReadSuccess() {
            return !(StringUtils.isEmpty(mContentType)
                    || mContentLength == -1);
        }

        @Override
        public String toString() {
            return "ContainerHeaders{" +
                    "mContentType='" + mContentType + '\'' +
                    ", mFileName='" + mFileName + '\'' +
                    ", mContentLength=" + mContentLength +
                    ", isBinary=" + isBinary +
                    '}';
        }
    }

    /**
     * Read while the reply is parsed, so it must be set before run() to take effect.
     */
    public void setDownLoadDirPath(String downLoadDirPath) {
        this.mDownLoadDirPath = downLoadDirPath;
    }

    /**
     * Only used when a download directory is also set.
     */
    public void setDownLoadFileName(String downLoadFileName) {
        this.mDownLoadFileName = downLoadFileName;
    }

}
