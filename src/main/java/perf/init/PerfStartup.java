/*
 * Runs performance startup work once, inside its constructor. The app object's Context goes first
 * to the config object and then to the application-state object, which also gets an
 * AppStateListener. App start tracing is scheduled on the executor only when processListener is
 * non-null, and gauge collection on the SessionManager instance starts last.
 */
package perf.init;

import U1.f_2;
import U1.p_2;

import android.content.Context;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import java.util.concurrent.Executor;

public class PerfStartup {
    public PerfStartup(f_2 firebaseApp, p_2 processListener, Executor executor) {
        Context context = firebaseApp.k();
        com.google.firebase.perf.config.a_2 config = com.google.firebase.perf.config.a_2.g();
        config.O(context);

        com.google.firebase.perf.application.a_2 appState = com.google.firebase.perf.application.a_2.b();
        appState.i(context);

        appState.j(new AppStateListener());

        // With a null processListener no trace is created and the executor is never used.
        if (processListener != null) {
            AppStartTrace trace = AppStartTrace.n();
            trace.y(context);
            executor.execute(new AppStartTrace.c_2(trace));
        }

        SessionManager.getInstance().initializeGaugeCollection();
    }
}
