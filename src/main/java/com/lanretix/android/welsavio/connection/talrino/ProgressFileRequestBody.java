/*
 * Streams upload content from a local File or, when a Uri and length were given, from the stream
 * opened for that Uri. With no progress listener, writeTo uses the base class's plain copy. With a
 * listener, it reads the source in chunks of at most the transfer size into the sink's buffer and
 * flushes after each chunk. It calls onStart, then onTransferred after every chunk, then onFinish
 * from a finally block. Every writeTo opens a new source, so the same body can be written more
 * than once.
 */
package com.lanretix.android.welsavio.connection.talrino;

import android.net.Uri;

import com.lanretix.android.welsavio.commons.DebugLog;

import app.contacts.BaseStorageUtility;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;


public class ProgressFileRequestBody extends CustomRequestBody {

    private static final String TAG = ProgressFileRequestBody.class.getSimpleName();

    private final File mFile;
    /**
     * Chunk size in bytes for each read while reporting progress. The int constructor keeps this
     * default when given zero or a negative size.
     */
    private static final int DEFAULT_TRANSFER_SIZE = 1024;
    private int mTransferSize = DEFAULT_TRANSFER_SIZE;
    private ProgressListener mListener;
    private Uri mUri;
    private long mUriLength;

    public interface ProgressListener {
        void onStart(long length);

        void onFinish(boolean isSuccess);

        void onTransferred(long transferredLength, long fileLength);
    }

    public ProgressFileRequestBody(MediaType contentType, File file) {
        super(contentType);
        mFile = file;
    }

    public ProgressFileRequestBody(MediaType contentType,
                                   File file,
                                   Uri uri,
                                   long uriLength) {
        this(contentType, file);
        this.mUri = uri;
        // Once a Uri is set, contentLength returns this caller-supplied length and never measures
        // the file.
        this.mUriLength = uriLength;
    }

    public ProgressFileRequestBody(MediaType contentType, File file, int bufferSize) {
        this(contentType, file);
        if (bufferSize > 0) {
            mTransferSize = bufferSize;
        }
    }

    @Override
    public long contentLength() {
        // Without a Uri this is File.length(), which is 0 for a missing file.
        return mUri == null ? mFile.length() : mUriLength;
    }

    @Override
    protected Source getSource() throws IOException {
        if (mUri == null) {
            DebugLog.debug("file=" + mFile);
            return Okio.source(mFile);
        } else {
            DebugLog.debug("uri="+ mUri);
            InputStream is = null;
            try {
                is = BaseStorageUtility.openInputStreamByUri(mUri);
            } catch (Exception er) {
                // Any failure to open the Uri is rethrown as an IOException, so writeTo's callers
                // see it as an ordinary I/O failure.
                DebugLog.logException(er);
                throw new IOException("cannot open uri", er);
            }
            // Throws an IOException when the Uri cannot be opened.
            if (is == null) {
                DebugLog.e(TAG, "inputStream is null");
                throw new IOException("inputStream is null");
            }
            return Okio.source(is);
        }
    }

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (mListener != null) {
            progressiveWriteTo(sink);
        } else {
            super.writeTo(sink);
        }
    }

    private void progressiveWriteTo(BufferedSink sink) throws IOException {
        Source source = null;
        boolean isSuccess = false;

        try {
            long totalLength = contentLength();
            source = getSource();
            long bytesRead = 0;

            if (mListener != null) {
                mListener.onStart(totalLength);
            }

            long read = 0;
            // Example with the 1024-byte default: a 2500-byte file typically reads 1024, 1024 and
            // 452 bytes, reporting 1024, 2048 and 2500 of 2500.
            while ((read = source.read(sink.buffer(), mTransferSize)) != -1) {
                bytesRead += read;
                sink.flush();
                if (mListener != null) {
                    mListener.onTransferred(bytesRead, totalLength);
                }
            }
            isSuccess = true;
        } finally {
            if (source != null)
                Util.closeQuietly(source);
            if (mListener != null) {
                mListener.onFinish(isSuccess);
            }
        }
    }

}
