/*
 * Contract that launches a caller-supplied Intent unchanged and wraps the returned code and data
 * in an ActivityResult.
 */
package resultcontract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/** Implements [ActivityResultContract] to pass through [Intent]s.*/
public final class StartActivityForResult extends ActivityResultContract {

    public static final StartActivityCompanion companion = new StartActivityCompanion((DefaultConstructorMarker) null);

    /** [ActivityResultContract] which passes through [Intent]s. */
    @Override
    public Intent createIntent(Context context, Object input) {
        // Input must be an Intent; any other type fails the cast.
        return this.passThroughIntent(context, (Intent) input);
    }

    public Intent passThroughIntent(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // The same Intent object is returned as is, not a copy.
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // Every result code is kept, including cancellation, and a null Intent is passed through
        // unchanged.
        return new ActivityResult(resultCode, intent);
    }

    public static final class StartActivityCompanion {
        public StartActivityCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private StartActivityCompanion() {

        }
    }
}
