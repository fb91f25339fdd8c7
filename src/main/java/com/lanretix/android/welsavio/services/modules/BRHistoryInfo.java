/*
 * Extends the base size, count and state record with a list of backup history entries and the id
 * of the chosen entry. One of the two load methods fills the list from a data type's file list. A
 * History's applyTo then stores its id, count and size on the holder, and getSelectedHistory finds
 * that entry again by id. The selection and the list both go through a Parcel after the base
 * fields, but copyFrom carries over only the selection.
 */
package com.lanretix.android.welsavio.services.modules;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BRHistoryInfo extends BRInfo {

	/**
	 * Needed so that a Parcel holding this type is rebuilt as a BRHistoryInfo rather than as the
	 * base class.
	 */
	public static final Creator<BRHistoryInfo> CREATOR = new Creator<BRHistoryInfo>() {
		@Override
		public BRHistoryInfo createFromParcel(Parcel source) {
			return new BRHistoryInfo(source);
		}

		@Override
		public BRHistoryInfo[] newArray(int size) {
			return new BRHistoryInfo[size];
		}
	};

	/**
	 * Id matched against History ids by getSelectedHistory; null or empty means nothing is
	 * selected.
	 */
	private String selectId = null;
	/**
	 * Raw list of History items; it stays null until a load call or unparceling, and
	 * getHistoryCount reports that as zero.
	 */
	private List   histories = null;

	public BRHistoryInfo() {
		super();
	}

	public BRHistoryInfo(long size, int count) {
		super(size, count);
	}

	/**
	 * Reads the base fields first, then selectId, then the list, mirroring writeToParcel; changing
	 * either side's order breaks the round trip.
	 */
	protected BRHistoryInfo(Parcel in) {
		super(in);
		this.selectId = in.readString();
		this.histories = in.createTypedArrayList(History.CREATOR);
	}

	@Override
	public void copyFrom(BRInfo from) {
		super.copyFrom(from);

		if (from instanceof BRHistoryInfo) {
			this.selectId = ((BRHistoryInfo) from).selectId;
			// The source's list is not shared but dropped, so getSelectedHistory returns null
			// until a list is loaded again.
			this.histories = null;
		}
	}

	public List getHistories() {
		return this.histories;
	}

	public int getHistoryCount() {
		return (this.histories == null) ? 0 : this.histories.size();
	}

	/**
	 * Linear search that returns the first entry whose id equals selectId; it returns null when
	 * nothing is selected, the list is not loaded, or no id matches.
	 */
	public History getSelectedHistory(){
		History history = null;

		if(!StringUtils.isEmpty(this.selectId)){
			if(this.histories != null){
				Iterator iter = this.histories.iterator();
				while(iter.hasNext()){
					History item = (History)iter.next();
					if(this.selectId.equals(item.getId())){
						history = item;
						break;
					}
				}
			}
		}

		return history;
	}
	
	public String getSelectId(){
		return this.selectId;
	}

	@Override
	public String toString() {
		return "BRHistoryInfo{" +
				"selectId='" + selectId + '\'' +
				", histories=" + histories +
				"}\nparent=" + super.toString();
	}

	/**
	 * Replaces any earlier list with one History per file, in the order the data type returns for
	 * the given sort, and keeps each file's device.
	 */
	public void loadHistories(Context ctx, MultiDeviceUtils.DATA_SORT_TYPE type, MultiDeviceUtils.DataType dataType){
		this.histories = new ArrayList();

		for(BackupFileSearchResponse.Response.File item : dataType.getDataList(ctx, type)){
			this.histories.add(new History(item));
		}
	}

	/**
	 * Like loadHistories, but always sorted by backup date, and each entry gets a null device, so
	 * getDevice returns null for these entries.
	 */
	public void loadBackupHistories(Context ctx, MultiDeviceUtils.DataType dataType){
		this.histories = new ArrayList();

		List<BackupFileSearchResponse.Response.File> list = dataType.getDataList(ctx, MultiDeviceUtils.DATA_SORT_TYPE.BACKUP_DATE);
		for(BackupFileSearchResponse.Response.File item : list){
			this.histories.add(new History(item.getFileId(), item.getFileBackupDateString(), item.getDataCountString(), item.getFileBytesString(), item.getIMEI(), null));
		}
	}

	public void setSelectId(String selectId) {
		this.selectId = selectId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.selectId);
		dest.writeTypedList(this.histories);
	}

	public static class History implements Parcelable {
		public static final Creator<History> CREATOR = new Creator<History>() {
			@Override
			public History createFromParcel(Parcel source) {
				return new History(source);
			}

			@Override
			public History[] newArray(int size) {
				return new History[size];
			}
		};

		/**
		 * Fields keep the response strings as given; getCount, getSize and getDate convert them
		 * only when called.
		 */
		private final String id;
		private final String date;
		private final String count;
		private final String size;
		private final String imei;
		private final String device;

		public History(String id, String date, String count, String size, String imei, String Device) {
			this.id = id;
			this.date = date;
			this.count = count;
			this.size = size;
			this.imei = imei;
			this.device = Device;
		}

		/**
		 * Field order must match writeToParcel.
		 */
		protected History(Parcel in) {
			this.id = in.readString();
			this.date = in.readString();
			this.count = in.readString();
			this.size = in.readString();
			this.imei = in.readString();
			this.device = in.readString();
		}

		public History(BackupFileSearchResponse.Response.File data) {
			this.id = data.getFileId();
			this.date = data.getFileBackupDateString();
			this.count = data.getDataCountString();
			this.size = data.getFileBytesString();
			this.imei = data.getIMEI();
			this.device = data.getDevice();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Gives 0 for null, empty, or any text with a non-digit such as a minus sign: "128" gives
		 * 128 and "-5" gives 0. A digit string beyond int range makes parseInt throw
		 * NumberFormatException.
		 */
		public int getCount() {
			int count = 0;

			if(StringUtils.isNotEmpty(this.count) && TextUtils.isDigitsOnly(this.count)){
				count = Integer.parseInt(this.count);
			}

			return count;
		}

		public Date getDate() {
			return StringUtils.parseDate(this.date, "yyyy-MM-dd HH:mm:ss");
		}

		public String getDevice() {
			return this.device;
		}

		/**
		 * The label comes from a DeviceInfo built from the stored imei and device values.
		 */
		public String getDeviceName(Context context) {
			return new DeviceInfo(this.imei, this.device).getLabel(context);
		}

		public String getId() {
			return this.id;
		}

		public String getImei() {
			return this.imei;
		}

		/**
		 * Same rule as getCount but with a long: "2048" gives 2048, while "" or "1.5" gives 0.
		 */
		public long getSize() {
			long size = 0;

			if(StringUtils.isNotEmpty(this.size) && TextUtils.isDigitsOnly(this.size)){
				size = Long.parseLong(this.size);
			}

			return size;
		}

		/**
		 * Uses setCount and setSize, which also overwrite the target's original count and size,
		 * unlike setSizeAndCount.
		 */
		public void applyTo(BRHistoryInfo dst) {
			dst.setSelectId(this.id);
			dst.setCount(getCount());
			dst.setSize(getSize());
		}

		@Override
		public String toString() {
			return "History{" +
					"id='" + id + '\'' +
					", date='" + date + '\'' +
					", count='" + count + '\'' +
					", size='" + size + '\'' +
					", imei='" + imei + '\'' +
					", device='" + device + '\'' +
					'}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.id);
			dest.writeString(this.date);
			dest.writeString(this.count);
			dest.writeString(this.size);
			dest.writeString(this.imei);
			dest.writeString(this.device);
		}
	}
}
