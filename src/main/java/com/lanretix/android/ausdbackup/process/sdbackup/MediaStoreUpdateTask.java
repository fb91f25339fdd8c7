/*
 * Adds a helper for tasks that record a restored file in MediaStoreManager. It registers the URI
 * as internal media, looks that entry up again by auid, type and authId, and marks it
 * upload-complete. Any failed step logs a warning and returns false.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost;

import android.content.Context;
import android.net.Uri;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.provider.MediaType;
import com.lanretix.android.welsavio.provider.UploadState;

public abstract class MediaStoreUpdateTask extends BackupTaskBase {

    private static final String LOG_TAG = "b";

    public MediaStoreUpdateTask(Context context, MediaScanListener statusListener, ProcessHost.ProcessMode processMode, String auid) {
        super(context, statusListener, processMode, auid);
    }

    /**
     *
     * @return true if successful
     */
    protected boolean updateMediaStore(Uri destUri, String auid, MediaType mediaType, String authId) {
        final MediaStoreManager mediaStoreManager = MediaStoreManager.getInstance();
        if (!mediaStoreManager.addInternalMedia(destUri, auid, mediaType)) {
            DebugLog.warn(LOG_TAG, "[updateMediaStore] update internalMedia failed");
            return false;
        }
        final MediaInfo mediaInfo = mediaStoreManager.getLocalMediaInfoByName(auid, mediaType, authId);
        DebugLog.debug(LOG_TAG, "[updateMediaStore] " + mediaInfo);
        // An empty lookup result skips the status update, so the method reports failure even
        // though the media was already added.
        if (!mediaInfo.isEmpty() && mediaStoreManager.updateUploadStatus(mediaInfo, UploadState.COMPLETE)) {
            DebugLog.debug(LOG_TAG, "[updateMediaStore] update status success");
            return true;
        }
        DebugLog.warn(LOG_TAG, "[updateMediaStore] update status failed");
        return false;
    }

}
