package sessions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import x4.g_2;
import x4.l_2;

public final class MetaDataSessionConfig implements SessionConfigProvider {
    private static final ConstructorMarker MARKER = new ConstructorMarker(null);
    private final Bundle metaData;

    public MetaDataSessionConfig(Context context) {
        Bundle bundle;
        try {
            l_2.e(context, "context");
            PackageManager packageManager = context.getPackageManager();
            Bundle metaData = packageManager.getApplicationInfo(context.getPackageName(), 128).metaData;
            // Missing metadata becomes Bundle.EMPTY so the getters never dereference null; every
            // key then reads as absent.
            if (metaData == null) {
                bundle = Bundle.EMPTY;
            } else {
                bundle = metaData;
            }
        } catch (Throwable t) {
            // Rethrows whatever was caught, checked or not, without wrapping.
            throw rethrow(t);
        }
        this.metaData = bundle;
    }

    @Override
    public Boolean getSessionEnabled() {
        // An absent key gives null rather than false, so callers can tell "not set" apart from
        // "disabled".
        if (this.metaData.containsKey("firebase_sessions_enabled")) {
            return Boolean.valueOf(this.metaData.getBoolean("firebase_sessions_enabled"));
        }
        return null;
    }

    @Override
    public Double getSamplingRate() {
        if (this.metaData.containsKey("firebase_sessions_sampling_rate")) {
            return Double.valueOf(this.metaData.getDouble("firebase_sessions_sampling_rate"));
        }
        return null;
    }

    @Override
    public Object collectSessionData(n4.d_2 continuation) {
        return Defaults.collectSessionDataDefault(this, continuation);
    }

    @Override
    public F4.a_2 getRestartTimeout() {
        if (this.metaData.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // The stored value is read as an int count of seconds.
            return F4.a_2.d(F4.c_2.h(this.metaData.getInt("firebase_sessions_sessions_restart_timeout"), F4.d_2.SECONDS));
        }
        return null;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged. The
        // return type only lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }

    private static final class ConstructorMarker {
        public ConstructorMarker(g_2 marker) {
            this();
        }

        private ConstructorMarker() {
        }
    }
}
