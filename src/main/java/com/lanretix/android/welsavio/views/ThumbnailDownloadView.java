/*
 * Stores cloud thumbnails in a persistent ThumbnailCache keyed by media id and thumbnail size, in
 * addition to the in-memory cache of ThumbnailCacheView. loadBitmap reads stored bytes, decodes
 * them and resizes them through the loader. onRawLoaded saves newly downloaded bytes, and when the
 * size is LARGE it also derives a MEDIUM copy scaled to the largest medium size seen. setLoader
 * copies the thumbnail size and cache flag from a CloudMediaThumbnailLoader. Media whose id is
 * empty are handed to the base class as null.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.commons.BitmapUtils;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.db.ThumbnailCache;

import java.util.Arrays;

public class ThumbnailDownloadView<T extends CloudMediaThumbnailLoader.MediaInterface> extends ThumbnailCacheView<T> {

	protected ThumbnailCache dbController = null;
	/**
	 * Stays MEDIUM unless setLoader is given a CloudMediaThumbnailLoader.
	 */
	protected MediaExifOrientatedDownloadRequest.ThumbSize thumbSize = MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM;
	protected boolean cacheEnabled = true;
	
	/**
	 * Static, so every instance shares them. They record the largest width and height seen while
	 * in MEDIUM mode, each tracked separately, so sizes of 240x100 and then 100x180 leave 240x180.
	 * Both start at 0, and while either is 0 no MEDIUM copy is derived.
	 */
	protected static int maxWidth, maxHeight;
	
	
	public ThumbnailDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThumbnailDownloadView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected Bitmap loadBitmap(T media) {
		// Without a controller or media, or with no stored bytes, returns null, and loadThumbnail
		// then caches nothing.
		if (dbController != null && media != null) {
			String mediaId = media.getMediaId();
			byte[] bytes = dbController.getThumbnail(mediaId, thumbSize.getParam(), cacheEnabled);
			if(bytes != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if(bmp != null) {
					// Recording the decoded size feeds maxWidth and maxHeight, but updateMaxSize
					// ignores it outside MEDIUM mode.
					updateMaxSize(bmp.getWidth(), bmp.getHeight());
				}
				return loader.resize(bmp);
			}
		}		
		return null;
	}
	
	@Override
	public void onRawLoaded(BrowseItem item, byte[] data, Object extra, int width, int height) {
		CloudMediaThumbnailLoader.MediaInterface media = (CloudMediaThumbnailLoader.MediaInterface) item;
		DebugLog.debug("currentMedia:"+this.media +",media:"+media + ", data:" + Arrays.toString(data) + ", extra:" + extra + ", width:" + width +", height="+height);

		// Nothing is saved without media, data or a controller.
		if(media == null || data == null || dbController ==  null) {
			return; 
		}
		
		updateMaxSize(width, height);
		boolean cached = false;
		// If the existence check throws, it is logged and the thumbnail is treated as not stored,
		// so a save is attempted.
		try {
			cached = dbController.exists(media.getMediaId(), thumbSize.getParam(), cacheEnabled);
		} catch (Throwable t) {
			DebugLog.error(t);
		}
		
		// A failed save is only logged and does not stop the MEDIUM derivation below.
		if(!cached) {
			try {
				DebugLog.debug("add to DB. media:" + media);
				String mediaKind = (media.isVideo() ? ICloudMedia.MediaKind.VIDEO: ICloudMedia.MediaKind.PHOTO).getParam();
				dbController.saveThumbnail(media.getMediaId(), thumbSize.getParam(), data, cacheEnabled,mediaKind);
			}catch (Throwable t) {
				DebugLog.error(t);
			}
		}
		
		// When a LARGE thumbnail is stored, a MEDIUM copy is also derived if none is stored and a
		// medium size has been recorded. If the largest medium seen was 240x180, the large data is
		// passed to decodeResized with 240x180.
		try{
			if(MediaExifOrientatedDownloadRequest.ThumbSize.LARGE.equals(thumbSize) 
					&& maxWidth > 0 && maxHeight > 0) {
				
				if(!dbController.exists(media.getMediaId(), MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM.getParam(), cacheEnabled)) {
					DebugLog.debug("LARGE("+width+"x"+height+") to MEDIUM("+maxWidth+"x"+maxHeight+") media="+media.getMediaId());
					String mediaKind = (media.isVideo() ? ICloudMedia.MediaKind.VIDEO: ICloudMedia.MediaKind.PHOTO).getParam();
					
					// If decoding fails, or the PNG encoding yields no bytes, no MEDIUM entry is
					// written, and the next LARGE download will try again.
					Bitmap cropBmp = BitmapUtils.decodeResized(data, maxWidth, maxHeight);
					DebugLog.debug("Crop size:"+(cropBmp == null?0:cropBmp.getWidth())+"x"+(cropBmp== null?0:cropBmp.getHeight()));
					byte[] bytes = cropBmp == null ? null : BitmapUtils.toPngBytes(cropBmp);

					DebugLog.debug("bytes=" + (bytes!= null?bytes.length:0));
					if (bytes != null && bytes.length > 0) {
						dbController.saveThumbnail(media.getMediaId(), MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM.getParam(), bytes, cacheEnabled,mediaKind);
					}
				}
			}
		}catch (Throwable t) {
			DebugLog.error(t);
		}
	}
	
	/**
	 * A null media or an empty media id is passed up as null, so the view shows no media rather
	 * than loading under an empty key.
	 */
	@Override
	public void updateMedia(T media, boolean useAnimation) {
		if(media == null || StringUtils.isEmpty(media.getMediaId()) ) {
			DebugLog.debug("media id is empty.");
			super.updateMedia(null, useAnimation);
		}
		else {
			super.updateMedia(media, useAnimation);
		}
	}
	
	/**
	 * Only MEDIUM sizes count, and each maximum only grows, because the values are what LARGE
	 * thumbnails are scaled down to.
	 */
	protected void updateMaxSize(int width, int height){
		if(MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM.equals(thumbSize)) {
			if(maxWidth < width){
				maxWidth =  width;
			}
			if(maxHeight < height) {
				maxHeight =  height;
			}
		}
	}

	public void setDBController(ThumbnailCache controller) {
		dbController = controller;
	}
	
	@Override
	public void setLoader(ThumbnailLoader loader) {
		// Any other loader leaves the current thumbSize and cacheEnabled in place; the fields are
		// updated before super.setLoader runs.
		if(loader instanceof CloudMediaThumbnailLoader) {
			CloudMediaThumbnailLoader mediaLoader= (CloudMediaThumbnailLoader)loader;
			thumbSize = mediaLoader.getThumbSize();
			cacheEnabled = mediaLoader.isThumbnailEnabled(); 
		}
		super.setLoader(loader);
	}

	@Override
	public void setMedia(T media) {
		// Same rule as updateMedia: without a usable media id the base class receives null.
		if(media == null || StringUtils.isEmpty(media.getMediaId()) ) {
			DebugLog.debug("media id is empty.");
			super.setMedia(null);
		}
		else {
			super.setMedia(media);
		}
	}
}
