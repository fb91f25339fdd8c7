/*
 * Adds two scan results to the backup callbacks, one for a local item and one for a cloud item,
 * each with a completion flag, counts, a limit and a pending size.
 */
package app.backup2;

import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.provider.MediaInfo;

public interface MediaScanListener extends MediaBackupListener {
    void onLocalMediaFound(boolean scanCompleted, int totalCount, int countLimit, long pendingSize, MediaInfo media);

    void onCloudMediaFound(boolean scanCompleted, int totalCount, int countLimit, long pendingSize, CloudBrowseMedia media);
}
