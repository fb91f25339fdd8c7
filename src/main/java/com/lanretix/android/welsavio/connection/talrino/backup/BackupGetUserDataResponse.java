/*
 * Maps the user-data reply. Its Response reuses the fields and getters of
 * BackupStatusResponse.Response and adds the latest upload date. The per-category count getters
 * are overridden to return 0 and marked deprecated, so this reply reports no counts through them,
 * whatever the payload holds.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public class BackupGetUserDataResponse extends TalriNoApiResponse {

	@SerializedName("response")
	protected Response response;

	public static class Response extends BackupStatusResponse.Response {
		@SerializedName("latest_upload_date")
		private String mLastUploadDate = null;

		public String getLastUploadDate() {
			// A missing field becomes an empty string, so callers can use the value without a null
			// check.
			return (mLastUploadDate == null) ? "" : mLastUploadDate;
		}

		/**
		 * Returns 0 regardless of the JSON; every count override below follows the same pattern.
		 */
		@Override
		@Deprecated
		public int getAddressCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getAppListCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getAppLocCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getBookmarkCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getCalenderCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getEmailCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getNoticeToneCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getOldMailCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getPhotoCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getRingtoneCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getSettingCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getSmsCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getTelLogCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getUserDictCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getVideoCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getWallpaperCount() {
			return 0;
		}

		@Override
		@Deprecated
		public int getWifiCount() {
			return 0;
		}
	}

	/**
	 * レスポンスクラス取得.
	 * 
	 * @return レスポンスクラス
	 */
	public Response getResponse() {
		return response;
	}

}
