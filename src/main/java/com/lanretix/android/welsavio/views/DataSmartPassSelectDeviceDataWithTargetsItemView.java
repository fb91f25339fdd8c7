/*
 * Collapsible section for one device that lists a row for each backup target of that device.
 * initViews binds the layout and hands the header, icons and title to bindViews. A caller then
 * runs setDevice to store the targets and the device label, and addTargetItems to inflate one
 * ConfirmTargetSelectItemView per target into the container. getAccordionTarget exposes the
 * content view that opens and closes.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.ConfirmTargetSelectItemBinding;
import app.ui.binding.DeviceDataWithTargetsBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetDeviceListResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;

import java.util.List;

public class DataSmartPassSelectDeviceDataWithTargetsItemView extends AccordionControlView {
	private final String label;
	DeviceDataWithTargetsBinding binding = null;
	BackupTarget[] devices = null;
	String deviceName = null;
	boolean loaded = false;

	public DataSmartPassSelectDeviceDataWithTargetsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.label = loadDeviceName(context);
	}

	private String loadDeviceName(Context context) {
		return context.getString(R.string.plan_downgrade_cause_device_label);
	}

	@Override
	protected void initViews() {
		binding = DeviceDataWithTargetsBinding.bind(this);
		bindViews(new ControlViews(binding.header, binding.openIcon, binding.closeIcon, binding.title));
	}

	@Override				
	public View getAccordionTarget() {
		return (binding == null) ? null : binding.content;
	}

	/**
	 * Ignored until the layout is bound. The device label fills both the title and every row added
	 * later.
	 */
	public void setDevice(BackupGetDeviceListResponse.Response.Device device, BackupTarget[] targets) {
		if (binding == null) {
			return;
		}

		this.devices = targets;
		Context ctx = getContext();
		this.deviceName = device.createDeviceData().getLabel(ctx);
		binding.title.setText(ctx.getString(R.string.device_message_1_param, deviceName));
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Returns early unless the binding, targets and label are all set, so setDevice must come
	 * first. Rows are inflated without being attached and are added only when bindBackupInfo
	 * returns true: with three targets and two accepted, two rows appear. loaded becomes true even
	 * when no row is added, and a second call appends another set.
	 */
	public void addTargetItems(List allBackupInfoList, ConfirmTargetSelectItemView.HistoryCallback callback) {
		if (binding == null || devices == null || deviceName == null) {
			return;
		}

		final ConfirmTargetSelectItemView.HistoryCallback historyCallback = callback;
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (BackupTarget target : this.devices) {
			ConfirmTargetSelectItemView i;

			i = ConfirmTargetSelectItemBinding.inflate(inflater, binding.targetContainer, false).getRoot();
			if (i.bindBackupInfo(target, false, deviceName,
					MultiDeviceUtils.getBRInfoWithDeviceInfo(context, allBackupInfoList, target), label,
					historyCallback)) {
				binding.targetContainer.addView(i);
			}
		}

		loaded = true;
	}

	public DataSmartPassSelectDeviceDataWithTargetsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.label = loadDeviceName(context);
	}
}
