package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUtil;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.ZipBackupModule;

/**
 * Status reply of the backup service. Every numeric field arrives as a string and is parsed only
 * when its getter is called, with 0 as the fallback.
 */
public class BackupStatusResponse extends TalriNoApiResponse {

	@SerializedName("response") protected Response response;
	public Response getResponse() {
		return response;
	}


	public static class Response {

		/**
		 * The three membership checks compare against these two values. Any other value, including
		 * null, also counts as not a member, but it is logged.
		 */
		public static final String STATUS_MEMBER = "member";
		public static final String STATUS_NO_MEMBER = "not member";

		@SerializedName("update_date") private String mUpdateDate;
		@SerializedName("create_date") private String mCreateDate;

		@SerializedName("email_bytes") private String mEmailBytes;
		@SerializedName("email_count") private String mEmailCount;
		@SerializedName("sms_bytes") private String mSmsBytes;
		@SerializedName("sms_count") private String mSmsCount;
		@SerializedName("2mail_bytes") private String mOldMailBytes;
		@SerializedName("2mail_count") private String mOldMailCount;

		@SerializedName("ringtone_bytes") private String mRingtoneBytes;
		@SerializedName("ringtone_count") private String mRingtoneCount;
		@SerializedName("noticetone_bytes") private String mNoticeToneBytes;
		@SerializedName("noticetone_count") private String mNoticeToneCount;

		@SerializedName("tellog_bytes") private String mTelLogBytes;
		@SerializedName("tellog_count") private String mTelLogCount;
		@SerializedName("bookmark_bytes") private String mBookmarkBytes;
		@SerializedName("bookmark_count") private String mBookmarkCount;
		@SerializedName("calender_bytes") private String mCalenderBytes;
		@SerializedName("calender_count") private String mCalenderCount;
		@SerializedName("apploc_bytes") private String mAppLocBytes;
		@SerializedName("apploc_count") private String mAppLocCount;
		@SerializedName("applist_bytes") private String mAppListBytes;
		@SerializedName("applist_count") private String mAppListCount;

		@SerializedName("userdict_bytes") private String mUserDictBytes;
		@SerializedName("userdict_count") private String mUserDictCount;
		@SerializedName("wallpaper_bytes") private String mWallpaperBytes;
		@SerializedName("wallpaper_count") private String mWallpaperCount;
		@SerializedName("address_bytes") private String mAddressBytes;
		@SerializedName("address_count") private String mAddressCount;
		@SerializedName("wifi_bytes") private String mWifiBytes;
		@SerializedName("wifi_count") private String mWifiCount;
		@SerializedName("photo_bytes") private String mPhotoBytes;
		@SerializedName("photo_count") private String mPhotoCount;

		@SerializedName("trash_photo_bytes") private String mTrashPhotoBytes;
		@SerializedName("trash_photo_count") private String mTrashPhotoCount;
		@SerializedName("trash_video_bytes") private String mTrashVideoBytes;
		@SerializedName("trash_video_count") private String mTrashVideoCount;
		@SerializedName("trash_bytes") private String mTrashBytes;

		@SerializedName("au_id") private String mAuId;
		@SerializedName("au_status") private String mAuStatus;
		@SerializedName("au_delete_date") private String mAuDeleteDate;
		@SerializedName("talrino_status") private String mTalriNoStatus;

		@SerializedName("spass_status") private String mSmartPassStatus;
		@SerializedName("spass_delete_date") private String mSmartPassDeleteDate;

		@SerializedName("max_bytes") private String mMaxBytes;
		@SerializedName("used_bytes") private String mUsedBytes;
		@SerializedName("remaining_bytes") private String mRemainingBytes;

		public String getCreateDate() {
			return mCreateDate;
		}
		public String getUpdateDate() {
			return mUpdateDate;
		}

		public long getEmailBytes() {
			long value = TalriNoApiUtil.parseLong(mEmailBytes, 0);
			return value;
		}
		public int getEmailCount() {
			int value = TalriNoApiUtil.parseInt(mEmailCount, 0);
			return value;
		}
		public long getSmsBytes() {
			long value = TalriNoApiUtil.parseLong(mSmsBytes, 0);
			return value;
		}
		public int getSmsCount() {
			int value = TalriNoApiUtil.parseInt(mSmsCount, 0);
			return value;
		}
		public long getOldMailBytes() {
			long value = TalriNoApiUtil.parseLong(mOldMailBytes, 0);
			return value;
		}
		public int getOldMailCount() {
			int value = TalriNoApiUtil.parseInt(mOldMailCount, 0);
			return value;
		}

		public long getRingtoneBytes() {
			long value = TalriNoApiUtil.parseLong(mRingtoneBytes, 0);
			return value;
		}
		public int getRingtoneCount() {
			int value = TalriNoApiUtil.parseInt(mRingtoneCount, 0);
			return value;
		}
		public long getNoticeToneBytes() {
			long value = TalriNoApiUtil.parseLong(mNoticeToneBytes, 0);
			return value;
		}
		public int getNoticeToneCount() {
			int value = TalriNoApiUtil.parseInt(mNoticeToneCount, 0);
			return value;
		}

		public long getTelLogBytes() {
			long value = TalriNoApiUtil.parseLong(mTelLogBytes, 0);
			return value;
		}
		public int getTelLogCount() {
			int value = TalriNoApiUtil.parseInt(mTelLogCount, 0);
			return value;
		}
		public long getBookmarkBytes() {
			long value = TalriNoApiUtil.parseLong(mBookmarkBytes, 0);
			return value;
		}
		public int getBookmarkCount() {
			int value = TalriNoApiUtil.parseInt(mBookmarkCount, 0);
			return value;
		}
		public long getCalenderBytes() {
			long value = TalriNoApiUtil.parseLong(mCalenderBytes, 0);
			return value;
		}
		public int getCalenderCount() {
			int value = TalriNoApiUtil.parseInt(mCalenderCount, 0);
			return value;
		}
		public long getAppLocBytes() {
			long value = TalriNoApiUtil.parseLong(mAppLocBytes, 0);
			return value;
		}
		public int getAppLocCount() {
			int value = TalriNoApiUtil.parseInt(mAppLocCount, 0);
			return value;
		}
		public long getAppListBytes() {
			long value = TalriNoApiUtil.parseLong(mAppListBytes, 0);
			return value;
		}
		public int getAppListCount() {
			int value = TalriNoApiUtil.parseInt(mAppListCount, 0);
			return value;
		}

		public long getUserDictBytes() {
			long value = TalriNoApiUtil.parseLong(mUserDictBytes, 0);
			return value;
		}
		public int getUserDictCount() {
			int value = TalriNoApiUtil.parseInt(mUserDictCount, 0);
			return value;
		}
		public long getWallpaperBytes() {
			long value = TalriNoApiUtil.parseLong(mWallpaperBytes, 0);
			return value;
		}
		public int getWallpaperCount() {
			int value = TalriNoApiUtil.parseInt(mWallpaperCount, 0);
			return value;
		}
		public long getAddressBytes() {
			long value = TalriNoApiUtil.parseLong(mAddressBytes, 0);
			return value;
		}
		/**
		 * Negative counts are clamped to 0 here. getAddressCountSource keeps the raw value,
		 * because getTargetInfo reads a negative count to drop the address bytes.
		 */
		public int getAddressCount() {
			int value = TalriNoApiUtil.parseInt(mAddressCount, 0);
			return Math.max(value, 0);
		}
		public int getAddressCountSource() {
			int value = TalriNoApiUtil.parseInt(mAddressCount, 0);
			return value;
		}
		public long getWifiBytes() {
			long value = TalriNoApiUtil.parseLong(mWifiBytes, 0);
			return value;
		}
		public int getWifiCount() {
			int value = TalriNoApiUtil.parseInt(mWifiCount, 0);
			return value;
		}
		public long getPhotoBytes() {
			long value = TalriNoApiUtil.parseLong(mPhotoBytes, 0);
			return value;
		}
		public int getPhotoCount() {
			int value = TalriNoApiUtil.parseInt(mPhotoCount, 0);
			return value;
		}

		public long getTrashPhotoBytes() {
			long value = TalriNoApiUtil.parseLong(mTrashPhotoBytes, 0);
			return value;
		}
		public int getTrashPhotoCount() {
			int value = TalriNoApiUtil.parseInt(mTrashPhotoCount, 0);
			return value;
		}
		public long getTrashVideoBytes() {
			long value = TalriNoApiUtil.parseLong(mTrashVideoBytes, 0);
			return value;
		}
		public int getTrashVideoCount() {
			int value = TalriNoApiUtil.parseInt(mTrashVideoCount, 0);
			return value;
		}
		public long getTrashBytes() {
			long value = TalriNoApiUtil.parseLong(mTrashBytes, 0);
			return value;
		}

		public long getVideoBytes() {
			long value = TalriNoApiUtil.parseLong(mVideoBytes, 0);
			return value;
		}
		public int getVideoCount() {
			int value = TalriNoApiUtil.parseInt(mVideoCount, 0);
			return value;
		}
		@SerializedName("video_bytes") private String mVideoBytes;
		@SerializedName("video_count") private String mVideoCount;

		public long getSettingBytes() {
			long value = TalriNoApiUtil.parseLong(mSettingBytes, 0);
			return value;
		}
		public int getSettingCount() {
			int value = TalriNoApiUtil.parseInt(mSettingCount, 0);
			return value;
		}
		@SerializedName("setting_bytes") private String mSettingBytes;
		@SerializedName("setting_count") private String mSettingCount;

		/**
		 * STATUS_MEMBER is the receiver of equals, so a null status returns false instead of
		 * throwing.
		 */
		public boolean isTalriNoMember() {
			if (  STATUS_MEMBER.equals(mTalriNoStatus) ) {
				return true;
			} else if (!STATUS_NO_MEMBER.equals(mTalriNoStatus)) {
				DebugLog.log("mTalriNoStatus="+mTalriNoStatus);
			}
			return false;
		}

		public String getAuIdString() {
			return mAuId;
		}
		public String getAuStatusString() {
			return mAuStatus;
		}
		/**
		 * Returns "" when the value is null, unlike getAuIdString, which returns null as it is.
		 */
		public String getAuId() {
			return mAuId != null ? mAuId : "";
		}
		public boolean isAuMember() {
			if (  STATUS_MEMBER.equals(mAuStatus) ) {
				return true;
			} else if (!STATUS_NO_MEMBER.equals(mAuStatus)) {
				DebugLog.log("mAuStatus="+mAuStatus);
			}
			return false;
		}
		public String getAuDeleteDate() {
			return (mAuDeleteDate != null ? mAuDeleteDate: "");
		}

		public String getSpassStatusString() {
			return mSmartPassStatus;
		}
		public boolean isSmartPassMember() {
			if (  STATUS_MEMBER.equals(mSmartPassStatus) ) {
				return true;
			} else if (!STATUS_NO_MEMBER.equals(mSmartPassStatus)) {
				DebugLog.log("mSmartPassStatus="+mSmartPassStatus);
			}
			return false;
		}
		public String getSmartPassDeleteDate() {
			return (mSmartPassDeleteDate != null ? mSmartPassDeleteDate : "");
		}

		public long getMaxBytes() {
			long value = TalriNoApiUtil.parseLong(mMaxBytes, 0);
			return value;
		}
		public String getMaxGigaBytes() {
			return StringUtils.toGigaBytesString(getMaxBytes());
		}

		public long getUsedBytes() {
			long value = TalriNoApiUtil.parseLong(mUsedBytes, 0);
			return value;
		}
		public String getUsedGigaBytes() {
			return StringUtils.toGigaBytesString(getUsedBytes());
		}

		public long getRemainingBytes() {
			long value = TalriNoApiUtil.parseLong(mRemainingBytes, 0);
			return value;
		}

		public String getStorageStatusUpdateDate() {
			return (mUpdateDate != null ? mUpdateDate : "");
		}
		public String getStorageStatusCreateDateString() {
			return (mCreateDate != null ? mCreateDate : "");
		}

		/**
		 * Builds the size and item count for one target. Where the reply has no usable count, the
		 * count is 1 when any bytes exist and 0 otherwise: 2048 bookmark bytes give count 1.
		 * Targets without a case return null.
		 */
		public BRInfo getTargetInfo(BackupTarget target) {
			BRInfo info = null;
			switch (target) {
			case APP_LIST:		info = ZipBackupModule.createInfoForTypeWithData(target, getAppListBytes(), getAppListBytes() > 0 ? 1 : 0);         break;        
			case LAUNCHER:		info = ZipBackupModule.createInfoForTypeWithData(target, getAppLocBytes(), getAppLocBytes() > 0 ? 1 : 0);         break;
			case APP_SETTINGS:	info = ZipBackupModule.createInfoForTypeWithData(target, getSettingBytes(), getSettingBytes() > 0 ? 1 : 0);         break;

			// A negative raw count forces the bytes to 0, and that negative count is passed on
			// unchanged.
			case ADDRESS_BOOK:	info = ZipBackupModule.createInfoForTypeWithData(target, getAddressCountSource() >= 0 ? getAddressBytes() : 0, getAddressCountSource());  break;

			case BOOKMARK: 		info = ZipBackupModule.createInfoForTypeWithData(target, getBookmarkBytes(), getBookmarkBytes() > 0 ? 1 : 0); break;
			case CALENDAR:		info = ZipBackupModule.createInfoForTypeWithData(target, getCalenderBytes(), getCalenderBytes() > 0 ? 1 : 0); break;
			// MAIL, SMS, IMAGE and VIDEO use the counts from the reply. IMAGE and VIDEO here
			// include items in the trash.
			case MAIL:			info = ZipBackupModule.createInfoForTypeWithData(target, getEmailBytes(), getEmailCount());  break;
			case CALL_HISTORY:	info = ZipBackupModule.createInfoForTypeWithData(target, getTelLogBytes(), getTelLogBytes() > 0 ? 1 : 0); break;
			case USER_DICTIONARY:	info =	 ZipBackupModule.createInfoForTypeWithData(target, getUserDictBytes(), getUserDictBytes() > 0 ? 1 : 0);           break;

			case SMS:			info = ZipBackupModule.createInfoForTypeWithData(target, getSmsBytes(), getSmsCount());         break;
			case WALLPAPER:		info = ZipBackupModule.createInfoForTypeWithData(target, getWallpaperBytes(), getWallpaperBytes() > 0 ? 1 : 0);         break;
			case RING_TONE:		info = ZipBackupModule.createInfoForTypeWithData(target, getRingtoneBytes(), getRingtoneBytes() > 0 ? 1 : 0);           break;

			case WIFI_SETTING:	info =	ZipBackupModule.createInfoForTypeWithData(target, getWifiBytes(), getWifiBytes() > 0 ? 1 : 0);    break;
			case IMAGE:			info = ZipBackupModule.createInfoForTypeWithData(target, getPhotoBytes(), getPhotoCount());  break;

			case VIDEO:			info = ZipBackupModule.createInfoForTypeWithData(target, getVideoBytes(), getVideoCount());  break;
			case NOTIFICATION_TONE:	info = ZipBackupModule.createInfoForTypeWithData(target, getNoticeToneBytes(), getNoticeToneBytes() > 0 ? 1 : 0);        break;

			default: break;
			}
			return info;
		}

		/**
		 * Total bytes of the non-media targets. Photo, video and trash bytes are not included.
		 */
		public long getOtherSize() {
			long otherSize = getCalenderBytes() + getEmailBytes() + getSmsBytes() + getBookmarkBytes() + getTelLogBytes() 
					+ getUserDictBytes() + getAppListBytes() + getAppLocBytes() + getWallpaperBytes() + getRingtoneBytes()
					+ getNoticeToneBytes() + getWifiBytes() + getOldMailBytes();

			// Setting bytes count only when something else exists. With calendar 100 and email 50,
			// the total is 150, plus setting 30, so 180. When every other value is 0, the result
			// stays 0 even with setting 30.
			if (otherSize > 0) {
				otherSize += getSettingBytes();
			}
			DebugLog.log("size=" + otherSize);
			return otherSize;
		}

		/**
		 * IMAGE と VIDEO はゴミ箱分を除いた情報を、それ以外は getTargetInfo の結果を返す。
		 */
		public BRInfo getNoTrashInfo(BackupTarget target) {

			BRInfo info = null;
			switch (target) {
				case VIDEO: info = ZipBackupModule.createInfoForTypeWithData(target, getNoTrashVideoBytes(), getNoTrashVideoCount());  break;
				case IMAGE: info = ZipBackupModule.createInfoForTypeWithData(target, getNoTrashPhotoBytes(), getNoTrashPhotoCount());  break;

				default:
					info = getTargetInfo(target);
					break;
			}
			return info;
		}

		/**
		 * The trash amount is taken from the total and the result never goes below 0. With photo
		 * count 10 and trash count 12, the result is 0, not -2.
		 */
		public long getNoTrashPhotoBytes() {
			return Math.max(0, this.getPhotoBytes() - this.getTrashPhotoBytes());
		}
		public int getNoTrashPhotoCount() {
			return Math.max(0, this.getPhotoCount() - this.getTrashPhotoCount());
		}
		public long getNoTrashVideoBytes() {
			return Math.max(0, this.getVideoBytes() - this.getTrashVideoBytes());
		}
		public int getNoTrashVideoCount() {
			return Math.max(0, this.getVideoCount() - this.getTrashVideoCount());
		}

		/**
		 * Only IMAGE and VIDEO have trash data. Every other target returns null.
		 */
		public BRInfo getTrashInfo(BackupTarget target) {
			BRInfo info = null;
			switch (target) {
				case IMAGE: info = ZipBackupModule.createInfoForTypeWithData(target, getTrashPhotoBytes(), getTrashPhotoCount());  break;
				case VIDEO: info = ZipBackupModule.createInfoForTypeWithData(target, getTrashVideoBytes(), getTrashVideoCount());  break;

				case NOTIFICATION_TONE:
				case ADDRESS_BOOK:
				case BOOKMARK: 					
				case CALL_HISTORY:
				case USER_DICTIONARY:

				case SMS:
				case LAUNCHER:
				case APP_LIST:
				case APP_SETTINGS:
				case WIFI_SETTING:
				case RING_TONE: 
				case WALLPAPER:
				case CALENDAR:

				case MAIL:
				default:
					break;
			}
			return info;
		}

	}
}
