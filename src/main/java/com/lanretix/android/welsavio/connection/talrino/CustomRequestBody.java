/*
 * Base class for streamed OkHttp upload bodies. It keeps the media type given at construction.
 * writeTo asks the subclass's getSource for a fresh Source, copies all of it into the sink and
 * flushes. The source is closed even if copying throws.
 */
package com.lanretix.android.welsavio.connection.talrino;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Source;


import java.io.IOException;

public abstract class CustomRequestBody extends RequestBody {

    private MediaType mMediaType;
    private boolean mDebug = false;

    CustomRequestBody(MediaType spec) {
        mMediaType = spec;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    @Override
    public MediaType contentType() {
        return mMediaType;
    }

    protected abstract Source getSource() throws IOException;

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // When debug is set, writeTo returns before opening any source, so no bytes are written.
        if (mDebug){
            return;
        }
        Source source = null;
        try {
            source = getSource();
            sink.writeAll(source);
            sink.flush();
        } finally {
            if (source != null)
                Util.closeQuietly(source);
        }
    }


}
