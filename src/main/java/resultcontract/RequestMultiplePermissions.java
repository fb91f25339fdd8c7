/*
 * Contract for requesting several runtime permissions at once. checkSelfPermissions answers
 * without launching when the list is empty or every permission is already granted. Otherwise it
 * returns null, so the request Intent built by the companion is launched. parseResult turns the
 * returned names and grant codes into a map of permission to granted.
 */
package resultcontract;

import kotlin.ranges.RangesKt;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RequestMultiplePermissions extends ActivityResultContract {

    public static final PermissionsContractCompanion companion = new PermissionsContractCompanion((DefaultConstructorMarker) null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return buildIntent(context, (String[]) input);
    }

    @Override
    public ActivityResultContract.SyncResult getSynchronousResult(Context context, Object input) {
        // Input must be a String array; any other type fails the cast.
        return this.checkSelfPermissions(context, (String[]) input);
    }

    public Intent buildIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return companion.buildRequestIntent(input);
    }

    public ActivityResultContract.SyncResult checkSelfPermissions(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        if (input.length == 0) {
            return new ActivityResultContract.SyncResult(MapsKt.emptyMap());
        } else {
            for (String permission : input) {
                // One missing grant is enough to return null and launch the full request,
                // including permissions already held.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
            }
            // Capacity is mapCapacity of the count, raised to at least 16; LinkedHashMap keeps the
            // input order.
            Map map = new LinkedHashMap(RangesKt.coerceAtLeast(
                MapsKt.mapCapacity(
                    input.length), 16));

            for (String permission : input) {
                Pair pair = TuplesKt.to(permission, Boolean.TRUE);
                // Every entry maps to true since all were checked above; a repeated name keeps one
                // entry.
                map.put(pair.getFirst(), pair.getSecond());
            }
            return new ActivityResultContract.SyncResult(map);
        }
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // Any code other than RESULT_OK takes the same return as a null intent or a missing extra.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        } else if (intent == null) {
            return MapsKt.emptyMap();
        } else {
            String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            // Both arrays must be present, otherwise the result is empty.
            if (intArrayExtra != null && stringArrayExtra != null) {
                Collection grantedList = new ArrayList(intArrayExtra.length);

                for (int grantResult : intArrayExtra) {
                    // A code of 0 is PackageManager.PERMISSION_GRANTED; any other code counts as
                    // denied.
                    grantedList.add(grantResult == 0);
                }

                // Null names are dropped before pairing, and zip stops at the shorter list; for
                // names [A, B] with codes [0, -1] the result is {A=true, B=false}.
                return MapsKt.toMap(
                    (Iterable) CollectionsKt.zip(
                        (Iterable) ArraysKt.filterNotNull(
                            stringArrayExtra), (Iterable) grantedList));
            } else {
                return MapsKt.emptyMap();
            }
        }
    }

    public static final class PermissionsContractCompanion {
        public PermissionsContractCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private PermissionsContractCompanion() {
        }

        public final Intent buildRequestIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            // The permission names travel under the same extra key that parseResult reads back.
            Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return intent;
        }


    }
}
