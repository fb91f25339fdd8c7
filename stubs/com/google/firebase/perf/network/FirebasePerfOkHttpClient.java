// Stand-in for the Firebase Performance SDK, which no registry serves: FirebasePerfOkHttpClient
// only times network calls, so here it runs the OkHttp call unchanged and returns its response.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
