/*
 * Downloads the body of a GET request to the subclass URL directly into a file the caller
 * provides. run first asks writeDebugFile whether a local copy can stand in. It then sends the
 * request through the shared client with Firebase performance tracing, records the server date and
 * streams the bytes to disk. Subclasses supply getUrl and may override getDebugFile.
 */
package com.lanretix.android.welsavio.connection.file;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.OkHttpRequestBase;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public abstract class WriteFileRequestBase extends OkHttpRequestBase {
    @SuppressWarnings("unused")
    private static final String TAG = "WriteFileRequestBase";

    public WriteFileRequestBase(int requestId) {
        super(requestId);
    }

    @Nullable
    protected File getDebugFile() {
        return null;
    }

    private boolean writeDebugFile(@NonNull File file) {
        return false;
    }

    @Nullable
    protected abstract String getUrl();

    /**
     * Returns the given file on success and null when the response has no body. Any non-2xx status
     * closes the response and throws a bare Exception. Errors thrown by execute propagate
     * unchanged.
     */
    @Nullable
    public File run(@NonNull File file) throws Exception {
        if (writeDebugFile(file)) {
            return file;
        }

        Request.Builder builder = new Request.Builder()
            .url(getUrl());
        Request request = builder.build();
        Call call = getClient().newCall(request);
        Response response = FirebasePerfOkHttpClient.execute(call);
        AbsAPIResponse.setServerDate(response);

        if (!response.isSuccessful()) {
            response.close();
            throw new Exception();
        }

        ResponseBody body = response.body();
        if (body != null) {
            // try-with-resources closes both streams, which flushes the buffered output and closes
            // the body's stream.
            try (
                BufferedInputStream bis = new BufferedInputStream(body.byteStream());
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            ) {
                // Copies in 1024-byte chunks until read returns -1. FileOutputStream opens without
                // append, so any existing file content is replaced.
                int len = 0;
                byte[] buf = new byte[1024];
                while ((len = bis.read(buf)) > 0) {
                    bos.write(buf, 0, len);
                }
            }
            return file;
        }

        return null;
    }
}
