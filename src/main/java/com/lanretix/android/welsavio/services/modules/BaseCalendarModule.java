/*
 * Base for the calendar data module: it reports CALENDAR as its type and builds CalenderBRInfo
 * records describing what can be backed up or restored. Both info methods check calendar
 * permission. When it is denied, they return the info with only the permission flag set.
 * Otherwise, a size or count of zero or less adds STATE_DATA_NONE.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleType;
import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost;
import app.contacts.PermissionGroupResolver;

import android.content.Context;
import android.os.Parcel;

import com.lanretix.android.welsavio.services.ScanRequest;

import java.util.List;

/**
 * カレンダーバックアップモジュール
 */
public abstract class BaseCalendarModule extends com.lanretix.android.ausdbackup.process.sdbackup.ProgressTrackingTask implements BackupModule {

    public BaseCalendarModule(Context c, ProcessHost.ProcessMode mode) {
		super(c, null, mode, null);
	}

	/**
	 * Defaults to manual process mode with no listener and no name.
	 */
	public BaseCalendarModule(Context c) {
		super(c, null, ProcessHost.ProcessMode.Manual, null);
	}

	public BaseCalendarModule(Context c, MediaScanListener listener, ScanRequest request) {
		super(c, listener, request.getMode(), request.getName());
	}

	public ModuleType getModuleType() {
		return ModuleType.CALENDAR;
	}

	@Override
    public BRInfo getBackupInfo() {
        // Takes getFailedCount and getRestoreSize from the parent task. The info is built before
        // the permission check so that check has a record to flag. Example: size 0 with count 5
        // yields STATE_DATA_NONE.
        int count = getFailedCount();
        long size = getRestoreSize();

        BRInfo info = createInfo(size, count);

        if(!checkPermission(info)) {
            return info;
        }
        if(0 >= size || 0 >= count) {
            info.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
        }

        return info;
    }

    @Override
    public BRInfo getRestoreInfo() {
        // The cast relies on createEmptyInfo and createInfo returning CalenderBRInfo; an override
        // returning another BRInfo type throws ClassCastException here. Permission is checked on
        // an empty info, so the counts are not queried when access is denied.
        CalenderBRInfo info = (CalenderBRInfo) createEmptyInfo();
        if(!checkPermission(info)) {
            return info;
        }

        int count = getPendingCount();
        long size = getBackupSize();

        info = (CalenderBRInfo) createInfo(size, count);

        if(0 >= count || 0 >= size) {
            info.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
        }
        return info;
    }

    protected boolean checkPermission(BRInfo info) {
        // 未許可の権限のリストを作成
        String[] deniedPermissions = PermissionGroupResolver.getDeniedPermissions(context, 8);

        // Any non-null array, whatever its length, is treated as denied calendar permission.
        if(null != deniedPermissions){
            info.addState(BRInfo.BRInfoState.STATE_NEED_CALENDAR_PERMISSION);
            return false;
        }
        return true;
    }

	public BRInfo createEmptyInfo(){
		return new CalenderBRInfo();
	}

	public BRInfo createInfo(long size, int count){
		return new CalenderBRInfo(size, count);
	}

    public static class CalenderBRInfo extends BRHistoryInfo {
        /**
         * Gives this type its own creator so unparceling yields CalenderBRInfo; its Parcel layout
         * is exactly that of BRHistoryInfo.
         */
        public static final Creator<CalenderBRInfo> CREATOR = new Creator<CalenderBRInfo>() {
            @Override
            public CalenderBRInfo createFromParcel(Parcel source) {
                return new CalenderBRInfo(source);
            }

            @Override
            public CalenderBRInfo[] newArray(int size) {
                return new CalenderBRInfo[size];
            }
        };

        public CalenderBRInfo() {
            super();
        }

        public CalenderBRInfo(long size, int count) {
            super(size, count);
        }

        /**
         * copyFrom leaves the history list null, so only the base fields and the selection id are
         * taken from the source.
         */
        public CalenderBRInfo(BRInfo from) {
            copyFrom(from);
        }

        private CalenderBRInfo(Parcel in) {
            super(in);
        }

        @Override
        public String toString() {
            return "CalenderBRInfo{}" +
                    "\nparent=" + super.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }
    }
}
