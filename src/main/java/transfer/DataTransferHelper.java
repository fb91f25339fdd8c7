package transfer;

import android.app.Activity;
import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;

/**
 * Finds and opens the separate data transfer app. This project names no package for that app, so
 * none is looked up: it always counts as not installed and nothing is opened.
 */
public final class DataTransferHelper {

    private DataTransferHelper() {
    }

    public static boolean isDataTransferInstalled(Context context) {
        return false;
    }

    /** download: true opens the app's store page, false the app itself. */
    public static void launchDataTransferApp(Activity activity, boolean download) {
        DebugLog.i("DataTransferHelper", "no data transfer app known, download=" + download);
    }
}
