/*
 * Maps a backup-status JSON reply, whose values all arrive as strings, into typed numbers,
 * membership flags and per-category BRInfo summaries. Gson fills the nested Response from the
 * "response" key. Its getters parse each byte or count string again on every call, passing 0 as
 * the fallback, so nothing is cached and each getter stands alone. getTargetInfo, getNoTrashInfo
 * and getTrashInfo pick the byte and count pair for a BackupTarget and hand it to
 * ZipBackupModule.createInfoForTypeWithData, while getOtherSize totals the smaller categories.
 * Membership checks compare the raw status strings against the two status constants.
 */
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
 * Outer envelope of the reply; getResponse returns null when the JSON carried no "response"
 * object, so callers check it before reading any status.
 */
public class BackupStatusResponse extends TalriNoApiResponse {

	@SerializedName("response") protected Response response;
	public Response getResponse() {
		return response;
	}


	/**
	 * Keeps every value as the raw JSON string and converts it only in the getters, so a key
	 * missing from the reply leaves its field null and the matching numeric getter passes that
	 * null to the parser.
	 */
	public static class Response {

		/**
		 * The only status values the three membership checks recognise; any other text, null
		 * included, counts as not a member.
		 */
		public static final String STATUS_MEMBER = "member";
		public static final String STATUS_NO_MEMBER = "not member";

		/**
		 * Date strings are kept unparsed; getCreateDate and getUpdateDate return them raw, while
		 * the Storage variants below replace null with an empty string.
		 */
		@SerializedName("update_date") private String mUpdateDate;
		@SerializedName("create_date") private String mCreateDate;

		@SerializedName("email_bytes") private String mEmailBytes;
		@SerializedName("email_count") private String mEmailCount;
		@SerializedName("sms_bytes") private String mSmsBytes;
		@SerializedName("sms_count") private String mSmsCount;
		/**
		 * Old-mail totals feed getOtherSize, but no BackupTarget case in getTargetInfo reads them.
		 */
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

		/**
		 * Trash totals are subtracted from the photo and video totals by the getNoTrash methods
		 * and reported on their own by getTrashInfo.
		 */
		@SerializedName("trash_photo_bytes") private String mTrashPhotoBytes;
		@SerializedName("trash_photo_count") private String mTrashPhotoCount;
		@SerializedName("trash_video_bytes") private String mTrashVideoBytes;
		@SerializedName("trash_video_count") private String mTrashVideoCount;
		@SerializedName("trash_bytes") private String mTrashBytes;

		/**
		 * Read raw by getAuIdString and getAuStatusString, and through null-to-empty or membership
		 * wrappers by the other getters.
		 */
		@SerializedName("au_id") private String mAuId;
		@SerializedName("au_status") private String mAuStatus;
		@SerializedName("au_delete_date") private String mAuDeleteDate;
		@SerializedName("talrino_status") private String mTalriNoStatus;

		@SerializedName("spass_status") private String mSmartPassStatus;
		@SerializedName("spass_delete_date") private String mSmartPassDeleteDate;

		/**
		 * Storage quota figures, parsed on demand like the category totals; getMaxGigaBytes and
		 * getUsedGigaBytes pass the parsed values to StringUtils for display text.
		 */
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
			return TalriNoApiUtil.parseLong(mEmailBytes, 0);
		}
		public int getEmailCount() {
			return TalriNoApiUtil.parseInt(mEmailCount, 0);
		}
		public long getSmsBytes() {
			return TalriNoApiUtil.parseLong(mSmsBytes, 0);
		}
		public int getSmsCount() {
			return TalriNoApiUtil.parseInt(mSmsCount, 0);
		}
		public long getOldMailBytes() {
			return TalriNoApiUtil.parseLong(mOldMailBytes, 0);
		}
		public int getOldMailCount() {
			return TalriNoApiUtil.parseInt(mOldMailCount, 0);
		}

		public long getRingtoneBytes() {
			return TalriNoApiUtil.parseLong(mRingtoneBytes, 0);
		}
		public int getRingtoneCount() {
			return TalriNoApiUtil.parseInt(mRingtoneCount, 0);
		}
		public long getNoticeToneBytes() {
			return TalriNoApiUtil.parseLong(mNoticeToneBytes, 0);
		}
		public int getNoticeToneCount() {
			return TalriNoApiUtil.parseInt(mNoticeToneCount, 0);
		}

		public long getTelLogBytes() {
			return TalriNoApiUtil.parseLong(mTelLogBytes, 0);
		}
		public int getTelLogCount() {
			return TalriNoApiUtil.parseInt(mTelLogCount, 0);
		}
		public long getBookmarkBytes() {
			return TalriNoApiUtil.parseLong(mBookmarkBytes, 0);
		}
		public int getBookmarkCount() {
			return TalriNoApiUtil.parseInt(mBookmarkCount, 0);
		}
		public long getCalenderBytes() {
			return TalriNoApiUtil.parseLong(mCalenderBytes, 0);
		}
		public int getCalenderCount() {
			return TalriNoApiUtil.parseInt(mCalenderCount, 0);
		}
		public long getAppLocBytes() {
			return TalriNoApiUtil.parseLong(mAppLocBytes, 0);
		}
		public int getAppLocCount() {
			return TalriNoApiUtil.parseInt(mAppLocCount, 0);
		}
		public long getAppListBytes() {
			return TalriNoApiUtil.parseLong(mAppListBytes, 0);
		}
		public int getAppListCount() {
			return TalriNoApiUtil.parseInt(mAppListCount, 0);
		}

		public long getUserDictBytes() {
			return TalriNoApiUtil.parseLong(mUserDictBytes, 0);
		}
		public int getUserDictCount() {
			return TalriNoApiUtil.parseInt(mUserDictCount, 0);
		}
		public long getWallpaperBytes() {
			return TalriNoApiUtil.parseLong(mWallpaperBytes, 0);
		}
		public int getWallpaperCount() {
			return TalriNoApiUtil.parseInt(mWallpaperCount, 0);
		}
		public long getAddressBytes() {
			return TalriNoApiUtil.parseLong(mAddressBytes, 0);
		}
		/**
		 * Clamps a negative count to 0, e.g. "-1" gives 0, while getAddressCountSource keeps the
		 * raw value so getTargetInfo can still see its sign.
		 */
		public int getAddressCount() {
			int value = TalriNoApiUtil.parseInt(mAddressCount, 0);
			return Math.max(value, 0);
		}
		public int getAddressCountSource() {
			return TalriNoApiUtil.parseInt(mAddressCount, 0);
		}
		public long getWifiBytes() {
			return TalriNoApiUtil.parseLong(mWifiBytes, 0);
		}
		public int getWifiCount() {
			return TalriNoApiUtil.parseInt(mWifiCount, 0);
		}
		public long getPhotoBytes() {
			return TalriNoApiUtil.parseLong(mPhotoBytes, 0);
		}
		public int getPhotoCount() {
			return TalriNoApiUtil.parseInt(mPhotoCount, 0);
		}

		public long getTrashPhotoBytes() {
			return TalriNoApiUtil.parseLong(mTrashPhotoBytes, 0);
		}
		public int getTrashPhotoCount() {
			return TalriNoApiUtil.parseInt(mTrashPhotoCount, 0);
		}
		public long getTrashVideoBytes() {
			return TalriNoApiUtil.parseLong(mTrashVideoBytes, 0);
		}
		public int getTrashVideoCount() {
			return TalriNoApiUtil.parseInt(mTrashVideoCount, 0);
		}
		public long getTrashBytes() {
			return TalriNoApiUtil.parseLong(mTrashBytes, 0);
		}

		public long getVideoBytes() {
			return TalriNoApiUtil.parseLong(mVideoBytes, 0);
		}
		public int getVideoCount() {
			return TalriNoApiUtil.parseInt(mVideoCount, 0);
		}
		/**
		 * Declared after their getters; Gson matches fields by the annotation names, so their
		 * position in the class does not change the mapping.
		 */
		@SerializedName("video_bytes") private String mVideoBytes;
		@SerializedName("video_count") private String mVideoCount;

		public long getSettingBytes() {
			return TalriNoApiUtil.parseLong(mSettingBytes, 0);
		}
		public int getSettingCount() {
			return TalriNoApiUtil.parseInt(mSettingCount, 0);
		}
		@SerializedName("setting_bytes") private String mSettingBytes;
		@SerializedName("setting_count") private String mSettingCount;

		/**
		 * Returns true only for "member"; calling equals on the constant handles a null status
		 * without throwing, and any value other than the two constants is logged before false is
		 * returned.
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
		 * Unlike getAuIdString, returns an empty string instead of null when the reply had no au
		 * id.
		 */
		public String getAuId() {
			return mAuId != null ? mAuId : "";
		}
		/**
		 * Same rule as isTalriNoMember applied to the au status: only "member" is true, and
		 * unknown values are logged.
		 */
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
		/**
		 * Same rule applied to the Smart Pass status; BackupStatusSynchronousRequest stores the
		 * raw string from getSpassStatusString instead of this flag.
		 */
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
			return TalriNoApiUtil.parseLong(mMaxBytes, 0);
		}
		public String getMaxGigaBytes() {
			return StringUtils.toGigaBytesString(getMaxBytes());
		}

		public long getUsedBytes() {
			return TalriNoApiUtil.parseLong(mUsedBytes, 0);
		}
		public String getUsedGigaBytes() {
			return StringUtils.toGigaBytesString(getUsedBytes());
		}

		public long getRemainingBytes() {
			return TalriNoApiUtil.parseLong(mRemainingBytes, 0);
		}

		/**
		 * Empty string rather than null when the reply had no update date; getUpdateDate returns
		 * the raw value.
		 */
		public String getStorageStatusUpdateDate() {
			return (mUpdateDate != null ? mUpdateDate : "");
		}
		public String getStorageStatusCreateDateString() {
			return (mCreateDate != null ? mCreateDate : "");
		}

		/**
		 * Maps one BackupTarget to a BRInfo built from this reply and returns null for any target
		 * without a case. Mail, SMS, image and video pass their reported counts, and address book
		 * passes its raw count. Every other target passes 1 when its byte total is positive and 0
		 * otherwise, e.g. 2048 bookmark bytes give count 1 and 0 bytes give count 0.
		 */
		public BRInfo getTargetInfo(BackupTarget target) {
			BRInfo info = null;
			switch (target) {
			// The count here is derived from the bytes, not read from the app-list count field.
			case APP_LIST:		info = ZipBackupModule.createInfoForTypeWithData(target, getAppListBytes(), getAppListBytes() > 0 ? 1 : 0);         break;        
			case LAUNCHER:		info = ZipBackupModule.createInfoForTypeWithData(target, getAppLocBytes(), getAppLocBytes() > 0 ? 1 : 0);         break;
			case APP_SETTINGS:	info = ZipBackupModule.createInfoForTypeWithData(target, getSettingBytes(), getSettingBytes() > 0 ? 1 : 0);         break;

			// A negative raw count, e.g. -1, sends 0 bytes and the count -1 onward; a count of 0
			// or more keeps the reported address bytes.
			case ADDRESS_BOOK:	info = ZipBackupModule.createInfoForTypeWithData(target, getAddressCountSource() >= 0 ? getAddressBytes() : 0, getAddressCountSource());  break;

			case BOOKMARK: 		info = ZipBackupModule.createInfoForTypeWithData(target, getBookmarkBytes(), getBookmarkBytes() > 0 ? 1 : 0); break;
			case CALENDAR:		info = ZipBackupModule.createInfoForTypeWithData(target, getCalenderBytes(), getCalenderBytes() > 0 ? 1 : 0); break;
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
		 * Totals the byte sizes of every category except address book, photo, video and trash,
		 * with old mail included and settings handled below, then logs the result.
		 */
		public long getOtherSize() {
			long otherSize = getCalenderBytes() + getEmailBytes() + getSmsBytes() + getBookmarkBytes() + getTelLogBytes() 
					+ getUserDictBytes() + getAppListBytes() + getAppLocBytes() + getWallpaperBytes() + getRingtoneBytes()
					+ getNoticeToneBytes() + getWifiBytes() + getOldMailBytes();

			// Settings bytes count only when something else has bytes, e.g. calendar 100 and
			// settings 50 give 150, but zero elsewhere with settings 50 gives 0.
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
		 * Subtracts the trash total and clamps at 0, e.g. 500 photo bytes with 700 trash bytes
		 * give 0, not -200; the other three getNoTrash methods follow the same rule.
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
		 * Only IMAGE and VIDEO build a BRInfo from the trash totals; every other listed target
		 * falls through to default with the rest, so the result is null.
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
