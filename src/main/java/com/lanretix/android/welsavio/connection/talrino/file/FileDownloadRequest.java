/*
 * Downloads one stored file over HTTP and turns the reply into a FileDownloadResponse, writing the
 * file's bytes to disk when the reply carries them. run builds a request from the setter values
 * and executes it. It retries, up to three attempts with a 1.5 second pause, only on
 * UnknownHostException or SSLException. readResponse parses a JSON body directly. A
 * multipart/mixed body is scanned by boundary lines, reading each part's headers and then its JSON
 * metadata or binary content. mOutputFile is shared by the binary writer and clean(), which
 * deletes a partial file after a failed attempt, and cancel() can stop run between or during
 * attempts.
 */
package com.lanretix.android.welsavio.connection.talrino.file;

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
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.OkHttpRequestBase;
import com.lanretix.android.welsavio.preferences.EnvSettings;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLException;

/**
 * multipart に対応。
 */
public class FileDownloadRequest extends OkHttpRequestBase {

    private static final String TAG = FileDownloadRequest.class.getSimpleName();

    private static final String SERVICE_METHOD = "auone.fileapi.file.download";
    private static final String CONTENT_TYPE = "Content-Type: ";
    private static final String MIME_TYPE_MULTI_PART = "multipart/mixed;";
    private static final String MIME_TYPE_JSON = "application/json";
    private static final String CONTENT_NAME_SUFFIX = "name=";
    private static final String BOUNDARY_PARAM = "boundary=";
    private static final String BOUNDARY_HEADER = "--";
    private static final String CONTENT_LENGTH = "Content-Length:";
    private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding: ";
    private static final String CONTENT_TRANSFER_ENCODING_BINARY = "binary";
    private static final char CR = 0x0d;
    private static final char LF = 0x0a;

    /**
     * Counts total attempts, not extra ones: retryCount runs 0, 1, 2, and the third failure
     * throws.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Pause in milliseconds handed to Thread.sleep between attempts.
     */
    private static final int MAX_RETRY_DELAY = 1500;

    /**
     * Written by run for each attempt and read by cancel(); volatile so a cancel() from another
     * thread sees the current call.
     */
    private volatile Call mClientCall;
    private String mFileId;
    private String mFilePath;
    private String mFileName;
    /**
     * Set by cancel() and checked by run before each attempt and right after each call is created,
     * so no new attempt starts once it is set.
     */
    private volatile boolean isCancel;
    /**
     * Set by readBinaryContainer before writing, so clean() can delete a partially written file
     * after a failed attempt.
     */
    private File mOutputFile;

    /**
     * Header values of one multipart part, filled by readContentHeaders; mContentLength stays -1
     * when no usable Content-Length line was seen.
     */
    private static class ContainerHeaders {
        String mContentType;
        long mContentLength = -1;
        String mFileName;
        boolean isBinary;

        public boolean isBinary() {
            return isBinary;
        }

        /**
         * A part is usable only with a non-empty Content-Type and a Content-Length; otherwise
         * readMixPartContainer throws PARSE.
         */
        public boolean isReadSuccess() {
            return !(StringUtils.isEmpty(mContentType)
                    || mContentLength == -1);
        }
    }

    public FileDownloadRequest(String auToken, int apiVersion) {
        super(auToken, apiVersion);
    }

    private static boolean isCrLf(int value) {
        return (value == CR)
                || (value == LF);
    }

    /**
     * mOutputFile is cleared only when the file existed, whether or not the delete succeeded.
     */
    private void clean() {
        if (mOutputFile != null &&
                mOutputFile.exists()) {
            if (mOutputFile.delete()) DebugLog.d(TAG, "[clean] delete " + mOutputFile.getAbsolutePath());
            mOutputFile = null;
        }
    }

    /**
     * The flag is set before the call is cancelled, so run starts no further attempt. A cancelled
     * in-flight call makes execute throw IOException, which run turns into a NETWORK
     * FileDownloadException.
     */
    public void cancel() {
        isCancel = true;
        if (mClientCall != null) {
            mClientCall.cancel();
        }
        mClientCall = null;
    }

    /**
     * Uri.Builder percent-encodes each query value. file_id is added only when it is non-empty,
     * while network_type is always added.
     */
    private Uri createUrl(Context context) {
        String url = TalriNoApiHost.getHost(SERVICE_METHOD);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("appid", TalriNoApiRequest.PARAM_VALUE_APP_ID)
                .appendQueryParameter("client_id", "talriNo_Android")
                .appendQueryParameter("cpAuoneToken", mAuToken)
                .appendQueryParameter("method", SERVICE_METHOD)
                .appendQueryParameter("format", "json");
        DebugLog.d(TAG, "[buildRequestBody]      auToken = ****");

        if (StringUtils.isNotEmpty(mFileId)) {
            builder.appendQueryParameter("file_id", mFileId);
            DebugLog.d(TAG, "[buildRequestBody]      file_id = " + mFileId);
        }

        String networkType = NetworkUtils.getNetworkType(context);
        builder.appendQueryParameter("network_type", networkType);
        DebugLog.d(TAG, "[buildRequestBody] network_type = " + networkType);

        return builder.build();
    }

    /**
     * Returns the parsed response, or null when the body yields no metadata or when cancel()
     * stopped the loop before an attempt. A non-2xx status throws FileDownloadException carrying
     * the Response, without retry.
     */
    public FileDownloadResponse run(Context context) throws FileDownloadException {

        Request request = buildRequest(context);
        OkHttpClient okHttpClient = getClient();

        for (int retryCount = 0; retryCount < MAX_RETRY && !isCancel; ++retryCount) {
            // Stored in mClientCall before execute so cancel() can reach it; the check below
            // covers a cancel() that came just before this assignment.
            Call call = mClientCall = okHttpClient.newCall(request);
            if (isCancel) {
                call.cancel();
            }
            try {
                // Executes through the Firebase Performance wrapper so the request is traced.
                Response response = FirebasePerfOkHttpClient.execute(call);
                AbsAPIResponse.setServerDate(response);
                if (!response.isSuccessful()) {
                    // FileDownloadException is not an IOException, so it passes both catch clauses
                    // and is never retried.
                    throw new FileDownloadException(response);
                }
                FileDownloadResponse responses = readResponse(response);
                if (null != responses) {
                    // Passes the service method, read back from the request header, to the
                    // response's error reporting.
                    responses.sendGaApiError(request.header("X-Service-Method"));
                }
                return responses;
            } catch (UnknownHostException | SSLException e) {
                // DNSエラーの場合はリトライ
                DebugLog.logThrowable(TAG, "[run] handle retry Exception [" + e.getClass().getSimpleName() + "] " + e.getMessage(), e);
                DebugLog.logMessage(TAG, "[run] retryCount=" + retryCount);

                // Both caught types are IOException subclasses, so their clause must stay before
                // the IOException one. A failure while reading the body can leave a partial file,
                // which is removed before the next attempt.
                clean();

                // リトライ回数の上限を超えている場合は例外をスローする
                if (retryCount >= (MAX_RETRY - 1)) {
                    // retryCount 2 is the third attempt, so with MAX_RETRY 3 the failure is thrown
                    // here instead of sleeping again.
                    DebugLog.logThrowable(TAG, "[run]", e);
                    // null selects the Response constructor, giving type NETWORK with no response.
                    throw new FileDownloadException(null);
                } else {
                    // リトライ間隔を空ける
                    try {
                        Thread.sleep(MAX_RETRY_DELAY);
                    } catch (InterruptedException e1) {
                        DebugLog.logMessage(TAG, "[InterruptedException]");
                        // Restores the interrupt flag for the caller before giving up.
                        Thread.currentThread().interrupt();
                        throw new FileDownloadException(null);
                    }
                }
            } catch (IOException e) {
                // Any other I/O failure, such as a cancelled call or a part that ends early,
                // deletes the partial file and fails without retry.
                clean();
                throw new FileDownloadException(null);
            }
        }
        // Reached only when isCancel stops the loop, because a failing third attempt always throws
        // above.
        return null;
    }

    /**
     * OkHttp's builder defaults to GET. run reads X-Service-Method back from the built request,
     * and the builder passes through EnvSettings.addTrafficTypeHeader before build.
     */
    private Request buildRequest(Context context) {
        Request.Builder headerBuilder = new Request.Builder();
        headerBuilder
                .header("User-Agent", WelsavioBaseApplication.getUserAgent())
                .addHeader("X-Service-Method", SERVICE_METHOD)
                .url(createUrl(context).toString());

        EnvSettings.addTrafficTypeHeader(headerBuilder);

        return headerBuilder.build();
    }

    private FileDownloadResponse readResponse(Response response) throws FileDownloadException, IOException {
        // Only the start of the media type is compared, so parameters such as charset or boundary
        // don't prevent a match.
        String contentType = response.body().contentType().toString();
        if (contentType.startsWith(MIME_TYPE_JSON)) {
            String json = response.body().string();
            DebugLog.logMessage(TAG, "json " + json);
            return new Gson().fromJson(json, FileDownloadResponse.class);

        } else if (contentType.startsWith(MIME_TYPE_MULTI_PART)) {
            int index = contentType.indexOf(BOUNDARY_PARAM);
            // index + 9 skips the nine characters of boundary=. For multipart/mixed; boundary=abc
            // the part delimiter is --abc and the closing delimiter is --abc--.
            String boundaryString = BOUNDARY_HEADER + contentType.substring(index + 9, contentType.length());
            String endBoundaryString = boundaryString + BOUNDARY_HEADER;
            FileDownloadResponse result = null;

            // Buffered because readLine and readBinaryContainer pull one byte per read() call.
            try (InputStream inputStream = new BufferedInputStream(response.body().byteStream())) {
                String readString;

                // Lines that are neither delimiter, such as a preamble or the line break left
                // after a part body, are ignored. A null from readLine at end of stream ends the
                // loop.
                while ((readString = readLine(inputStream)) != null) {
                    if (StringUtils.isEmpty(readString)) {
                        DebugLog.d(TAG, "[CRLF]");

                    } else {
                        DebugLog.d(TAG, readString);

                        if (readString.equals(endBoundaryString)) {
                            DebugLog.d(TAG, "read finish.");
                            break;
                        }
                        if (boundaryString.equals(readString)) {
                            // result is passed through each part so that a binary part can attach
                            // its file path to metadata read from an earlier JSON part.
                            result = readMixPartContainer(result, inputStream);

                        }
                    }
                }
            }
            return result;
        }

        // Any other media type is closed unread and reported as PARSE.
        response.body().close();
        throw new FileDownloadException(FileDownloadException.PARSE);
    }

    /**
     * Only the first JSON part is parsed; later JSON parts fall through to the binary test. A part
     * that is neither JSON nor binary has only its headers consumed here, and its body lines are
     * then skipped by readResponse's loop.
     */
    private FileDownloadResponse readMixPartContainer(FileDownloadResponse result, InputStream inputStream) throws FileDownloadException, IOException {

        ContainerHeaders containerHeaders = readContentHeaders(inputStream);

        if (containerHeaders.isReadSuccess()) {

            // start | contentType : application/json | header ---
            if (containerHeaders.mContentType.contains(MIME_TYPE_JSON) &&
                    result == null) {
                result = readJsonContainer(inputStream, (int) containerHeaders.mContentLength);

                // start | Content-Transfer-Encoding : binary | header ---
            } else if (containerHeaders.isBinary()) {
                result = readBinaryContainer(result, inputStream, containerHeaders);
            }
        } else {
            throw new FileDownloadException(FileDownloadException.PARSE);
        }

        return result;
    }

    /**
     * Reads header lines up to the blank line before the part body. Names are matched
     * case-sensitively at the start of each line.
     */
    private ContainerHeaders readContentHeaders(InputStream inputStream) throws IOException {
        DebugLog.d(TAG, "readContentHeaders start -----------");

        ContainerHeaders containerHeaders = new ContainerHeaders();

        while (true) {
            String readString = readLine(inputStream);
            if (StringUtils.isEmpty(readString)) {
                DebugLog.d(TAG, "[CRLF]");
                break;
            } else {
                DebugLog.d(TAG, readString);

                if (readString.startsWith(CONTENT_TYPE)) {
                    int index = readString.indexOf(CONTENT_TYPE);
                    // 14 is the length of Content-Type: with its space, so the value starts right
                    // after it. With a value ending in name=photo.jpg, the name below becomes
                    // photo.jpg, since 5 skips name=.
                    containerHeaders.mContentType = readString.substring(index + 14);
                    if (containerHeaders.mContentType.contains(CONTENT_NAME_SUFFIX)) {
                        int fileNameIndex = containerHeaders.mContentType.indexOf(CONTENT_NAME_SUFFIX);
                        containerHeaders.mFileName = containerHeaders.mContentType.substring(fileNameIndex + 5);
                    }
                } else if (readString.startsWith(CONTENT_LENGTH)) {
                    int index = readString.indexOf(CONTENT_LENGTH);
                    // 15 covers Content-Length: without its space, so trim() removes it:
                    // Content-Length: 1024 gives 1024. A value with a non-digit leaves -1, which
                    // fails isReadSuccess.
                    String length = readString.substring(index + 15);
                    if (TextUtils.isDigitsOnly(length.trim())) {
                        containerHeaders.mContentLength = Long.parseLong(length.trim());
                    }
                } else if (readString.startsWith(CONTENT_TRANSFER_ENCODING)) {
                    int index = readString.indexOf(CONTENT_TRANSFER_ENCODING);
                    // 27 is the length of Content-Transfer-Encoding: with its space. The value
                    // must equal binary exactly, with no trailing text or other case.
                    String encoding = readString.substring(index + 27);
                    if (encoding.equals(CONTENT_TRANSFER_ENCODING_BINARY)) {

                        containerHeaders.isBinary = true;
                    }
                }
            }
        }
        DebugLog.d(TAG, "readContentHeaders end -----------");
        return containerHeaders;
    }

    /**
     * Reads contentLength bytes, line breaks included, and decodes them as UTF-8.
     */
    private FileDownloadResponse readJsonContainer(InputStream inputStream, int contentLength) throws IOException {
        DebugLog.d(TAG, "readJsonContainer start -----------");

        int totalLength = 0;
        byte[] buffer = new byte[contentLength];

        // read may return fewer bytes than asked, so the loop repeats until contentLength bytes
        // have arrived. An early end raises IOException, which run treats as a failure that isn't
        // retried.
        while (totalLength < contentLength) {
            int readLength = inputStream.read(buffer, totalLength, contentLength - totalLength);
            if (readLength == -1) {
                throw new IOException("Unexpected end of stream");
            }
            totalLength += readLength;
        }
        String json = new String(buffer, 0, totalLength, StandardCharsets.UTF_8);
        DebugLog.d(TAG, "length:" + String.valueOf(json.length()) + "\n" + json);
        Gson gson = new Gson();
        FileDownloadResponse response = gson.fromJson(json, FileDownloadResponse.class);
        DebugLog.d(TAG, "readJsonContainer end -----------");
        return response;
    }

    private FileDownloadResponse readBinaryContainer(FileDownloadResponse result, InputStream inputStream, ContainerHeaders containerHeaders) throws FileDownloadException, IOException {
        DebugLog.d(TAG, "readBinaryContainer start -----------");

        // The path is stored in the JSON metadata, so a binary part that arrives before any JSON
        // part is a parse error.
        if (result == null) {
            throw new FileDownloadException(FileDownloadException.PARSE);
        }

        // Assigned before writing so clean() in run can find and delete a partial file.
        mOutputFile = getOutputFile(containerHeaders, mFilePath, mFileName);
        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(mOutputFile))) {
            // Copies byte by byte up to the declared length and stops early if the stream ends;
            // the buffered streams spare a system call per byte.
            for (int i = 0; i < containerHeaders.mContentLength; i++) {
                int readInt = inputStream.read();
                if (readInt != -1) {
                    outputStream.write(readInt);
                } else {
                    break;
                }
            }
            outputStream.flush();
            DebugLog.d(TAG, "outputFile length:" + String.valueOf(mOutputFile.length()));
            // A short copy fails this check, deletes the file and throws PARSE. For example,
            // Content-Length 1000 with the stream ending after 600 bytes leaves a 600-byte file,
            // which is removed.
            if (mOutputFile.length() == containerHeaders.mContentLength) {
                // Only the first FileInfo gets the path. With no file list, the file stays on disk
                // but no path is recorded, and the result is still returned.
                if (result.getFile() != null) {
                    result.getFile().setFilePath(mOutputFile.getAbsolutePath());
                }
            } else {
                if (mOutputFile.delete()) {
                    DebugLog.d(TAG, "Illegal content length");
                }
                throw new FileDownloadException(FileDownloadException.PARSE);
            }
        }
        DebugLog.d(TAG, "readBinaryContainer end -----------");
        return result;
    }

    /**
     * A non-empty caller-supplied name is used as given. Otherwise the part's name= value is used
     * and must resolve inside the directory, or PARSE is thrown. A directory that is missing and
     * can't be created throws STORAGE.
     */
    File getOutputFile(ContainerHeaders headers, String fileDirPath, String fileName) throws FileDownloadException {
        File outputFile;
        File dirPath = new File(fileDirPath);
        if (!dirPath.exists() && !dirPath.mkdirs()) {
            throw new FileDownloadException(FileDownloadException.STORAGE);
        }

        if (StringUtils.isNotEmpty(fileName)) {
            outputFile = new File(dirPath, fileName);
        } else {
            outputFile = new File(dirPath, headers.mFileName);
            if (!isInsideDir(dirPath, outputFile)) {
                throw new FileDownloadException(FileDownloadException.PARSE);
            }
        }
        return outputFile;
    }

    /**
     * Canonical paths resolve .. and symbolic links before the comparison. The trailing separator
     * stops /data/dl from accepting /data/dl2/x. A name that resolves to the directory itself,
     * such as ., fails because its path lacks that separator. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The line's bytes are decoded as UTF-8, so a non-ASCII name= in a part header keeps its
     * characters. A line ends at two line-break bytes in a row, and both are dropped. A blank line
     * comes back as an empty string.
     */
    private String readLine(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        int i;
        while ((i = inputStream.read()) != -1) {

            // Each byte becomes one char here; UTF-8 decoding waits until the line is complete.
            builder.append((char) i);

            if (isCrLf(i)) {
                // A break byte followed by a non-break byte keeps both in the line, and reading
                // continues.
                int next = inputStream.read();
                if (isCrLf(next)) {
                    builder.deleteCharAt(builder.length() - 1);
                    break;
                }
                if (next != -1) {
                    builder.append((char) next);
                }
            }
        }

        // End of stream returns null and discards any text read since the last line end. Each char
        // holds one byte, so ISO-8859-1 gives the bytes back for the UTF-8 decoding.
        return i != -1 ? new String(builder.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    /**
     * run reads these values later: the id goes into the URL, and the path and name decide where a
     * binary part is written, so set them before calling run.
     */
    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /**
     * Type is NETWORK from the Response constructor, including the null that run passes on I/O
     * failure, and the given constant from the int constructor. getResponse is non-null only for
     * an HTTP error status.
     */
    public static class FileDownloadException extends Exception {

        public static final int NETWORK = 1;
        public static final int PARSE = 2;
        public static final int STORAGE = 3;
        private Response mResponse;
        private int mType;

        FileDownloadException(int type) {
            mType = type;
        }

        public Response getResponse() {
            return mResponse;
        }

        public int getType() {
            return mType;
        }

        FileDownloadException(Response response) {
            mResponse = response;
            mType = NETWORK;
        }
    }
}
