package resultcontract;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Contract that builds an Intent from an input and parses the activity result.
 */
public abstract class ActivityResultContract {
    /**
     * The input is typed as Object; subclasses cast it, so a wrong type fails with
     * ClassCastException.
     */
    public abstract Intent createIntent(Context context, Object input);

    /**
     * Returns a result that is available without launching an activity,
     * or null when the activity has to be launched.
     */
    public SyncResult getSynchronousResult(Context context, Object input) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The base class always returns null, so the activity is always launched unless a subclass
        // overrides this.
        return null;
    }

    public abstract Object parseResult(int resultCode, Intent intent);

    /**
    * Holds a result computed without launching an activity.
    *
    * @param [value] The computed value
    */
public static final class SyncResult {
    private final Object value;

    public SyncResult(Object value) {
        this.value = value;
    }

    /**
     * The computed value
     */
    public final Object getValue() {
        return this.value;
    }
}
}
