/*
 * Serializable device record holding an IMEI and a device name, which Gson reads and writes under
 * the keys "imei" and "devicename". create builds the record for the running device from
 * DeviceIdHelper and Build.MODEL. The model code and model name getters both return the name. For
 * the local device, the label comes from a string resource instead of the superclass.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import com.lanretix.android.welsavio.R;

public class DeviceInfo extends AbstractDevice implements Serializable {
	@Expose
	@SerializedName("imei")
	private String imei = null;
	@Expose
	@SerializedName("devicename")
	private String deviceName = null;

	/**
	 * A no-argument constructor that Gson can use when deserializing, leaving both fields null
	 * until they are filled.
	 */
	public DeviceInfo() { }

	public static DeviceInfo create(Context c){
		String imei = DeviceIdHelper.getImeiOrSaved(c);
		String name = android.os.Build.MODEL;
		return new DeviceInfo(imei, name);
	}

	@Override
	public String getDeviceName() {
		return deviceName;
	}

	@Override
	public String getLabel(Context c) {
		if(isLocalDevice()){
			return c.getString(R.string.device_info_label);
		}else{
			return super.getLabel(c);
		}
	}

	@Override
	public String getImei() { return imei;}

	// The model code and name of a device are both its Build.MODEL, kept as deviceName.
	@Override
	public String getModelCode() { return deviceName; }

	@Override
	public String getModelName() { return deviceName; }

	/**
	 * Prints the class name, hash code and both field values.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Class cls = getClass();
		sb.append(cls.getCanonicalName());
		sb.append("@").append(hashCode());
		sb.append("[");
		sb.append("imei:").append(imei);
		sb.append(", deviecname:").append(deviceName);
		sb.append("]");
		return sb.toString();
	}


	/**
	 * Calls the no-argument constructor first and then overwrites both null defaults.
	 */
	public DeviceInfo(String imei, String name){
		this();
		this.imei = imei;
		this.deviceName = name;
	}
}
