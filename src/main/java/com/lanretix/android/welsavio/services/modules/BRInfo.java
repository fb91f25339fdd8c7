/*
 * Holds the size, item count and status flags for one kind of data in a backup or restore. The
 * current size and count can diverge from the original values. The constructors, setSize and
 * setCount set both pairs, while setSizeAndCount changes only the current pair. Status is a long
 * bit set built from BRInfoState values through addState and removeState, and read back with
 * hasState and isNormal. Size, count, the originals and state go through a Parcel; firstSize is
 * carried only by copyFrom.
 */
package com.lanretix.android.welsavio.services.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.commons.DebugLog;

public class BRInfo implements Parcelable {
	private static final String TAG = BRInfo.class.getSimpleName();

	public static final Creator<BRInfo> CREATOR = new Creator<BRInfo>() {
		@Override
		public BRInfo createFromParcel(Parcel source) {
			return new BRInfo(source);
		}

		@Override
		public BRInfo[] newArray(int size) {
			return new BRInfo[size];
		}
	};


	/**
	 * Each state other than STATE_NORMAL owns one distinct bit, so several states combine in one
	 * long; values above bit 31 rely on the long literals. The boolean is only exposed through
	 * isCheckable.
	 */
	public enum BRInfoState {
		STATE_NORMAL(0x00000000L,true),
		STATE_NEED_STORAGE_PERMISSION(0x00000001L,false),
		STATE_NEED_CONTACTS_PERMISSION(0x00000002L,false),
		STATE_NEED_CALENDAR_PERMISSION(0x00000008L,false),
		STATE_NEED_MESSAGE_DATA_PERMISSION(0x00000020L,false),
		STATE_NEED_SYSTEM_SETTING_PERMISSION(0x00000040L,false),
		STATE_DATA_NONE(0x00000080L,false),
		STATE_BACKUP_COMPLETED(0x00000200L,false),
		STATE_RESTORE_COMPLETED(0x00000400L,false),
		STATE_RCS_PASS_CODE_LOCKED(0x00000800L,false),
		STATE_RCS_APP_PERMISSION(0x00002000L,false),
		STATE_APP_BUSY(0x00004000L,false),
		STATE_DATA_CONFORM_ERROR(0x00008000L,false),
		STATE_RCS_BACKUP_SIZE_OVER(0x00020000L,false),
		STATE_NEED_APP_INSTALL(0x00040000L,false),
		STATE_NEED_APP_UPDATE(0x00080000L,false),
		STATE_NEED_APP_INSTALL_PERMISSION(0x00100000L,false),
		STATE_NEED_APP_ACTIVATION(0x00200000L,false),
		STATE_NEED_PROVISIONING(0x00400000L,false),
		STATE_NEED_WIFI_SETTING(0x00800000L,false),
		STATE_ADDRESS_BOOK_OVER_3000(0x02000000L,false),
		STATE_NOT_SELECT_RESTORE_APPS(0x04000000L,false),
		STATE_RCS_CHAT_THREAD_CONFIRM(0x08000000L,true),
		STATE_SELECT_RESTORE_APPS(0x20000000L,true),
		STATE_NEED_LOGIN_AU_MARKET(0x40000000L,false),
		STATE_NEED_ADDRESS_ACCOUNT_CHOOSE(0x80000000L,false),
		STATE_ADDRESS_ACCOUNT_CHANGE(0x200000000L,true),
		STATE_EMAIL_DATA_SELECT(0x400000000L,true),
		STATE_VIEW_GONE(0x800000000L,false),
		STATE_DENIED_PERMISSION(0x1000000000L,false);

		private final long mValue;
		private final boolean mIsCheckable;

		BRInfoState(long iType, boolean iIsCheckable) {
			mValue = iType;
			mIsCheckable = iIsCheckable;
		}

		public long getState() {
			return mValue;
		}

		public boolean isCheckable() { return mIsCheckable;}

	}

	protected long size = 0;
	protected int count = 0;

	/**
	 * Bit set of BRInfoState values, where 0 means STATE_NORMAL.
	 */
	private long state = BRInfoState.STATE_NORMAL.getState();
	/**
	 * Not written to or read from a Parcel, so an unparceled object holds 0 here.
	 */
	private long firstSize;
	private long originalSize = 0;
	private int  originalCount = 0;

	/**
	 * {@link BRInfo#setSizeAndCount(long, int)} で新たにサイズが設定された場合、オリジナルのサイズを返します。
	 */
	public long getOriginalSize() {
		return originalSize;
	}

	/**
	 * {@link BRInfo#setSizeAndCount(long, int)} で新たにカウントが設定された場合、オリジナルのカウントを返します。
	 */
	public int getOriginalCount() {
		return originalCount;
	}

	/**
	 * 各種データに対して、プライマリーとなるサイズを返します。
	 */
	public long getSize() {
		return size;
	}

	/**
	 * 各種データに対して、プライマリーとなるカウントを返します。
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 初回バックアップ時のバックアップ対象データ容量を返します。
	 * @return 初回バックアップ時のバックアップ対象データ容量
	 */
	public long getFirstSize() {
		return firstSize;
	}

	/**
	 * 現在の {@link BRInfoState} を取得します。
	 * @return 現在の BRInfoState
	 */
	public long getState() {
		return state;
	}

	public BRInfo() {
		this.size = 0;
		this.originalSize = 0;
		this.count = 0;
		this.originalCount = 0;
	}

	public BRInfo(long size, int count) {
		this.size = size;
		this.originalSize = size;
		this.count = count;
		this.originalCount = count;
	}

	/**
	 * Read order must match writeToParcel field for field.
	 */
	protected BRInfo(Parcel in) {
		this.size = in.readLong();
		this.count = in.readInt();
		this.originalSize = in.readLong();
		this.originalCount = in.readInt();
		this.state = in.readLong();
	}

	/**
	 * Example: adding STATE_NEED_CONTACTS_PERMISSION (0x2) and then STATE_NEED_CALENDAR_PERMISSION
	 * (0x8) leaves 0xA; adding STATE_NORMAL afterwards clears it back to 0.
	 */
	public void addState(BRInfoState iState) {
		// STATE_NORMALはstateをリセットする
		if (iState.getState() == BRInfoState.STATE_NORMAL.getState()) {
			state = BRInfoState.STATE_NORMAL.getState();
		} else {
			state = state | iState.getState();
		}
		DebugLog.d(TAG, "[addState] mValue = " + Long.toHexString(state));
	}

	/**
	 * Leaves originalSize and originalCount untouched, which is what lets getOriginalSize and
	 * getOriginalCount differ from the current values.
	 */
	public void setSizeAndCount(long size ,int count){
		this.size = size;
		this.count = count;
	}

	/**
	 * Copies every field, including firstSize, which parceling drops.
	 */
	public void copyFrom(BRInfo from) {
		this.size = from.size;
		this.count = from.count;
		this.originalSize = from.originalSize;
		this.originalCount = from.originalCount;
		this.state = from.state;
		this.firstSize = from.firstSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 現在の {@link BRInfoState} が {@link BRInfoState#STATE_NORMAL} の場合は true、それ以外の場合は false を返します。
	 * @return STATE_NORMAL の場合は true
	 */
	public boolean isNormal() {
		return state == BRInfoState.STATE_NORMAL.getState();
	}

	/**
	 * True only when all bits of the given state are set. For STATE_NORMAL, whose value is 0, this
	 * is always true, so isNormal is the check for no flags.
	 */
	public boolean hasState(BRInfoState iState) {
		return (state & iState.getState()) == iState.getState();
	}

	/**
	 * With state 0xA, removing the calendar flag (0x8) leaves 0x2; removing a flag that is not
	 * held changes nothing.
	 */
	public void removeState(BRInfoState iState) {
		// 該当のステートを持っていたらstateからそのステートをremove
		if(hasState(iState))state &= ~iState.getState();
	}

	public void setCount(int count) {
		this.count = count;
		this.originalCount = count;
	}


	/**
	 * Returns this so the call can be chained after construction.
	 */
	public BRInfo setFirstSize(long firstSize) {
		this.firstSize = firstSize;
		return this;
	}

	/**
	 * Also resets the original, so a later getOriginalSize returns this value.
	 */
	public void setSize(long size) {
		this.size = size;
		this.originalSize = size;
	}

	@Override
	public String toString() {
		return "BRInfo{" +
				"mState=" + state +
				", mSize=" + size +
				", mCount=" + count +
				", mFirstSize=" + firstSize +
				", mOriginalSize=" + originalSize +
				", mOriginalCount=" + originalCount +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.size);
		dest.writeInt(this.count);
		dest.writeLong(this.originalSize);
		dest.writeInt(this.originalCount);
		dest.writeLong(this.state);
	}
}
