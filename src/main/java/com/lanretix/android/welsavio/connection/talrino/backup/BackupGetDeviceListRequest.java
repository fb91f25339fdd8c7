/*
 * Builds the query parameters for the backup device-list call, and clazz() pairs it with
 * BackupGetDeviceListResponse. Callers chain the setters, each of which returns this. getParams()
 * then adds whatever was set onto the map from the base request, leaving out fields still at zero
 * or null.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import android.os.Build;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class BackupGetDeviceListRequest extends TalriNoApiRequest<BackupGetDeviceListResponse> {

	public enum Mode {
		/**
		 * Each constant carries the literal that getParams() sends as the "mode" entry, read
		 * through getParam().
		 */
		LIST_DEVICE("list_device"), LIST_TYPE("list_type");

		private String mParam;

		Mode(String param) {
			mParam = param;
		}

		public String getParam() {
			return mParam;
		}
	}

	private int mPerPage = 0;
	private int mPage = 0;
	private String mIMEI = null;
	private Mode mMode = null;

	@Override
	public Class<BackupGetDeviceListResponse> clazz() {
		return BackupGetDeviceListResponse.class;
	}

	public int getPage() {
		return mPage;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> result = super.getParams();
		// Values of zero or below count as unset and are left out: setPage(3) sends page=3, while
		// setPage(0) sends no "page" entry.
		if (mPerPage > 0) {
			result.put("per_page", String.valueOf(mPerPage));
		}
		if (mPage > 0) {
			result.put("page", String.valueOf(mPage));
		}
		if (mIMEI != null) {
			result.put("imei", mIMEI);
		}

		// The running handset's model string is always added, whether or not an IMEI was set.
		result.put("device", Build.MODEL);
		if (mMode != null) {
			result.put("mode", mMode.getParam());
		}
		return result;
	}

	@Override
	protected String getServiceMethod() {
		return "auone.api.backup.getDeviceList";
	}

	public BackupGetDeviceListRequest setIMEI(String value) {
		mIMEI = value;
		return this;
	}

	public BackupGetDeviceListRequest setMode(Mode value) {
		mMode = value;
		return this;
	}

	public BackupGetDeviceListRequest setPage(int value) {
		mPage = value;
		return this;
	}

	public BackupGetDeviceListRequest setPerPage(int value) {
		mPerPage = value;
		return this;
	}
}
