/*
 * Loads thumbnails for cloud media items in batches, sending one download request per batch.
 * ThumbnailLoader drives the work: createTask supplies a ThumbnailLoadTask, whose shouldLoad
 * collects the media ids of the pending requests and downloads them with the loader's token. It
 * then decodes and resizes each image and stores the bytes and bitmap under the requesting media
 * object. A failed request either records an ApiError, which getToken exposes, or clears the
 * shared token so that a later request fetches a new one. The task checks its cancelled flag
 * between steps and stops early when it is set.
 */
package com.lanretix.android.welsavio.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.talrino.ErrorDialog;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest.ThumbSize;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadResponse;
import com.lanretix.android.welsavio.preferences.EnvSettings;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CloudMediaThumbnailLoader extends ThumbnailLoader {
    private final ThumbSize thumbSize;
    /**
     * Read from EnvSettings once, when the loader is built, and returned by getBatchSize as the
     * number of items in each request.
     */
    private int thumbOnetimeCount = EnvSettings.getThumbOnetimeCount();
    /**
     * Only when this is false can a returned file named after the thumb size's no-image file be
     * reported as an error instead of being decoded.
     */
    private boolean thumbnailEnabled = true;
    private boolean cacheEnabled = true;

    /**
     * Combines the browse-item and cloud-media contracts, so one object can serve both as the
     * request key and as the source of the media id.
     */
    public interface MediaInterface extends BrowseItem, ICloudMedia {
    }

    protected class ThumbnailLoadTask extends ThumbnailLoader.Task {
        /**
         * Maps each media id back to the object that asked for it; when ids repeat, only the last
         * object is kept, so only it receives the result.
         */
        private final HashMap<String, MediaInterface> mediaById = new HashMap<>();
        /**
         * Stays null on success; it is set when the server answers with a non-retryable failure or
         * with a no-image file.
         */
        private ApiError error = null;

        protected ThumbnailLoadTask() {
            super();
        }

        private boolean isNoImage(String fileName) {
            return !CloudMediaThumbnailLoader.this.thumbnailEnabled && CloudMediaThumbnailLoader.this.thumbSize.getNoImageFileName().equals(fileName);
        }

        @Override
        public int getBatchSize() {
            return CloudMediaThumbnailLoader.this.thumbOnetimeCount;
        }

        @Override
        protected boolean shouldLoad() {
            // One request covers the whole batch, and the socket timeout is read from preferences
            // each time a batch runs.
            MediaExifOrientatedDownloadRequest request = new MediaExifOrientatedDownloadRequest(CloudMediaThumbnailLoader.this.token, WelsavioPreferences.getInstance(CloudMediaThumbnailLoader.this.owner.asContext()).getSocketTimeout(), true);
            Iterator<Request> it = this.requests.iterator();
            while (it.hasNext()) {
                // Cancellation is checked before each item, after the request is built, after the
                // network call and for each returned media, so a cancelled task returns false
                // without storing further results.
                if (this.cancelled) {
                    return false;
                }
                MediaInterface mediaDatas = (MediaInterface) it.next().data;
                String mediaId = mediaDatas.getMediaId();
                this.mediaById.put(mediaId, mediaDatas);
                request.addMediaId(mediaId);
            }
            request.setThumbSize(CloudMediaThumbnailLoader.this.thumbSize);
            if (this.cancelled) {
                return false;
            }
            MediaExifOrientatedDownloadResponse mediaExifOrientatedDownloadResponse = null;
            try {
                mediaExifOrientatedDownloadResponse = request.run(CloudMediaThumbnailLoader.this.owner.asContext());
            } catch (Throwable t) {
                // A thrown error is logged and leaves the response null, which skips all handling
                // and returns !cancelled with nothing stored.
                DebugLog.logThrowable(t);
            }
            if (this.cancelled) {
                return false;
            }
            if (mediaExifOrientatedDownloadResponse != null) {
                MediaExifOrientatedDownloadResponse.Response response = mediaExifOrientatedDownloadResponse.getResponse();
                if (!mediaExifOrientatedDownloadResponse.isSuccess() || response == null) {
                    // A failure with no code, or with a code that ErrorDialog does not treat as
                    // retryable, becomes the task's error.
                    if (mediaExifOrientatedDownloadResponse.code == null || !ErrorDialog.isRetryableResponse(mediaExifOrientatedDownloadResponse)) {
                        this.error = new ApiError(mediaExifOrientatedDownloadResponse.code, mediaExifOrientatedDownloadResponse.message);
                    } else {
                        // Drop the token so that it is fetched again
                        DebugLog.info("reGet AuToken. errorCode:" + mediaExifOrientatedDownloadResponse.code);
                        CloudMediaThumbnailLoader.this.token = null;
                    }
                } else {
                    DebugLog.info("success");
                    List<MediaExifOrientatedDownloadResponse.Response.Media> mediaList = response.getMediaList();
                    DebugLog.info("loaded mediaList:" + mediaList);
                    DebugLog.info("loaded mediaList size:" + (mediaList == null ? 0 : mediaList.size()));
                    if (mediaList != null) {
                        for (MediaExifOrientatedDownloadResponse.Response.Media data : mediaList) {
                            if (this.cancelled) {
                                return false;
                            }
                            String mediaId = data.getIdString();
                            String mediaDataFileName = data.getMediaDataFileName();
                            byte[] byteData = response.getByteData(mediaDataFileName);
                            // Results are matched to requests by id rather than by position, so
                            // the server may return media in any order.
                            MediaInterface mediaInterface = this.mediaById.get(mediaId);
                            if (isNoImage(mediaDataFileName)) {
                                this.error = new ApiError("01002");
                            } else {
                                DebugLog.info("createBitmap mediaId:" + mediaId + ",filename:" + mediaDataFileName);
                                Bitmap bitmap;
                                if (byteData != null) {
                                    Bitmap orgBitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
                                    if (orgBitmap != null) {
                                        DebugLog.info("createBitmap orgBitmap width:" + orgBitmap.getWidth() + ", height:" + orgBitmap.getHeight());
                                    }
                                    // Only a non-null bitmap from resize is stored, together with
                                    // the raw bytes it was decoded from.
                                    bitmap = CloudMediaThumbnailLoader.this.resize(orgBitmap);
                                } else {
                                    bitmap = null;
                                }
                                if (bitmap != null) {
                                    DebugLog.info("createBitmap bitmap width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
                                    this.bytes.put(mediaInterface, byteData);
                                    this.bitmaps.put(mediaInterface, bitmap);
                                }
                            }
                        }
                    }
                }
            }
            return !this.cancelled;
        }

        @Override
        Object getToken() {
            return this.error;
        }
    }

    public CloudMediaThumbnailLoader(ContextProvider contextProvider, ThumbSize thumbSize, int width, int height) {
        super(contextProvider, true, width, height);
        this.thumbSize = thumbSize;
    }

    public CloudMediaThumbnailLoader(ContextProvider contextProvider, ThumbSize thumbSize) {
        super(contextProvider, true);
        this.thumbSize = thumbSize;
    }

    public ThumbSize getThumbSize() {
        return this.thumbSize;
    }

    public boolean isThumbnailEnabled() {
        return this.thumbnailEnabled;
    }

    /** Whether loaded thumbnails may be kept in the thumbnail database; views read it on setLoader. */
    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    @Override
    protected Task createTask() {
        return new ThumbnailLoadTask();
    }
}
