package com.lanretix.android.welsavio.connection.talrino;

import d5.D_2;
import d5.y_2;

import r5.e_2;
import r5.z_2;

import java.io.IOException;

/**
 * Subclasses supply a fresh source for each write. writeTo closes it afterwards, even when the
 * write fails.
 */
public abstract class CustomRequestBody extends D_2 {

    private y_2 mMediaType;
    private boolean mDebug = false;

    CustomRequestBody(y_2 spec) {
        mMediaType = spec;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    @Override
    public y_2 contentType() {
        return mMediaType;
    }

    protected abstract z_2 getSource();

    @Override
    public void writeTo(e_2 sink) throws IOException {
        // In debug mode nothing is written, so the body is empty whatever contentLength reports.
        if (mDebug){
            return;
        }
        z_2 source = null;
        try {
            source = getSource();
            sink.o(source);
            sink.flush();
        } finally {
            if (source != null)
                e5.d_2.m(source);
        }
    }


}
