/*
 * Device-media thumbnail that also records whether each item has finished uploading to the cloud.
 * canLoad asks for a load while the cache lacks a cloud state for the bound media. loadThumbnail
 * then fills that state through isStoredInCloud and setExistCloud before the inherited loading
 * runs. isStoredInCloud queries the MediaStoreManager passed to setDBController, so that call must
 * come before loading.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.DeviceItemBinding;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.provider.BaseMediaInfo;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.provider.MediaType;
import com.lanretix.android.welsavio.provider.UploadState;

public class DeviceThumbnailView extends ThumbnailCacheView<MediaInfo> {
	private MediaStoreManager dbController;

	public DeviceThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeviceThumbnailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Bitmap loadThumbnail(MediaInfo info) {
		// the cloud state is checked for the bound media, not for the argument
		if (cacheManager != null && !cacheManager.isCloudStateCached(media)) {
			setExistCloud(isStoredInCloud(getMedia()));
		}

		return super.loadThumbnail(info);
	}

	@Override
	protected Bitmap loadBitmap(MediaInfo media) {
		return null;
	}

	/**
	 * True only when the local record, looked up by hash and file type, is non-empty and its
	 * upload status is COMPLETE. A null media gives false.
	 */
	protected boolean isStoredInCloud(MediaInfo media) {
		Logger.debug("isStoredInCloud media:" + media);
		boolean ret = false;
		if (media != null) {
			String hash = media.getHash();
			MediaType type = MediaType.getType(media.getFileType());
			Logger.debug("isStoredInCloud filePath:" + media.getFilePath() + ",hash:" + hash);
			BaseMediaInfo di = dbController.getLocalMediaInfo(hash, type);
			ret = !(di.isEmpty()) && (di.getUpLoadStatus() == UploadState.COMPLETE);
		}
		Logger.debug("isStoredInCloud ret:" + ret);
		return ret;
	}

	@Override
	protected void initHolder() {
		DeviceItemBinding binding = DeviceItemBinding.bind(this);
		setHolder(new ThumbnailView.ThumbnailViewHolder(binding.thirdImage, binding.secondImage,
                binding.firstImage, null, null, null, binding.firstCheckable, null));
	}

	@Override
	public boolean canLoad() {
		// Also true while the cloud state is uncached, so loading still runs to compute that state
		// even when the parent class returns false.
		boolean ret = super.canLoad();
		if (cacheManager != null) {
			ret = ret | !cacheManager.isCloudStateCached(media);
		}

		return ret;
	}

	public void setDBController(MediaStoreManager db) {
		dbController = db;
	}

	/**
	 * Without a cache manager the value is discarded.
	 */
	public void setExistCloud(boolean cloud) {
		if (cacheManager != null) {
			cacheManager.setCloudState(media, cloud);
		}
	}
}
