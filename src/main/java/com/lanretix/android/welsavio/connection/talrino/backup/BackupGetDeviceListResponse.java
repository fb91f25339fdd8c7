/*
 * Maps the device-list reply through Gson into a Response that holds paging fields and a list of
 * Devices, each with its own list of backed-up Types. Numeric fields arrive as strings and are
 * parsed only when read, falling back to 0 when empty or not all digits. Dates are parsed on
 * demand with the "yyyy-MM-dd HH:mm:ss" pattern. Lookups by id go through each Device's getIMEI()
 * value rather than the raw imei field.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;

import java.util.Date;
import java.util.List;

public class BackupGetDeviceListResponse extends TalriNoApiResponse {

	@SerializedName("response")
	private Response mResponse;

	public Response getResponse() {
		return mResponse;
	}

	public static class Response {
		@SerializedName("device_list")
		private List<Device> mDeviceList;
		@SerializedName("device_result")
		private String mDeviceResult;
		@SerializedName("has_next_page")
		private String mHasNextPage;
		@SerializedName("page")
		private String mPage;
		@SerializedName("pages")
		private String mPages;
		@SerializedName("per_page")
		private String mPerPage;

		/**
		 * Scans the list in order and returns the first non-null entry whose isDevice() accepts
		 * the id, so later duplicates are never reached. Returns null when the list is missing or
		 * nothing matches.
		 */
		public Device getDevice(String imei) {
			if (mDeviceList != null) {
				for (Device device : mDeviceList) {
					if (device != null && device.isDevice(imei)) {
						return device;
					}
				}
			}

			return null;
		}

		public List<Device> getDeviceList() {
			return mDeviceList;
		}

		public int getDeviceResult() {
			// Example: "12" gives 12, while "", "-1" or "1.0" fail the empty or digits-only check
			// and give 0; the other paging getters follow the same rule.
			if (StringUtils.isNotEmpty(mDeviceResult) && TextUtils.isDigitsOnly(mDeviceResult)) {
				return Integer.parseInt(mDeviceResult);
			}

			return 0;
		}

		public int getPage() {
			if (StringUtils.isNotEmpty(mPage) && TextUtils.isDigitsOnly(mPage)) {
				return Integer.parseInt(mPage);
			}

			return 0;
		}

		public int getPages() {
			if (StringUtils.isNotEmpty(mPages) && TextUtils.isDigitsOnly(mPages)) {
				return Integer.parseInt(mPages);
			}

			return 0;
		}

		public int getPerPage() {
			if (StringUtils.isNotEmpty(mPerPage) && TextUtils.isDigitsOnly(mPerPage)) {
				return Integer.parseInt(mPerPage);
			}

			return 0;
		}

		public boolean hasNextPage() {
			// Only the exact string "1" counts as true; "0", "true" or a missing field all yield
			// false.
			return StringUtils.isNotEmpty(mHasNextPage) && mHasNextPage.equals("1");
		}

		public static class Device implements java.io.Serializable {

			public static final int DEFAULT_TAKEN_YM_VALUE = 0;

			public static class Type implements java.io.Serializable {

				public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

				@SerializedName("backup_date")
				private String mBackupDate;
				@SerializedName("file_backup_date")
				private String mFileBackupDate;
				@SerializedName("file_bytes")
				private String mFileBytes;
				@SerializedName("file_ID")
				private String mFileId;
				@SerializedName("file_type")
				private String mFileType;

				public Date getBackupDate() {
					return StringUtils.parseDate(mBackupDate, DATE_FORMAT);
				}

				public String getBackupDateString() {
					return mBackupDate;
				}

				/**
				 * Uses the same digits-only guard as the paging fields but parses to long, so
				 * sizes above the int range are kept.
				 */
				public long getFileBytes() {
					if (StringUtils.isNotEmpty(mFileBytes) && TextUtils.isDigitsOnly(mFileBytes)) {
						return Long.parseLong(mFileBytes);
					}

					return 0;
				}

				public String getFileId() {
					return mFileId;
				}

				public FileTypes getFileType() {
					// The raw string is resolved through FileTypes.findType on each call rather
					// than stored as a FileTypes value.
					return FileTypes.findType(mFileType);
				}

				public Date getFileUploadDate() {
					return StringUtils.parseDate(mFileBackupDate, DATE_FORMAT);
				}

				public String getFileUploadDateString() {
					return mFileBackupDate;
				}

			}

			public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
			public static final String DEVICENAME_UNKNOWN = "unknown";

			@SerializedName("backup_date")
			private String mBackupDate;
			@SerializedName("device")
			private String mDevice;
			@SerializedName("imei")
			private String mDeviceId;
			@SerializedName("type_list")
			private List<Type> mTypeList;

			/**
			 * Builds the DeviceInfo from the id as passed through MultiDeviceUtils.getId, whereas
			 * createDeviceIdData below uses the raw imei field as received.
			 */
			public DeviceInfo createDeviceData() {
				return new DeviceInfo(getIMEI(),getDevice());
			}
			public DeviceInfo createDeviceIdData() {
				return new DeviceInfo(mDeviceId,getDevice());
			}
			public Date getBackupDate() {
				return StringUtils.parseDate(mBackupDate, DATE_FORMAT);
			}

			public String getBackupDateString() {
				return mBackupDate;
			}

			public String getDevice() {
				return mDevice;
			}

			public String getDeviceId() {
				return mDeviceId;
			}

			public String getIMEI() {
				return MultiDeviceUtils.getId(mDeviceId);
			}

			public List<Type> getTypeList() {
				return mTypeList;
			}

			/**
			 * Compares against getIMEI(), the processed id, not mDeviceId; isDeviceId below
			 * matches the raw field instead.
			 */
			public boolean isDevice(String IMEI) {
				return StringUtils.isEqual(getIMEI(), IMEI, false);
			}

			public boolean isDeviceId(String deviceId) {
				return StringUtils.isEqual(mDeviceId, deviceId, false);
			}
			public boolean isUnknownDevice() {
				return isUnknownDevice(mDevice);
			}

			@Override
			public String toString() {
				String log;
				log = getClass().getSimpleName() + "@" + hashCode();
				log += "[" + "device id:" + mDeviceId + ", " + "device:" + mDevice + ", " + "backup_date:" + mBackupDate + ", " + "type list:" + mTypeList + "]";
				return log;
			}

			/**
			 * Static so a bare device name can be checked without a Device; the instance method
			 * passes mDevice here.
			 */
			public static boolean isUnknownDevice(String device) {
				return StringUtils.isEqual(DEVICENAME_UNKNOWN, device, false);
			}
		}
	}
}
