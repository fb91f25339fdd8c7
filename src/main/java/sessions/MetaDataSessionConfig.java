/*
 * Supplies session settings from the app's manifest metadata. The constructor loads the metadata
 * bundle once, and each getter returns the stored value for its key, or null when the key is
 * absent, leaving the default to the caller. Session data collection uses the interface default,
 * which returns Unit.
 */
package sessions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class MetaDataSessionConfig implements SessionConfigProvider {
    private static final ConstructorMarker MARKER = new ConstructorMarker(null);
    private final Bundle metaData;

    public MetaDataSessionConfig(Context context) {
        Bundle bundle;
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            PackageManager packageManager = context.getPackageManager();
            // Flag 128 is PackageManager.GET_META_DATA; without it, metaData would not be filled
            // in.
            Bundle metaData = packageManager.getApplicationInfo(context.getPackageName(), 128).metaData;
            if (metaData == null) {
                // An app without metadata gets Bundle.EMPTY, so every getter sees a missing key
                // and returns null.
                bundle = Bundle.EMPTY;
            } else {
                bundle = metaData;
            }
        } catch (Throwable t) {
            // Exceptions such as NameNotFoundException, or a failed null check on context,
            // propagate unchanged without wrapping.
            throw rethrow(t);
        }
        this.metaData = bundle;
    }

    @Override
    public Boolean getSessionEnabled() {
        if (this.metaData.containsKey("firebase_sessions_enabled")) {
            // A key stored with a non-boolean type reads back as false, because Bundle returns the
            // default on a type mismatch.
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
    public Object collectSessionData(Continuation continuation) {
        return Defaults.collectSessionDataDefault(this, continuation);
    }

    @Override
    public Duration getRestartTimeout() {
        if (this.metaData.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // The value is read as whole seconds; for example, 1800 becomes a 30-minute Duration.
            return Duration.d(DurationKt.toDuration(this.metaData.getInt("firebase_sessions_sessions_restart_timeout"), DurationUnit.SECONDS));
        }
        return null;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class ConstructorMarker {
        public ConstructorMarker(DefaultConstructorMarker marker) {
            this();
        }

        private ConstructorMarker() {
        }
    }
}
